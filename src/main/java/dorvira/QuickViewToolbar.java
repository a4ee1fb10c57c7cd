package dorvira;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The floating Quick View toolbar: a plot of the columns selected in the active table view, the
 * first against the others (one column against the row index), outside the project. The main
 * toolbar's zoom and tools act on it while it shows a plot.
 */
class QuickViewToolbar extends JDialog implements ListSelectionListener {
    final MainWindow owner;
    private DataLabels view;
    ExportTool plot;
    private Figure figure;

    QuickViewToolbar(MainWindow owner) {
        super(owner.frame, "Quick View");
        this.owner = owner;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new QuickViewToolbarCloseListener(owner));
        setSize(new Dimension(360, 280));
        setLocationRelativeTo(owner.frame);
        follow(owner.activeView);
        setVisible(true);
    }

    /** Follows the column selection of view when it is a table view; else it keeps its plot. */
    void follow(Fitter view) {
        if (!(view instanceof DataLabels) || view == this.view) return;
        listen(false);
        this.view = (DataLabels) view;
        listen(true);
        replot();
    }

    private void listen(boolean on) {
        if (view == null) return;
        if (on) view.grid.getColumnModel().getSelectionModel().addListSelectionListener(this);
        else view.grid.getColumnModel().getSelectionModel().removeListSelectionListener(this);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) replot();
    }

    /** Plots the selected columns anew. */
    void replot() {
        int[] columns = view.grid.getSelectedColumns();
        if (columns.length == 0) return;
        release();
        Table table = view.getTable();
        figure = new Figure();
        Column x = columns.length > 1 ? table.getColumn(columns[0]) : table.getIndexColumn();
        for (int i = columns.length > 1 ? 1 : 0; i < columns.length; i++) {
            DataCurve curve = new DataCurve(new DataSet("", x, table.getColumn(columns[i])));
            curve.getStyle().setLineColor(Colors.DEFAULT_COLORS[i % Colors.DEFAULT_COLORS.length]);
            figure.getGraph().addCurve(curve);
        }
        figure.refreshPlot(0);
        plot = new ExportTool(owner.environment, figure);
        getContentPane().add(plot);
        validate();
        repaint();
        owner.toolbar.onPlotChanged(plot);
    }

    /** Lets go of the plot and its columns. */
    private void release() {
        if (plot == null) return;
        getContentPane().remove(plot);
        plot.release();
        for (Object c : figure.getCurves()) ((DataCurve) c).getDataSet().setColumns(null, null, null, null, null, null);
        plot = null;
    }

    @Override
    public void dispose() {
        listen(false);
        release();
        super.dispose();
    }
}
