/*
 * Receives a finished text edit: the text with its font, format and color.
 */
package dorvira;

import java.awt.Color;
import java.awt.Font;

//---------------------------------------------------------------------------
public interface TextTarget {
    void applyText(String text, Font f, String format, Color color);
}
