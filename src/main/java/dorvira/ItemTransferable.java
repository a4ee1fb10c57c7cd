package dorvira;

import java.awt.datatransfer.DataFlavor;

/**
 * The flavour of formatted text (FontSupport) within the program.
 */
public class ItemTransferable {
    public static final DataFlavor flavor = new DataFlavor(FontSupport.class, "Formatted text");
}
