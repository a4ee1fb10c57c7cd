package dorvira;

class NewWindowTask implements Runnable {
	
	final Environment parent;
	final ImportOptions model;

	NewWindowTask(Environment r, ImportOptions m) {
		this.parent = r;
		this.model = m;
	}

	@Override
	public void run() {
		// Null files are passed, so the window starts with no items.
		new MainFrame(parent, null, model).setVisible(true);
	}
}
