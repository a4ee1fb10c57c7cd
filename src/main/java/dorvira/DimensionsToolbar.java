/*
 * A modeless dialog of four text fields, x, y, w and h, that shows and edits one drawing on the
 * plot canvas it follows. follow hooks it as a change listener onto the canvas of a figure or XY
 * plot view. Each selection or canvas change refills the fields from the first selected entity
 * that is not a GraphView, scaled by the unit factor in preferences. Enter in a field divides the
 * typed number by that factor and runs a PropertyChangeEdit for that key.
 */
package dorvira;

import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The floating Dimensions toolbar: the place and size of the drawing selected in the active plot
 * view, in the page units of the settings; a value entered moves or sizes it undoably.
 */
class DimensionsToolbar extends JDialog implements CanvasChangeListener {
    static final String[] KEYS = {"x", "y", "w", "h"};
    final JTextField[] fields = new JTextField[KEYS.length];
    private PlotCanvas canvas;
    private ArrowLine drawing;

    DimensionsToolbar(MainWindow owner) {
        super(owner.frame, "Dimensions");
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
        for (int i = 0; i < KEYS.length; i++) {
            // The index is copied into an effectively final local so each lambda applies its own
            // field.
            final int key = i;
            fields[i] = new JTextField(6);
            fields[i].addActionListener(e -> apply(key));
            getContentPane().add(new JLabel(KEYS[i].toUpperCase() + ":"));
            getContentPane().add(fields[i]);
        }
        // The unit label is read from preferences once, here, while the fields reread the factor
        // on every refresh and apply.
        getContentPane().add(new JLabel(Units.UNIT_LABELS[units()]));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new DimensionsToolbarCloseListener(owner));
        pack();
        setLocationRelativeTo(owner.frame);
        setVisible(true);
    }

    private static int units() {
        return Application.getPreferences().getInt("units", 0);
    }

    /** Follows the page of view, a plot view (else none). */
    void follow(Fitter view) {
        PlotCanvas c = view instanceof FigureView ? ((FigureView) view).getPlot().getCanvas()
            : view instanceof XYPlotView ? ((XYPlotView) view).getPlot().getCanvas() : null;
        // The listener moves only when the canvas differs, so following the same view twice does
        // not register twice; a null or other view just detaches.
        if (c != canvas) {
            if (canvas != null) canvas.removeChangeListener(this);
            canvas = c;
            if (c != null) c.addChangeListener(this);
        }
        selectionChanged();
    }

    @Override
    public void selectionChanged() {
        drawing = null;
        if (canvas != null) {
            // Only the first selected entity that is not a GraphView is shown; later ones are
            // ignored.
            for (Object e : canvas.getSelectedEntities()) {
                if (!(e instanceof GraphView)) {
                    drawing = ((PlotColors) e).getDrawing();
                    break;
                }
            }
        }
        for (int i = 0; i < KEYS.length; i++) {
            fields[i].setEnabled(drawing != null);
            // A stored value v shows as v times the unit factor; with no drawing the fields are
            // emptied and disabled.
            fields[i].setText(drawing == null ? "" : NumberFormatter.getInstance().format(drawing.getNumber(KEYS[i]) * Units.UNIT_FACTORS[units()]));
        }
    }

    /** The value of field key goes to the drawing. */
    void apply(int key) {
        try {
            double v = Double.parseDouble(fields[key].getText().trim()) / Units.UNIT_FACTORS[units()];
            if (drawing != null) new PropertyChangeEdit(drawing, KEYS[key], Double.toString(v)).execute();
        } catch (NumberFormatException e) {
            // Unparseable text is thrown away by refilling the fields from the drawing.
            selectionChanged();
        }
    }

    @Override
    public void canvasChanged() {
        selectionChanged();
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
        // Detaching first stops the canvas from calling back into a disposed dialog.
        follow(null);
        super.dispose();
    }
}
