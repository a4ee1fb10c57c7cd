package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dispatches actionPerformed(...) calls to the controller of a frame.
 *
 * @see MainWindow#controller
 */
class ControllerRefreshListener implements ActionListener
{
  final MainWindow owner;

  ControllerRefreshListener(MainWindow owner)
  {
    this.owner = owner;
  }

  /**
   * Every action triggers a controller refresh; the event itself is not read.
   */
  public void actionPerformed(ActionEvent e)
  {
    owner.controller.refresh();
  }
}
