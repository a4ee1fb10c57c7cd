package dorvira;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A table of the settings of a PlotCopy whose names match one of the patterns (all for none),
 * defaults included, each value editable: an edit is one undoable step, a number setting takes
 * numbers only. The values follow the settings.
 */
class PropertiesTable extends JTable implements PropertyListener {
    private PlotCopy settings;
    private final String[] patterns;
    private final List keys = new ArrayList();

    PropertiesTable(PlotCopy settings, String... patterns) {
        this.patterns = patterns;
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
                PlotCopy settings = PropertiesTable.this.settings;
                String key = (String) keys.get(r), old = settings.get(key);
                // a setting read as a number (an unset range reads the data's extent) refuses other text
                boolean number = old != null ? isNumber(old) : !Double.isNaN(settings.getDouble(key));
                if (v.equals(old) || number && !isNumber((String) v)) return;
                new PropertyChangeEdit(settings, key, (String) v).execute();
            }
        });
        setSettings(settings);
    }

    static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Lists the settings; none for null. */
    void setSettings(PlotCopy settings) {
        if (this.settings != null) this.settings.removePropertyListener(this);
        this.settings = settings;
        keys.clear();
        if (settings != null) {
            settings.addPropertyListener(this);
            for (Object k : settings.getSettingNames()) {
                boolean match = patterns.length == 0;
                for (String p : patterns) match |= ((String) k).matches(p);
                if (match) keys.add(k);
            }
        }
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }

    @Override
    public void onChange(Set changed) {
        repaint();
    }
}
