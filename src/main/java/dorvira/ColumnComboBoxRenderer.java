/*
 * Draws each ColumnComboBox entry, whose model items are Integer column indexes, either as the
 * column's label or as the owner's empty text. An entry is greyed out when the owner has disabled
 * that column.
 */
package dorvira;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class ColumnComboBoxRenderer extends DefaultListCellRenderer
   {
   final ColumnComboBox owner;

   ColumnComboBoxRenderer (ColumnComboBox aTarget)
      {
      super ();
      owner = aTarget;
      }

   @Override public Component getListCellRendererComponent (JList list, Object value, int index,
                                                            boolean isSelected,
                                                            boolean cellHasFocus)
      {
      if (value instanceof Integer)
         {
         int columnIndex = (int)value;
         Column column = null;
         if (owner.table != null)
            column = columnIndex >= 0 ? owner.table.getColumn (columnIndex) : null;

         boolean enabled = owner.isItemEnabled (column);
         String  text    = columnIndex >= 0 && column != null ? DataLabels.getColumnLabel (column) : owner.emptyText;

         // Render the label text with the default renderer
         Component component = super.getListCellRendererComponent (list, text, index, isSelected && enabled, cellHasFocus);

         if (component instanceof JLabel)
            {
            JLabel typeLabel = (JLabel)component;
            typeLabel.setEnabled (enabled);
            typeLabel.setForeground (enabled ? Color.black : Color.gray);
            }

         return component;
         }

      // Values that are not Integer indexes are drawn by the default renderer unchanged.
      return super.getListCellRendererComponent (list, value, index, isSelected, cellHasFocus);
      }
   }
