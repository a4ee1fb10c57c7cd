package dorvira;

import java.time.LocalDate;

/**
 * A license key that the license server accepted: a trial key or a full key, perpetual or with an
 * expiry day (days from 1970-01-01).
 */
public class License {

	final String key;
	final boolean trial;
	final long expiryDay;

	License(String key, boolean trial, long expiryDay) {
		this.key = key;
		this.trial = trial;
		this.expiryDay = expiryDay;
	}

	/**
	 * True for a trial key.
	 */
	public boolean isValid() {
		return trial;
	}

	public boolean isPermanent() {
		return expiryDay == Long.MAX_VALUE;
	}

	public boolean isExpired() {
		return !isPermanent() && LocalDate.ofEpochDay(expiryDay).isBefore(LocalDate.now());
	}

	public boolean isValidAndExpired() {
		return isValid() && isExpired();
	}
}
