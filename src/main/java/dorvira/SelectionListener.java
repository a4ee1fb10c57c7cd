/*
 * Forwards the combo box's own action events to updateSelection, which refreshes the cached
 * selected column.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectionListener implements ActionListener
   {
   final ColumnComboBox owner;

   SelectionListener (ColumnComboBox aTarget)
      {
      owner = aTarget;
      }

   @Override
   public void actionPerformed (ActionEvent e)
      {
      owner.updateSelection ();
      }
   }
