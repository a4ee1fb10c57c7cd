/*
 * Mouse listener for a figure view. A plain double click selects the figure through the
 * controller, and a right-button release that is not already consumed shows the context menu.
 */
package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContextMouseAdapter extends MouseAdapter {

	final Environment context;
	final Figure owner;
	final ContextMenu menu;

	ContextMouseAdapter(ContextMenu menu, Environment context, Figure owner) {
		this.menu = menu;
		this.context = context;
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks with Ctrl or Alt held, or already consumed by another listener, are ignored.
		if (!e.isControlDown() && !e.isConsumed() && !e.isAltDown()) {
			if (e.getClickCount() == 2) {
				context.getController().select(owner);
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			if (!e.isConsumed()) {
				menu.showPopup(e);
			}
		}
	}
}
