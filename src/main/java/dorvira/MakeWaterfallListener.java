/*
 * Asks for an x and a y step and offsets every curve of the figure's graph by its index times each
 * step, so the curves fan out as a waterfall.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Shifts the current axes' curves by steps: curve i by i times the x and y step asked for.
 */
class MakeWaterfallListener implements ActionListener {
    final PlotPropertiesDialog owner;
    final Figure figure;
    final Environment env;

    MakeWaterfallListener(PlotPropertiesDialog owner, Figure figure, Environment env) {
        this.owner = owner;
        this.figure = figure;
        this.env = env;
    }

    /**
     * Offsets are set, not added, so a new run replaces the earlier fan; curve 0 stays in place,
     * and with dx 0 and dy 1 curve 3 rises by 3.
     */
    static void shift(Figure figure, double dx, double dy) {
        java.util.List curves = figure.getGraph().getSeries();
        for (int i = 0; i < curves.size(); i++) {
            CurveEvent c = (CurveEvent) curves.get(i);
            c.getStyle().setDouble("xshift", i * dx);
            c.getStyle().setDouble("yshift", i * dy);
            c.fireCurveChanged(2);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String answer = JOptionPane.showInputDialog(owner, "X and Y step:", "0 1");
        if (answer == null) return;
        // A single number fills both steps, because the first and last tokens are then the same;
        // blank input leaves one empty token, which fails to parse and shows the message.
        String[] steps = answer.trim().split("\\s+");
        try {
            shift(figure, Double.parseDouble(steps[0]), Double.parseDouble(steps[steps.length - 1]));
        }
        catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(owner, "Not a number: " + answer);
        }
    }
}
