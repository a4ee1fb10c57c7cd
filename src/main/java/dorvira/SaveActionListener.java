/*
 * Forwards any action event to the owner window's save method without looking at the event.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionListener implements ActionListener
{
  final MainWindow owner;

  SaveActionListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    owner.save();
  }
}
