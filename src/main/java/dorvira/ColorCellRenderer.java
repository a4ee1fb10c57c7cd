/*
 * Renders a table cell whose value is a Color as an opaque label filled with that color, framed by
 * a one-pixel border in the table's selection or background color, while null values fall back to
 * the default text renderer. One label and two lazily built borders are reused for every cell, so
 * the border colors are read from the table on first use and not refreshed afterwards.
 */
package dorvira;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cellrenderer that shows a color cell without any content
 */
public class ColorCellRenderer extends DefaultTableCellRenderer
{
   /**
    * The one label is shared by all cells, which works because the table paints each cell right
    * after asking for its component.
    */
   private JLabel label = new JLabel ();

   // Cache the standard borders
   private Border unselectedBorder = null;
   private Border selectedBorder = null;

   @Override
   public Component getTableCellRendererComponent (JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
   {
      int thickness = 1;

      if (value == null)
         return super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);

      if (value instanceof Color)
      {
         label.setOpaque (true);
         label.setBackground ((Color)value);

         // When the cell is selected, the border takes the selection color, so a frame marks the
         // selection while the fill still shows the value's color.
         if (isSelected)
         {
            // Selected state
            if (selectedBorder == null)
               // Create the border only once
               selectedBorder = BorderFactory.createMatteBorder (thickness, thickness, thickness, thickness,
                                                                 table.getSelectionBackground ());
            label.setBorder (selectedBorder);
         }
         else
         {
            // unselected state
            if (unselectedBorder == null)
               // Create the border only once
               unselectedBorder = BorderFactory.createMatteBorder (thickness, thickness, thickness, thickness,
                                                                   table.getBackground ());
            label.setBorder (unselectedBorder);
         }
      }

      return label;
   }
}
