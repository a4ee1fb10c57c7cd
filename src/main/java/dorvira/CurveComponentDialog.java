package dorvira;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Fit Plot Properties: the data columns of a fit plot, chosen out of its table, and its fit
 * controls (curves, parameters, intervals and what the plot shows of them).
 */
public class CurveComponentDialog extends PropertiesWindow {
    final FitPlot plot;
    final ColumnComboBox xColumn, yColumn;
    final FitPanel controls;

    public CurveComponentDialog(Environment env, FitPlot plot) {
        super(env);
        this.plot = plot;
        setTitle("Fit Plot Properties: " + plot.getName());
        Table table = (Table) plot.getDataY().getContainer();
        xColumn = new ColumnComboBox(table, false);
        yColumn = new ColumnComboBox(table, false);
        JPanel columns = new JPanel();
        columns.add(new JLabel("X:"));
        columns.add(xColumn);
        columns.add(new JLabel("Y:"));
        columns.add(yColumn);
        for (ColumnComboBox combo : new ColumnComboBox[] { xColumn, yColumn }) {
            // the plot's own baseline is no data column of it
            combo.setItemEnabled(plot.getBaselineY(), false);
            combo.addActionListener(e -> setDataColumns());
        }
        xColumn.selectColumn(plot.getDataX());
        yColumn.selectColumn(plot.getDataY());
        controls = new FitPanel(env, plot);
        add(columns, BorderLayout.NORTH);
        add(controls, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /** The chosen columns become the plot's data, its axes span them; errors and baseline stay. */
    void setDataColumns() {
        Column x = xColumn.getSelectedColumn(), y = yColumn.getSelectedColumn();
        DataSet data = plot.getDataSet();
        // an empty choice (such as an index X) keeps the column
        if (x == null) x = plot.getDataX();
        if (y != null && (x != plot.getDataX() || y != plot.getDataY())) {
            plot.setDataColumns(x, y, plot.getBaselineY(), data.getError1(), data.getError2(), data.getError3(), data.getError4());
            plot.updateAxisBounds();
            plot.updateDataCurveLabel();
        }
    }

    @Override
    public void dispose() {
        controls.release();
        xColumn.detachTable();
        yColumn.detachTable();
        super.dispose();
    }

    @Override
    public Object getEditedObject() {
        return plot;
    }
}
