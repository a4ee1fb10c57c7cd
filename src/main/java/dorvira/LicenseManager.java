package dorvira;

/**
 * Stand-in for the license server: this copy cannot validate a key, so it refuses every key and
 * stays unregistered. A key that the server accepted would be kept in the settings.
 */
public class LicenseManager {

	final Application application;
	final KeySeeds seeds;
	private License license;

	public LicenseManager(Application application, KeySeeds seeds) {
		this.application = application;
		this.seeds = seeds;
	}

	/**
	 * Checks a typed key for this product and version; the stand-in refuses every key.
	 */
	License validate(String key) {
		return null;
	}

	/**
	 * The stored key, if the server accepts it.
	 */
	public License loadFrom(Settings2 settings) {
		String key = settings.getString("license_key");
		license = key == null ? null : validate(key);
		return license;
	}

	public void save(License key) {
		license = key;
		Application.getPreferences().setString("license_key", key.key);
	}

	/**
	 * True with no key or a trial key.
	 */
	public boolean isAbsentOrValid() {
		return license == null || license.isValid();
	}

	public boolean isUnregistered() {
		return isAbsentOrValid();
	}

	public boolean isPerpetual() {
		return license != null && license.isPermanent();
	}

	public long getExpiryDay() {
		return license.expiryDay;
	}

	public long getExpirationDay() {
		return getExpiryDay();
	}
}
