/*
 * Settings are a Properties table layered over defaults read from the classpath, so a key missing
 * from the user file falls through to its default. load adds the user file on top, save stores
 * only the user layer, and the typed getters parse the stored text on each call.
 */
package dorvira;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings, kept in a properties file, over the defaults shipped in defaults.properties.
 */
public class Settings2 {

	private final File file;
	private final Properties values;

	/**
	 * Settings that are never written to a file.
	 */
	public Settings2() {
		this(null);
	}

	public Settings2(File file) {
		this.file = file;
		Properties defaults = new Properties();
		// Defaults that cannot be read stop construction with an IllegalStateException instead of
		// leaving the defaults empty.
		try (InputStream in = Settings2.class.getResourceAsStream("defaults.properties")) {
			defaults.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		values = new Properties(defaults);
	}

	/**
	 * Reads the file; a missing file leaves the defaults.
	 */
	public void load() {
		if (file != null && file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				// Keys read here override the defaults layer; a second load keeps earlier keys
				// that the new file lacks.
				values.load(in);
			} catch (IOException e) {
				System.err.println("Cannot read settings " + file + ": " + e);
			}
		}
	}

	/**
	 * Writes the file and, with sync, forces it to the disk.
	 */
	public void save(boolean sync) {
		if (file == null) {
			return;
		}
		// getAbsoluteFile gives a bare file name a parent directory, which getParentFile would
		// otherwise return as null.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			values.store(out, Application.getProgramName() + " settings");
			if (sync) {
				out.getFD().sync();
			}
		} catch (IOException e) {
			System.err.println("Cannot write settings " + file + ": " + e);
		}
	}

	public String getString(String key) {
		return values.getProperty(key);
	}

	public String getString(String key, String defaultValue) {
		return values.getProperty(key, defaultValue);
	}

	public void setString(String key, String value) {
		values.setProperty(key, value);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = values.getProperty(key);
		// Any stored text other than true, in any case, reads as false; only a missing key yields
		// defaultValue.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public boolean getBooleanOr(String key, boolean defaultValue) {
		return getBoolean(key, defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		values.setProperty(key, String.valueOf(value));
	}

	public double getDouble(String key, double defaultValue) {
		String value = values.getProperty(key);
		return value == null ? defaultValue : Double.parseDouble(value);
	}

	public double getDoubleOr(String key, double defaultValue) {
		return getDouble(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		String value = values.getProperty(key);
		// Text that is not an integer, such as 1.5, throws NumberFormatException instead of
		// falling back to defaultValue.
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public int getInt(String key) {
		return Integer.parseInt(values.getProperty(key));
	}
}
