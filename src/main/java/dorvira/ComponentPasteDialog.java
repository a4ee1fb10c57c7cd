package dorvira;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Plots tables pasted onto a figure: a curve of the chosen X and Y columns of each table, in the
 * next colour of the axes, or a colour map of its cells, goes into the chosen axes, which take
 * the ranges and titles of their curves, as one undoable change.
 */
public class ComponentPasteDialog extends JDialog {
    final List tables;
    final Figure figure;
    /** The columns, offered from the first table. */
    final ColumnSelectorPanel columns = new ColumnSelectorPanel();
    final JSpinner axes;
    /** Plots each table as a colour map: its cells are z, its columns x and its rows y. */
    final JCheckBox colorMap = new JCheckBox("Color Map");

    /** start, when given, are the (x, y) column indices to start with (x -1: the index). */
    public ComponentPasteDialog(Environment env, List tables, int[] start, Figure figure, int axesIndex) {
        super(env.getFrame(), "Plot Tables", true);
        this.tables = tables;
        this.figure = figure;
        columns.setTable((Table) tables.get(0));
        if (start != null) {
            columns.setXColumn(start[0] + 1);
            columns.setYColumn(start[1]);
        }
        axes = new JSpinner(new SpinnerNumberModel(axesIndex + 1, 1, Math.max(1, figure.getGraphCount()), 1));
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(columns);
        panel.add(new JLabel("Axes"));
        panel.add(axes);
        panel.add(colorMap);
        JButton ok = new JButton("Plot");
        ok.addActionListener(e -> {
            plot(columns.getXColumn() - 1, columns.getYColumn(), columns.getYErrColumn(), (Integer) axes.getValue() - 1);
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        panel.add(ok);
        panel.add(cancel);
        // the tables that are plotted
        JScrollPane list = new JScrollPane(new DataList(tables));
        list.setPreferredSize(new java.awt.Dimension(200, 80));
        add(list, java.awt.BorderLayout.NORTH);
        add(panel);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Adds the colour maps of the tables, or the curves of the tables that have the columns (x -1:
     * the index; err -1: none).
     */
    void plot(int x, int y, int err, int axesIndex) {
        CompoundCommand command = new CompoundCommand("Plotting Tables");
        Graph graph = figure.getGraph(axesIndex);
        Colors colors = figure.getColors(axesIndex);
        List curves = new ArrayList();
        for (Object o : tables) {
            Table t = (Table) o;
            if (colorMap.isSelected()) curves.add(new PlotItem(new DataSet2(t)));
            else if (Math.max(Math.max(x, y), err) < t.getColumnCount() && y >= 0) {
                DataCurve curve = new DataCurve(new DataSet(t.getName(), t.getColumn(x), t.getColumn(y),
                                                            null, err < 0 ? null : t.getColumn(err), null, null, 0, 0, 1.0, 1.0));
                curve.getStyle().setLineColor(colors.nextColor());
                curves.add(curve);
            }
        }
        if (curves.isEmpty()) return;
        command.add(new ColumnCommand(graph, -1, curves, true));
        command.add(new RefreshPlotCommand(figure, axesIndex));
        command.execute();
    }
}
