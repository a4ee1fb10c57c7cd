package dorvira;

/**
 * A folder of the project: holds items in order.
 */
public class ContainerComponent extends ImportOptions {

    public ContainerComponent() {
        super("Folder");
    }

    /**
     * The item's title without trailing digits, followed by the smallest number from 1 up that no
     * child's title has yet. Example: "Table" gives "Table1", then "Table2".
     */
    public String createUniqueName(Item item) {
        String base = item.getTitle().replaceAll("\\d+$", "");
        for (int n = 1;; n++) {
            String name = base + n;
            boolean used = false;
            for (int i = 0; i < getChildCount() && !used; i++) {
                used = name.equals(getChild(i).getTitle());
            }
            if (!used) return name;
        }
    }

    @Override
    public Item copy() {
        ContainerComponent c = new ContainerComponent();
        c.setTitle(getTitle());
        return c;
    }

    /** A folder takes folders, tables, figures and fit plots, at the end. */
    @Override
    public ComponentHandle createHandle(Curve curve) {
        return curve instanceof ContainerComponent && !(curve instanceof RootFolder) || curve instanceof Table
            || curve instanceof PlotBase ? new ComponentHandle(this) : null;
    }
}
