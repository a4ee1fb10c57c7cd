package dorvira;

import java.io.File;

import javax.swing.JFrame;

/**
 * The program's start: sets the properties the code reads and builds the first window.
 */
public class Main extends Application {

	public Main() {
		setProperty("program_name", "DorviRa");
		setProperty("program_version", "1.0");
		setProperty("home_page", "http://dorvira.example/");
		setProperty("wiki_page", "http://dorvira.example/wiki/");
		setProperty("buy_page", "http://dorvira.example/buy/");
		setProperty("features_page", "http://dorvira.example/features/");
		setProperty("update_page", "http://dorvira.example/update/");
	}

	public static void main(String[] args) {
		new Main().start(args);
	}

	public JFrame createFrame(String[] args) {
		return WindowManager.getInstance().createWindow().getFrame();
	}

	public void handleArguments(String[] args, boolean isFirst) {
		WindowManager.openFiles(args, !isFirst);
	}

	protected KeySeeds createEnvironment() {
		return new KeySeeds(getProperty("program_name"), getProgramVersion());
	}

	protected void initResources() {
		// R builds its icons when the class loads.
	}

	/**
	 * Kept in ~/.dorvira/settings.properties; the system property dorvira.settings points elsewhere.
	 */
	protected Settings2 createSettings() {
		String path = System.getProperty("dorvira.settings",
				new File(new File(System.getProperty("user.home"), ".dorvira"), "settings.properties").getPath());
		return new Settings2(new File(path));
	}

	protected Config createConfig() {
		return new Config();
	}
}
