package dorvira;

class OpenWindowTask implements Runnable {
	
	final Environment parent;
	final boolean visible;
	final ImportOptions folder;

	OpenWindowTask(Environment r, boolean v, ImportOptions m) {
		this.parent = r;
		this.visible = v;
		this.folder = m;
	}

	@Override
	public void run() {
		// A main window is created only if the dialog is approved. Cancelling does nothing.
		OpenDialog d = new OpenDialog(parent.getOpenDirectory(), visible);
		if (d.isApproved()) {
			new MainFrame(parent, d.getFiles(), folder, visible).setVisible(true);
		}
	}
}
