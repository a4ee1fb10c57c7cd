package dorvira;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Plots tables pasted onto a figure: a curve of the chosen X and Y columns of each table goes
 * into the chosen axes, as one undoable change.
 */
public class ComponentPasteDialog extends JDialog {
    final List tables;
    final Figure figure;
    final JSpinner xColumn = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
    final JSpinner yColumn = new JSpinner(new SpinnerNumberModel(2, 1, 999, 1));
    final JSpinner axes;

    /** columns, when given, are the (x, y) column indices to start with. */
    public ComponentPasteDialog(Environment env, List tables, int[] columns, Figure figure, int axesIndex) {
        super(env.getFrame(), "Plot Tables", true);
        this.tables = tables;
        this.figure = figure;
        if (columns != null) {
            xColumn.setValue(columns[0] + 1);
            yColumn.setValue(columns[1] + 1);
        }
        axes = new JSpinner(new SpinnerNumberModel(axesIndex + 1, 1, Math.max(1, figure.getGraphCount()), 1));
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(new JLabel("X column"));
        panel.add(xColumn);
        panel.add(new JLabel("Y column"));
        panel.add(yColumn);
        panel.add(new JLabel("Axes"));
        panel.add(axes);
        JButton ok = new JButton("Plot");
        ok.addActionListener(e -> {
            plot((Integer) xColumn.getValue() - 1, (Integer) yColumn.getValue() - 1, (Integer) axes.getValue() - 1);
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        panel.add(ok);
        panel.add(cancel);
        add(panel);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /** Adds the curves of the tables that have both columns. */
    void plot(int x, int y, int axesIndex) {
        CompoundCommand command = new CompoundCommand("Plotting Tables");
        Graph graph = figure.getGraph(axesIndex);
        List curves = new ArrayList();
        for (Object o : tables) {
            Table t = (Table) o;
            if (Math.max(x, y) < t.getColumnCount())
                curves.add(new DataCurve(new DataSet(t.getName(), t.getColumn(x), t.getColumn(y))));
        }
        if (curves.isEmpty()) return;
        command.add(new ColumnCommand(graph, -1, curves, true));
        command.execute();
    }
}
