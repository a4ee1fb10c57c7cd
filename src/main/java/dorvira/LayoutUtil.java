package dorvira;

import java.awt.Component;

import javax.swing.Box;

/**
 * Rows of components for panels built in code.
 */
class LayoutUtil {

	/** The components side by side, 5 pixels apart. */
	static Box createRow(Component[] components) {
		Box row = Box.createHorizontalBox();
		for (int i = 0; i < components.length; i++) {
			if (i > 0) {
				row.add(Box.createHorizontalStrut(5));
			}
			row.add(components[i]);
		}
		return row;
	}

	/** align -1 puts the components at the left, 1 at the right, 0 in the middle. */
	static Box createAlignedRow(int align, Component[] components) {
		Box row = createRow(components);
		if (align >= 0) {
			row.add(Box.createHorizontalGlue(), 0);
		}
		if (align <= 0) {
			row.add(Box.createHorizontalGlue());
		}
		return row;
	}
}
