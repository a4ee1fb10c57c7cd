package dorvira;

/**
 * Hands the command line to the application on the event thread.
 */
class StartTask implements Runnable {

	final Application application;
	final String[] args;
	final boolean isFirst;

	StartTask(Application application, String[] args, boolean isFirst) {
		this.application = application;
		this.args = args;
		this.isFirst = isFirst;
	}

	public void run() {
		application.handleArguments(args, isFirst);
	}
}
