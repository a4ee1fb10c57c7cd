/*
 * Menu action that exports the curve currently shown by the menu's viewer, through
 * Exporter.export.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectActionListener implements ActionListener {
	final ContextMenu menu;
	ProjectActionListener(ContextMenu menu) {
		this.menu = menu;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		Exporter.export(menu.viewer.getCurve());
	}
}
