package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//----------------------------------------------------------------------------
//
// Class OpenDialogAction
//
//----------------------------------------------------------------------------

class OpenDialogAction implements ActionListener
{

  final MainWindow owner;

  OpenDialogAction(MainWindow owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    // The help dialog is created on first use for each window and then reused; later calls only
    // show it and raise it.
    if(owner.helpDialog == null)
      owner.helpDialog = new HelpDialog(owner.frame);
    owner.helpDialog.setVisible(true);
    owner.helpDialog.toFront();
  }

}
