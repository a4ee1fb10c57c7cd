package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveCurveAction implements ActionListener {

	final Environment context;
	final ContextMenu menu;

	RemoveCurveAction(ContextMenu menu, Environment context) {
		this.menu = menu;
		this.context = context;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only linked curves are handled, and the controller removes the fit curve the link shows
		// (and so the link) rather than the link alone.
		if (menu.selected instanceof LinkedCurve) {
			context.getController().removeCurve(((LinkedCurve) menu.selected).getCurve());
		}
	}
}
