package dorvira;

import java.awt.Font;
import java.util.Map;

import javax.swing.JLabel;

/**
 * A line of text under a window or plot that shows messages. Under a plot it is also the readout
 * (getReadout) of the pointer: the hovered curve's text, then x and y; the point "(x; y)" is its
 * tooltip.
 */
public class StatusBar extends JLabel {
    private String message = "", mainText = "", xText = "", yText = "";

    public StatusBar() {
        super(" ");
    }

    public void showMessage(String message) {
        this.message = message;
        update();
    }

    public void clearMessage() {
        showMessage("");
    }

    public StatusBar getReadout() {
        return this;
    }

    public void setMainText(String text) {
        mainText = text;
        update();
    }

    public void setXText(String text) {
        xText = text;
        update();
    }

    public void setYText(String text) {
        yText = text;
        update();
    }

    public void setPointText(String text) {
        setToolTipText(text.isEmpty() ? null : text);
    }

    /** The hovered curve's text takes its colour. */
    public void setStyle(ElementStyle style) {
        setForeground(style.getLineColor());
    }

    /** The text takes the font attributes; null: the label's own font and colour. */
    public void setAttributes(Map attributes) {
        setForeground(null);
        setFont(null);
        if (attributes != null) setFont(getFont().deriveFont(attributes));
    }

    /** Clears the hovered curve's text and its style. */
    public void clear() {
        setAttributes(null);
        setMainText("");
    }

    private void update() {
        String text = (message + "   " + mainText + "   " + xText + "   " + yText).trim();
        setText(text.isEmpty() ? " " : text);
    }
}
