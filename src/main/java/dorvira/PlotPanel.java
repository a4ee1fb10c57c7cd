package dorvira;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The in-place editor of a text on a plot canvas: the text, format, font and colour being edited,
 * from the text's drawing. commitEdit hands them to its EditorListeners. TextEditor is its other
 * name.
 */
public class PlotPanel extends JComponent {
    final PlotController controller;
    private final List listeners = new ArrayList();
    String text, format;
    Font font;
    Color color;

    public PlotPanel(PlotController controller) {
        this.controller = controller;
        ArrowLine d = controller.getDrawing();
        text = d.getString("text");
        format = d.getString("format");
        font = d.getFont("font");
        color = d.getColor("t_color");
    }

    public void addEditorListener(EditorListener l) {
        listeners.add(l);
    }

    public void commitEdit() {
        for (Object l : new ArrayList(listeners)) ((EditorListener) l).editingFinished();
    }

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }

    public Font getTextFont() {
        return font;
    }

    public Color getTextColor() {
        return color;
    }

    /** Lets go of its listeners. */
    public void release() {
        listeners.clear();
    }
}
