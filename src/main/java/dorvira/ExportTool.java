package dorvira;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The plot panel of a figure or fit plot view: the plot's page (a PlotCanvas, graph) with
 * scrollbars and a status bar. It redraws the page as the plot changes; a fit plot's page shows
 * the intervals of its sum fit. It is also the controller of its tool and mode (getController),
 * which the main toolbar sets: 0 zoom, 2 selection, 3 hand, 4 drawing with the tool. Zooming
 * changes the ranges of the active axes; Ctrl+wheel away from them zooms the page, which the
 * scrollbars, the wheel and the hand then scroll. The status bar reads what is under the pointer.
 */
public class ExportTool extends JPanel implements ContainerListener, PropertyListener, ChangeListener3, ModeListener, CanvasRepaintListener, ViewListener {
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
        listenToPointer();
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
        // the intervals of a fit plot's view can be edited
        if (plot instanceof FitPlot && graph.getCanvasCount() > 0) graph.nothing(true);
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

    //- The pointer, the wheel, scrolling and the page's zoom -----------------

    /** The page's zoom per notch of Ctrl+wheel. */
    static final double ZOOM_STEP = 1.2;
    /** True while the page is larger than the view, so the wheel scrolls it. */
    boolean scrollMode;
    /** Set by an Alt-click, cleared when Alt is released. */
    boolean altPressed;

    /** The page's listeners: readout, hand, wheel, keys, scrollbars, sizes, mode and range. */
    private void listenToPointer() {
        graph.addMouseMotionListener(new CoordinateMouseMotionListener(this));
        graph.addMouseListener(new MouseExitListener(this));
        PanMouseListener pan = new PanMouseListener(this);
        graph.addMouseListener(pan);
        graph.addMouseMotionListener(pan);
        graph.addKeyListener(new AltKeyListener(this));
        graph.addMouseWheelListener(new WheelZoomListener(this, true));
        // the page starts fitted to the view, with nothing to scroll
        horizontalScrollBar.setVisible(false);
        verticalScrollBar.setVisible(false);
        horizontalScrollBar.addAdjustmentListener(new HorizontalScrollListener(this));
        verticalScrollBar.addAdjustmentListener(new VerticalScrollListener(this));
        addComponentListener(new ResizeListener(this));
        graph.addViewListener(this);
        // "+" zooms the axes in, as the toolbar's Zoom In
        graph.registerKeyboardAction(new RefreshListener(this), KeyStroke.getKeyStroke('+'), WHEN_FOCUSED);
        graph.addModeListener(this);
        graph.addRepaintListener(this);
        modeChanged();
    }

    /** Fits the scrollbars to the zoomed page and the part of it shown; they show while it is larger. */
    public void updateLayout() {
        if (!graph.isDisplayable()) return;
        graph.updateTransform();
        Dimension view = graph.getViewSize(), visible = graph.getVisibleSize();
        Point origin = graph.getOrigin();
        horizontalScrollBar.setValues(origin.x, visible.width, 0, view.width);
        verticalScrollBar.setValues(origin.y, visible.height, 0, view.height);
        horizontalScrollBar.setVisible(view.width > visible.width);
        verticalScrollBar.setVisible(view.height > visible.height);
        scrollMode = horizontalScrollBar.isVisible() || verticalScrollBar.isVisible();
        revalidate();
    }

    public void onHorizontalScroll() {
        graph.setOrigin(new Point(horizontalScrollBar.getValue(), graph.getOrigin().y));
        graph.repaintIfNeeded();
    }

    public void onVerticalScroll() {
        graph.setOrigin(new Point(graph.getOrigin().x, verticalScrollBar.getValue()));
        graph.repaintIfNeeded();
    }

    /** Zooms the page by k, not below its fitted size, keeping the place under the pointer (else the middle of the view) where it is. */
    public void zoomBy(double k) {
        Dimension view = graph.getViewSize(), visible = graph.getVisibleSize();
        Point origin = graph.getOrigin();
        Point p = graph.mousePoint != null ? graph.mousePoint : new Point(origin.x + visible.width / 2, origin.y + visible.height / 2);
        graph.setScale(Math.max(1, graph.getScale() * k));
        double kx = graph.getViewSize().getWidth() / view.width, ky = graph.getViewSize().getHeight() / view.height;
        graph.setOrigin(new Point((int) Math.round(p.x * kx) - (p.x - origin.x), (int) Math.round(p.y * ky) - (p.y - origin.y)));
        updateLayout();
        graph.repaintIfNeeded();
    }

    /** Builds the page again from the plot. */
    public void refreshPlot() {
        rebuild();
    }

    /** The page follows the mouse of an event it did not get itself. */
    public void handleMouse(MouseEvent e) {
        graph.forwardMouse(e);
    }

    /** A name as the readout shows it: an item by its name. */
    public String describe(Object o) {
        return o instanceof Item ? ((Item) o).getName() : o == null ? "" : o.toString();
    }

    /** The pointer shows the tool: a cross to zoom (with the crosshair, when the settings want it), a hand to pan. */
    @Override
    public void modeChanged() {
        graph.setCursor(MouseHandler.toolCursor(graph.getEditMode()));
        graph.setCrosshair(graph.getEditMode() == 0);
    }

    /** The page's view changed size: the scrollbars follow, once it is painted. */
    @Override
    public void viewChanged(PlotCanvas canvas) {
        SwingUtilities.invokeLater(this::updateLayout);
    }

    /** An axes' range changed: the toolbar hears of it. */
    @Override
    public void repaintRequested() {
        for (Object l : new ArrayList(listeners)) ((ToolBarListener) l).onRepaint();
    }
}
