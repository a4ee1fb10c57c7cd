package dorvira;

import javax.swing.JSlider;

/**
 * A slider of whole numbers.
 */
class IntSlider extends JSlider {

	/** The value is kept within the new bound. */
	void setUpperBound(int max) {
		setMaximum(max);
	}
}
