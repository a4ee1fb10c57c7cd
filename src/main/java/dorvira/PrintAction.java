/*
 * Swing action that prints the plot the owner's toolbar reports as active; the constructor's name
 * becomes the action's display name.
 */
package dorvira;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//----------------------------------------------------------------------------
//
// Class PrintAction
//
//----------------------------------------------------------------------------

class PrintAction extends AbstractAction
{
  final MainWindow owner;

  PrintAction(MainWindow owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    ExportTool tool = owner.toolbar.getActivePlot();
    // With no active plot there is nothing to print, so the action does nothing.
    if(tool != null)
      tool.print();
  }
}
