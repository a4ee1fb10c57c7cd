/*
 * Asks the owner's controller to select the active view's curve; with no active view the action
 * does nothing. The constructor's name becomes the display name.
 */
package dorvira;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SelectItemAction extends AbstractAction
{
  final MainWindow owner;

  SelectItemAction(MainWindow owner, String name)
  {
    super(name);
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    if(owner.activeView != null)
      owner.controller.select(owner.activeView.getCurve());
  }
}
