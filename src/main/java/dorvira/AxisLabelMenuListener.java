/*
 * Updates the enabled state and labels of the menu items this listener serves each time its menu
 * opens, so they match the owner's current view. menuSelected works out one flag from whether a
 * view is active and whether the owner accepts its curve, then applies it to every general axis
 * item. The X and Y items get column-based text only when the view is an XYPlotView.
 */
package dorvira;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

//============================================================================

class AxisLabelMenuListener implements MenuListener
{

  final MainWindow owner;

  AxisLabelMenuListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void menuSelected(MenuEvent e)
  {
    // With no active view the flag stays false and getComponent is never called, so the lookup
    // never runs on a null view.
    boolean enabled = (owner.activeView != null);
    if(enabled){
      Curve curve = owner.activeView.getComponent();
      enabled &= owner.isEnabledFor(curve);
    }
    owner.axisScaleItem.setEnabled(enabled);
    owner.axisLogItem.setEnabled(enabled);
    owner.axisLinearItem.setEnabled(enabled);
    owner.axisAutoItem.setEnabled(enabled);
    owner.axisGridItem.setEnabled(enabled);
    owner.axisRangeItem.setEnabled(enabled);
    owner.axisTitleItem.setEnabled(enabled);
    owner.axisLabelItem.setEnabled(enabled);
    owner.axisMenuItem.setEnabled(enabled);

    // This reuses the general flag, so an XY view whose curve isEnabledFor rejects still gets the
    // edit item disabled.
    boolean isXYPlot = enabled && (owner.activeView instanceof XYPlotView);
    owner.xyEditItem.setEnabled(isXYPlot);
    if(isXYPlot)
    {
      // The X and Y columns come from the fit plot's data set, not straight from the view.
      FitPlot fitPlot = ((XYPlotView)owner.activeView).getFitPlot();
      Column xColumn = fitPlot.getDataSet().getXColumn();
      Column yColumn = fitPlot.getDataSet().getYColumn();

      // A negative column index gives the "(index)" label and disables the axis item; 0 and above
      // show the column label and enable it.
      if(xColumn.getIndex() >= 0)
      {
        owner.xAxisItem.setEnabled(true);
        owner.xAxisItem.setText("X (Column "
            + Column.getLabel(xColumn.getIndex()) + ")...");
      }
      else
      {
        owner.xAxisItem.setText("X (index)...");
        owner.xAxisItem.setEnabled(false);
      }

      if(yColumn.getIndex() >= 0)
      {
        owner.yAxisItem.setEnabled(true);
        owner.yAxisItem.setText("Y (Column "
            + Column.getLabel(yColumn.getIndex()) + ")...");
      }
      else
      {
        owner.yAxisItem.setText("Y (index)...");
        owner.yAxisItem.setEnabled(false);
      }
    }
    else
    {
      // On this path only the texts reset; the enabled state of the two items is left untouched.
      owner.xAxisItem.setText("X...");
      owner.yAxisItem.setText("Y...");
    }
  }

  public void menuDeselected(MenuEvent e)
  {}

  public void menuCanceled(MenuEvent e)
  {}
}
