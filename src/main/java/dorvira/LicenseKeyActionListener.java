/*
 * Opens the licence dialog over the frame of the window that owns the help menu listener that
 * created this action.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LicenseKeyActionListener implements ActionListener
{
  final HelpMenuListener owner;

  LicenseKeyActionListener(HelpMenuListener owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    LicenseDialog.show(owner.owner.frame);
  }
}
