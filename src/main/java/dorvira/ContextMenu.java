package dorvira;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The context menu of a figure's view, shown on a right click: select the curve under the pointer
 * or the figure, group the figure's curves like the one under the pointer, remove a fit curve the
 * figure shows, fit or reset the ranges, refresh, export, the figure's properties and those of the
 * drawing or the colour map under the pointer.
 */
class ContextMenu extends JPopupMenu {
    /** The curve the menu was opened over, or null. */
    Object selected;
    final FigureView viewer;
    final JMenuItem selectItem, groupItem, removeItem, drawingItem, colorMapItem;
    /** The figure's drawing the menu was opened over, or null. */
    ArrowLine drawing;

    ContextMenu(Environment env, FigureView viewer, Figure figure) {
        this.viewer = viewer;
        selectItem = item("Select Curve", new SelectAction(this, env));
        item("Select Figure", new SelectComponentAction(this, env, figure));
        groupItem = item("Group Curves by Table", new GroupSelectedAction(this, figure, env));
        removeItem = item("Remove Fit Curve", new RemoveCurveAction(this, env));
        addSeparator();
        item("Fit Ranges to Data", new FitOwnerAction(figure));
        item("Reset Ranges and Titles", new ResetOwnerAction(figure));
        item("Refresh", new RefreshAction(this));
        addSeparator();
        item("Export...", new ProjectActionListener(this));
        item("Properties...", new OpenDialogAction(env.getFrame(), figure));
        drawingItem = item("Drawing Properties...", e -> env.getWindow().browser.openWindowFor(drawing));
        colorMapItem = item("Color Map Properties...", e -> env.getWindow().browser.openWindowFor(selected));
        viewer.getPlot().getCanvas().addMouseListener(new ContextMouseAdapter(this, env, figure));
    }

    private JMenuItem item(String text, ActionListener action) {
        JMenuItem item = add(text);
        item.addActionListener(action);
        return item;
    }

    /** The key curves of a set (the table they come from) are grouped under. */
    String keyOf(Item curveSet) {
        return curveSet == null ? "" : curveSet.getName();
    }

    /** Shows the menu at the event for the curve under it (or its legend entry). */
    void showPopup(MouseEvent e) {
        PlotCanvas canvas = viewer.getPlot().getCanvas();
        canvas.forwardMouse(e);
        Point p = canvas.toDocPoint(e.getPoint());
        PlotColors entity = canvas.getEntityHit(p);
        selected = canvas.getHoveredEntry() != null ? canvas.getHoveredEntry()
            : entity instanceof LegendItem ? ((LegendItem) entity).getSeries() : null;
        selectItem.setEnabled(selected != null);
        groupItem.setEnabled(selected instanceof DataCurve);
        removeItem.setEnabled(selected instanceof LinkedCurve);
        drawing = entity != null && !(entity.getDrawing() instanceof Graph) && viewer.getCurve().getChildren().contains(entity.getDrawing()) ? entity.getDrawing() : null;
        drawingItem.setEnabled(drawing != null);
        colorMapItem.setEnabled(selected instanceof PlotItem);
        show(e.getComponent(), e.getX(), e.getY());
    }

    /** Every axes of the figure takes the range of its data. */
    static void fitOwner(Figure figure) {
        for (Iterator i = figure.getGraphs().iterator(); i.hasNext();) {
            Graph graph = (Graph) i.next();
            Bounds b = graph.getBounds();
            PlotProperties p = graph.getProperties();
            p.setDouble("x_min", b.getMinX());
            p.setDouble("y_min", b.getMinY());
            p.setDouble("x_max", b.getMaxX());
            p.setDouble("y_max", b.getMaxY());
        }
    }

    /** Every axes of the figure takes the range and titles its curves give, as when it was made. */
    static void resetOwner(Figure figure) {
        for (int i = 0; i < figure.getGraphCount(); i++) figure.refreshPlot(i);
    }
}
