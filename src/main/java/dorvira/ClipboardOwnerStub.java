/*
 * Clipboard owner tied to a plot panel; losing clipboard ownership triggers no action, and the
 * stored panel is not consulted.
 */
package dorvira;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

//---------------------------------------------------------------------------
class ClipboardOwnerStub implements ClipboardOwner {
    final PlotPanel panel;

    // -----------------------------------------------
    ClipboardOwnerStub(PlotPanel panel)
    {
        this.panel = panel;
    }

    // -----------------------------------------------
    @Override
    public void lostOwnership(Clipboard cb, Transferable t)
    {
    }
}
