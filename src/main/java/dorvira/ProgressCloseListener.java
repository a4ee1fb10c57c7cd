/*
 * When the watched window starts closing, disposes the owner's window field and sets it to null.
 */
package dorvira;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProgressCloseListener extends WindowAdapter
{
  final MainFrame owner;

  ProgressCloseListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent e)
  {
    owner.window.dispose();
    owner.window = null;
  }
}
