/*
 * Floating dialog with summary statistics of the active view's selection. follow moves the
 * listeners from the old view to the new one, and the table selection models and plot canvases
 * then call back into update. update gathers the numbers through values and rewrites the label.
 * dispose detaches the listeners before closing.
 */
package dorvira;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The floating Statistics toolbar: count, sum, mean, standard deviation, minimum and maximum of
 * what is selected in the active view, the cells of a table or the y values of a plot's curves.
 */
class StatisticsToolbar extends JDialog implements CanvasChangeListener, ListSelectionListener {
    final JLabel text = new JLabel();
    private Fitter view;

    StatisticsToolbar(MainWindow owner) {
        super(owner.frame, "Statistics");
        text.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        getContentPane().add(text);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new StatisticsToolbarCloseListener(owner));
        follow(owner.activeView);
        setLocationRelativeTo(owner.frame);
        setVisible(true);
    }

    /** Follows the selection in view (null: none). */
    void follow(Fitter view) {
        // The listeners move only when the view really changes, so repeated calls with the same
        // view do not register duplicates; update runs either way.
        if (view != this.view) {
            listen(this.view, false);
            listen(view, true);
            this.view = view;
        }
        update();
    }

    private void listen(Fitter view, boolean on) {
        PlotCanvas canvas = view instanceof FigureView ? ((FigureView) view).getPlot().getCanvas()
            : view instanceof XYPlotView ? ((XYPlotView) view).getPlot().getCanvas() : null;
        if (canvas != null && on) canvas.addChangeListener(this);
        if (canvas != null && !on) canvas.removeChangeListener(this);
        if (view instanceof DataLabels) {
            javax.swing.JTable grid = ((DataLabels) view).grid;
            // Both the row and the column selection models are watched, since selecting cells can
            // change either one alone.
            for (javax.swing.ListSelectionModel m : new javax.swing.ListSelectionModel[] {grid.getSelectionModel(), grid.getColumnModel().getSelectionModel()}) {
                if (on) m.addListSelectionListener(this);
                else m.removeListSelectionListener(this);
            }
        }
    }

    /** The numbers selected in the view. */
    List values() {
        List values = new ArrayList();
        if (view instanceof DataLabels) {
            DataLabels labels = (DataLabels) view;
            for (int c : labels.grid.getSelectedColumns()) {
                // Every selected column is paired with every selected row, so two selected rows
                // and three selected columns give six values.
                for (int r : labels.grid.getSelectedRows()) values.add(labels.getTable().getValue(c, r));
            }
        } else if (view instanceof FigureView || view instanceof XYPlotView) {
            ExportTool plot = view instanceof FigureView ? ((FigureView) view).getPlot() : ((XYPlotView) view).getPlot();
            for (Object curve : plot.getCanvas().getSelectedSelectables()) {
                if (!(curve instanceof DataCurve)) continue;
                DataSet data = ((DataCurve) curve).getDataSet();
                // Each selected DataCurve adds all of its y values; other selected objects are
                // skipped.
                for (int i = 0; i < data.getCount(); i++) values.add(data.getY(i));
            }
        }
        return values;
    }

    void update() {
        int n = 0;
        double sum = 0, squares = 0, min = Double.NaN, max = Double.NaN;
        for (Object o : values()) {
            double v = (Double) o;
            // NaN entries are skipped and do not count toward n.
            if (Double.isNaN(v)) continue;
            n++;
            sum += v;
            squares += v * v;
            // The first counted value seeds min and max, because the NaN starting values would
            // otherwise stay NaN through Math.min and Math.max.
            min = n == 1 ? v : Math.min(min, v);
            max = n == 1 ? v : Math.max(max, v);
        }
        // Sample standard deviation over n - 1: for 1, 2, 3 the squares sum to 14, minus 3 × 2²
        // leaves 2, and 2 over 2 gives 1. With n of 0 or 1 the results are NaN, which the text
        // hides.
        double mean = sum / n, sd = Math.sqrt((squares - n * mean * mean) / (n - 1));
        NumberFormatter f = NumberFormatter.getInstance();
        text.setText(n == 0 ? "Nothing selected" : "N = " + n + "   Sum = " + f.format(sum) + "   Mean = " + f.format(mean)
            + "   Std. dev. = " + (n > 1 ? f.format(sd) : "-") + "   Min = " + f.format(min) + "   Max = " + f.format(max));
        pack();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events that come while a selection is still being dragged are ignored; the final one
        // triggers the recompute.
        if (!e.getValueIsAdjusting()) update();
    }

    @Override
    public void selectionChanged() {
        update();
    }

    @Override
    public void canvasChanged() {
        update();
    }

    @Override
    public void graphChanged(Graph graph) {
    }

    @Override
    public void editingChanged(boolean editing) {
    }

    @Override
    public void focusRequested() {
    }

    @Override
    public void dispose() {
        // Removing the listeners first keeps the view from calling update on a disposed dialog.
        listen(view, false);
        view = null;
        super.dispose();
    }
}
