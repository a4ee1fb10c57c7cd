/*
 * Shows an open dialog and, only on approval, opens a new MainFrame with the chosen files, import
 * options and loaded flag.
 */
package dorvira;

class OpenWindowTask implements Runnable {
	
	final Environment parent;
	final boolean loaded;
	final ImportOptions folder;

	OpenWindowTask(Environment r, boolean v, ImportOptions m) {
		this.parent = r;
		this.loaded = v;
		this.folder = m;
	}

	@Override
	public void run() {
		OpenDialog d = new OpenDialog(parent.getOpenDirectory(), loaded);
		if (d.isApproved()) {
			new MainFrame(parent, d.getFiles(), folder, loaded).setVisible(true);
		}
	}
}
