package dorvira;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A table of the settings of a PlotCopy whose names start with one of the prefixes (all for
 * none), each value editable.
 */
class PropertiesTable extends JTable {
    private PlotCopy settings;
    private final String[] prefixes;
    private final List keys = new ArrayList();

    PropertiesTable(PlotCopy settings, String... prefixes) {
        this.prefixes = prefixes;
        setModel(new AbstractTableModel() {
            public int getRowCount() {
                return keys.size();
            }

            public int getColumnCount() {
                return 2;
            }

            public String getColumnName(int c) {
                return c == 0 ? "Setting" : "Value";
            }

            public Object getValueAt(int r, int c) {
                return c == 0 ? keys.get(r) : PropertiesTable.this.settings.get(keys.get(r));
            }

            public boolean isCellEditable(int r, int c) {
                return c == 1;
            }

            public void setValueAt(Object v, int r, int c) {
                PropertiesTable.this.settings.setString((String) keys.get(r), (String) v);
            }
        });
        setSettings(settings);
    }

    void setSettings(PlotCopy settings) {
        this.settings = settings;
        keys.clear();
        for (Object k : settings.keySet()) {
            boolean match = prefixes.length == 0;
            for (String p : prefixes) match |= ((String) k).startsWith(p);
            if (match) keys.add(k);
        }
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }
}
