/*
 * Swing action that copies the plot the owner's toolbar reports as active to the clipboard; the
 * constructor's name becomes the action's display name.
 */
package dorvira;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//----------------------------------------------------------------------------
//
// Class CopyToClipboardAction
//
//----------------------------------------------------------------------------

class CopyToClipboardAction extends AbstractAction
{
  final MainWindow owner;

  CopyToClipboardAction(MainWindow owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    ExportTool tool = owner.toolbar.getActivePlot();
    // With no active plot there is nothing to copy, so the action does nothing.
    if(tool != null)
      tool.copyToClipboard();
  }
}
