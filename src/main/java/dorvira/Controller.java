package dorvira;

/**
 * Holds the program's settings and whether its state was saved for this run.
 */
public class Controller {

	private final Application application;
	private final Settings2 settings;
	private boolean started;

	public Controller(Application application, Settings2 settings) {
		this.application = application;
		this.settings = settings;
	}

	public void load() {
		settings.load();
	}

	public void start() {
		started = false;
	}

	/**
	 * Writes the settings with the version that wrote them.
	 */
	public void store() {
		settings.setString("app_version", application.getProperty("program_version"));
		settings.save(false);
	}

	/**
	 * Forces the settings to the disk.
	 */
	public void flush() {
		settings.save(true);
	}

	public Settings2 getSettings() {
		return settings;
	}

	public boolean isStarted() {
		return started;
	}

	public boolean isNotStarted() {
		return !started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
}
