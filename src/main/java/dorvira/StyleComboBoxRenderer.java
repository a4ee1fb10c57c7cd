/*
 * Draws StyleComboBox entries with an icon and a title. The icon comes from a list built in
 * parallel with the curve list. The text is the curve's title, or a numbered label when the title
 * is empty.
 */
package dorvira;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

class StyleComboBoxRenderer extends DefaultListCellRenderer
   {
   final ArrayList selectedItems;   // List of DataCurves
   final ArrayList icons;           // List of Icons matching selectedItems
   final StyleComboBox owner;

   StyleComboBoxRenderer (StyleComboBox aTarget, ArrayList aSelectedItems, ArrayList aIcons)
      {
      super ();
      owner         = aTarget;
      selectedItems = aSelectedItems;
      icons         = aIcons;
      }

   @Override public Component getListCellRendererComponent (JList list, Object value, int index,
                                                            boolean isSelected,
                                                            boolean cellHasFocus)
      {
      Component component = super.getListCellRendererComponent (list, value, index, isSelected, cellHasFocus);

      // Icon and text
      if (component instanceof JLabel)
         {
         JLabel label = (JLabel)component;

         // The closed combo box asks with index -1, so the icon is found by looking the value up
         // among the curves; the "<None>" string is not among them and gets no icon.
         if (index == -1)
            index = selectedItems.indexOf (value);      // Find proper index

         // Set an icon if it matches
         if (index >= 0 && index < icons.size ())
            label.setIcon ((Icon)icons.get (index));
         else
            label.setIcon (null);

         // Set name
         String name = value != null ? value.toString () : "<None>";
         if (value instanceof DataCurve)
            name = ((DataCurve)value).getTitle ();

         // An empty title falls back to the entry's position; the entry at index 2 reads "Curve
         // 3".
         label.setText (name.length () > 0 ? name : "Curve " + (index + 1));
         }

      return component;
      }
   }
