/*
 * Removes the owner's floating quick view toolbar when its window closes: it stores the toolbar as
 * hidden in the preferences, disposes it and clears the owner's reference.
 */
package dorvira;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class QuickViewToolbarCloseListener extends WindowAdapter
{
  final MainWindow owner;

  QuickViewToolbarCloseListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent e)
  {
    Application.getPreferences().setBoolean("quick_view_toolbar", false);
    // The null check lets either handler run after the other has already cleared the field.
    if(owner.quickViewToolbar != null)
      owner.quickViewToolbar.dispose();
    owner.quickViewToolbar = null;
    // Once the floating toolbar is gone, the main toolbar is pointed back at the active view.
    owner.toolbar.setActiveObject(owner.activeView);
  }

  public void windowClosed(WindowEvent e)
  {
    Application.getPreferences().setBoolean("quick_view_toolbar", false);
    if(owner.quickViewToolbar != null)
      owner.quickViewToolbar.dispose();
    owner.quickViewToolbar = null;
    owner.toolbar.setActiveObject(owner.activeView);
  }
}
