package dorvira;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Formatted text (FontSupport) on the clipboard or in a drag: in its own flavour within the
 * program, as plain text for others.
 */
public class ItemTransferable implements Transferable {
    public static final DataFlavor FLAVOR = new DataFlavor(FontSupport.class, "Formatted text");
    private final FontSupport text;

    public ItemTransferable(FontSupport text) {
        this.text = text;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {FLAVOR, DataFlavor.stringFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (FLAVOR.equals(flavor)) return text;
        if (DataFlavor.stringFlavor.equals(flavor)) return text.toString();
        throw new UnsupportedFlavorException(flavor);
    }
}
