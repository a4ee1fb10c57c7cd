/*
 * Swing transfer handler that moves panel text in and out through copy, move and paste, including
 * drag and drop. Outgoing data is the selected item range wrapped in an ItemTransferable. Incoming
 * data is taken as styled items when that flavor is offered, otherwise as a plain string in the
 * controller's default font. Every document change is followed by refreshAll, caret placement from
 * positionOf, dirty marking, repaint and updateCaret.
 */
package dorvira;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

//---------------------------------------------------------------------------
class TextTransferHandler extends TransferHandler {

    final PlotPanel panel;

    //-----------------------------------------------------------------------
    TextTransferHandler(PlotPanel panel) {
        this.panel = panel;
    }

    //-----------------------------------------------------------------------
    @Override
    protected Transferable createTransferable(JComponent c) {
        // An empty selection yields null, so no transfer is offered.
        if (panel.selectionEnd() - panel.selectionStart() > 0) {
            return new ItemTransferable(panel.controller.document.copyRange(panel.selectionStart(), panel.selectionEnd()));
        } else {
            return null;
        }
    }

    //-----------------------------------------------------------------------
    @Override
    protected void exportDone(JComponent c, Transferable data, int action) {
        // After a move the source range is deleted and the caret collapses to the old selection
        // start; a copy leaves the document as it is.
        if (action == TransferHandler.MOVE) {
            panel.controller.document.remove(panel.selectionStart(), panel.selectionEnd() - panel.selectionStart());
            panel.controller.refreshAll();
            panel.anchor = panel.cursor = panel.selectionStart();
            Point caretLoc = panel.controller.positionOf(panel.selectionStart());
            panel.caretX = caretLoc.x;
            panel.caretY = caretLoc.y;
            panel.setTypingMode(false);
            panel.dirty = true;
            panel.repaint();
            panel.updateCaret();
        }
    }

    //-----------------------------------------------------------------------
    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }

    //-----------------------------------------------------------------------
    @Override
    public boolean canImport(TransferHandler.TransferSupport ts) {
        // Either flavor is accepted; importData prefers the item flavor when both are offered.
        return ts.getTransferable().isDataFlavorSupported(ItemTransferable.FLAVOR)
                || ts.getTransferable().isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    //-----------------------------------------------------------------------
    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        try {
            Transferable t = support.getTransferable();
            if (t == null) {
                return false;
            }
            FontSupport richText = null;
            String plainText = null;
            if (t.isDataFlavorSupported(ItemTransferable.FLAVOR)) {
                richText = (FontSupport) t.getTransferData(ItemTransferable.FLAVOR);
            } else {
                plainText = t.getTransferData(DataFlavor.stringFlavor).toString();
            }
            int position;
            // A drop is inserted where it lands. A non-empty selection is replaced by the pasted
            // content. Otherwise the content is inserted at the caret.
            if (support.isDrop()) {
                // A drop lands at the text index of the cell nearest the drop point, which is
                // converted to logical coordinates first.
                Point cell = panel.nearestCell(panel.toLogical(support.getDropLocation().getDropPoint()));
                position = panel.controller.toTextIndex(cell.x, cell.y);
            } else if (panel.selectionEnd() - panel.selectionStart() > 0) {
                // The selection is removed before inserting. For example, replacing items 5 to 9
                // with the string abc inserts at 5 and leaves the caret at positionOf(8).
                panel.controller.document.remove(panel.selectionStart(), panel.selectionEnd() - panel.selectionStart());
                position = panel.selectionStart();
            } else {
                position = panel.caretIndex();
            }
            Point caretPos;
            if (richText != null) {
                panel.controller.document.insert(position, richText.getContent());
                panel.controller.refreshAll();
                // The caret goes just past the inserted content, using the pasted content's
                // length.
                caretPos = panel.controller.positionOf(position + richText.length());
            } else {
                panel.controller.document.insert(position, plainText, panel.controller.defaultFont);
                panel.controller.refreshAll();
                caretPos = panel.controller.positionOf(position + plainText.length());
            }
            panel.caretX = caretPos.x;
            panel.caretY = caretPos.y;
            panel.setTypingMode(false);
            panel.dirty = true;
            panel.repaint();
            panel.updateCaret();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
