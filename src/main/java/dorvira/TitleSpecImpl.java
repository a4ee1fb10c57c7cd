package dorvira;

import java.awt.Color;
import java.awt.Font;

/**
 * Stands behind a title of an axes (key "title", "b_title"...): deleting it turns it off, an edit
 * of it goes to the key's _text, _font, _format and _color settings.
 */
public class TitleSpecImpl implements PlotDataSource, TextTarget {
    final AxisRenderer renderer;
    final String key;

    public TitleSpecImpl(AxisRenderer renderer, String key) {
        this.renderer = renderer;
        this.key = key;
    }

    /** The undoable edit, called name, that sets key of the axes to value. */
    static Command edit(AxisRenderer renderer, String name, String key, String value) {
        PropertyChangeEdit edit = new PropertyChangeEdit(renderer.styleProperties, key, value);
        edit.setDescription(name);
        return edit;
    }

    /** Opens the settings window of the plot of the axes. */
    static void open(AxisRenderer renderer) {
        Environment env = renderer.chartContext;
        PlotBase plot = renderer.chartModel.getDocument().getModel();
        PropertiesWindow window = env == null || env.getWindow() == null || plot == null ? null : env.getWindow().browser.openWindowFor(plot);
        if (window != null) window.setVisible(true);
    }

    @Override
    public Command getCommand() {
        return edit(renderer, "Delete Title", key, "false");
    }

    @Override
    public void release() {
    }

    @Override
    public void activate() {
        open(renderer);
    }

    @Override
    public void applyText(String text, Font font, String format, Color color) {
        CompoundCommand command = new CompoundCommand("Text Editing");
        command.add(edit(renderer, "", key + "_text", text));
        command.add(edit(renderer, "", key + "_font", FontFormat.format(font)));
        command.add(edit(renderer, "", key + "_format", format));
        command.add(edit(renderer, "", key + "_color", Integer.toString(color.getRGB())));
        command.execute();
    }
}
