/*
 * Runnable queued by ComponentTransferHandler on the event thread that opens a
 * ComponentPasteDialog for the Table components and their owning figure, using the handler's
 * environment.
 */
package dorvira;

import java.util.List;

class DialogLauncher implements Runnable {

	final List grids;
	final Figure owner;
	final ComponentTransferHandler handler;

	DialogLauncher(ComponentTransferHandler handler, List pasteableComponents, Figure owner) {
		this.handler = handler;
		this.grids = pasteableComponents;
		this.owner = owner;
	}

	@Override
	public void run() {
		ComponentPasteDialog dialog = new ComponentPasteDialog(handler.context, grids, null, owner, 0);
		dialog.setVisible(true);
	}

}
