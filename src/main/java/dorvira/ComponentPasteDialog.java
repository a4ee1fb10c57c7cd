package dorvira;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Plots tables pasted onto a figure: a curve of the chosen X and Y columns of each table goes
 * into the chosen axes, as one undoable change.
 */
public class ComponentPasteDialog extends JDialog {
    final List tables;
    final Figure figure;
    /** The columns, offered from the first table. */
    final ColumnSelectorPanel columns = new ColumnSelectorPanel();
    final JSpinner axes;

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

    /** Adds the curves of the tables that have the columns (x -1: the index; err -1: none). */
    void plot(int x, int y, int err, int axesIndex) {
        CompoundCommand command = new CompoundCommand("Plotting Tables");
        Graph graph = figure.getGraph(axesIndex);
        List curves = new ArrayList();
        for (Object o : tables) {
            Table t = (Table) o;
            if (Math.max(Math.max(x, y), err) < t.getColumnCount() && y >= 0)
                curves.add(new DataCurve(new DataSet(t.getName(), t.getColumn(x), t.getColumn(y),
                                                     null, err < 0 ? null : t.getColumn(err), null, null, 0, 0, 1.0, 1.0)));
        }
        if (curves.isEmpty()) return;
        command.add(new ColumnCommand(graph, -1, curves, true));
        command.execute();
    }
}
