/*
 * Records the window that last gained focus by writing it into the manager's activeWindow field,
 * which getActiveWindow returns. Losing focus changes nothing, so a window stays active until
 * another one gains focus.
 */
package dorvira;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

//----------------------------------------------------------------------------
//
// Class WindowFocusTracker
//
//----------------------------------------------------------------------------

class WindowFocusTracker implements WindowFocusListener
{

  final MainWindow window;
  final WindowManager manager;

  WindowFocusTracker(WindowManager manager, MainWindow window)
  {
    this.manager = manager;
    this.window = window;
  }

  @Override
  public void windowGainedFocus(WindowEvent e)
  {
    manager.activeWindow = window;
  }

  @Override
  public void windowLostFocus(WindowEvent e)
  {}
}
