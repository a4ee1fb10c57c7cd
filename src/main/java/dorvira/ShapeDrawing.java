/*
 * Hit-tests, paints and drag-edits rectangle, ellipse and image drawings on a plot. Geometry lives
 * in a local w-by-h box at 0,0 that getTransform() places in pointer space, and getPlotContext()
 * scales between page units and pixels. Angle, resize and move requests come back as a command or
 * a DragAction built from x, y, w, h and a property edits. The one exception is a manual_pos edit
 * that is applied at once when an auto-positioned drawing is dragged. resizeTo delegates the box
 * arithmetic to resizeRect, and both drag methods snap through snapX and snapY.
 */
package dorvira;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

public class ShapeDrawing extends PlotColors
{
    /**
     * Private flag read only through isAutoPositioning; the drag methods check the drawing's own
     * isAutoPositioningEnabled instead.
     */
    private boolean autoPositioning = false;

    //-----------------------------------------------------------------------
    public ShapeDrawing(Environment env, ArrowLine arrowLine, PlotContext pc) {
        super(env, arrowLine, pc);
    }
    
    /** The size a new drawing gets, in points: a text's or an image's own, else 100 by 60. */
    public static PixelOffset estimateSize(Environment env, Units page, ArrowLine drawing) {
        // A text drawing is measured by laying it out in a temporary PlotController built with
        // null view arguments.
        if ("text".equals(drawing.getType())) {
            PlotController text = new PlotController(env, drawing, null, null);
            return new PixelOffset(text.getWidth(), text.getHeight());
        }
        // An image drawing looks up its picture by the image index (default 0). A missing picture,
        // or any other type, falls back to 100 by 60.
        java.awt.Image image = "image".equals(drawing.getType()) ? env.getWorkspace().getShapeFactory().getImage(drawing.getInt("image", 0)) : null;
        return image != null ? new PixelOffset(image.getWidth(null), image.getHeight(null)) : new PixelOffset(100, 60);
    }

    //-----------------------------------------------------------------------
    @Override
    public boolean hitTest(Point pt) {
        return containsShape(pt);
    }

    @Override
    public boolean containsShape(Point pt)
    {
        return isPointInside(pt);
    }

    //-----------------------------------------------------------------------
    private boolean isPointInside(Point pt)
    {
        // Get the rect or ellipse, specified by w, h at origin, with line
        // width incorporated.
        double w = getDrawing().getNumber("w");
        double h = getDrawing().getNumber("h");
        double width = getDrawing().getNumber("width", 1);
        boolean hollow = !isFilled();
        // The outset widens the shape by half the stroke plus 5 screen pixels converted to page
        // units. With width 2 and scale 1 it is 6, so a 100-wide rect tests from -6 to 106.
        double outset = width/2 + 5.0/getPlotContext().getScaleX(); // pixel search
        RectangularShape outer = null;
        Shape inner = null;
        if ("rect".equals(getDrawing().getType()) || "image".equals(getDrawing().getType())) {
            outer = new Rectangle2D.Double(-outset, -outset, 
                    w + outset + outset, h + outset + outset);
            // A hollow shape only counts hits near its edge: the inner box is shrunk by the same
            // outset (6 to 94 in the example above), and hits inside it miss.
            if (hollow) {
                inner = new Rectangle2D.Double(
                        outset, outset, 
                        w - outset - outset, h - outset - outset);
            }
        } else if ("ellipse".equals(getDrawing().getType())) {
            outer = new Ellipse2D.Double(-outset, -outset, 
                    w + outset + outset, h + outset + outset);
            if (hollow) {
                inner = new Ellipse2D.Double(
                        outset, outset, 
                        w - outset - outset, h - outset - outset);
            }
        }

        // Transform to the object's space.
        Shape s = getTransform().createTransformedShape(outer);
        // Both outlines go through the same transform, so the hit ring keeps its width on rotated
        // drawings.
        if (hollow) {
            inner = getTransform().createTransformedShape(inner);
        }

        if (hollow) {
            return s.contains(pt) && !inner.contains(pt);
        }
        return s.contains(pt);
    }

    //-----------------------------------------------------------------------
    protected boolean isFilled() {
        // Images count as filled even without the fill flag, so a click anywhere on the picture
        // hits it.
        return getDrawing().hasFlag("fill") || "image".equals(getDrawing().getType());
    }

    //-----------------------------------------------------------------------
    @Override
    public Rectangle2D getBounds() {
        double w = getDrawing().getNumber("w");
        double h = getDrawing().getNumber("h");
        return new Rectangle2D.Double(0, 0, w, h);
    }

    //-----------------------------------------------------------------------
    @Override
    public Shape getShape() {
        // In page pixels, placed by getTransform() as getBoundsShape.
        double w = getDrawing().getNumber("w");
        double h = getDrawing().getNumber("h");
        // Only ellipses get a curved outline; every other type is reported as the rectangle.
        if ("ellipse".equals(getDrawing().getType())) {
            return getTransform().createTransformedShape(new Ellipse2D.Double(0, 0, w, h));
        }
        return getTransform().createTransformedShape(new Rectangle2D.Double(0, 0, w, h));
    }

    //-----------------------------------------------------------------------
    @Override
    protected void paintShape(Graphics2D g, ViewState viewState)
    {
        // Painting uses a copy of the graphics context, so the transform and stroke set here do
        // not carry over to the caller; the copy is disposed at the end.
        Graphics2D gr = (Graphics2D)g.create();
        gr.transform(getTransform());
        
        // Determine the outline.
        double w = getDrawing().getNumber("w");
        double h = getDrawing().getNumber("h");
        RectangularShape shape = null;
        if ("rect".equals(getDrawing().getType()) || "image".equals(getDrawing().getType())) {
            shape = new Rectangle2D.Double(0, 0, w, h);
        } else if ("ellipse".equals(getDrawing().getType())) {
            shape = new Ellipse2D.Double(0, 0, w, h);
        }

        // Order matters: fill first, then the image, then the stroke, so the outline is drawn over
        // both.
        if (getDrawing().hasFlag("fill")) {
            gr.setColor(getDrawing().getColor("f_color"));
            gr.fill(shape);
        }
        if ("image".equals(getDrawing().getType())) {
            java.awt.Image image = env.getWorkspace().getShapeFactory().getImage(getDrawing().getInt("image", 0));
            // The image is scaled separately on each axis to fill the w-by-h box; a 200 by 100
            // picture in a 100 by 100 box gets factors 0.5 and 1.
            gr.drawImage(image, new AffineTransform(w / image.getWidth(null), 0, 0, h / image.getHeight(null), 0, 0), null);
        }

        if (getDrawing().hasFlag("line")) {
            double width = getDrawing().getNumber("width", 1);
            int lineStyle = getDrawing().getInt("style", 0);
            BasicStroke stroke;
            // A positive style picks a dash pattern scaled by the stroke width, while style 0 or
            // less gives a solid line; round caps and joins are used either way.
            if (lineStyle > 0) {
                float dash[] = ElementStyle.dashPattern(lineStyle, (float)width);
                stroke = new BasicStroke((float)width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 
                                            10.0f, dash, 0.0f);
            } else {
                stroke = new BasicStroke((float)width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            }
            gr.setStroke(stroke);
            gr.setColor(getDrawing().getColor("color"));
            gr.draw(shape);
        }

        gr.dispose();
    }

    //-----------------------------------------------------------------------
    @Override
    public void paintHandles(Graphics2D g)
    {
        AffineTransform transform = getTransform();
        // Children are painted first, so the center mark lands on top of them.
        for (int i = 0; i < childCount(); i++)
            paintChild(g, getChild(i), i, isSelected());

        Rectangle2D bounds = getBounds();
        // The crosshair sits at the transformed center of the w-by-h box, rounded to whole pixels,
        // with arms 3 pixels to each side.
        Point2D center = transform.transform(new Point2D.Double(
                bounds.getX() + bounds.getWidth() / 2, 
                bounds.getY() + bounds.getHeight() / 2
            ), null);
        int xc = (int)Math.round(center.getX());
        int yc = (int)Math.round(center.getY());
        g.setColor(isSelected() ? selectedColor : handleColor);
        int size = 3;
        g.drawLine(xc - size, yc, xc + size, yc);
        g.drawLine(xc, yc - size, xc, yc + size);
    }
    
    //-----------------------------------------------------------------------
    @Override
    public void paintOutline(Graphics2D g)
    {
        // The bounds outline is drawn only for rect, ellipse and image drawings that have no line,
        // so an unstroked shape still shows its extent.
        if (!getDrawing().hasFlag("line") && 
            ("rect".equals(getDrawing().getValue("type")) ||
             "ellipse".equals(getDrawing().getValue("type")) ||
             "image".equals(getDrawing().getValue("type"))) ) {
            g.setColor(outlineColor);
            g.draw(getBoundsShape());
        }
    }

    //-----------------------------------------------------------------------
    @Override
    public Command changeAngle(double a)
    {
        // The angle is snapped before comparing, so a change that snaps back to the current angle
        // yields an empty command.
        a = snapAngle(a);
        CompoundCommand cmd = new CompoundCommand("Change Drawing Angle");
        double oldA = getDrawing().getNumber("a");
        // Nothing is added unless the drawing is selected and the angle actually changes; the
        // empty compound is still returned.
        if (isSelected() && a != oldA) {
            cmd.add(new PropertyChangeEdit(getDrawing(), "a", Double.toString(a)));
            // Shift the position so the rotation keeps the center in place.
            PixelOffset offset = new PixelOffset(getWidth()/2.0, getHeight()/2.0);
            // dx and dy are how far the rotated half-size offset moves between the old and new
            // angle, and subtracting them from x and y keeps the center fixed. For a 100 by 60
            // drawing going from 0 to pi/2: dsin is 1 and dcos is -1, so dx = -80 and dy = 20; x
            // grows by 80 and y shrinks by 20.
            double dsin = Math.sin(a) - Math.sin(oldA);
            double dcos = Math.cos(a) - Math.cos(oldA);
            double dx = offset.x * dcos - offset.y * dsin;
            double dy = offset.x * dsin + offset.y * dcos;
            cmd.add(new PropertyChangeEdit(getDrawing(), "x", 
                Double.toString(getDrawing().getX() - dx)));
            cmd.add(new PropertyChangeEdit(getDrawing(), "y", 
                Double.toString(getDrawing().getY() - dy)));
        }
        return cmd;
    }

    //-----------------------------------------------------------------------
    @Override
    public DragAction resizeTo(Iterable elements,
                        int hit,
                        Point pt,
                        boolean shiftDown,
                        boolean controlDown,
                        boolean forceFit)
    {
        SnapGuide guideX = null;
        SnapGuide guideY = null;
        SnapGuide guideX2 = null;
        SnapGuide guideY2 = null;
        
        // Maps the pointer into the drawing's unrotated frame: the point is first divided by the
        // plot scale, then rotated back around the center by the drawing's rotation.
        AffineTransform transform = AffineTransform.getTranslateInstance(getCenterX(), getCenterY());
        transform.rotate(-getDrawing().getRotation());
        transform.translate(-getCenterX(), -getCenterY());
        transform.scale(1.0/getPlotContext().getScaleX(), 1.0/getPlotContext().getScaleY());
        Point2D dest = transform.transform(new Point2D.Double(pt.x, pt.y), null);
        double x = dest.getX();
        double y = dest.getY();
        
        // Control toggles keeping the aspect ratio; images keep it by default.
        boolean symmetrical = controlDown ^ ("image".equals(getDrawing().getType()));
        
        // Shift snaps the unrotated pointer to guides. x snaps for corners and the side edges, and
        // y for the top and bottom edges. y snaps for corners only while the aspect ratio is free,
        // since a fixed ratio derives the height from the width.
        if (shiftDown) {
            // x positions
            if (hit == 0 || hit == 1 || hit == 2 || hit == 3 || hit == 5 || hit == 7) {
                guideX = snapX(elements, x);
                if (guideX != null)
                    x = guideX.getPosition();
            }
            // y positions; corners only while the aspect ratio is free
            if (((hit == 0 || hit == 1 || hit == 2 || hit == 3) && !symmetrical) ||
                hit == 4 || hit == 6) {
                guideY = snapY(elements, y);
                if (guideY != null)
                    y = guideY.getPosition();
            }
        }
        
        // resizeRect receives a box positioned at getCenterX(), getCenterY() with the current
        // width and height, plus the snapped pointer; hits 0 to 3 are corners and 4 to 7 are
        // edges.
        Rectangle2D.Double rect = resizeRect(new Rectangle2D.Double(getCenterX(), getCenterY(), getWidth(), getHeight()),
                new PixelOffset(x, y), hit, symmetrical);

        // Rotate the resized origin back into drawing space.
        transform = AffineTransform.getTranslateInstance(getCenterX(), getCenterY());
        // The forward rotation turns the resized box's corner back into page orientation. The
        // offset is then taken from the origin's center, because x and y are stored relative to
        // it.
        transform.rotate(getDrawing().getRotation());
        transform.translate(-getCenterX(), -getCenterY());
        dest = transform.transform(new Point2D.Double(rect.getX(), rect.getY()), null);
        Point2D offset = new Point2D.Double(dest.getX() - getOrigin().getCenterX(), dest.getY() - getOrigin().getCenterY());
        
        String[] names = new String[]{ "x", "y", "w", "h" };
        String[] vals = new String[]{ 
            Double.toString(offset.getX()), 
            Double.toString(offset.getY()), 
            Double.toString(rect.getWidth()), 
            Double.toString(rect.getHeight()) };
        
        // Dragging an auto-positioned drawing switches it to manual positioning at once; this edit
        // is applied directly and is not part of the returned resize edit.
        if (getDrawing().isAutoPositioningEnabled() && !getDrawing().hasFlag("manual_pos")) {
            PropertyChangeEdit edit = new PropertyChangeEdit(getDrawing(), "manual_pos", "true");
            edit.setDescription("Disable Object Auto Positioning");
            edit.apply();
        }
        
        // guideX2 and guideY2 are always null here. The drag offset is returned in pixels.
        return new DragAction(this, EditFactory.create(getName(), getDrawing(), names, vals, "Resize Drawing"),
            guideX, guideY, guideX2, guideY2, 
            offset.getX()*getPlotContext().getScaleX(), offset.getY()*getPlotContext().getScaleY());
    }

    //-----------------------------------------------------------------------
    protected Rectangle2D.Double resizeRect(
        Rectangle2D.Double rect, PixelOffset pt, int hit, boolean fixAspect)
    {
        double x = rect.getX();
        double y = rect.getY();
        double w = rect.getWidth();
        double h = rect.getHeight();
        double x2 = pt.getX();
        double y2 = pt.getY();
        // The smallest allowed width and height are scaleX(1) and scaleY(1).
        double minw = getPlotContext().scaleX(1);
        double minh = getPlotContext().scaleY(1);
        
        switch (hit) {
        case 0: // top left corner
            // Drags on the left side shrink w by the pointer's travel and shift x by the lost
            // width, so the right side stays put: x 10, w 50 and pointer 20 give w 40 and x 20,
            // with the right edge still at 60.
            w = Math.max(minw, w - (x2 - x));
            x += getWidth() - w;
            // With a fixed aspect the height scales by the same factor as the width: w going from
            // 50 to 40 turns h 30 into 24.
            if (fixAspect)
                h = w*h/getWidth();
            else
                h = Math.max(minh, h - (y2 - y));
            // Top-side drags move y by the height change, so the bottom edge stays fixed.
            y += getHeight() - h;
            break;
        case 1: // top right corner
            w = Math.max(minw, x2 - x);
            if (fixAspect)
                h = w*h/getWidth();
            else
                h = Math.max(minh, h - (y2 - y));
            y += getHeight() - h;
            break;
        case 2: // bottom right corner
            // Right and bottom drags measure from the box's own x or y to the pointer: x 10 and
            // pointer 80 give w 70.
            w = Math.max(minw, x2 - x);
            if (fixAspect)
                h = getHeight()*w/getWidth();
            else
                h = Math.max(minh, y2 - y);
            break;
        case 3: // bottom left corner
            w = Math.max(minw, w - (x2 - x));
            x += getWidth() - w;
            if (fixAspect)
                h = getHeight()*w/getWidth();
            else
                h = Math.max(minh, y2 - y);
            break;
        case 4: // top edge
            h = Math.max(minh, h - (y2 - y));
            y += getHeight() - h;
            break;
        case 5: // right edge
            w = Math.max(minw, x2 - x);
            break;
        case 6: // bottom edge
            h = Math.max(minh, y2 - y);
            break;
        case 7: // left edge
            w = Math.max(minw, w - (x2 - x));
            x += getWidth() - w;
            break;
        // Any other hit value returns a copy of the box unchanged.
        default:
            break;
        }
        
        return new Rectangle2D.Double(x, y, w, h);
    }

    //-----------------------------------------------------------------------
    @Override
    public DragAction moveLabel(Iterable elements,
                            PixelOffset originalOffset,
                            boolean snap,
                            PixelOffset offset)
    {
        SnapGuide guideX = null, guideY = null;
        // Snapping works on the display bounds, so the proposed position is the original offset
        // scaled to display units plus the corner of the bounds.
        Rectangle2D bounds = getDisplayBounds();
        double xo = getPlotContext().scaleX(originalOffset.x) + bounds.getX();
        double yo = getPlotContext().scaleY(originalOffset.y) + bounds.getY();
        // Each axis tries the leading edge, then the trailing edge, then the center, and keeps the
        // first guide found; a trailing or center match is shifted back to a leading-edge
        // position. For example, with width 40, a left edge at 98 with no guide and a right edge
        // at 138 snapping to 140 give xo 100.
        if (snap && isSnapEnabled()) {
            guideX = snapX(elements, xo);
            if (guideX != null) {
                xo = guideX.getPosition();
            } else {
                guideX = snapX(elements, xo + bounds.getWidth());
                if (guideX != null) {
                    xo = guideX.getPosition() - bounds.getWidth();
                } else {
                    guideX = snapX(elements, xo + bounds.getWidth()/2);
                    if (guideX != null)
                        xo = guideX.getPosition() - bounds.getWidth()/2;
                }
            }
            guideY = snapY(elements, yo);
            if (guideY != null) {
                yo = guideY.getPosition();
            } else {
                guideY = snapY(elements, yo + bounds.getHeight());
                if (guideY != null) {
                    yo = guideY.getPosition() - bounds.getHeight();
                } else {
                    guideY = snapY(elements, yo + bounds.getHeight()/2);
                    if (guideY != null)
                        yo = guideY.getPosition() - bounds.getHeight()/2;
                }
            }
        }
        // Converts the snapped display edge back to the place of its origin on the page.
        double x = xo - bounds.getX() + getX();
        double y = yo - bounds.getY() + getY();
        
        String[] names = new String[]{ "x", "y" };
        String[] vals = new String[]{ 
            Double.toString(x - getOrigin().getCenterX()), 
            Double.toString(y - getOrigin().getCenterY()) };
            
        // As in resizeTo, moving an auto-positioned drawing applies a manual_pos edit immediately,
        // outside the returned edit.
        if (getDrawing().isAutoPositioningEnabled() && !getDrawing().hasFlag("manual_pos")) {
            PropertyChangeEdit edit = new PropertyChangeEdit(getDrawing(), "manual_pos", "true");
            edit.setDescription("Disable Label Auto Positioning");
            edit.apply();
        }
        
        // The DragAction offset is the page position multiplied by the plot scale.
        return new DragAction(this, EditFactory.create(getName(), getDrawing(), names, vals, "Move Drawing"),
            guideX, guideY, null, null,
            x*getPlotContext().getScaleX(), y*getPlotContext().getScaleY());
    }

    public boolean isAutoPositioning() {
        return autoPositioning;
    }

    public void setAutoPositioning(boolean autoPositioning) {
        this.autoPositioning = autoPositioning;
    }
}
