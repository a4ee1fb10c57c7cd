package dorvira;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Transfer data for the clipboard: it holds copies made when cut or copied, so later changes of
 * the originals do not reach the paste.
 */
public class LocalTransferData extends TransferData {
    private final List copies;
    private final Map originalOf = new java.util.HashMap();

    public LocalTransferData(JComponent source, List components) {
        super(source, components);
        ItemCloner cloner = new ItemCloner();
        cloner.copyAll(components);
        copies = cloner.getCopies(components);
        for (Object e : cloner.getCopyMap().entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            originalOf.put(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public List getComponents() {
        return copies;
    }

    @Override
    public Item getOriginalComponentFor(Curve component) {
        Item original = (Item) originalOf.get(component);
        return original != null ? original : (Item) component;
    }
}
