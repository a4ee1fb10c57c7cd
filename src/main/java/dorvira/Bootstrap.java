package dorvira;

/**
 * Joins the launcher to the running program: the files the desktop asks to open go to its window
 * manager.
 */
class Bootstrap {

	final Application application;

	Bootstrap(Application application) {
		this.application = application;
	}

	FileOpener getOpener() {
		return WindowManager.getInstance();
	}
}
