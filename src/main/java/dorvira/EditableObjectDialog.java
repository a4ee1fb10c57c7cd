package dorvira;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The properties of a drawing, each a name and a value that can be edited.
 */
public class EditableObjectDialog extends PropertiesWindow {
    final ArrowLine drawing;

    public EditableObjectDialog(Environment env, ArrowLine drawing) {
        super(env);
        this.drawing = drawing;
        setTitle("Properties: " + drawing.getName());
        PlotCopy p = drawing.getAttributes();
        List keys = new ArrayList(p.keySet());
        add(new JScrollPane(new JTable(new AbstractTableModel() {
            public int getRowCount() {
                return keys.size();
            }

            public int getColumnCount() {
                return 2;
            }

            public Object getValueAt(int r, int c) {
                return c == 0 ? keys.get(r) : p.get(keys.get(r));
            }

            public boolean isCellEditable(int r, int c) {
                return c == 1;
            }

            public void setValueAt(Object v, int r, int c) {
                p.setString((String) keys.get(r), (String) v);
            }
        })));
        pack();
        setLocationRelativeTo(getOwner());
    }

    @Override
    public Object getEditedObject() {
        return drawing;
    }
}
