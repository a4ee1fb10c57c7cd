/*
 * Runnable that opens a new MainFrame for the given environment and import options, passing null
 * for the files.
 */
package dorvira;

class NewWindowTask implements Runnable {
	
	final Environment parent;
	final ImportOptions folder;

	NewWindowTask(Environment r, ImportOptions m) {
		this.parent = r;
		this.folder = m;
	}

	@Override
	public void run() {
		new MainFrame(parent, null, folder).setVisible(true);
	}
}
