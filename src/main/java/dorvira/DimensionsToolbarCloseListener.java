/*
 * Removes the owner's floating dimensions toolbar when its window closes: it unchecks it on the
 * main toolbar, stores it as hidden in the preferences, disposes it and clears the owner's
 * reference.
 */
package dorvira;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DimensionsToolbarCloseListener extends WindowAdapter
{
  final MainWindow owner;

  DimensionsToolbarCloseListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent e)
  {
    owner.toolbar.setDimensionsVisible(false);
    Application.getPreferences().setBoolean("dimensions_toolbar", false);
    // Both handlers repeat the same steps; the null check lets either one run after the other has
    // already cleared the field.
    if(owner.dimensionsToolbar != null)
      owner.dimensionsToolbar.dispose();
    owner.dimensionsToolbar = null;
  }

  public void windowClosed(WindowEvent e)
  {
    owner.toolbar.setDimensionsVisible(false);
    Application.getPreferences().setBoolean("dimensions_toolbar", false);
    if(owner.dimensionsToolbar != null)
      owner.dimensionsToolbar.dispose();
    owner.dimensionsToolbar = null;
  }
}
