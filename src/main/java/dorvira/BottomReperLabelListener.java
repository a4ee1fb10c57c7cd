package dorvira;

import java.awt.Color;
import java.awt.Font;

/**
 * Takes an edit of the bottom label of reference line index into h_reper_label1<index> and its format.
 */
public class BottomReperLabelListener implements TextTarget {
    final AxisRenderer renderer;
    final int index;

    public BottomReperLabelListener(AxisRenderer renderer, int index) {
        this.renderer = renderer;
        this.index = index;
    }

    @Override
    public void applyText(String text, Font font, String format, Color color) {
        CompoundCommand command = new CompoundCommand("Text Editing");
        command.add(TitleSpecImpl.edit(renderer, "", "h_reper_label1" + index, text));
        command.add(TitleSpecImpl.edit(renderer, "", "h_reper_label1_format" + index, format));
        command.execute();
    }
}
