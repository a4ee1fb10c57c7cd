/*
 * A BaseList that is always sorted: each constructor turns sorting on after the superclass runs,
 * even when sorted is passed as false.
 */
package dorvira;

public class ExtendedBase extends BaseList {

	public ExtendedBase() {
		super();
		this.setSorted(true);
	}

	public ExtendedBase(int rows) {
		super(rows);
		this.setSorted(true);
	}

	public ExtendedBase(int rows, boolean sorted) {
		super(rows, sorted);
		this.setSorted(true);
	}
}
