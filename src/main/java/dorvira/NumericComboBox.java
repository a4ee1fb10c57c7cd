/*
 * Combo box whose selected item is read as a number.
 */
package dorvira;

import javax.swing.JComboBox;

public class NumericComboBox extends JComboBox {

	@Override
	public void setSelectedIndex(int i) {
		if (i >= 0 && i < getItemCount()) {
			super.setSelectedIndex(i);
		} else {
			super.setSelectedIndex(-1);
		}
	}

	/**
	 * Returns NaN when nothing is selected or the text does not parse.
	 */
	public double getNumericValue() {
		try {
			return NumberParser.parse(getSelectedItem().toString());
		} catch (Exception e) {
			return Double.NaN;
		}
	}
}
