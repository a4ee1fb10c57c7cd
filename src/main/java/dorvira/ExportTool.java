package dorvira;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * The plot panel of a figure or fit plot view: the plot's page (a PlotCanvas, graph) with
 * scrollbars and a status bar. It redraws the page as the plot changes; a fit plot's page shows
 * the intervals of its sum fit. It is also the controller of its tool and mode (getController),
 * which the main toolbar sets: 0 zoom, 2 selection, 3 hand, 4 drawing with the tool. Zooming
 * changes the ranges of the active axes.
 */
public class ExportTool extends JPanel implements ContainerListener, PropertyListener, ChangeListener3 {
    final Environment env;
    final PlotBase plot;
    final PlotCanvas graph;
    final JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
    final JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
    final StatusBar statusBar = new StatusBar();
    private final List listeners = new ArrayList();
    private int tool;

    public ExportTool(Environment env, PlotBase plot) {
        super(new BorderLayout());
        this.env = env;
        this.plot = plot;
        graph = new PlotCanvas(env, plot);
        JPanel south = new JPanel(new BorderLayout());
        south.add(horizontalScrollBar, BorderLayout.NORTH);
        south.add(statusBar, BorderLayout.SOUTH);
        add(graph, BorderLayout.CENTER);
        add(verticalScrollBar, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);
        if (plot instanceof FitPlot) {
            graph.setHighlightColor(graph.highlightColor);
            ((FitPlot) plot).getSumFit().addFitListener(this);
        }
        plot.addListener((ContainerListener) this);
        plot.getUnits().addPropertyListener(this);
        rebuild();
    }

    /** Builds the page's elements again from the plot, and follows its drawings. */
    private void rebuild() {
        for (Object child : plot.getChildren()) {
            if (child instanceof ArrowLine && !(child instanceof Graph)) ((ArrowLine) child).addPropertyListener(this);
        }
        graph.forceRebuild();
        int axes = plot.getCurrentAxes();
        if (graph.getCanvasCount() > 0) graph.setActiveCanvas(axes >= 0 && axes < graph.getCanvasCount() ? axes : 0);
        if (plot instanceof FitPlot && graph.getCanvasCount() > 0) graph.setStyle(((FitPlot) plot).getSumFit());
    }

    /** Stops following the plot. */
    public void release() {
        plot.removeListener((ContainerListener) this);
        plot.getUnits().removePropertyListener(this);
        graph.releaseBuffers();
    }

    /** The page the panel shows. */
    public PlotCanvas getCanvas() {
        return graph;
    }

    public ExportTool getController() {
        return this;
    }

    public int getMode() {
        return graph.getEditMode();
    }

    public void setMode(int mode) {
        graph.setEditMode(mode);
    }

    public int getTool() {
        return tool;
    }

    public void setTool(int tool) {
        this.tool = tool;
    }

    /** Puts image index of the project's store on the page. */
    public void addImage(int index) {
        graph.addShape(ImageStore.FIRST + index);
    }

    public void addListener(ToolBarListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(ToolBarListener l) {
        listeners.remove(l);
    }

    //- Following the plot -----------------------------------------------------

    @Override
    public void onComponentAdded(Component2 component) {
    }

    /** Axes, drawings or curves came. */
    @Override
    public void onInserted(ContainerEvent e) {
        rebuild();
    }

    @Override
    public void onRemoved(ContainerEvent e) {
        rebuild();
    }

    @Override
    public void onChanged(ContainerEvent e) {
        rebuild();
    }

    @Override
    public void onOther(OtherEvent e) {
    }

    /** The settings of the page or of a drawing changed. */
    @Override
    public void propertiesChanged(Set keys) {
        graph.repaintIfNeeded();
    }

    /** The fit intervals changed. */
    @Override
    public void notifyChanged() {
        rebuild();
    }

    //- Zoom -------------------------------------------------------------------

    public void zoomIn() {
        graph.getActiveCanvas().zoomIn(2);
    }

    public void zoomOut() {
        graph.getActiveCanvas().zoomIn(0.5);
    }

    public void xZoomIn() {
        graph.getActiveCanvas().zoomX(2);
    }

    public void xZoomOut() {
        graph.getActiveCanvas().zoomX(0.5);
    }

    public void yZoomIn() {
        graph.getActiveCanvas().zoomYCentered(2);
    }

    public void yZoomOut() {
        graph.getActiveCanvas().zoomYCentered(0.5);
    }

    /** The active axes' ranges become those of their data. */
    public void bestView() {
        graph.getActiveCanvas().resetView();
    }
}
