/*
 * Builds a Swing panel over one FitPlot: buttons, three check boxes and three tabbed tables whose
 * models read their rows live from the plot through rows, value and set, so refresh only fires
 * data-changed events and restores the curve selection. Fits start through the plot with this
 * panel as FitCallback. The worker field marks a running fit and gates the buttons, and the
 * callbacks, which arrive on the fit thread, move back to the Swing thread to clear it. As
 * FitPlotListener and CurveListener the panel refreshes on plot and curve changes; release
 * detaches it from both.
 */
package dorvira;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The fit controls of a fit plot: its fit curves (added by formula, renamed, subtracted into the
 * baseline, removed), their parameters (value, limits, lock; the standard deviation after a fit),
 * fit runs over the sum fit's intervals, the intervals and their statistics, what the plot shows
 * of them, and residuals into a new column. XYPlotView puts it beside the plot and the fit plot's
 * properties window shows it too.
 */
public class FitPanel extends JPanel implements FitPlotListener, CurveListener, FitCallback {
    /**
     * The table code tells the three tables apart by comparing these arrays with ==, so a table
     * must be built from these very arrays, not from equal copies.
     */
    static final String[] CURVE_COLUMNS = { "Curve", "Formula", "Subtract" };
    static final String[] PARAMETER_COLUMNS = { "Parameter", "Value", "Std. Dev.", "Min", "Max", "Locked" };
    static final String[] STATISTICS_COLUMNS = { "Start", "End", "Mean", "Std. Dev.", "Skewness", "Kurtosis", "Total", "Integral" };
    /** Names in a formula that are no parameters: x and exp4j's constants. */
    static final Set NO_PARAMETERS = Set.of("x", "pi", "e");

    final Environment env;
    final FitPlot plot;
    final JTable curveTable, parameterTable, statisticsTable;
    final JButton addButton = new JButton("Add Curve..."), removeButton = new JButton("Remove Curve"),
        fitAllButton = new JButton("Fit All"), fitCurveButton = new JButton("Fit Curve"), stopButton = new JButton("Stop"),
        addIntervalButton = new JButton("Add Interval"), resetIntervalsButton = new JButton("Reset Intervals"),
        residualsButton = new JButton("Residuals to Table");
    final JCheckBox integralsBox, meanBox, relativeBox;
    final JLabel status = new JLabel(" ");
    /** The running fit, or null. */
    volatile FitWorker worker;

    public FitPanel(Environment env, FitPlot plot) {
        super(new BorderLayout());
        this.env = env;
        this.plot = plot;
        curveTable = table(CURVE_COLUMNS);
        parameterTable = table(PARAMETER_COLUMNS);
        statisticsTable = table(STATISTICS_COLUMNS);
        integralsBox = new JCheckBox("Show Integrals", plot.isShowIntegrals());
        meanBox = new JCheckBox("Show Mean and Std. Dev.", plot.isShowMeanAndStdDev());
        relativeBox = new JCheckBox("Relative Integrals", plot.isNormalized());
        JPanel controls = new JPanel(new GridLayout(0, 2));
        JButton[] buttons = { addButton, removeButton, fitAllButton, fitCurveButton, stopButton, residualsButton,
            addIntervalButton, resetIntervalsButton };
        for (JButton b : buttons) controls.add(b);
        controls.add(integralsBox);
        controls.add(meanBox);
        controls.add(relativeBox);
        add(controls, BorderLayout.NORTH);
        JTabbedPane tables = new JTabbedPane();
        String[] tabs = { "Curves", "Parameters", "Statistics" };
        JTable[] tabTables = { curveTable, parameterTable, statisticsTable };
        for (int i = 0; i < tabs.length; i++) {
            tabTables[i].setPreferredScrollableViewportSize(new java.awt.Dimension(320, 120));
            tables.addTab(tabs[i], new JScrollPane(tabTables[i]));
        }
        // With single selection, selectedCurve reads the one row the user picked.
        curveTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(tables, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);

        addButton.addActionListener(e -> addCurve());
        removeButton.addActionListener(e -> removeCurve());
        // A null curve means every curve of the plot is fitted.
        fitAllButton.addActionListener(e -> fit(null));
        fitCurveButton.addActionListener(e -> fit(selectedCurve()));
        // Stop only flags the task; the fit ends after its current step, and worker stays set
        // until a callback clears it.
        stopButton.addActionListener(e -> {
            if (worker != null) worker.task.setStopped(true);
        });
        residualsButton.addActionListener(e -> addResiduals());
        addIntervalButton.addActionListener(e -> {
            // The intervals are copied into a new list and passed to setRanges, since adding to
            // the returned list in place would skip notifyChanged.
            List ranges = new ArrayList(plot.getSumFit().getRanges());
            XRange r = plot.createRange(plot.getPlot());
            ranges.add(new DataPoint(r.getMinX(), r.getMaxX()));
            plot.getSumFit().setRanges(ranges);
            refresh();
        });
        resetIntervalsButton.addActionListener(e -> {
            plot.resetSumFit();
            refresh();
        });
        // the plot's view follows what it shows of the intervals
        integralsBox.addActionListener(e -> {
            plot.setShowIntegrals(integralsBox.isSelected());
            // The intervals themselves are unchanged, so their listeners are told directly to
            // redraw with the new setting.
            plot.getSumFit().notifyChanged();
        });
        meanBox.addActionListener(e -> {
            plot.setShowMeanAndStdDev(meanBox.isSelected());
            plot.getSumFit().notifyChanged();
        });
        relativeBox.addActionListener(e -> {
            plot.setNormalized(relativeBox.isSelected());
            refresh();
        });
        // A new selection re-gates the buttons that act on the selected curve.
        curveTable.getSelectionModel().addListSelectionListener(e -> updateButtons());
        // The panel listens before the first refresh, which also attaches it to each current
        // curve.
        plot.addListener(this);
        refresh();
    }

    /** Stops listening to the plot and its curves. */
    public void release() {
        plot.removeListener(this);
        // Only curves still in the plot are visited; removed curves were already detached in
        // curvesRemoved.
        for (Iterator i = plot.getCurves().iterator(); i.hasNext();) ((FitCurve) i.next()).removeCurveListener(this);
    }

    FitCurve selectedCurve() {
        int row = curveTable.getSelectedRow();
        // A stale selected row at or past the curve count, left after curves were removed, gives
        // null instead of failing in getCurve.
        return row >= 0 && row < plot.getCurveCount() ? plot.getCurve(row) : null;
    }

    /** Re-reads the curves, parameters and statistics; the selected curve stays selected. */
    void refresh() {
        // The selection is taken before fireTableDataChanged clears it, then found again by index;
        // a curve that is gone gives indexOf -1 and nothing is selected.
        FitCurve selected = selectedCurve();
        // Attaching on each refresh lets curves added since the last one report their changes too.
        for (Iterator i = plot.getCurves().iterator(); i.hasNext();) ((FitCurve) i.next()).addCurveListener(this);
        for (JTable t : new JTable[] { curveTable, parameterTable, statisticsTable }) {
            ((AbstractTableModel) t.getModel()).fireTableDataChanged();
        }
        int row = plot.getCurves().indexOf(selected);
        if (row >= 0) curveTable.setRowSelectionInterval(row, row);
        updateButtons();
        // the plot beside shows the curves anew
        (getParent() != null ? getParent() : this).repaint();
    }

    void updateButtons() {
        // A null worker means no fit is running, so fitting is allowed and Stop is not.
        boolean idle = worker == null;
        fitAllButton.setEnabled(idle);
        fitCurveButton.setEnabled(idle && selectedCurve() != null);
        removeButton.setEnabled(idle && selectedCurve() != null);
        stopButton.setEnabled(!idle);
    }

    //- Curves ----------------------------------------------------------------

    void addCurve() {
        String formula = JOptionPane.showInputDialog(this, "Formula of x (its other names are the parameters):",
            "Add Fit Curve", JOptionPane.PLAIN_MESSAGE);
        // A cancelled dialog returns null and blank input is ignored.
        if (formula != null && formula.trim().length() > 0) addCurve(formula.trim());
    }

    /**
     * Adds a fit curve of the formula before the fit sum, undoably. Every name in the formula
     * that is not x, a constant or a function is a parameter, starting at 1; the curve's own
     * interval is the plot's data range.
     */
    void addCurve(String formula) {
        // A LinkedHashSet keeps first-appearance order and drops repeats: for a*exp(-b*x)+a the
        // regex skips exp (followed by a parenthesis), x is filtered out, and the parameters are
        // a, b.
        Set names = new LinkedHashSet();
        Matcher m = Pattern.compile("\\b[A-Za-z_]\\w*\\b(?!\\s*\\()").matcher(formula);
        while (m.find()) {
            if (!NO_PARAMETERS.contains(m.group())) names.add(m.group());
        }
        FitCurve curve = new FitCurve(new FormulaModel(formula, (String[]) names.toArray(new String[0])));
        curve.setName(formula);
        curve.setLegend(formula);
        // The color index is the curve count plus 2, wrapped by the palette length, so each new
        // curve takes the next color.
        curve.getStyle().setLineColor(Colors.DEFAULT_COLORS[(plot.getCurveCount() + 2) % Colors.DEFAULT_COLORS.length]);
        XRange r = plot.createRange(plot.getPlot());
        // The singleton is wrapped in an ArrayList so the curve's interval list can later be
        // edited.
        curve.getModel().getFit().setRanges(new ArrayList(Collections.singletonList(new DataPoint(r.getMinX(), r.getMaxX()))));
        // Inserting at the sum curve's index places the new curve before the fit sum; no refresh
        // is called here, curvesAdded refreshes when the plot reports the insertion.
        ColumnCommand command = new ColumnCommand(plot.getPlot(), plot.getSumCurveIndex(), Collections.singletonList(curve));
        command.setDescription("Adding Fit Curve");
        command.execute();
    }

    /** Removes the selected curve, with its links in figures after asking. */
    void removeCurve() {
        FitCurve curve = selectedCurve();
        // Deletion goes through the project browser, which handles the curve's links in figures.
        if (curve != null) env.getWindow().browser.deleteItems(Collections.singletonList(curve));
    }

    //- Fit -------------------------------------------------------------------

    /** Fits the curve, or all curves for null, on the fit thread. */
    void fit(FitCurve curve) {
        // A second request while a fit runs is ignored, as is Fit All on a plot without curves.
        if (worker != null || (curve == null && plot.getCurveCount() == 0)) return;
        // Setting worker before updateButtons disables the fit buttons and enables Stop until a
        // callback clears it.
        worker = (FitWorker) (curve == null ? plot.startFitAll(this) : plot.startFitOfCurve(curve, this));
        status.setText("Fitting...");
        updateButtons();
    }

    @Override
    public void fitFinished(FitPlot plot, FitResult result) {
        // This runs on the fit thread, so the Swing state is changed only inside invokeLater;
        // worker is cleared there so updateButtons sees the panel idle.
        SwingUtilities.invokeLater(() -> {
            worker = null;
            status.setText("Chi\u00b2 = " + (float) result.getChiSquare() + ", " + result.getSamples() + " points, "
                + result.getIterations() + " iterations");
            refresh();
        });
    }

    @Override
    public void fitFailed(FitPlot plot, Throwable error) {
        SwingUtilities.invokeLater(() -> {
            worker = null;
            status.setText("Fit failed");
            refresh();
            // A throwable without a message is shown through its toString, so a failed fit always
            // reports something.
            JOptionPane.showMessageDialog(this, "The fit failed: " + (error.getMessage() != null ? error.getMessage() : error), "Fit", JOptionPane.ERROR_MESSAGE);
        });
    }

    /** The residuals of the fit go into a new column of the data's table, undoably. */
    void addResiduals() {
        // The new column is named after the data column: a data column named Counts gives
        // Counts-Residuals.
        Column residuals = plot.getResiduals();
        residuals.setName(plot.getDataY().getName() + "-Residuals");
        // The data column's container must be a Table; the cast throws otherwise.
        new AddColumn((Table) plot.getDataY().getContainer(), residuals).execute();
    }

    //- Listeners -------------------------------------------------------------

    @Override
    public void curveChanged(CurveEvent event, int type) {
        // Value changes (type 2, from fits and parameter edits) and the Subtract toggle (type 50)
        // refresh the tables; only type 4 is skipped.
        if (type != 4) refresh();
    }

    @Override
    public void curvesAdded(FitPlot plot, List curves) {
        refresh();
    }

    @Override
    public void curvesRemoved(FitPlot plot, List curves) {
        // Removed curves are detached here, since release only reaches curves still in the plot.
        for (Iterator i = curves.iterator(); i.hasNext();) ((FitCurve) i.next()).removeCurveListener(this);
        refresh();
    }

    @Override
    public void fitReset(FitPlot plot) {
        refresh();
    }

    @Override
    public void dataChanged() {
        refresh();
    }

    //- Tables ----------------------------------------------------------------

    static double number(Object value) {
        // Numbers convert directly and other values are parsed as text; a NumberFormatException
        // from the parse is caught in setValueAt and leaves the cell as it was.
        return value instanceof Number ? ((Number) value).doubleValue() : NumberParser.parse(value.toString());
    }

    /** A table of the plot's curves, parameters or interval statistics, by its column names. */
    JTable table(String[] columns) {
        // The model keeps no rows of its own: each call asks rows, so the table always shows the
        // plot's current lists.
        return new JTable(new AbstractTableModel() {
            public int getRowCount() {
                return rows(columns).size();
            }

            public int getColumnCount() {
                return columns.length;
            }

            public String getColumnName(int c) {
                return columns[c];
            }

            public Class getColumnClass(int c) {
                // Subtract and Locked are Boolean columns, which JTable shows and edits as check
                // boxes.
                return columns == CURVE_COLUMNS && c == 2 || columns == PARAMETER_COLUMNS && c == 5 ? Boolean.class : Object.class;
            }

            public boolean isCellEditable(int r, int c) {
                // Editable cells: a curve's name and Subtract but not its formula; every parameter
                // cell but its name and standard deviation; only Start and End of an interval.
                return columns == CURVE_COLUMNS ? c != 1 : columns == PARAMETER_COLUMNS ? c != 0 && c != 2 : c < 2;
            }

            public Object getValueAt(int r, int c) {
                return value(rows(columns).get(r), c);
            }

            public void setValueAt(Object v, int r, int c) {
                try {
                    set(rows(columns).get(r), r, c, v);
                }
                catch (NumberFormatException e) {
                    // not a number: the cell stays as it was
                }
            }
        });
    }

    List rows(String[] columns) {
        // Parameters are all of the plot's variables; statistics rows are the sum fit's intervals.
        return columns == CURVE_COLUMNS ? plot.getCurves()
            : columns == PARAMETER_COLUMNS ? plot.getAllVariables() : plot.getSumFit().getRanges();
    }

    Object value(Object row, int c) {
        if (row instanceof FitCurve) {
            FitCurve curve = (FitCurve) row;
            CurveSource m = curve.getModel();
            // Models other than FormulaModel have no formula text, so their type name is shown.
            return c == 0 ? curve.getName() : c == 1 ? (m instanceof FormulaModel ? ((FormulaModel) m).getFormula() : m.getTypeName())
                : (Object) curve.isActive();
        }
        if (row instanceof Variable) {
            Variable v = (Variable) row;
            Object[] values = { v.getName(), v.getValue(), v.getStdDev(), v.getMin(), v.getMax(), v.isLocked() };
            return values[c];
        }
        DataPoint p = (DataPoint) row;
        // The standard deviation is the square root of the interval's variance.
        double[] values = { p.getStart(), p.getEnd(), p.getMean(), Math.sqrt(p.getVariance()), p.getSkewness(), p.getKurtosis(),
            p.getTotal(), p.getArea() };
        return values[c];
    }

    void set(Object row, int r, int c, Object v) {
        if (row instanceof FitCurve) {
            // FitCurve.setName passes the new name on to the curve's model as well.
            if (c == 0) ((FitCurve) row).setName(v.toString());
            else ((FitCurve) row).setActive((Boolean) v);
        }
        else if (row instanceof Variable) {
            Variable var = (Variable) row;
            // Column 1 falls through to the value branch below; column 0 and column 2 are not
            // editable, so they never reach it.
            if (c == 5) var.setLocked((Boolean) v);
            else if (c == 3) var.setMin(number(v));
            else if (c == 4) var.setMax(number(v));
            else {
                var.setValue(number(v));
                // The initial value takes the value read back from the variable, not the typed
                // number.
                var.setInitialValue(var.getValue());
                // the curves of the parameter show the new value, the baseline follows
                for (Iterator i = var.getBindings(false).iterator(); i.hasNext();) {
                    FitCurve curve = ((CurveBinding) i.next()).getCurveSource().curve;
                    if (curve != null) curve.fireCurveChanged(2);
                }
            }
        }
        else {
            // Intervals are replaced rather than changed: editing End of an interval from 2 to 5
            // into 7 puts a new interval from 2 to 7 at row r, and setRanges on the new list
            // notifies the fit's listeners.
            List ranges = new ArrayList(plot.getSumFit().getRanges());
            DataPoint p = (DataPoint) row;
            ranges.set(r, new DataPoint(c == 0 ? number(v) : p.getStart(), c == 1 ? number(v) : p.getEnd()));
            plot.getSumFit().setRanges(ranges);
        }
        // Every edit refreshes, so cells that depend on it, such as interval statistics, are read
        // again.
        refresh();
    }
}
