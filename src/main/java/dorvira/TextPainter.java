package dorvira;

import java.awt.Color;
import java.awt.Font;

//---------------------------------------------------------------------------
public interface TextPainter {
    void drawText(String text, Font f, String wrapMode, Color color);
}
