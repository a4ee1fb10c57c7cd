/*
 * Shows a plot document as an editable page on a Swing panel. It mirrors the document's component
 * tree as a tree of entity wrappers and keeps one AxesCanvas per graph. Painting has two layers.
 * paintComponent calls ensureBuffer, which calls updateTransform, and then paintAll renders the
 * page into an offscreen image. Hover marks, guides, selection rectangles and crosshairs are drawn
 * on top of that image on every pass. Selection lives in the selected flags of the wrappers and
 * the series, and changes are reported through the listener lists. The canvases are rebuilt
 * lazily: suppressRefresh is set at the end of construction, so the first paintAll builds them.
 */
package dorvira;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.freehep.graphicsio.ps.AbstractPSGraphics2D;

/**
 * Printing always produces a single page. Selection queries for copy and drop come from the
 * ComponentSelection methods near the end of the class, which read the same entity tree as
 * painting and hit testing.
 */
public final class PlotCanvas extends JPanel implements Printable, ComponentSelection {

    /**
     * Provides the workspace shape factory, the status bar and the deletion confirmation.
     * paintSelectionRect checks it for null before using the status bar.
     */
    private final Environment docContext;
    
    /**
     * Multiplies the page-fit size in updateTransform, so a value of 2 makes viewSize twice the
     * size that fits the component.
     */
    double scale;        // scale for zooming together with origin 
    /**
     * Top-left corner of the visible window inside the scaled view. setOrigin and updateTransform
     * clamp it to between 0 and viewSize minus visibleSize on each axis.
     */
    Point origin;        // origin of view coordinates for zooming
    /**
     * Overrides JComponent's enabled state. While it is false, paintComponent draws only the Swing
     * background.
     */
    volatile boolean enabled;
    /**
     * Besides turning the corner marks on and off, a false value makes selectEntity and
     * deleteSelected do nothing and limits hitTest to NearestHit results.
     */
    volatile boolean snapGuides = true;
    
    /**
     * Compared with getSize in paintComponent, so view listeners are told only once per change of
     * the component size.
     */
    private Dimension lastSize = new Dimension(0, 0); // last size of the plot canvas
    /**
     * The constructor also assigns this same object to viewSize and visibleSize, which stay shared
     * until updateTransform replaces them.
     */
    private Dimension preferredSizeValue = new Dimension(200, 150);
    
    /**
     * Pixel size of the whole page at the current zoom. visibleSize is the part of it that fits
     * inside the component, so it is never larger than viewSize.
     */
    Dimension viewSize;
    Dimension visibleSize;    
    /**
     * Holds visibleSize multiplied by the screen scale in device pixels. paintComponent draws it
     * back at logical size.
     */
    private Image buffer = null; // buffer for repainting
    /**
     * Set whenever a repaint is requested and cleared by paintAll, except while exporting.
     * ensureBuffer returns it so callers know whether to render the page again.
     */
    private volatile boolean bufferDirty = true; // flag needed for the buffered image

    /**
     * Replaced together with document in setDocument so the two stay in step.
     */
    Units page; // page sizes in current units (mirrors document)
    PlotBase document;
    
    /**
     * Root of the wrapper tree. The wrappers are rebuilt from the document by rebuildCanvases.
     */
    EntityTree entities;
    /**
     * Filled in depth-first document order, one entry per GraphView. Several getters use index 0,
     * so they need at least one graph in the document.
     */
    List canvases = new ArrayList(4);
    
    /**
     * Built over an empty Graph so that getActiveCanvas has something to return when the document
     * contains no graphs.
     */
    private final AxesCanvas defaultCanvas;
    
    /**
     * SnapGuide entries painted by paintComponent. Orientation 0 draws a vertical line and 1 draws
     * a horizontal line; any other orientation draws only the owner's marker.
     */
    List guideLines = new ArrayList(); // snapping lines    
    /**
     * Coordinate bridge handed to every wrapper this class creates, so the wrappers and this panel
     * convert positions the same way.
     */
    PlotContext viewport = new ToolBridge(this);
    
    /**
     * The size given to the most recent paintAll. paintComponent passes it to paintCornerMarks.
     */
    Dimension lastViewSize;    
    double printDpi;     
    /**
     * setHighlightColor always stores a copy with alpha 60, but the field is public and can be
     * assigned directly.
     */
    public Color highlightColor;
    /**
     * Index into canvases. rebuildCanvases resets it to 0 when fewer canvases remain, but
     * setActiveCanvas stores its argument without a check.
     */
    private int activeCanvasIndex;
    /**
     * Mode 0 draws the blue selection rectangle with a distance readout, and other modes draw only
     * a green outline. Mode 3 disables hit testing while zoomed.
     */
    int editMode; // canvas edit modes flag
    int cursorMode; // cursor mode flag    
    ViewState viewState;

    Point mousePoint;
    Rectangle selectionRect; // selection rectangle for moving or resizing entities
    /**
     * The nearest data point under the mouse. The getHover methods return null or 0 while it is
     * null.
     */
    NearestHit hoveredTarget;

    // entities hovered by mouse pointer and entity being edited
    PlotColors focusedEntity;
    PlotColors hoverEntity;
    /**
     * Non-null only between startTextEdit and stopTextEdit. commitTextEdit uses it to decide
     * whether there is anything to save.
     */
    private PlotController editingText;
    PlotPanel textEditor;
    
    ArrowLine currentDrawable;
        
    /**
     * Only canvasListeners rejects duplicates on add. The other three lists accept the same
     * listener more than once.
     */
    private List canvasListeners = new ArrayList(3);
    private List repaintListeners = new ArrayList(3);
    private List modeListeners = new ArrayList(3);
    private List viewListeners = new ArrayList(1);
    
    /**
     * When true, the next paintAll rebuilds the canvases before painting. The constructor and
     * forceRebuild set it, and rebuildCanvases clears it.
     */
    private boolean suppressRefresh = false; // in order not to create canvases several times
    /**
     * Held true for the whole of paintAll. repaintIfNeeded, rebuildAndRepaint and refreshBuffer
     * return early while it or frozen is set, so listeners fired during painting cannot start a
     * nested rebuild.
     */
    boolean drawing = false; // lock painting and cascade repaints
    boolean frozen = false; // freeze repaints
    /**
     * True while selectEntity runs, so that a setActiveCanvas triggered from inside it does not
     * move the graph selection.
     */
    private boolean inChangeEvent = false;
    
    MouseHandler mouseController;
    
    private boolean preferFit = false;

    /**
     * The view and visible sizes that the buffer was last prepared for. ensureBuffer compares
     * against them to choose between recreating the image and only marking it dirty.
     */
    private Dimension cachedViewSize = null;
    private Dimension cachedVisibleSize = null;
    
    /**
     * Translucent fill and a nearly opaque outline, used for the selection rectangle in edit mode
     * 0 and for the target circle.
     */
    private static final Color selectionFill = new Color(0.1f, 0.3f, 0.7f, 0.2f);
    private static final Color selectionStroke = new Color(0f, 0.6f, 1f, 0.9f);
    public static final Color greenFill = new Color(0.3f, 0.8f, 0.3f, 0.2f);
    public static final Color greenStroke = new Color(0.1f, 0.8f, 0.1f, 0.9f);
    public static final Color grayStroke = new Color(0.3f, 0.3f, 0.3f, 0.9f);
    private static final Color darkGray = Color.darkGray;
    
    /**
     * Static, so one remembered print choice is shared by every PlotCanvas. A value of -1 means no
     * choice yet. With rotation offered, print treats 0, 1 and 2 as printing, and 1 also rotates.
     * Without rotation, 0 and 1 print. Any other value cancels.
     */
    static int printChoice = -1;        
        
    /**
     * Needs a non-null document, because its units are read before the entity tree is built.
     * Marking a rebuild as pending is the last step, so the first paint creates the canvases.
     */
    public PlotCanvas(Environment docContext, PlotBase document)
    {        
        super();
        this.scale = 1; 
        this.origin = new Point(0, 0);        
        this.enabled = true; 
        this.currentDrawable = null;
        this.hoveredTarget = null;
        this.focusedEntity = null;
        this.hoverEntity = null;
        this.editingText = null;
        this.textEditor = null;
        this.mousePoint = null;
        this.selectionRect = null;
        this.viewSize = preferredSizeValue;
        this.visibleSize = preferredSizeValue;
        this.lastViewSize = viewSize;
        this.highlightColor = new Color(0.5f,0.5f,0.8f);
        this.viewState = new ViewState();
        this.editMode = 0;
        this.cursorMode = 0;
        this.printDpi = 300;
        this.activeCanvasIndex = 0;
        this.docContext = docContext;
                
        this.document = document;
        this.page = document.getUnits();
        this.entities = new EntityTree(docContext, page, viewport);
        Graph emptyGraph = new Graph();
        GraphView emptyView = new GraphView(docContext, this, emptyGraph, viewport);
        this.defaultCanvas = new AxesCanvas(docContext, this, emptyGraph, emptyView);
        this.setOpaque(true);
        this.setLayout(null);

        this.mouseController = new MouseHandler(this);
        addMouseListener(mouseController);
        addMouseMotionListener(mouseController);
        addMouseWheelListener(mouseController);        
        // Turning off focus traversal keys lets Tab reach the KeyHandler instead of moving focus.
        setFocusTraversalKeysEnabled(false);
        
        // Registers the standard TransferHandler actions under their own names, so cut, copy and
        // paste bindings reach the ComponentTransferHandler set below.
        ActionMap map = this.getActionMap();                
        map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
        setTransferHandler(new ComponentTransferHandler(docContext, this));
        addKeyListener(new KeyHandler(this));
        setFocusable(true);
        this.setFocusCycleRoot(true);
        this.addFocusListener(new CanvasFocusHandler(this));
        // setEnabled is overridden to change only the field, so the JComponent flag is set through
        // super.
        super.setEnabled(true);

        this.setMinimumSize(new Dimension(200, 150));
        this.validate();
        this.suppressRefresh = true;
        // The resize listener is added after validate, so the validation above does not reach it.
        addComponentListener(new ResizeHandler(this));        
    }
    
    @Override
    public void setComponentPopupMenu(JPopupMenu popup) {
        this.addMouseListener(new PopupHandler(this, popup));
    }
    
    /**
     * True when no series is selected and at least one wrapper is selected. getSelectedEntities
     * already leaves out legend items.
     */
    boolean hasOnlyEntitySelection() {
        if (this.countSelectedSelectables() > 0) {
            return false;
        }
        for (PlotColors entity : (List<PlotColors>) getSelectedEntities()) {
            if (!(entity instanceof LegendItem)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gathers every series of every canvas in canvas order. When selectableOnly is true, series that are not
     * selectable are skipped. No selection filter is applied here.
     */
    private ArrayList collectSeries(boolean selectableOnly)
    {
        ArrayList marked = new ArrayList();
        Iterator it = this.canvases.iterator();
        while (it.hasNext()) {
            // Each canvas contributes the series of its own graph document, so series of different
            // graphs share one list, in canvas order.
            List series = ((AxesCanvas) it.next()).getDocument().getSeries();
            for (Iterator it2 = series.iterator(); it2.hasNext();) {
                CurveEvent ce = (CurveEvent) it2.next();
                if (selectableOnly && !ce.isSelectable()) {
                    continue;
                }
                marked.add(ce);
            }
        }
        return marked;
    }
    
    /**
     * Moves the selection to the next selectable series across all canvases, wrapping from the
     * last one to the first. The backward scan picks the highest-index selected series as the
     * current one. When none is selected, current stays -1 and the first series is selected. When
     * keepOthers is true, the other selected series stay selected.
     */
    void selectNext(boolean keepOthers)
    {
        ArrayList marked = this.collectSeries(true);
        if (marked.size() < 1) return;
        
        // Clears the wrapper flags only. Series flags are dropped in the scan below, and only when
        // keepOthers is false.
        this.clearAllFlags();

        if (marked.size() == 1) { // only 1:
            ((CurveEvent) marked.get(0)).setSelected(true);
            
        } else { // select the next one of marked:
            // Example with three series where only index 1 is selected: current becomes 1, steps
            // to 2, and series 2 is selected. If index 2 was selected, current wraps to 0.
            int current = -1;
            int last;
            for (last = marked.size()-1; last >= 0; last--) {
                CurveEvent ce = (CurveEvent) marked.get(last);
                if (ce.isSelected() && current < 0) {
                    current = last;
                }
                if (!keepOthers) {
                    ce.setSelected(false);
                }
            }
            
            if (current < marked.size() - 1) {
                current++;
            }
            else {
                current = 0;
            }

            ((CurveEvent) marked.get(current)).setSelected(true);
        }
        this.fireSelectionChanged();
        this.fireChanged();
    }
    
    /**
     * Moves the selection to the previous selectable series. The forward scan picks the
     * lowest-index selected series, and it wraps to the last one. When none is selected, the last
     * series is selected. When keepOthers is true, the other selections are kept.
     */
    void selectPrevious(boolean keepOthers)
    {
        ArrayList marked = this.collectSeries(true);
        if (marked.size() < 1) return;

        // For a single series the block below still runs, finds index 0 or nothing, and selects
        // index 0 again, so the result is the same either way.
        this.clearAllFlags();

        if (marked.size() == 1) { // only 1:
            ((CurveEvent) marked.get(0)).setSelected(true);
        }
        
        // select the previous one of marked:
        int current = -1;
        for (int index = 0; index < marked.size(); index++) {
            CurveEvent ce = (CurveEvent) marked.get(index);
            if (ce.isSelected() && current < 0) {
                current = index;
            }
            if (!keepOthers) {
                ce.setSelected(false);
            }
        }

        // Example with three series where index 0 is selected: current is 0, which is not above 0,
        // so it wraps to 2.
        if (current > 0) {
            current--;
        }
        else {
            current = marked.size() - 1;
        }
        ((CurveEvent) marked.get(current)).setSelected(true);
        this.fireSelectionChanged();
        this.fireChanged();
    }
    
    /**
     * Get the center of the view (in page coordinates)
     * @return the page coordinates of the view center
     */
    public PixelOffset getViewCenter() {
        // Adds half the visible size to the origin to get the window's center in view pixels. For
        // example, origin (100, 50) with a 400 x 300 window gives (300, 200), which is then
        // converted to page coordinates.
        return viewport.toPlotOffset(new Point(origin.x + visibleSize.width/2,
                                    origin.y + visibleSize.height/2));
    }
    
    /**
     * Insert an image at the given location
     * @param image the image to insert
     * @param loc where to insert it
     */
    public void insertImage(Image image, PixelOffset loc) {
        // The shape factory registers the image and returns the shape type id, so the image is
        // inserted like any other standard shape.
        int shapeType = this.docContext.getWorkspace().getShapeFactory().addImage(image);
        addShape(shapeType, loc);
    }
    
    /**
     * Add a standard shape
     * @param shapeType
     */
    public void addShape(int shapeType) {
        addShape(shapeType, null);
    }

    /**
     * add a standard shape to the graph. Pass the center of the entity inserted
     * @param shapeType
     * @param loc
     */
    public void addShape(int shapeType, PixelOffset loc) {
        // Sizes the new shape with ShapeDrawing's estimate, then places it so that its center lies
        // on loc. Without loc, it is centered on the page. For a page 600 wide and an estimate 100
        // wide, x is 250.
        ArrowLine sh = ArrowLine.create(this.docContext.getWorkspace().getShapeFactory(), shapeType);
        // guess the width and height:
        PixelOffset sizes = ShapeDrawing.estimateSize(this.docContext, page, sh);
        sh.setProperty("w", sizes.getX());
        sh.setProperty("h", sizes.getY());
        if (loc != null) {
            sh.setX(loc.getX() - sizes.getX()/2);
            sh.setY(loc.getY() - sizes.getY()/2);
        }
        else {
            // put at the center of the view:
            sh.setX((this.page.getWidth() - sizes.getX())/2);
            sh.setY((this.page.getHeight() - sizes.getY())/2);
        }
        // a text's y is the bottom of its box
        if ("text".equals(sh.getType())) sh.setY(sh.getY() + sizes.getY());

        // select the new shape:
        sh.setSelected(true);
        // resetSelection walks only the current series and wrapper tree, which do not yet contain
        // sh.
        this.resetSelection();
        // execute:
        new ColumnCommand(this.document, sh).execute();
    }
    
    /**
     * Even when rebuildAndRepaint returns early because a paint is running or the view is frozen,
     * the flag set here makes the next paintAll rebuild.
     */
    public void forceRebuild() {
        this.suppressRefresh = true;
        this.rebuildAndRepaint();
    }
    
    /**
     * Maps each document item to its current wrapper. rebuildTree takes out the entries it reuses,
     * so what remains afterwards belongs to deleted items and is disposed.
     */
    void rebuildCanvases() {
        // build a lookup table for reusing existing Entity wrappers:
        Map reuse = new HashMap();
        Iterator leaves = entities.iterator();
        while (leaves.hasNext()) {
            PlotColors entity = (PlotColors) leaves.next();
            reuse.put(entity.getItem(), entity); 
        }
        canvases.clear();
        entities.removeAllChildren();
        if (this.document != null) {
            this.rebuildTree(entities, document, reuse);
        }
        // wipe out unused Elements:
        leaves = reuse.values().iterator();
        while (leaves.hasNext()) {
            PlotColors entity = (PlotColors) leaves.next();
            entity.dispose();
        }

        // Corner marks are painted only when this is true, that is, with at least two graphs.
        viewState.multipleCanvases = this.canvases.size() > 1;
        // An active index past the remaining canvases falls back to the first.
        if (activeCanvasIndex >= canvases.size()) activeCanvasIndex = 0;
        // Cleared because the wrapper it pointed to may have been disposed above.
        focusedEntity = null;
        this.suppressRefresh = false;
    }
    
    /**
     * Walks the document depth-first. Children whose component has no wrapper type are skipped
     * along with their whole subtree. Graphs add their canvas to canvases in the order they are
     * reached.
     */
    private void rebuildTree(PlotColors parent, Component2 current, Map reuse)
    {
        Iterator atoms = current.getChildren().iterator();        
        while (atoms.hasNext()) {
            Component2 atom = (Component2) atoms.next();
            PlotColors entity = (PlotColors) reuse.remove(atom);
            if (entity != null) {
                // Reused wrappers other than GraphView are emptied, because the recursion below
                // adds their children again.
                if (!(entity instanceof GraphView)) {
                    entity.removeAllChildren();
                }
            }
            else {
                entity = createEntity(atom);
            }
            if (entity != null) {
                if (entity instanceof GraphView) {
                    canvases.add(((GraphView) entity).getCanvas());
                }
                parent.addChild(entity);
                this.rebuildTree(entity, atom, reuse);
            }
        }
    }
    
    /**
     * Graph becomes GraphView. For ArrowLine, the type decides: text becomes PlotController, rect,
     * ellipse and image become ShapeDrawing, line becomes LineAnnotation, and group becomes
     * LabelGroup. Any other component gets null.
     */
    private PlotColors createEntity(Component2 component) {
        if (component instanceof Graph) {
            return new GraphView(this.docContext, this, (Graph) component, viewport);
        }
        if (component instanceof ArrowLine) {
            ArrowLine item = (ArrowLine) component;
            String factoryId = item.getType();
            if ("text".equals(factoryId)) {
                return new PlotController(this.docContext, item, viewport, viewState);
            }
            if ("rect".equals(factoryId) || "ellipse".equals(factoryId)) {
                return new ShapeDrawing(this.docContext, item, viewport);
            }
            if ("line".equals(factoryId)) {
                return new LineAnnotation(this.docContext, item, viewport);
            }
            if ("image".equals(factoryId)) {
                return new ShapeDrawing(this.docContext, item, viewport);
            }
            if ("group".equals(factoryId)) { // group
                return new LabelGroup(this.docContext, item, viewport);                
            }
        }
        return null;
    }
    
    public void setCrosshair(boolean value){
        viewState.crosshair = value;
    }
    
    public boolean isCrosshair(){
        return viewState.crosshair;
    }
    
    /**
     * Fit a w x h area into the given viewport keeping its aspect ratio
     * @param ratioViewport
     * @return 
     */
    public Dimension fitDimension(double w, double h, Dimension ratioViewport) {
        if (viewState.pickMode) {
            return ratioViewport;
        }
        double dw = ratioViewport.width/w;
        double dh = ratioViewport.height/h;
        if (dw < dh) {
            return new Dimension(ratioViewport.width, (int) Math.round(h * dw));
        }
        else {
            return new Dimension((int) Math.round(w * dh), ratioViewport.height);
        }
    }
    
    /**
     * Caps each side at the component's current size. The result is visibleSize, which is at most
     * viewSize.
     */
    private Dimension clampToSize(Dimension dim) {
        return new Dimension(Math.min(getSize().width, dim.width), 
                             Math.min(getSize().height, dim.height));
    }
    
    /**
     * Truncates toward zero. For example, 300 x 200 at scale 1.5 gives 450 x 300.
     */
    private Dimension scaleDimension(Dimension dim) {
        return new Dimension((int) (dim.width * scale), (int) (dim.height * scale));
    }
    
    private Dimension pageFitSize() {
        return this.fitDimension(this.page.getWidth(), this.page.getHeight(), getSize());
    }
    
    public Units getPage(){
        return page;
    }
    
    /**
     * The getters and setters from here through setVisibilityFilter act on the first canvas only
     * and need the document to contain a graph.
     */
    public PlotProperties getCanvasSettings(){
        return ((AxesCanvas) canvases.get(0)).getDocument().getProperties();
    }
    
    public int getCanvasCount() {
        return canvases.size();
    }
    
    public Fit getFit(){
        return ((AxesCanvas) canvases.get(0)).getSelection();
    }

    public void setFit(Fit fit){
        ((AxesCanvas) canvases.get(0)).setSelection(fit);
    }

    public void setHighlightColor(Color col){
        // Keeps the RGB values of col and fixes alpha at 60 of 255, so the highlight is drawn
        // translucent.
        highlightColor = new Color(col.getRed(), col.getGreen(), col.getBlue(), 60);
    }
    
    public boolean isIntervalsVisible() {
        return ((AxesCanvas) canvases.get(0)).isIntervalsVisible();
    }
    
    public void setIntervalsVisible(boolean visible) {
        ((AxesCanvas) canvases.get(0)).setIntervalsVisible(visible);
    }

    public void setVisibilityFilter(Fit filter) {
        ((AxesCanvas) canvases.get(0)).setVisibilityFilter(filter);
    }
    
    @Override
    public void setPreferredSize(Dimension dim) {
        this.preferredSizeValue = dim;
    }
    
    @Override
    public Dimension getPreferredSize() {
        return preferredSizeValue;        
    }
    
    @Override
    public boolean isEnabled() {
        return enabled;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        repaint();
    }
    
    public void setSnapGuides(boolean snapGuides) {
        this.snapGuides = snapGuides;
    }
    
    public double getScale() {
        return scale;
    }
    
    public void setScale(double scale) {
        // Recomputes viewSize, visibleSize and the clamped origin right away. Painting is left to
        // the caller.
        this.scale = scale;
        updateTransform();
    }
    
    public Dimension getViewSize() {
        return viewSize;
    }
    
    public Dimension getVisibleSize() {
        return visibleSize;
    }
    
    public void setOrigin(Point p) {
        // Example: with viewSize 800 wide and visibleSize 500 wide, x is limited to 0 through 300,
        // so a request of 400 gives 300.
        origin = new Point(
                Math.max(Math.min(p.x, viewSize.width - visibleSize.width), 0),
                Math.max(Math.min(p.y, viewSize.height - visibleSize.height), 0));
    }
    
    public Point getOrigin() {
        return origin;
    }
    
    public ViewState getViewState() {
        return viewState;
    }
    
    public double toViewX(Dimension viewSize, double x){
        // The viewSize argument is not used. The conversion comes entirely from the viewport
        // bridge.
        return viewport.toView(x);
    }
    
    public double fromViewX(Dimension viewSize, double x){
        return x / (viewSize.width / page.getWidth());
    }
    
    public double toDocX(Dimension viewSize, double x) {
        return x * (viewSize.width / page.getWidth());
    }
    
    public double toDocY(Dimension viewSize, double y) {
        return y * (viewSize.height / page.getHeight());
    }
    
    public AxesCanvas getActiveCanvas() {
        if (canvases.isEmpty()) {
            return this.defaultCanvas;
        }
        // Needs activeCanvasIndex to be inside the list. rebuildCanvases keeps it there, but
        // setActiveCanvas does not check.
        return (AxesCanvas) canvases.get(activeCanvasIndex);
    }
    
    public PixelOffset pointToData(Point dloc) {
        AxesCanvas canvas = this.getActiveCanvas();
        if (canvas != null) {
            return canvas.pointToData(dloc);
        }
        return null;
    }
    
    public int canvasIndexAt(Point pl) {
        // Scans from the last canvas, so where view bounds overlap the later graph in document
        // order wins. Returns -1 when no canvas contains the point.
        for (int index = canvases.size()-1; index >= 0; index--) {
            if (((AxesCanvas) canvases.get(index)).getViewBounds().contains(pl)) {
                return index;
            }
        }
        return -1;
    }
    
    AxesCanvas canvasAt(Point pl) {
        int index = canvasIndexAt(pl);
        if (index >= 0) {
            return  (AxesCanvas) canvases.get(index);
        }
        return null;
    }
    
    public void setCrosshairVisible(boolean visible) {
        viewState.cursorVisible = visible;
    }
    
    public void setPickMode(boolean enabled) {
        viewState.pickMode = enabled;
    }
    
    public CurveEvent getHoveredEntry() {
        if (hoveredTarget == null) {
            return null;
        }
        return hoveredTarget.getCurve();
    }
    
    public DataSet getHoveredDataSet() {
        if (hoveredTarget == null) {
            return null;
        }
        return hoveredTarget.getDataSet();
    }

    public int getHoverIndex() {
        if (hoveredTarget == null) {
            return 0;
        }
        return hoveredTarget.getIndex();
    }

    public double getHoverX() {
        if (hoveredTarget == null) {
            return 0;
        }
        return hoveredTarget.getX();
    }
    
    public double getHoverY() {
        if (hoveredTarget == null) {
            return 0;
        }
        return hoveredTarget.getY();
    }

    public void repaintIfNeeded() {
        // Only marks the buffer dirty. The page is rendered again in the next paintComponent
        // through ensureBuffer.
        if (drawing || frozen) {
            return;
        }
        this.bufferDirty = true;
        this.repaint();
    }

    public void rebuildAndRepaint() {
        if (drawing || frozen) {
            return;
        }
        // A full rebuild, followed by reloading each canvas's types and bounds, before the buffer
        // is marked dirty.
        this.rebuildCanvases();
        Iterator it = this.canvases.iterator();
        while (it.hasNext()) {
            AxesCanvas canvas = (AxesCanvas) it.next();
            canvas.loadTypes();
            canvas.loadBounds();
        }
        this.bufferDirty = true;
        this.repaint();
    }
    
    /**
     * Unlike repaintIfNeeded, this renders into the buffer right away with the same transform,
     * clip and origin offset as paintComponent. startTextEdit relies on this so that the hidden
     * text is gone before the editor appears.
     */
    public void refreshBuffer() {
        if (drawing || frozen) {
            return;
        }
        this.bufferDirty = true;
        if (ensureBuffer()) {            
            Graphics2D bufferGraphics = (Graphics2D) buffer.getGraphics();
            bufferGraphics.transform(getGraphicsConfiguration().getDefaultTransform());
            // clip to the view port size:
            bufferGraphics.clipRect(0, 0, visibleSize.width, visibleSize.height);
            bufferGraphics.translate(-origin.x, -origin.y);
            paintAll(bufferGraphics, viewSize);
            bufferGraphics.dispose();
        }
        repaint();    
    }
    
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // View listeners are notified from painting rather than from a resize event, once per new
        // component size.
        if (!lastSize.equals(getSize())) {
            notifyViewChanged();
            lastSize = getSize();
        }
        lastViewSize = viewSize;
        if (!enabled) {
            return;
        }
 
        // update buffer if needed:
        if (ensureBuffer()) {
            Graphics2D bufferGraphics = (Graphics2D) buffer.getGraphics();
            bufferGraphics.transform(getGraphicsConfiguration().getDefaultTransform());
            // intercept by view port:
            bufferGraphics.clipRect(0, 0, visibleSize.width, visibleSize.height);
            bufferGraphics.translate(-origin.x, -origin.y);
            
            paintAll(bufferGraphics, viewSize);
            bufferGraphics.dispose();
            repaint();
        }
        // respect the screen resolution:
        Graphics2D gg = (Graphics2D) g.create();
        double zoomFactorX = this.viewState.screenScaleX;
        double zoomFactorY = this.viewState.screenScaleY;
        // The buffer is in device pixels, so dividing by the screen scale draws it at logical
        // size. At scale 2, an 800-pixel-wide image covers 400 logical pixels.
        gg.drawImage(buffer, 0, 0, 
                (int)(buffer.getWidth(null)/zoomFactorX),
                (int)(buffer.getHeight(null)/zoomFactorY), null);
        gg.setColor(Color.lightGray);
        // Light gray edges mark where the page ends when it is smaller than the component.
        if (viewSize.width < getWidth()) {
            gg.drawLine(viewSize.width, 0, viewSize.width, getHeight() - 1);
        }
        if (viewSize.height < getHeight()) {
            gg.drawLine(0, viewSize.height, getWidth() - 1, viewSize.height);
        }
    
        gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gg.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        // From here on, overlays are drawn in view coordinates, shifted like the buffer content by
        // the scroll origin.
        gg.translate(-origin.x, -origin.y);
        
        // transient drawings: draw in clipped graphics:
        Graphics2D ggc = (Graphics2D) gg.create();
        ggc.clipRect(0, 0, viewSize.width, viewSize.height);
        // snap guides for the active graph:
        if (this.snapGuides && viewState.multipleCanvases && !viewState.printing) {
            this.getActiveCanvas().paintCornerMarks(ggc, lastViewSize);
        }
        // snap lines:
        Iterator it = this.guideLines.iterator();
        while (it.hasNext()) {
            SnapGuide sl = (SnapGuide) it.next();
            sl.getOwner().paintSnapMarker(ggc);
            ggc.setColor(Color.red);
            // A guide's position is in page units, and multiplying by the viewport scale gives the
            // pixel column or row.
            if (sl.getOrientation() == 0) { // pure vertical coords
                int pixelX = (int) Math.round(sl.getPosition() * this.viewport.getScaleX());
                ggc.drawLine(pixelX, 0, pixelX, viewSize.height);
            }
            else {
                if (sl.getOrientation() == 1) { // pure horizontal coords
                    int pixelY = (int) Math.round(sl.getPosition() * this.viewport.getScaleY());
                    ggc.drawLine(0, pixelY, viewSize.width, pixelY);
                }
            }
        }
        // draw decoration graphics:
        it = entities.iterator();
        while (it.hasNext()) {
            PlotColors entity = (PlotColors) it.next();
            if (entity.isSelected()) {
                entity.paintDecoration(ggc);
            }
        }
        it = this.canvases.iterator();
        while (it.hasNext()) {
            AxesCanvas canvas = (AxesCanvas) it.next();
            canvas.paintOverlay(ggc);
        }
        // The focused wrapper is highlighted unless it is already selected. Otherwise the legend
        // entry of the hovered curve is highlighted.
        if (this.focusedEntity != null && !this.focusedEntity.isSelected()) {
            this.focusedEntity.paintHighlight(ggc);
        }
        else if (this.hoveredTarget != null) {
            PlotColors legendItem = this.findLegendItem(this.hoveredTarget.getCurve());
            // do not highlight selected entities:
            if (legendItem != null && !legendItem.isSelected()) {
                legendItem.paintHighlight(ggc);
            }
        }
        ggc.dispose();
        

        // paint selection (for adding objects and style fitting):
        if (this.selectionRect != null) {
            paintSelectionRect(gg);
        }
        else {
            // paint cursor lines:
            if (!viewState.pickMode && viewState.crosshair
                 && Application.getPreferences().getBoolean("crosshair", false)
                 && this.mousePoint != null
                 && mousePoint.x <= viewSize.width  // stay within the page
                 && mousePoint.y <= viewSize.height // stay within the page
                ) 
            {
                Graphics g_ = gg.create();
                g_.setColor(darkGray);
                // XOR mode inverts the pixels it covers, so the crosshair stays visible on both
                // light and dark content.
                g_.setXORMode(Color.white);
                g_.drawLine(mousePoint.x, 0, mousePoint.x, viewSize.height);
                g_.drawLine(0, mousePoint.y, viewSize.width, mousePoint.y);
                g_.dispose();
            }            
        
            // paint stick:
            if (Application.getPreferences().getBoolean("stick", true) &&
                    this.mousePoint != null &&  
                    this.hoveredTarget != null &&
                    this.hoveredTarget.getDataSet() != null)
            {
                AxesCanvas canvas = this.hoveredTarget.getCanvas(); 
                DataCurve curve = (DataCurve) this.hoveredTarget.getCurve();
                DataSet dataSet = this.hoveredTarget.getDataSet();
                int index = this.hoveredTarget.getIndex();           
                if (canvas != null) {
                    // The target is placed at the data point plus the curve style's xshift and
                    // yshift, then converted to pixels by the graph that owns the point.
                    double xx = dataSet.getX(index) + curve.getStyle().getDouble("xshift");
                    double yy = dataSet.getY(index) + curve.getStyle().getDouble("yshift");
                    this.paintStickSight(gg, canvas.xToPixel(xx), canvas.yToPixel(yy));
                }
            }
        }    
        gg.dispose();        
    }
    
    /**
     * Returns the first legend wrapper whose series equals se, in tree iteration order, or null
     * when there is none.
     */
    private LegendItem findLegendItem(CurveEvent se) {
        Iterator it = entities.iterator();
        while (it.hasNext()) {
            PlotColors entity = (PlotColors) it.next();
            if (entity instanceof LegendItem) {
                if (se.equals(((LegendItem) entity).getSeries())) {
                    return (LegendItem) entity;                
                }
            }
        }
        return null;
    }
    
    private void paintSelectionRect(Graphics2D gg) {
        // Outside mode 0 only the green outline is drawn, without fill, cross or status message.
        gg.setColor(editMode == 0 ? selectionStroke : greenStroke);
        gg.drawRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
        if (editMode == 0) {
            gg.setColor(editMode == 0 ? selectionFill : greenFill);
            gg.fillRect(selectionRect.x, selectionRect.y, selectionRect.width, selectionRect.height);
            // The arms of the center cross shrink for small rectangles: each is min(3, width/3,
            // height/3). A 6 x 30 rectangle gives 2.
            int gap = Math.min(Math.min(3, selectionRect.width / 3), selectionRect.height / 3);
            int cx = selectionRect.x + selectionRect.width/2;
            int cy = selectionRect.y + selectionRect.height/2;
            gg.setColor(selectionStroke);
            gg.setStroke(new BasicStroke(1));
            GeneralPath gp = new GeneralPath();
            gp.moveTo(cx - gap, cy);
            gp.lineTo(cx + gap, cy);
            gp.moveTo(cx, cy - gap);
            gp.lineTo(cx, cy + gap);
            gg.draw(gp);

            // The corner one pixel inside the top-left gives the data step of a single pixel,
            // which formatWithStep receives with each distance. Δy is top-left minus bottom-right,
            // the reverse of Δx.
            PixelOffset loc00 = this.pointToData(new Point(selectionRect.x, selectionRect.y));
            PixelOffset loc11 = this.pointToData(new Point(selectionRect.x + selectionRect.width, 
                        selectionRect.y + selectionRect.height));
            PixelOffset dloc = this.pointToData(new Point(selectionRect.x + 1, 
                        selectionRect.y + 1));
            if (docContext != null) {
                if (loc00 != null && dloc != null && loc11 != null) {
                    docContext.getStatusBar().showMessage("Distance: \u0394x = " + 
                        NumberParser.formatWithStep(loc11.getX() - loc00.getX(), dloc.getX() - loc00.getX()) + 
                        "; \u0394y = " + NumberParser.formatWithStep(loc00.getY() - loc11.getY(), dloc.getY() - loc00.getY()));
                }
                else {
                    docContext.getStatusBar().clearMessage();
                }
            }
        }        
    }
    
    /**
     * The stick_sight preference chooses between a 24-pixel circle with four ticks and a small
     * green dot inside a 20 x 20 corner-bracket frame.
     */
    private void paintStickSight(Graphics2D gg, double xx, double yy) {
        Graphics2D g_ = (Graphics2D) gg.create();
        if (Application.getPreferences().getBoolean("stick_sight", false)) {
            g_.setColor(selectionStroke);
            g_.draw(new Ellipse2D.Double(xx - 12 + 1, yy - 12 + 1, 23, 23));
            g_.setColor(Color.black);
            GeneralPath gp = new GeneralPath();
            gp.moveTo(xx - 12 - 3, yy);
            gp.lineTo(xx - 12 + 3, yy);
            gp.moveTo(xx + 12 + 3, yy);
            gp.lineTo(xx + 12 - 3, yy);
            gp.moveTo(xx, yy - 12 - 3);
            gp.lineTo(xx, yy - 12 + 3);
            gp.moveTo(xx, yy + 12 + 3);
            gp.lineTo(xx, yy + 12 - 3);
            g_.draw(gp);
            g_.draw(new Ellipse2D.Double(xx - 12, yy - 12, 24, 24));
        }
        else {
            // Rounding to whole pixels and switching antialiasing off for the frame keep its lines
            // on pixel boundaries.
            xx = Math.round(xx);
            yy = Math.round(yy);
            g_.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g_.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            g_.setColor(Color.green);
            double rad = 2;
            g_.fill(new Ellipse2D.Double(xx - rad, yy - rad, rad*2, rad*2));
            g_.setColor(Color.darkGray);
            g_.draw(new Ellipse2D.Double(xx - rad, yy - rad, rad*2, rad*2));

            g_.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g_.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
            
            g_.setColor(Color.darkGray);
            GeneralPath gp = new GeneralPath();
            // draw gray border:
            gp.moveTo(xx - 10, yy - 10);
            gp.lineTo(xx - 10, yy + 10);
            gp.moveTo(xx + 10, yy - 10);
            gp.lineTo(xx + 10, yy + 10);
            gp.moveTo(xx - 10, yy - 10);
            gp.lineTo(xx - 5, yy - 10);
            gp.moveTo(xx + 10, yy - 10);
            gp.lineTo(xx + 5, yy - 10);
            gp.moveTo(xx - 10, yy + 10);
            gp.lineTo(xx - 5, yy + 10);
            gp.moveTo(xx + 10, yy + 10);
            gp.lineTo(xx + 5, yy + 10);
            g_.draw(gp);

            g_.setColor(Color.green);
            gp.reset();
            gp.moveTo(xx - 10 + 1, yy - 10 + 1);
            gp.lineTo(xx - 10 + 1, yy + 10 - 1);
            gp.moveTo(xx + 10 - 1, yy - 10 + 1);
            gp.lineTo(xx + 10 - 1, yy + 10 - 1);
            gp.moveTo(xx - 10 + 1, yy - 10 + 1);
            gp.lineTo(xx - 5, yy - 10 + 1);
            gp.moveTo(xx + 10 - 1, yy - 10 + 1);
            gp.lineTo(xx + 5, yy - 10 + 1);
            gp.moveTo(xx - 10 + 1, yy + 10 - 1);
            gp.lineTo(xx - 5, yy + 10 - 1);
            gp.moveTo(xx + 10 - 1, yy + 10 - 1);
            gp.lineTo(xx + 5, yy + 10 - 1);
            g_.draw(gp);
        }
        g_.dispose();
    }
    
    public void updateTransform() {
        // Reads the device transform, for example 2.0 on a high-density screen, so the buffer can
        // be allocated at device resolution.
        this.viewState.screenScaleX = this.getGraphicsConfiguration().getDefaultTransform().getScaleX();
        this.viewState.screenScaleY = this.getGraphicsConfiguration().getDefaultTransform().getScaleY();
        // Example: a 500 x 400 component and a 600 x 400 page fit to 500 x 333. At scale 2 that
        // becomes 1000 x 666, visible 500 x 400, and the origin is limited to 500 and 266.
        viewSize = this.scaleDimension(this.pageFitSize());
        // intercept by screen size:
        visibleSize = this.clampToSize(viewSize);
        // correct the origin if needed:
        origin = new Point(Math.max(Math.min(origin.x, viewSize.width - visibleSize.width), 0),
                           Math.max(Math.min(origin.y, viewSize.height - visibleSize.height), 0));
    }
    
    /**
     * Returns false without touching the buffer while the component has no area, for example
     * before its first layout.
     */
    private boolean ensureBuffer() {
        Dimension dim = this.pageFitSize();
        if (dim.width <= 0 || dim.height <= 0) {
            return false;
        }
        // determine scale factors and bigger size for the screen:
        this.updateTransform();
        
        if (cachedViewSize == null 
                || buffer == null 
                || !viewSize.equals(cachedViewSize)) {
            // The image is recreated only when the visible size changes. A change of viewSize
            // alone only marks the buffer dirty. At 500 x 400 with screen scale 1.25, the image is
            // 625 x 500.
            if (buffer == null || !visibleSize.equals(cachedVisibleSize)) {
                if (buffer != null) {
                    buffer.flush();
                }
                Dimension screenShapeSize = new Dimension(
                        (int) Math.ceil(visibleSize.width * this.viewState.screenScaleX),
                        (int) Math.ceil(visibleSize.height * this.viewState.screenScaleY));            
                buffer = this.getGraphicsConfiguration().createCompatibleImage(
                        screenShapeSize.width, screenShapeSize.height, Transparency.OPAQUE);
                buffer.setAccelerationPriority(1);
            }
            this.bufferDirty = true;
            cachedViewSize = viewSize;
            cachedVisibleSize = visibleSize;
        }

        // Clears a dirty buffer to the page background. The callers then paint the page with
        // paintAll, which resets the dirty flag.
        if (this.bufferDirty) {
            Graphics2D gg = (Graphics2D) this.buffer.getGraphics();
            gg.scale(this.viewState.screenScaleX, this.viewState.screenScaleY);
    
            PageBackground.paint(gg, visibleSize);
            gg.dispose();
        }
        return this.bufferDirty;
    }

    /** 
     * Implementation of the Printable interface (actual print to printer).
     * @param pageFormat the format of the page to print
     * @param pageIndex the index of the page
     * @return PAGE_EXISTS if the page was printed or NO_SUCH_PAGE otherwise
     */
    @Override
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // Any page after the first ends the job and clears the remembered choice, so the next
        // print job asks again.
        if (pageIndex != 0) {
            printChoice = -1; // restart choosing
            return NO_SUCH_PAGE;
        }

        Graphics2D gg = (Graphics2D) g.create();
        boolean asImage;
        boolean rotated = false;
        
        // The page prints at natural size when it fits the imageable area. Otherwise the user
        // picks scaling, rotation or cropping.
        asImage = (pageFormat.getImageableWidth() >= this.page.getWidth() && 
                   pageFormat.getImageableHeight() >= this.page.getHeight());
        // calculate the requested size:
        Dimension page_scaled_size = new Dimension((int)this.page.getWidth(), (int)this.page.getHeight()); 
        if (!asImage) { // ask the user for a window-fitted print
            // Rotation is offered only when the page fits with width and height swapped.
            rotated = this.page.getWidth() <= pageFormat.getImageableHeight()
                      && this.page.getHeight() <= pageFormat.getImageableWidth();
            // A stored choice is reused while printChoice is not -1, because print can be called
            // more than once for the same page and should not ask each time.
            if (rotated && this.preferFit) {
                printChoice = 1;
            }
            else if (printChoice < 0) {
                String[] withoutRotate = new String[] {"Scale Image", "Print Cropped", "Cancel Printing"};
                String[] withRotate = new String[] {"Scale Image", "Rotate", "Print Cropped", "Cancel Printing"};
                int u = Application.getPreferences().getInt("units", 0);
                String pageSize = 
                        NumberFormatter.getInstance().format(Units.UNIT_FACTORS[u] * page.getWidth()) + 
                        " x " + 
                        NumberFormatter.getInstance().format(Units.UNIT_FACTORS[u] * page.getHeight()) +
                        " " + 
                        Units.UNIT_LABELS[u]; 
                String paperSize = 
                        NumberFormatter.getInstance().format(Units.UNIT_FACTORS[u] * pageFormat.getImageableWidth()) + 
                        " x " + 
                        NumberFormatter.getInstance().format(Units.UNIT_FACTORS[u] * pageFormat.getImageableHeight()) +
                        " " + 
                        Units.UNIT_LABELS[u]; 
                try {
                    // The dialog runs on the event thread, and the wait keeps the choice from
                    // being read before it is set.
                    SwingUtilities.invokeAndWait(
                        new PrintChoiceDialog(this, pageSize, paperSize,
                                              rotated,
                                              withRotate,
                                              withoutRotate));
                }
                catch(Exception e) {
                }
            }
            // now we know the user choice:
            asImage = (printChoice == 0 || 
                        printChoice == 1 || 
                        (rotated && printChoice == 2));

            // Choice 0 scales the page to fit the imageable area with its aspect ratio kept.
            // Cropping keeps the natural size, and anything off the paper is lost.
            if (printChoice == 0) {
                // fit the page into the paper:
                page_scaled_size = fitDimension(this.page.getWidth(), this.page.getHeight(), new Dimension(
                        (int) pageFormat.getImageableWidth(),
                        (int) pageFormat.getImageableHeight()));
            }
            
            rotated = rotated && printChoice == 1;
        }

        if (asImage) {
            // the printable area's corner is the origin
            gg.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            if (rotated) {
                // Rotates by -90 degrees about the center of the imageable area.
                gg.translate(pageFormat.getImageableWidth()/2, pageFormat.getImageableHeight()/2);
                gg.rotate(-Math.PI/2.0);
                gg.translate(-pageFormat.getImageableWidth()/2, -pageFormat.getImageableHeight()/2);
            }
            // center the page on the paper:
            gg.translate((pageFormat.getImageableWidth() - page_scaled_size.getWidth())/2, 
                         (pageFormat.getImageableHeight() - page_scaled_size.getHeight())/2);
            
            // paint the plot:
            this.paintPage(gg, page_scaled_size, false);
            gg.dispose();
            return PAGE_EXISTS;
        }

        printChoice = -1; // reset the choice memory
        return NO_SUCH_PAGE;
    }
    
    public synchronized void paintPage(Graphics2D g, Dimension viewSize,
                                       boolean drawOnlySelected) {
        // Renders at the page's own resolution. Callers that need another dpi use paintPageScaled.
        this.paintPageScaled(g, viewSize, drawOnlySelected, this.page.getResolution());
    }
    
    public synchronized void paintPageScaled(Graphics2D g, Dimension viewSize,
                                             boolean drawOnlySelected, 
                                             double dpi) {
        
        // Switches the view state to non-interactive export, so selection handles and similar aids
        // are left out of the output.
        viewState.printing = true;
        viewState.drawSelection = drawOnlySelected;
        viewState.interactive = false;
        viewState.exporting = true;
        viewState.showHandles = false;
        
        printDpi = dpi;
        
        // temporary switch antialiasing ON:
        boolean antialiasing = Application.getPreferences().getBoolean("antialiasing", true);
        // Antialiasing is forced on for output and the user's preference is put back right after
        // painting.
        Application.getPreferences().setBoolean("antialiasing", true);
        paintAll(g, viewSize);
        // immediate restore:
        viewState.printing = false;
        viewState.drawSelection = true;
        viewState.interactive = true;
        viewState.exporting = false;
        viewState.showHandles = true;
        Application.getPreferences().setBoolean("antialiasing", antialiasing);
        // regenerate plot views:
        Iterator it = this.canvases.iterator();
        while (it.hasNext()) {
            ((AxesCanvas) it.next()).updateViewBounds(this.viewSize);
        }
    }
    
    public static void logGraphics(Graphics g, String str) {
        // Writes the label as a PostScript comment only when rendering through FreeHEP's
        // PostScript graphics. For any other Graphics it does nothing.
        if (g instanceof AbstractPSGraphics2D) {
            try {
                ((AbstractPSGraphics2D) g).writeComment(str);
            } catch (IOException ex) {
                Logger.getLogger(PlotCanvas.class.getName()).log(Level.SEVERE, null, ex);
            }
        }        
    }
    
    public synchronized void paintAll(Graphics2D ga, Dimension newViewSize) {
        this.drawing = true;
        // save selection:
        List arrows = getSelectedEntities();
        List series = getSelectedSelectables();
                
        if (this.suppressRefresh) {
            this.rebuildCanvases();
        }
        logGraphics(ga, "Creating clipped graphics");
        // The child graphics is clipped to the target size, so entities cannot draw past the page
        // edge.
        Graphics2D g = (Graphics2D) ga.create(0, 0, newViewSize.width, newViewSize.height);
            
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
        // update preprocessed view bounds:
        lastViewSize = newViewSize;
        // Each canvas's view bounds are set for the size being painted, which differs from the
        // screen size during printing and export.
        Iterator it = canvases.iterator();
        while (it.hasNext()) {
            AxesCanvas canvas = (AxesCanvas) it.next();
            canvas.updateViewBounds(newViewSize);
        }        
        // fill the page if needed:
        if (page.getBoolean("fill")) {
            logGraphics(g, "Canvas filling");
            // fill the page with the document background
            g.setColor(page.getColor("fill_color"));
            g.fill(new Rectangle2D.Double(0, 0, newViewSize.width, newViewSize.height));
        }        
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        
        logGraphics(g, "Drawing entities");
        // Painting errors are caught, so the code below still runs and drawing is reset to false.
        try {
            entities.paintTree(g, viewState);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.handleException(ex);
        }
        
        logGraphics(g, "Last graphics dispose");
        g.dispose();
        logGraphics(g, "End of drawing");

        // an export leaves the screen's buffer as it was, a change still waiting to show
        if (!viewState.exporting) bufferDirty = false;
        // pass the page dimensions to the views:
        Iterator itx = this.canvases.iterator();
        while (itx.hasNext()) {
            ((AxesCanvas) itx.next()).updateViewBounds(this.viewSize);
        }
        this.drawing = false;
        // notify if the selection changed:
        if (!arrows.equals(getSelectedEntities()) ||
                !series.equals(getSelectedSelectables())) {
            this.fireSelectionChanged();
            this.fireChanged();
        }
    }

    private void handleException(Exception e) {
    }
    
    /** 
     * Free disposable buffers of the canvas:
     */
    public void releaseBuffers() {
        // free buffers:
        if (this.buffer != null) {
            this.buffer.flush();
        }
        this.buffer = null;
        Iterator it = this.canvases.iterator();
        while (it.hasNext()) {
            AxesCanvas canvas = (AxesCanvas) it.next();
            canvas.repaint();
        }
        canvases.clear();
    }
    
    /**
     * Counts the graphs whose selected flag is set. When exactly one is selected and it is the
     * current active graph, its selection moves to the newly active graph.
     */
    public void setActiveCanvas(int canvasNo) {
        // count canvases with a selected graph:
        int active = 0;
        Iterator it = this.canvases.iterator();
        while (it.hasNext()) {
            AxesCanvas canvas = (AxesCanvas) it.next();
            if (canvas.getEventSource().isSelected()) active++;
        }
        // move a single graph selection to the newly activated canvas:
        boolean moveSelection = (active == 1 && ((AxesCanvas) canvases.get(this.activeCanvasIndex)).getEventSource().isSelected());
        if (moveSelection && !inChangeEvent) {
            this.deselectEntity(((AxesCanvas) canvases.get(this.activeCanvasIndex)).getEventSource());
        }
        this.activeCanvasIndex = canvasNo;        
        if (moveSelection && !inChangeEvent) {
            this.selectEntity(((AxesCanvas) canvases.get(this.activeCanvasIndex)).getEventSource());
        }
        
        this.fireSelectionChanged();        
    }

    public int getEditMode() {
        return editMode;
    }
    
    public void setEditMode(int pMode)
    {
        if (this.editMode != pMode) {
            // Any open text edit is committed before the mode changes, and listeners are told only
            // when the mode really changes.
            this.commitTextEdit();
            this.editMode = pMode;
            this.fireModeChanged();
        }
    }
    
    public void setCursorMode(int mode) {
        this.cursorMode = mode;
    }
    
    public void addChangeListener(CanvasChangeListener ccl)
    {
        if (!canvasListeners.contains(ccl)) {
            canvasListeners.add(ccl);
        }
    }
    
    public void removeChangeListener(CanvasChangeListener ccl)
    {
        canvasListeners.remove(ccl);
    }
    
    public void fireChanged() {
        Iterator it = canvasListeners.iterator();
        while (it.hasNext()) {
            CanvasChangeListener ccl = (CanvasChangeListener)it.next();
            ccl.canvasChanged();
        }   
    }
    
    void fireNodeChanged(Graph gg) {
        Iterator it = canvasListeners.iterator();
        while (it.hasNext()) {
            CanvasChangeListener ccl = (CanvasChangeListener)it.next();
            ccl.graphChanged(gg);
        }           
    }
    
    public void addRepaintListener(CanvasRepaintListener ccl)
    {
        repaintListeners.add(ccl);
    }

    public void addViewListener(ViewListener vl) {
        viewListeners.add(vl);
    }

    public void addModeListener(ModeListener ml) {
        modeListeners.add(ml);
    }

    /**
     * True while a drag or the wheel over a graph moves its axes; on a page zoomed in they scroll
     * the page.
     */
    public boolean isPannable() {
        // At zoom 1 or less the whole page fits, so there is nothing to scroll.
        return scale <= 1;
    }
    
    private void notifyViewChanged() {
        Iterator it = viewListeners.iterator();
        while (it.hasNext()) {
            ViewListener vl = (ViewListener)it.next();
            vl.viewChanged(this);
        }           
    }
    
    void fireRepaint() {
        Iterator it = repaintListeners.iterator();
        while (it.hasNext()) {
            CanvasRepaintListener pl = (CanvasRepaintListener)it.next();
            pl.repaintRequested();
        }           
    }
    
    private void fireModeChanged() {
        Iterator it = modeListeners.iterator();
        while (it.hasNext()) {
            ModeListener ml = (ModeListener)it.next();
            ml.modeChanged();
        }           
    }
    
    public boolean hasSelection() {
        // Counts selected wrappers other than legend items plus every selected series.
        return countSelectedEntities() + countSelectedSelectables() > 0;
    }
    
    public void deleteSelected() {
        // Deletes nothing while snapGuides is false.
        if (!snapGuides) return;

        CompoundCommand compound = new CompoundCommand("Deleting");
        List toDelete = new ArrayList();
        Iterator it = entities.iterator();
        while (it.hasNext()) {
            PlotColors atom = (PlotColors) it.next();
            // A wrapper with a selected ancestor is skipped, because deleting the ancestor covers
            // it.
            if (isInsideGroup(atom)) continue;
            
            if (atom instanceof LegendItem) {
                continue;
            }
            
            if (atom.isSelected()) {
                // A wrapper's handler command is preferred. The item goes to the deletion planner
                // only when there is no command and the item reports itself deletable.
                if (atom.getHandler() != null) {
                    Command dcom = atom.getHandler().getCommand();
                    if (dcom != null) {
                        compound.add(dcom);
                    }
                    else if (atom.getItem().isDeletable()) {
                        toDelete.add(atom.getItem());
                    }
                }
                else if (atom.getItem().isDeletable()){
                    toDelete.add(atom.getItem());                
                }
            }
            else if (atom instanceof GraphView) { // prepare simple curves for safe deletion
                GraphView plotEntity = (GraphView) atom;
                Iterator itcv = plotEntity.getGraph().getSeries().iterator();
                while (itcv.hasNext()) {
                    CurveEvent ce = (CurveEvent) itcv.next();
                    if (ce.isSelected() && ce.isDeletable()) {
                        toDelete.add(ce);
                    }
                }                
            }
        }
        // prepare safe deletion:
        DeletionPlanner dplan = new DeletionPlanner(toDelete);
        CompoundCommand delc = dplan.planDelete();
        if (!delc.isEmpty()) {
            compound.add(delc);
        }
        if (compound.size() > 0) {
            // Confirmation is asked only when the planner reports items. Everything then runs as
            // one compound command.
            if (!dplan.hasItems() ||
                Confirmation.confirm(this.docContext, dplan)) // confirm if needed
            {
                compound.execute();
            }
        }
    }
    
    @Override
    public List getSelectedComponents()
    {
        List arrows = new ArrayList();
        Iterator it = entities.iterator();
        
        while (it.hasNext()) {
            PlotColors atom = (PlotColors) it.next();
            if (isInsideGroup(atom)) continue;
            
            if (atom instanceof LegendItem || atom instanceof LabelGroup) 
                continue;
            
            if (atom.isSelected()) {
                // duplicate element properties:
                ArrowLine copyItem = atom.getItem(); 
                if (copyItem instanceof ElementProperties) {
                    copyItem = copyItem.duplicate();
                    copyItem.setParent((Curve) document);
                    copyItem.setX(atom.getOriginX());
                    copyItem.setY(atom.getOriginY());
                }
                arrows.add(copyItem);
            }
            else if (atom instanceof GraphView) {
                Iterator itcv = ((GraphView) atom).getGraph().getSeries().iterator();
                while (itcv.hasNext()) {
                    CurveEvent ce = (CurveEvent) itcv.next();
                    if (ce.isSelected()) {
                        arrows.add(ce);
                    }
                }                
            }            
        }
        return arrows;
    }
    
    /**
     * Uses the same filter as getSelectedComponents but returns the original items, leaves out
     * ElementProperties items and includes no series.
     */
    public List getSelectedPlainItems(){
        List arrows = new ArrayList();
        PlotColors atom;
        ArrowLine copyItem;
        Iterator it = entities.iterator();

        while (it.hasNext()) {
            atom = (PlotColors) it.next();
            if (isInsideGroup(atom)) continue;
            
            if (atom instanceof LegendItem || atom instanceof LabelGroup) 
                continue;
            
            if (atom.isSelected()) {
                copyItem = atom.getItem(); 
                if (!(copyItem instanceof ElementProperties)) {
                    arrows.add(copyItem);
                }
            }
        }
        return arrows;
    }
    
    @Override
    public List getParentHandles() {
        // The document is the only parent offered, whatever is selected.
        return Collections.singletonList(new ComponentHandle(document));
    }
    
    @Override
    public ComponentHandle getDropHandle(TransferHandler.DropLocation dloc) {
        // Drops always append at the end of the document's children, whatever the drop location.
        return new ComponentHandle(document, document.getChildCount());
    }
    
    /**
     * True when any ancestor in the wrapper tree is selected, not only a direct group parent.
     */
    private boolean isInsideGroup(PlotColors atom) {
        PlotColors pr = atom.getParent();
        while (pr != null) {
            if (pr.isSelected()) {
                return true;
            }
            pr = pr.getParent();
        }
        return false;
    }
    
    /**
     * Returns the selected wrappers in tree iteration order, without legend items.
     */
    public List getSelectedEntities() {
        List arrows = new ArrayList();
        Iterator it = entities.iterator();

        while (it.hasNext()) {
            PlotColors atom = (PlotColors) it.next();
            if (atom.isSelected() && !(atom instanceof LegendItem)) {
                arrows.add(atom);
            }
        }
        return arrows;
    }
    
    /**
     * Gathers selected series from all canvases in canvas order, whether or not they are
     * selectable.
     */
    public List getSelectedSelectables(){
        List series = new ArrayList();
        Iterator it = this.canvases.iterator();
        while (it.hasNext()) {
            AxesCanvas canvas = (AxesCanvas) it.next();
            List lseries = canvas.getDocument().getSeries();
            Iterator itcv = lseries.iterator();
            while (itcv.hasNext()) {
                CurveEvent ce = (CurveEvent) itcv.next();
                if (ce.isSelected()) {
                    series.add(ce);
                }
            }
        }
        return series;
    }

    public int countSelectedSelectables() {
        return getSelectedSelectables().size();
    }
    
    public DataPoint getIntervalAt(Point pl){
        return getActiveCanvas().findIntervalAt(pl);
    }

    public boolean isOnIntervalEdge(Point pl){
        return getActiveCanvas().findIntervalEdgeAt(pl) != null;
    }

    public PlotColors getFocusedEntity(){
        return focusedEntity;
    }
    
    /**
     * Returns a wrapper only for body hits. Handle hits and nearest-point hits give null.
     */
    public PlotColors getEntityHit(Point p) {
        HitResult hr = hitTest(p);
        if (hr instanceof EntityHit) {
            return ((EntityHit) hr).getEntity();
        }
        return null;
    }
    
    HitResult hitTest(Point p) {
        HitResult hr = hitTestInternal(p);
        // With snapGuides off, only nearest-point hits pass, so wrappers cannot be picked.
        if (!snapGuides && !(hr instanceof NearestHit)) {
            hr = null;
        }
        return hr;
    }
    
    /**
     * Handles of selected entities are tested before bodies and win within 6 pixels, so a handle
     * on top of another entity can still be grabbed. Nothing is hit while zoomed in edit mode 3.
     * In pick mode only NearestHit results are returned.
     */
    private HitResult hitTestInternal(Point p)
    {
        if (scale != 1 && editMode == 3) {
            return null;
        }
        Iterator it;
        // select point:
        it = this.getSelectedEntities().iterator();
        while (it.hasNext()) {
            PlotColors entity = (PlotColors) it.next();
            if (entity.hasHandles()) {
                for (int no = 0; no < entity.getHandleCount(); no++) {
                    // Six pixels or less from a handle counts as a hit, and the first matching
                    // handle of the first selected wrapper wins.
                    if (entity.getHandle(no).distance(p) <= 6) {
                        return new HandleHit(entity, no);
                    }
                }
            }
        }

        // select the deepest underlying arrows:
        HitResult hr = hitTestEntity(entities, p);
        if (hr != null) {
            if (!viewState.pickMode || hr instanceof NearestHit) {
                return hr;
            }
        }
        return null;
    }
    
    /**
     * Children are tried from the last to the first, depth-first, so the deepest wrapper drawn
     * last is found first. A selected wrapper is also hit on its selection outline, not only its
     * body.
     */
    private HitResult hitTestEntity(PlotColors entity, Point p)
    {
        int no;
        PlotColors atom;
        HitResult hr;
        
        for (no = entity.getChildCount() - 1; no >= 0; no--) {
            atom = entity.getChild(no);
            hr = hitTestEntity(atom, p);
            if (hr != null) {
                return hr;
            }
        }

        hr = entity.findHit(p);
        if (hr != null) {
            return hr;
        }
        
        if (entity.isSelectable() && 
                ( entity.containsPoint(p) || (entity.isSelected() && entity.hitsSelection(p)) )) { // hit on any selected
            return new EntityHit(entity);
        }
        
        return null;
    }

    /**
     * Clears series selection and FitCurve marks. fireChanged runs only if some flag was set.
     * Selection listeners are not told here; resetSelection follows this with clearAllFlags, which
     * tells them.
     */
    public void clearSelectionFlags()
    {
        boolean changed = false;
        ArrayList marked = this.collectSeries(false);
        Iterator it = marked.iterator();
        while (it.hasNext()) {
            CurveEvent ce = (CurveEvent) it.next();
            if (ce.isSelected()) {
                changed = true;
                ce.setSelected(false);                
            }
            if (ce instanceof FitCurve && ((FitCurve) ce).isMarked()) {
                changed = true;
                ((FitCurve) ce).setMarked(false);                
            }
        }
        
        if (changed) {
            this.fireChanged();
        }
    }
    
    private void clearFlagsRecursive(PlotColors leaf)
    {
        leaf.setSelected(false);
        Iterator it = leaf.getChildren().iterator();
        while (it.hasNext()) {
            PlotColors child = (PlotColors) it.next();
            this.clearFlagsRecursive(child);
        }
    }
    
    /**
     * Both passes are needed: series flags are kept on the series, and wrapper flags on the tree.
     */
    public void resetSelection(){
        this.clearSelectionFlags();
        this.clearAllFlags();
    }
    
    public void clearAllFlags()
    {
        Iterator it = this.entities.iterator();
        while (it.hasNext()) {
            PlotColors leaf = (PlotColors) it.next();
            this.clearFlagsRecursive(leaf);
        }
        // Fires even when nothing was selected.
        this.fireSelectionChanged();
    }
    
    void selectEntity(PlotColors plotItem)
    {
        if (!snapGuides) return;
        
        if (!plotItem.isSelectable()) return;
        
        // Set for the whole method, so that setActiveCanvas triggered by these flag changes leaves
        // the graph selection alone.
        inChangeEvent = true;
        plotItem.setSelected(true);

        // select corresponding data curve for selectable legend item:        
        if (plotItem instanceof LegendItem) {
            // A legend wrapper also selects its series in every graph that holds it. Graph
            // listeners hear of every match, and change listeners only when a series was newly
            // selected.
            for (int no = 0; no < canvases.size(); no++) {
                AxesCanvas canvas = (AxesCanvas) this.canvases.get(no);
                List series = canvas.getDocument().getSeries();
                for (Iterator pti = series.iterator(); pti.hasNext();) {
                    CurveEvent ce = (CurveEvent) pti.next();
                    if (ce.equals(((LegendItem)plotItem).getSeries())) {
                        this.fireNodeChanged(canvas.getDocument());
                        if (!ce.isSelected()) {
                            ce.setSelected(true);
                            fireChanged();
                        }
                    }
                }
            }
        }
        
        // Selecting a linked wrapper also selects its linked siblings under the same parent.
        if (plotItem.isLinked() && plotItem.getParent() != null) {
            Iterator it = plotItem.getParent().getChildren().iterator();
            while (it.hasNext()) {
                PlotColors leaf = (PlotColors) it.next();
                if (!leaf.equals(plotItem) && leaf.isLinked()) {
                    // select linked leafs of the same group:
                    leaf.setSelected(true);
                }
            }            
        }

        inChangeEvent = false;
    }
  
    /**
     * The counterpart of selectEntity, with no snapGuides check and no selection event, so callers
     * fire it. For a linked wrapper, every linked sibling is cleared, including the wrapper
     * itself.
     */
    void deselectEntity(PlotColors plotItem)
    {
        plotItem.setSelected(false);

        if (plotItem instanceof LegendItem) {
            ArrayList series = this.collectSeries(true);
            // deselect points underlying the legend text when deselected:
            Iterator it = series.iterator();
            while (it.hasNext()) {
                CurveEvent ce = (CurveEvent) it.next();
                if (ce.equals(((LegendItem)plotItem).getSeries())) {
                    if (ce.isSelected()) {
                        ce.setSelected(false);
                        fireChanged();
                    }
                }
            }            
        }
        
        if (plotItem.getParent() != null) {
            if (plotItem.isLinked()) {
                Iterator it = plotItem.getParent().getChildren().iterator();
                while (it.hasNext()) {
                    PlotColors leaf = (PlotColors) it.next();
                    if (leaf.isLinked()) {
                        leaf.setSelected(false);
                    }
                }            
            }
        }

    }
    
    /**
     * Selects a contiguous range among siblings of the same class, from the clicked wrapper out to
     * the farthest selected sibling. With siblings A to E, where B and E are selected, clicking C
     * selects B through E. Returns false for a wrapper with no parent.
     */
    boolean selectGroupMembers(PlotColors plotItem)
    {
        if (plotItem.getParent() != null) {
            List brothers = new ArrayList();
            Iterator it = plotItem.getParent().getChildren().iterator();
            while (it.hasNext()) {
                PlotColors leaf = (PlotColors) it.next();
                if (leaf.getClass().equals(plotItem.getClass())) {
                    brothers.add(leaf);
                }
            }
            // select all between leafs of the same groups:
            int minIdx = brothers.indexOf(plotItem);
            int maxIdx = brothers.indexOf(plotItem);            
            for (int index = 0; index < brothers.size(); index++) {
                if (((PlotColors)brothers.get(index)).isSelected()) {
                    if (index < minIdx) minIdx = index;
                    if (index > maxIdx) maxIdx = index;
                }
            }
            for (int index = minIdx; index <= maxIdx; index++) {
                this.selectEntity((PlotColors)brothers.get(index));
            }
            return true;
        }
        return false;
    }
    
    void selectAll()
    {
        Iterator it = this.entities.iterator();
        while (it.hasNext()) {
            PlotColors leaf = (PlotColors) it.next();
            if (leaf.isSelectable()) {
                this.selectEntity(leaf);
            }
        }
        this.fireSelectionChanged();
    }

    void selectInRect(Rectangle rect, boolean deselectUnmarked)
    {
        Iterator it = this.entities.iterator();
        while (it.hasNext()) {
            PlotColors leaf = (PlotColors) it.next();
            // Only wrappers lying entirely inside the rectangle are selected. With
            // deselectUnmarked, the others are cleared, so a drag replaces the selection.
            if (contains(rect, leaf.getShape().getBounds2D())) {
                this.selectEntity(leaf);
            }
            else if (deselectUnmarked) {
                this.deselectEntity(leaf);
            }
        }
        this.fireSelectionChanged();
    }
    
    /**
     * Edges count as inside. For a rectangle at 0,0 of size 10 x 10, an entity at 2,2 of size 8 x
     * 8 is contained, and one of size 9 x 8 is not.
     */
    private static boolean contains(Rectangle2D rect, Rectangle2D entityRect) {
        return 
            entityRect.getX() >= rect.getX() && entityRect.getY() >= rect.getY() &&
            entityRect.getX() + entityRect.getWidth() <= rect.getX() + rect.getWidth() &&
            entityRect.getY() + entityRect.getHeight() <= rect.getY() + rect.getHeight();
    }
    
    private int countSelectedEntities()
    {
        return getSelectedEntities().size();
    }

    void startTextEdit(PlotController textItem, Point mp) {
        // Any editor already open is closed, and committed text is not saved here.
        stopTextEdit();

        // Text that cannot be edited in place activates its handler instead, if it has one.
        if (!textItem.isEditable()) {
            if (textItem.getHandler() != null) textItem.getHandler().activate();
            return;
        }
        this.resetSelection();
        this.selectEntity(textItem);
        editingText = textItem;
        // hide shape:
        textItem.setShapeVisible(false);
        this.refreshBuffer();
        
        textEditor = textItem.createEditor(mp);
        textEditor.addEditorListener(new EditorListener(this));
        // The editor covers the whole canvas, and the canvas gives up focus so that keys go to the
        // editor.
        this.setFocusable(false);
        textEditor.setBounds(0, 0, this.getWidth(), this.getHeight());
        this.add(textEditor);
        this.revalidate();
        this.repaint();
        textEditor.requestFocusInWindow();        
        fireEditingChanged(true);
    
    }
    
    public void commitTextEdit() {
        if (editingText != null) {
            PlotController item = editingText;
            String oldTxt = item.getItem().getString("text");
            String oldFormat = item.getItem().getString("format");
            Font oldFont = item.getItem().getFont("font");
            Color oldColor = item.getItem().getColor("t_color");
            
            String newTxt = textEditor.getText();
            String newFormat = textEditor.getFormat();
            Font newFont = textEditor.getTextFont();
            Color newColor = textEditor.getTextColor();
            
            // Empty text deletes the item, through its handler's command when there is a handler
            // and through the deletion planner otherwise.
            if (newTxt.length() == 0) {
                if (item.getHandler() != null) {
                    Command dcom = item.getHandler().getCommand();
                    if (dcom != null) {
                        dcom.execute();
                    }
                }
                else {
                    DeletionPlanner dplan = new DeletionPlanner(Collections.singletonList(item.getItem()));
                    dplan.planDelete().execute();
                }
            }
            else if (!newTxt.equals(oldTxt) || 
                    !newFormat.equals(oldFormat) ||
                    !newFont.equals(oldFont) ||
                    !newColor.equals(oldColor)) {
                // With a text target, the text goes to the target and the item's own font and
                // color are updated only if they changed. Otherwise all four properties are
                // written as one command. Color is stored as the decimal ARGB value from getRGB.
                if (item.getTextTarget() != null) {
                    item.getTextTarget().applyText(newTxt, newFont, newFormat, newColor);
                    if (!oldFont.equals(newFont) || !oldColor.equals(newColor)) {
                        CompoundCommand style = new CompoundCommand("Text Style Editing");
                        style.add(new PropertyChangeEdit(item.getItem(), "font", FontFormat.format(newFont)));
                        style.add(new PropertyChangeEdit(item.getItem(), "t_color", Integer.toString(newColor.getRGB())));
                        style.execute();
                    }
                }
                else {
                    CompoundCommand dcom = new CompoundCommand("Text Editing");
                    dcom.add(new PropertyChangeEdit(item.getItem(), "text", newTxt));
                    dcom.add(new PropertyChangeEdit(item.getItem(), "font", FontFormat.format(newFont)));
                    dcom.add(new PropertyChangeEdit(item.getItem(), "format", newFormat));
                    dcom.add(new PropertyChangeEdit(item.getItem(), "t_color", Integer.toString(newColor.getRGB())));
                    dcom.execute();
                }
            }
            // The editor always closes after a commit, whether or not anything changed.
            this.stopTextEdit();
        }
    }
    
    public PlotPanel getTextEditor(){
        return textEditor;
    }
    
    /**
     * Returns true when an editor was open. The shape is shown again and the tree rebuilt before
     * the editor is removed and released.
     */
    public boolean stopTextEdit()
    {
        if (editingText != null) {
            editingText.setShapeVisible(true);
            this.rebuildAndRepaint();
            editingText = null;
            
            this.setFocusable(true);
            this.remove(textEditor);
            this.revalidate();
            this.repaint();
            textEditor.release();
            textEditor = null;
            this.fireEditingChanged(false);
            this.fireSelectionChanged();
            this.focusedEntity = null;
            return true;
        }
        return false;
    }
    
    public void fireSelectionChanged() {
        Iterator it = canvasListeners.iterator();
        while (it.hasNext()) {
            CanvasChangeListener ccl = (CanvasChangeListener)it.next();
            ccl.selectionChanged();
        }   
    }
    
    private void fireEditingChanged(boolean editing) {
        Iterator it = canvasListeners.iterator();
        while (it.hasNext()) {
            CanvasChangeListener ccl = (CanvasChangeListener)it.next();
            ccl.editingChanged(editing);
        }           
    }
    
    void fireFocus() {
        Iterator it = canvasListeners.iterator();
        while (it.hasNext()) {
            CanvasChangeListener ccl = (CanvasChangeListener)it.next();
            ccl.focusRequested();
        }           
    }

    List collectLeaves() {
        List leaves = new ArrayList();
        this.collectLeavesInto(leaves, this.entities);
        return leaves;
    }
    
    /**
     * Collects the topmost selected nodes. A selected node's children are not visited, so a
     * selected group yields only the group.
     */
    private void collectLeavesInto(List leaves, PlotColors graphItem)
    {
        if (graphItem.isSelected()) {
            leaves.add(graphItem);
        }
        else {
            Iterator it = graphItem.getChildren().iterator();
            while (it.hasNext()) {
               PlotColors child = (PlotColors) it.next();
               this.collectLeavesInto(leaves, child);
            }
        }
    }
    
    public Point toDocPoint(Point p) {
        // Adds the scroll origin, turning a component point into a view point. Clicking at (10,
        // 10) with origin (100, 0) gives (110, 10).
        return new Point(p.x + this.origin.x, p.y + this.origin.y);
    }
    
    /**
     * The last cursor requested. setCursor compares against it and against the component's cursor
     * to skip redundant changes.
     */
    private Cursor cursor = Cursor.getDefaultCursor();
    
    @Override
    public void setCursor(Cursor cursor)
    {
        if (!this.getCursor().equals(cursor) && !this.cursor.equals(cursor)) {
            this.cursor = cursor;
            super.setCursor(cursor); 
        }
    }
    
    /**
     * Process the event as if it was originated on the canvas
     * @param e
     */
    public void forwardMouse(MouseEvent e) {
        // Only the point is passed on, so the button and modifiers of the event play no part.
        mouseController.handlePoint(e.getPoint());
    }
    
    public PlotContext getViewportBridge(){
        return viewport;
    }
    
    // coordinates of the selected canvas on the page:
    public double getSelectedWidth(){
        return this.getActiveCanvas().getViewBounds().getWidth();
    }

    public double getSelectedHeight(){
        return this.getActiveCanvas().getViewBounds().getHeight();
    }

    public double getSelectedX(){
        return this.getActiveCanvas().getViewBounds().getX();
    }

    public double getSelectedY(){
        return this.getActiveCanvas().getViewBounds().getY();
    }
    
    public Bounds getSelectedBounds(){
        return this.getActiveCanvas().getViewBounds();
    }
    
    public void setDocument(PlotBase document) {
        this.document = document;
        page = document.getUnits();
        // The rebuild runs at once, not deferred through suppressRefresh, and does not check
        // whether a paint is in progress.
        this.rebuildCanvases();
        repaint();
    }
    
    public PlotBase getDocument() {
        return document;
    }
}
