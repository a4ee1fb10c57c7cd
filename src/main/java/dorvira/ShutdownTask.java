package dorvira;

/**
 * Saves the settings when the virtual machine shuts down.
 */
class ShutdownTask extends Thread {

	final Application application;

	ShutdownTask(Application application) {
		this.application = application;
	}

	public void run() {
		application.saveIfNeeded();
	}
}
