/*
 * Starts the program and holds the one running Application, which the static helpers reach through
 * getInstance. start runs a fixed sequence: register the instance, run the launcher unless this is
 * a child process, set up the look and feel, create the license manager, load and start the
 * controller, and add a shutdown hook. It then builds and shows the frame, checks the license and
 * heap size, and queues StartTask on the Swing event thread. Subclasses supply the frame,
 * settings, config, key seeds and resources through the abstract factory methods. The controller
 * is created on first use and shared by saving, session and preference access.
 */
package dorvira;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class Application {
	
	/**
	 * Set by start through setInstance. getProgramName, getProgramVersion, getPreferences and exit
	 * all read it, so calling them before start fails with a NullPointerException.
	 */
	private static Application instance = null;
	
	/**
	 * Holds string pairs such as program_name, program_version and home_page, which subclasses
	 * fill through setProperty; getProperty returns null for an unset key.
	 */
	private Map properties = new HashMap();
    
    private Controller controller;
    /**
     * Null until start creates it, so the license checks and saveState depend on start having
     * reached that step.
     */
    private LicenseManager licenseStore;

	public abstract JFrame createFrame(String[] args);
	
	public abstract void handleArguments(String[] args, boolean isFirst);
	
	protected abstract KeySeeds createEnvironment();
	
	protected abstract void initResources();
	
	protected abstract Settings2 createSettings();
	
	protected abstract Config createConfig();
	
	protected void onExit() {
		// use for additional exit actions
	}

	public static String getProgramName() {
		return Application.getInstance().getProperty("program_name");
	}

	public static String getProgramVersion() {
		return Application.getInstance().getProperty("program_version");
	}

	public static Settings2 getPreferences() {
		return Application.getInstance().getController().getSettings();
	}

	/**
	 * Runs the subclass hook before System.exit; the JVM then also runs the shutdown hook added in
	 * start.
	 */
	public static void exit() {
		Application.getInstance().onExit();
		System.exit(0);
	}

	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	protected void setProperty(String key, String value) {
		properties.put(key, value);
	}
	
	public void start(String[] args) {
		
		BrowserUtils.prepare();
		
		// Registered before the remaining steps so the static helpers already work during setup.
		Application.setInstance(this);
		
		// A child process skips the launcher step and goes straight to setup.
		if (!BrowserUtils.isChildProcess()) {
			runWithArguments(args);
		}
		
		BrowserUtils.finishSetup();
		
		BrowserUtils.applyLookAndFeel();
		
		// Created before the license check at the end of start, which reads it.
		licenseStore = new LicenseManager(this, createEnvironment());
		
		this.initialize();
		this.addShutdownHook();
		
		// create all components, but do not show yet
        JFrame frame = createFrame(args);
        
        BrowserUtils.applyConfig(createConfig());
        
        BrowserUtils.finish();
		
	    // The frame is shown before the license and memory dialogs so they open over it.
	    frame.setVisible(true);
	    
	    checkLicense(frame);
		
	    checkMemory(frame);
	    
	    // Queued last, so StartTask runs later on the event thread with isFirst set to true.
	    runMainLoop(args, true);
        
	}

	protected static void setInstance(Application app) {
		Application.instance = app;
	}

	void runMainLoop(String[] args, boolean isFirst) {
    	SwingUtilities.invokeLater(new StartTask(this, args, isFirst));
	}

	public static Application getInstance() {
		return instance;
	}

	private void runWithArguments(String[] args) {
		Launcher.run(new Bootstrap(this), args);
	}

	/**
	 * Loads the controller's stored state, starts it, then lets the subclass set up its resources;
	 * getController creates the controller on the first call.
	 */
	public void initialize() {
		getController().load();
    	getController().start();
    	initResources();
	}

	/**
	 * Always stores the controller state, and also flushes it only when the license manager's
	 * isAbsentOrValid returns false.
	 */
	public void saveState() {

		getController().store();
		if (!getLicenseStore().isAbsentOrValid()) {
			getController().flush();
		}
	}

	/**
	 * Returns true only to a caller that finds the controller not started, and marks it started;
	 * while it stays started, later calls return false.
	 */
	public boolean tryStartSession() {
		if (controller.isNotStarted()) {
			controller.setStarted(true);
			return true;
		}
		return false;
	}

	public void addShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new ShutdownTask(this));
	}
	
	/**
	 * Saves at most once per started state: after the save the controller is marked started, so a
	 * repeated call does nothing.
	 */
	public void saveIfNeeded() {
		if (!controller.isStarted()) {
			saveState();
			controller.setStarted(true);
		}
	}
	
	private void checkLicense(JFrame frame) {
        validateLicense(frame);
    }
	
	/**
	 * The stored key decides which dialog to show. A valid key is dropped when the stored
	 * app_version differs from the running version, so a version change reopens the license
	 * dialog. When no app_version is stored, the default is the current version and the key is
	 * kept.
	 */
	private void validateLicense(JFrame frame) {
    	License key = licenseStore.loadFrom(getPreferences());
    	// force license dialog for new version
    	if (key != null && key.isValid() && !getProgramVersion().equals(getPreferences().getString("app_version", getProgramVersion()))) {
    		key = null;
    	}
    	if (key == null) {
    		askForLicenseKey(frame, true, "");
    	} else {
    		// A key passing isValid is handled as a trial: an expired one reopens the dialog,
    		// others show the trial expiry date.
    		if (key.isValid()) {
    			if (key.isExpired()) {
    				askForLicenseKey(frame, false, getProgramName() + " trial period expired.");
    			} else {
    				showTrialMessage(frame);
    			}
    		} else {
    			// For a non-permanent key failing isValid, the stored expiry day decides. Example:
    			// expiry 10 days ahead makes today plus 15 later than expiry, so the warning
    			// shows. Expiry 15 or 20 days ahead shows nothing. Past expiry reopens the dialog.
    			// Permanent keys get no message.
    			if (!key.isPermanent()) {
    				LocalDate expiryDate = LocalDate.ofEpochDay(licenseStore.getExpiryDay());
    				LocalDate today = LocalDate.now();
    				if (expiryDate.isBefore(today)) {
    					askForLicenseKey(frame, false, "Your " + getProgramName() + " license key expired at " + DateTimeFormatter.ISO_LOCAL_DATE.format(expiryDate) + ".");
    				} else if (today.plusDays(15).isAfter(expiryDate)) {
    					showLicenseExpiryMessage(frame);
    				}
    			}
    		}
    	}
    }

	/**
	 * Repeats the dialog until it yields a key that is not valid-and-expired while the accepted
	 * preference is true. In trial mode accepted is reset to false before every round, so the loop
	 * ends only if something during the round sets it back to true.
	 */
	private void askForLicenseKey(JFrame frame, boolean isTrial, String messageText) {
        License key = null;
        while (key == null || key.isValidAndExpired() || !getPreferences().getBoolean("accepted", false)) {
        	if (isTrial) {
        		getPreferences().setBoolean("accepted", false);
        	}
        	LicenseDialog dialog = new LicenseDialog(frame, !isTrial, false, messageText);
        	dialog.setVisible(true);
        	key = dialog.getLicense();
        	if (key == null) {
        		JOptionPane.showMessageDialog(frame, "<html><b>Sorry, the key you entered is not valid.</b>", 
        				getProgramName(), JOptionPane.ERROR_MESSAGE, R.n);
        		// continue dialog
        	} else if (key.isValidAndExpired()) {
        		JOptionPane.showMessageDialog(frame, "<html><b>Trial period expired.</b>", 
        				getProgramName(), JOptionPane.ERROR_MESSAGE, R.n);
        		// continue dialog
        	} else if (!key.isValid()) {
        		// A key failing isValid is stored and saved, and every open window refreshes its
        		// license display.
        		licenseStore.save(key);
        		saveState();
        		for (MainWindow h : (ArrayList<MainWindow>) WindowManager.getInstance().getWindows()) {
                	h.updateLicense();
                }
        		JOptionPane.showMessageDialog(frame, "<html><b>License key was accepted.</b><br/>\nInvestigate with pleasure!", 
        				getProgramName(), JOptionPane.INFORMATION_MESSAGE, R.n);
        	} else {
        		if (key.isValid()) {
        			licenseStore.save(key);
        			saveState();
        			showTrialMessage(frame);
        		}
        	}
        }
    }

	/**
	 * Throws RuntimeException unless isAbsentOrValid holds. Both callers reach it only with a key
	 * that passed isValid. The home_page property must be set, since replace is called on it.
	 */
	private void showTrialMessage(JFrame frame) {
		if (licenseStore.isAbsentOrValid()) {
    		LocalDate expiryDate = LocalDate.ofEpochDay(licenseStore.getExpiryDay());
    		JOptionPane.showMessageDialog(frame, "<html><b>You are running the trial version which expires on: " +
    				DateTimeFormatter.ISO_LOCAL_DATE.format(expiryDate) + ".</b>" +
    				"<br/><br/>Select 'Help - Enter License Key' in menu to enter the license key.<br/>" +
    				"You can buy " + getProgramName() + " at <b>" +
    						getProperty("home_page").replace("http://", "") 
    						+ "</b>.", 
    				getProgramName(), JOptionPane.INFORMATION_MESSAGE, R.n);
    	} else {
    		throw new RuntimeException();
    	}
	}

	private void showLicenseExpiryMessage(JFrame frame) {
		// getExpiryDay is read as days since the epoch and shown in yyyy-MM-dd form.
		LocalDate expiryDate = LocalDate.ofEpochDay(licenseStore.getExpiryDay());
		JOptionPane.showMessageDialog(frame, "<html>Your license key will expire on: " +
				DateTimeFormatter.ISO_LOCAL_DATE.format(expiryDate) + ".<br/>Select 'Help - Enter License Key' in main menu to enter a new key.",
				getProgramName(), JOptionPane.INFORMATION_MESSAGE, R.n);
	}

	private static void checkMemory(JFrame frame) {
		
		// Heap limit in MB: a 128 MB limit gives 134217728 / 1024 / 1024 = 128, which is at most
		// 150 and triggers the warning.
		final long maxMemory = Runtime.getRuntime().maxMemory() / 1024L / 1024L;
    	if (maxMemory <= 150) {
    		// Index 0 is Exit Now; Run Anyway, closing the dialog (-1) or any other result lets
    		// startup continue.
    		if (JOptionPane.showOptionDialog(frame, "<html>Java maximum heap size (" + maxMemory + " MB) is set too small (&lt;150 MB)." +
    				"<br/>Application can halt on low memory while operating." +
    				"<br/>It is recommended to exit now." + 
    				"<br/><br/>Please use the following command line parameters:" + 
    				"<br/><code>java -Xmx1024m -jar DorviRa.jar</code>" +
    				"<br/><br/>If you are using Windows, just run <code>DorviRa.exe<code/>",
    				Application.getProgramName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, R.n, new String[] {
    						"Exit Now", "Run Anyway"
    				}, "Exit Now") == 0) {
    			Application.exit();
    		}
    	}
	}

	/**
	 * Created on the first call with the subclass's settings. tryStartSession and saveIfNeeded
	 * read the field directly, so they need this to have run first, as initialize does during
	 * start.
	 */
	public Controller getController() {
		if (controller == null) {
			controller = new Controller(this, createSettings());
		}
		return controller;
	}

	public LicenseManager getLicenseStore() {
		return licenseStore;
	}
}
