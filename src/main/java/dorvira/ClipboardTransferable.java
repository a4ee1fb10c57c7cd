package dorvira;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * Always offers localFlavor. It also offers string and ItemTransferable flavors, but only when at
 * least one text item is among the owners.
 */
public class ClipboardTransferable implements Transferable {
    private final TransferData transfObj;  // The original object, still intact
    private String text;  // A safe string representation of the object in text format
    private FontSupport rtext;
    private final List flavors = new ArrayList();  // The flavors in which this object can be copied out
    static public DataFlavor localFlavor;  // The data flavor used to get at the original intact object

    static {
        // Create the data flavor that we need for our cut/copy and paste operations.
        // This is a special data flavor that transfers a TransferData object within the
        // current JVM instance: getTransferData returns the actual object.

        try {
            // A JVM-local object reference returns the same object, not a copy, and works only
            // within this JVM. If creation fails, the error is logged and localFlavor stays null.
            localFlavor = new DataFlavor("application/x-java-jvm-local-objectref;class=" + TransferData.class.getName());
        }
        catch (ClassNotFoundException e) {
            Logger.getLogger(ClipboardTransferable.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Create the transferable
     * @param originator The originating panel
     * @param owners the objects to transfer
     * @param clone whether the LocalTransferData variant is used
     */
    public ClipboardTransferable(JComponent originator, List owners, boolean clone) {
        transfObj = clone ? new LocalTransferData(originator,owners) : new TransferData(originator, owners);
        // The local flavor is always listed first.
        this.flavors.add(localFlavor);
        buildTransferData(owners);
    }

    /**
     * Retrieve the internal transfer object
     * @return the transfer object
     */
    public TransferData getTransferObject() {
        return transfObj;
    }

    /**
     * Builds the textual representation of the objects and packs it in the output flavors
     * @param list the objects 
     */
    private void buildTransferData(List list) {
        StringBuilder buf = new StringBuilder();
        rtext = new FontSupport();

        // Compose the plain text representation
        for (Iterator i = list.iterator(); i.hasNext();) {
            // Every element is cast to PlotElement. Only ArrowLine items of type "text"
            // contribute.
            PlotElement n = (PlotElement) i.next();
            if (n instanceof ArrowLine) {
                ArrowLine curve = (ArrowLine) n;
                if ("text".equals(curve.getType())) {
                    if (buf.length() > 0) {
                        buf.append('\n');
                    }
                    // Each pair of backslashes becomes a line break. For example, a\\b becomes the
                    // lines "a" and "b".
                    buf.append(curve.getProperty("text").replace("\\\\", "\n"));  // EOL exchange
                    // Concattenate text for drawing recreation
                    if (rtext.length() > 0) {
                        rtext.append("\n");
                    }
                    rtext.append(PlotController.describe(curve));
                }
            }
        }
        // With no text items, text is empty and only the local flavor is offered.
        if (buf.length() > 0) {
            flavors.add(DataFlavor.stringFlavor);
            flavors.add(ItemTransferable.FLAVOR);
            text = buf.toString();
        }
        else {
            text = "";
        }
    }

    /**
     * Returns a list of flavors in which data is transferred
     * @return the list
     */
    public DataFlavor[] getTransferDataFlavors() {
        return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
    }

    /**
     * Checks whether a flavor is supported
     * @param flavor the flavor
     * @return whether it is supported
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (Iterator i = flavors.iterator(); i.hasNext();) {
            DataFlavor fl = (DataFlavor) i.next();
            if (fl.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Try getting the data with a given flavor
     * @param flavor the requested flavor
     * @return the object
     * @throws java.awt.datatransfer.UnsupportedFlavorException on failure
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // This is where reference and copy differ
        if (localFlavor.equals(flavor)) {
            // If the user asks for our flavor, return the original object, ...
            return transfObj;
        }
        else if (DataFlavor.stringFlavor.equals(flavor)) {
            // ... but if he wants a string, return that
            return text;
        }
        else if (ItemTransferable.FLAVOR.equals(flavor)) {
            // The ItemTransferable flavor gets the styled text (describe()) of each text item, joined by
            // newlines.
            return rtext;
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
