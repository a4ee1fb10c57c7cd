/*
 * Draws a list entry as a curve, with the icon ProjectTree picks for it and the curve's name as
 * text.
 */
package dorvira;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class DataListCellRenderer extends DefaultListCellRenderer
{
   final DataList owner;

   DataListCellRenderer (DataList aTarget)
   {
      super ();
      owner = aTarget;
   }

   @Override public Component getListCellRendererComponent (JList list, Object value, int index,
                                                            boolean isSelected,
                                                            boolean cellHasFocus)
   {
      // The default renderer sets colors, font and focus border first; the casts below assume
      // every value is a Curve.
      Component component = super.getListCellRendererComponent (list, value, index, isSelected, cellHasFocus);

      // Icon and text
      if (component instanceof JLabel)
      {
         ((JLabel)component).setIcon (ProjectTree.iconFor ((Curve)value));
         ((JLabel)component).setText (((Curve)value).getName ());
      }

      return component;
   }
}
