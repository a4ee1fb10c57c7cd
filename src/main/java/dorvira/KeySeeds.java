package dorvira;

/**
 * What a license key is checked against: the product and its version.
 */
public class KeySeeds {

	final String product;
	final String version;

	public KeySeeds(String product, String version) {
		this.product = product;
		this.version = version;
	}
}
