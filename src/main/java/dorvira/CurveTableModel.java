/*
 * Lists the curves of the dialog's selected axes, read afresh from the figure on every call;
 * column 0 holds the name and column 1 the editable shown flag.
 */
package dorvira;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The curves of the current axes: name and whether shown.
 */
public class CurveTableModel extends AbstractTableModel {
    final PlotPropertiesDialog owner;

    public CurveTableModel(PlotPropertiesDialog owner) {
        this.owner = owner;
    }

    private List curves() {
        // An axes index outside the figure, such as -1, gives no rows.
        int i = owner.selectedAxesIndex;
        return i >= 0 && i < owner.figure.getGraphCount() ? owner.figure.getSeries(i) : java.util.Collections.EMPTY_LIST;
    }

    public int getRowCount() {
        return curves().size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int c) {
        return c == 0 ? "Curve" : "Show";
    }

    public Class getColumnClass(int c) {
        return c == 0 ? String.class : Boolean.class;
    }

    public Object getValueAt(int r, int c) {
        CurveEvent curve = (CurveEvent) curves().get(r);
        // The flag is boxed to match the Boolean column class, so JTable shows it as a check box.
        return c == 0 ? curve.getName() : (Object) curve.isShown();
    }

    public boolean isCellEditable(int r, int c) {
        return c == 1;
    }

    public void setValueAt(Object v, int r, int c) {
        ((CurveEvent) curves().get(r)).setShown((Boolean) v);
    }
}
