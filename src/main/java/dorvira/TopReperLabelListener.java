package dorvira;

import java.awt.Color;
import java.awt.Font;

/**
 * Takes an edit of the top label of reference line index into h_reper_label2<index> and its format.
 */
public class TopReperLabelListener implements TextTarget {
    final AxisRenderer renderer;
    final int index;

    public TopReperLabelListener(AxisRenderer renderer, int index) {
        this.renderer = renderer;
        this.index = index;
    }

    @Override
    public void applyText(String text, Font font, String format, Color color) {
        CompoundCommand command = new CompoundCommand("Text Editing");
        command.add(TitleSpecImpl.edit(renderer, "", "h_reper_label2" + index, text));
        command.add(TitleSpecImpl.edit(renderer, "", "h_reper_label2_format" + index, format));
        command.execute();
    }
}
