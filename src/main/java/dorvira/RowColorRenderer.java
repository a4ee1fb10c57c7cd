/*
 * Renders table cells with a fixed background tint in columns 3, 4 and 5 and the table's own
 * background in every other column. Selected or focused cells keep the default renderer's look.
 */
package dorvira;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the table cell background depending on column.
 */
class RowColorRenderer
    extends DefaultTableCellRenderer
{
    int alpha = 240;
    /**
     * Tints used for columns 3, 4 and 5 respectively.
     */
    Color leftDragColor = new Color(255, 235, 229);
    Color rightDragColor = new Color(232, 255, 224);
    Color wheelColor = new Color(229, 244, 255);
    final MainPanel panel;

    RowColorRenderer(MainPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        Component comp = super.getTableCellRendererComponent(
            table, value, isSelected, hasFocus, row, column);
        if (comp instanceof JLabel)
        {
            // Selected or focused cells keep the highlight the default renderer set, so the tint
            // never hides the selection.
            if (!isSelected && !hasFocus)
            {
                Color color;
                switch (column)
                {
                    case 3:
                        color = leftDragColor;
                        break;
                    case 4:
                        color = rightDragColor;
                        break;
                    case 5:
                        color = wheelColor;
                        break;
                    default:
                        // Any other column, including 0 to 2, takes the table's own background.
                        color = table.getBackground();
                }
                ( (JLabel) comp).setBackground(color);
            }
        }
        return comp;
    }
}
