/*
 * Draws a list row as the default renderer does, then bolds it when its index is the active axes
 * index of the owner dialog's figure.
 */
package dorvira;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the figure's current axes in bold.
 */
class AxesListCellRenderer extends DefaultListCellRenderer {
    final PlotPropertiesDialog owner;

    AxesListCellRenderer(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        super.getListCellRendererComponent(list, value, index, selected, focus);
        // The row index is compared directly, so the list must hold the axes in the figure's
        // order.
        if (index == owner.figure.getActiveAxesIndex()) setFont(getFont().deriveFont(Font.BOLD));
        return this;
    }
}
