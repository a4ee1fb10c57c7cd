package dorvira;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The settings of one axes in three tabs: general (ranges, titles), ticks and grid, and style.
 */
public class AxesPropertiesPanel {
    private final PropertiesTable general, ticks, style;
    private final JScrollPane generalTab, ticksTab, styleTab;

    public AxesPropertiesPanel(Environment env, PlotProperties settings, Figure figure) {
        general = new PropertiesTable(settings, "[xy]_.*", ".*title.*", "pos[xy]|width|height|fill.*", "legend.*");
        ticks = new PropertiesTable(settings, "[bltr]_(major|minor).*", "[hv]_.*");
        style = new PropertiesTable(settings, "[bltr]_(line|labels).*", "integral_labels.*");
        generalTab = new JScrollPane(general);
        ticksTab = new JScrollPane(ticks);
        styleTab = new JScrollPane(style);
    }

    public JComponent getGeneralTab() {
        return generalTab;
    }

    public JComponent getTicksTab() {
        return ticksTab;
    }

    public JComponent getStyleTab() {
        return styleTab;
    }

    public void setSettings(PlotProperties settings) {
        general.setSettings(settings);
        ticks.setSettings(settings);
        style.setSettings(settings);
    }

    /** Shows the style of axis (0 bottom, 1 left, 2 top, 3 right) first: selects its first setting. */
    public void selectTab(int axis) {
        if (style.getRowCount() > 0) style.setRowSelectionInterval(0, 0);
    }

    public void cleanup() {
        setSettings(null);
    }
}
