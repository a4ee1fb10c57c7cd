package dorvira;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An element drawn on a plot page over its drawing (ArrowLine): an axes, a text, a shape, a legend
 * and its entries. Elements form a tree; a drawing's x and y are points relative to the element it
 * belongs to, getX and getY are on the page (a text's are its drawing's). Static colours: DEFAULT for
 * the halo under a selected curve, primary and secondary for the outline of a selected colour map.
 */
public abstract class PlotColors {
    public static final Color DEFAULT = new Color(255, 200, 80);
    public static final Color primary = new Color(0, 90, 220);
    public static final Color secondary = Color.white;

    protected Color outlineColor = Color.gray;
    protected Color highlightColor = new Color(255, 140, 0);
    protected Color selectedColor = primary;
    protected Color handleColor = Color.darkGray;

    protected final Environment env;
    private final ArrowLine drawing;
    private final PlotContext view;
    private PlotColors parent;
    private final List children = new ArrayList();
    private boolean visible = true;
    private boolean filled = true;
    private PlotDataSource handler;
    private TextTarget textTarget;

    public PlotColors(Environment env, ArrowLine drawing, PlotContext view) {
        this.env = env;
        this.drawing = drawing;
        this.view = view;
    }

    //- Access -----------------------------------------------------------------

    public ArrowLine getDrawing() {
        return drawing;
    }

    /** getDrawing's other name. */
    public ArrowLine getItem() {
        return drawing;
    }

    /** getDrawing's other name. */
    public ArrowLine getProperties() {
        return drawing;
    }

    public PlotContext getView() {
        return view;
    }

    /** getView's other name. */
    public PlotContext getPlotContext() {
        return view;
    }

    /** The name edits of its drawing go by. */
    public String getName() {
        return drawing.getName();
    }

    public String getKey() {
        return getName();
    }

    /** Where its drawing's x and y count from, on the page in points: its parent's place. */
    public Bounds getOrigin() {
        double x = parent == null ? 0 : parent.getOriginX(), y = parent == null ? 0 : parent.getOriginY();
        return new Bounds(x, y, x, y);
    }

    /** Its place on the page, in points. */
    public double getOriginX() {
        return getOrigin().getCenterX() + drawing.getX();
    }

    public double getOriginY() {
        return getOrigin().getCenterY() + drawing.getY();
    }

    public double getX() {
        return getOriginX();
    }

    public double getY() {
        return getOriginY();
    }

    /** Sets its drawing's x, relative to its parent. */
    public void setX(double x) {
        drawing.setX(x);
    }

    public void setY(double y) {
        drawing.setY(y);
    }

    /** The top left corner its rotation turns about: its place on the page. */
    public double getCenterX() {
        return getOriginX();
    }

    public double getCenterY() {
        return getOriginY();
    }

    /** Its extent in points at its own origin: w by h of its drawing. */
    public Rectangle2D getBounds() {
        return new Rectangle2D.Double(0, 0, drawing.getNumber("w"), drawing.getNumber("h"));
    }

    public double getWidth() {
        return getBounds().getWidth();
    }

    public double getHeight() {
        return getBounds().getHeight();
    }

    /** Its place and extent on the page, in points. */
    public Rectangle2D getDisplayBounds() {
        return new Rectangle2D.Double(getOriginX(), getOriginY(), getWidth(), getHeight());
    }

    /** From its own points to page pixels: placed, turned by its drawing's angle and scaled. */
    public AffineTransform getTransform() {
        AffineTransform t = AffineTransform.getTranslateInstance(getOriginX() * view.getScaleX(), getOriginY() * view.getScaleY());
        t.rotate(drawing.getRotation());
        t.scale(view.getScaleX(), view.getScaleY());
        return t;
    }

    /** Its bounds in page pixels. */
    public Shape getBoundsShape() {
        return getTransform().createTransformedShape(getBounds());
    }

    public Shape getShape() {
        return getBoundsShape();
    }

    //- Tree -------------------------------------------------------------------

    public PlotColors getParent() {
        return parent;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public List getChildren() {
        return new ArrayList(children);
    }

    public PlotColors getChild(int index) {
        return (PlotColors) children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public int childCount() {
        return getChildCount();
    }

    /** getChildCount's other name. */
    public int getCount() {
        return getChildCount();
    }

    /** getChild's other name. */
    public PlotColors getItem(int index) {
        return getChild(index);
    }

    public void addChild(PlotColors child) {
        child.parent = this;
        children.add(child);
    }

    public void addLabel(PlotColors child) {
        addChild(child);
    }

    public void removeAt(int index) {
        ((PlotColors) children.remove(index)).parent = null;
    }

    public void removeAllChildren() {
        for (Object c : children) ((PlotColors) c).parent = null;
        children.clear();
    }

    /** Makes element one of its children, once. */
    public void register(PlotColors element) {
        if (!children.contains(element)) addChild(element);
    }

    /** Drops element (null: nothing) from its children and lets it go. */
    public void unregister(PlotColors element) {
        if (element != null && children.remove(element)) {
            element.parent = null;
            element.dispose();
        }
    }

    /** Lets go of its handler. */
    public void dispose() {
        if (handler != null) handler.release();
    }

    //- State ------------------------------------------------------------------

    /** A hidden element shows no selection. */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The selection is its drawing's. */
    public boolean isSelected() {
        return drawing.isSelected();
    }

    public void setSelected(boolean selected) {
        drawing.setSelected(selected);
    }

    public boolean isSelectable() {
        return true;
    }

    /** A linked element is selected together with its linked siblings. */
    public boolean isLinked() {
        return false;
    }

    public boolean isMovable() {
        return parent != null;
    }

    /** Filled, a click inside it hits it; else only its border does. */
    protected boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isSnapEnabled() {
        return Application.getPreferences().getBoolean("snap", true);
    }

    /** What deletes or opens what it shows, for the texts a plot makes. */
    public PlotDataSource getHandler() {
        return handler;
    }

    public void addListener(PlotDataSource handler) {
        this.handler = handler;
    }

    /** Where an edited text goes, for the texts a plot makes; null when it goes to its drawing. */
    public TextTarget getTextTarget() {
        return textTarget;
    }

    public void addListener(TextTarget target) {
        this.textTarget = target;
    }

    //- Hits -------------------------------------------------------------------

    /** A hit on something inside it, such as a point of a curve; null here. */
    public HitResult findHit(Point p) {
        return null;
    }

    public boolean containsPoint(Point p) {
        return hitTest(p);
    }

    public boolean hitTest(Point p) {
        return containsShape(p);
    }

    public boolean containsShape(Point p) {
        return getShape().contains(p);
    }

    /** Within 5 pixels of its bounds. */
    public boolean hitsSelection(Point p) {
        Rectangle2D r = getShape().getBounds2D();
        r.setRect(r.getX() - 5, r.getY() - 5, r.getWidth() + 10, r.getHeight() + 10);
        return r.contains(p);
    }

    //- Handles ----------------------------------------------------------------

    /** Corners 0 top left to 3 bottom left, then the middles of the top (4), right, bottom and left (7) sides. */
    public int getHandleCount() {
        return 8;
    }

    public boolean hasHandles() {
        return getHandleCount() > 0;
    }

    protected Point2D getHandlePoint(int index) {
        Rectangle2D b = getBounds();
        double[] xs = {0, 1, 1, 0, 0.5, 1, 0.5, 0}, ys = {0, 0, 1, 1, 0, 0.5, 1, 0.5};
        return new Point2D.Double(b.getX() + b.getWidth() * xs[index], b.getY() + b.getHeight() * ys[index]);
    }

    /** Handle index in page pixels. */
    public Point getHandle(int index) {
        Point2D p = getTransform().transform(getHandlePoint(index), null);
        return new Point((int) Math.round(p.getX()), (int) Math.round(p.getY()));
    }

    /** The Cursor type over handle index. */
    public int getHandleCursor(int index) {
        int[] cursors = {Cursor.NW_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR,
            Cursor.N_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR};
        return cursors[index];
    }

    //- Painting ---------------------------------------------------------------

    public void paint(Graphics2D g, ViewState state) {
        paintContent(g, state);
    }

    protected void paintContent(Graphics2D g, ViewState state) {
        paintShape(g, state);
    }

    /** paintContent's other name. */
    protected void paintShape(Graphics2D g, ViewState state) {
    }

    /** Shows the selection of a visible element. */
    public void paintDecoration(Graphics2D g) {
        if (!isVisible()) return;
        paintOutline(g);
        paintSelected(g);
    }

    protected void paintOutline(Graphics2D g) {
        g.setColor(outlineColor);
        g.draw(getShape());
    }

    public void paintSelected(Graphics2D g) {
        paintHandles(g);
    }

    public void paintHandles(Graphics2D g) {
        for (int i = 0; i < getHandleCount(); i++) drawHandle(g, getHandle(i));
    }

    /** The outline of a child of a selected element. */
    protected void paintChild(Graphics2D g, PlotColors child, int index, boolean selected) {
        if (selected) child.paintOutline(g);
    }

    public void paintHighlight(Graphics2D g) {
        g.setColor(highlightColor);
        g.draw(getShape());
    }

    /** Marks it as what a snap line belongs to. */
    public void paintSnapMarker(Graphics2D g) {
        g.setColor(Color.red);
        g.draw(getShape());
    }

    protected void drawHandle(Graphics2D g, Point p) {
        g.setColor(selectedColor);
        g.fillRect(p.x - 3, p.y - 3, 7, 7);
    }

    protected void drawOutlineHandle(Graphics2D g, Point p, boolean outline) {
        g.setColor(outline ? outlineColor : handleColor);
        g.setStroke(new BasicStroke(1));
        g.drawRect(p.x - 3, p.y - 3, 6, 6);
    }

    //- Editing ----------------------------------------------------------------

    /** The drag of handle index to pt (pixels); null when it cannot be resized. resizeTo is its other name. */
    public DragAction createHandleDrag(Iterable elements, int index, Point pt, boolean shiftDown, boolean controlDown, boolean forceFit) {
        return resizeTo(elements, index, pt, shiftDown, controlDown, forceFit);
    }

    public DragAction resizeTo(Iterable elements, int index, Point pt, boolean shiftDown, boolean controlDown, boolean forceFit) {
        return null;
    }

    /** The drag of the whole element by offset (pixels); null when it cannot be moved. moveLabel is its other name. */
    public DragAction createMoveDrag(Iterable elements, PixelOffset offset, boolean snap, PixelOffset start) {
        return moveLabel(elements, offset, snap, start);
    }

    public DragAction moveLabel(Iterable elements, PixelOffset offset, boolean snap, PixelOffset start) {
        return null;
    }

    /** The edit that turns it to angle a; an element that does not turn makes an empty one. */
    public Command changeAngle(double a) {
        return new CompoundCommand("Change Drawing Angle");
    }

    /** a snapped to a multiple of 15 degrees within 3 degrees of it. */
    protected double snapAngle(double a) {
        double step = Math.toRadians(15), snapped = Math.round(a / step) * step;
        return Math.abs(snapped - a) < Math.toRadians(3) ? snapped : a;
    }

    /** A vertical guide at a left, middle or right side of another of elements within 5 pixels of page x; null for none. */
    public SnapGuide snapX(Iterable elements, double x) {
        return snap(elements, x, 0);
    }

    public SnapGuide snapY(Iterable elements, double y) {
        return snap(elements, y, 1);
    }

    public SnapGuide findXGuide(Iterable elements, double x) {
        return snapX(elements, x);
    }

    public SnapGuide findYGuide(Iterable elements, double y) {
        return snapY(elements, y);
    }

    private SnapGuide snap(Iterable elements, double v, int orientation) {
        double scale = orientation == 0 ? view.getScaleX() : view.getScaleY();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            PlotColors e = (PlotColors) i.next();
            if (e == this) continue;
            Rectangle2D b = e.getDisplayBounds();
            double start = orientation == 0 ? b.getX() : b.getY(), size = orientation == 0 ? b.getWidth() : b.getHeight();
            for (double p : new double[] {start, start + size / 2, start + size}) {
                if (Math.abs(p - v) * scale < 5) return new SnapGuide(e, orientation, p);
            }
        }
        return null;
    }
}
