/*
 * Forwards any action event to the owner window's close method; the event itself is ignored.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener implements ActionListener
{
  final MainWindow owner;

  CloseActionListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    owner.close();
  }
}
