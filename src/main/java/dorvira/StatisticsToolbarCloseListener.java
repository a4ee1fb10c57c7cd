/*
 * Removes the owner's floating statistics toolbar when its window closes: it stores it as hidden
 * in the preferences, disposes it and clears the owner's reference.
 */
package dorvira;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class StatisticsToolbarCloseListener extends WindowAdapter
{
  final MainWindow owner;

  StatisticsToolbarCloseListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent e)
  {
    Application.getPreferences().setBoolean("statistics_toolbar", false);
    // Both handlers repeat this; the null check lets one run after the other has already cleared
    // the field.
    if(owner.statisticsToolbar != null)
      owner.statisticsToolbar.dispose();
    owner.statisticsToolbar = null;
  }

  public void windowClosed(WindowEvent e)
  {
    Application.getPreferences().setBoolean("statistics_toolbar", false);
    if(owner.statisticsToolbar != null)
      owner.statisticsToolbar.dispose();
    owner.statisticsToolbar = null;
  }
}
