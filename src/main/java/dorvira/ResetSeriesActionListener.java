/*
 * Calls resetSeries with 0 on the active view when that view is a DataLabels; with any other view,
 * or none, the action does nothing.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetSeriesActionListener implements ActionListener
{
  final MainWindow owner;

  ResetSeriesActionListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    if(owner.activeView instanceof DataLabels)
    {
      ((DataLabels)owner.activeView).resetSeries(0);
    }
  }
}
