/*
 * Forwards any action event to the owner's controller by calling execute; the event itself is not
 * inspected.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExecuteActionListener implements ActionListener
{
  final MainWindow owner;

  ExecuteActionListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    owner.controller.execute();
  }
}
