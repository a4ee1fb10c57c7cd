package dorvira;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that opens a dialog: the figure's properties (OwnerDialog, the browser's one window
 * per figure) over the given window, or a main window's help window, one per window.
 */
class OpenDialogAction implements ActionListener {
	final Window window;
	final Figure owner;
	/** The main window whose help opens; null for the figure's properties. */
	final MainWindow mainWindow;
	OpenDialogAction(Window window, Figure owner) {
		this.window = window;
		this.owner = owner;
		this.mainWindow = null;
	}

  OpenDialogAction(MainWindow owner)
  {
    this.window = owner.frame;
    this.owner = null;
    this.mainWindow = owner;
  }

	@Override
	public void actionPerformed(ActionEvent e) {
		if (mainWindow != null) {
			showHelp(mainWindow);
			return;
		}
		owner.getEnvironment().getWindow().browser.openWindowFor(owner);
	}

  private static void showHelp(MainWindow owner)
  {
    // The help dialog is created on first use for each window and then reused; later calls only
    // show it and raise it.
    if(owner.helpDialog == null)
      owner.helpDialog = new HelpDialog(owner.frame);
    owner.helpDialog.setVisible(true);
    owner.helpDialog.toFront();
  }

}
