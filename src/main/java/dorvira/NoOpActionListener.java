/*
 * Keeps a reference to its owner window that it never reads, and ignores every event it receives.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* Does nothing when triggered */
class NoOpActionListener implements ActionListener
{
  final MainWindow owner;

  NoOpActionListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
  }
}
