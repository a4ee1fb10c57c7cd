package dorvira;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The mouse on a plot canvas: what the pointer is over (the hovered curve point and element), a
 * click selects what is under it (Shift: the siblings up to it, Ctrl: toggles), and a drag of the
 * left button draws a rectangle that zooms the axes (tool 0) or selects within it (tool 2). The
 * hand (tool 3) and the right button pan the axes, and the wheel zooms them at the pointer: with
 * the left button held both ranges, with Ctrl the y range, with Ctrl+Shift the x range. On a page
 * zoomed in, the hand and the wheel scroll the page instead (ExportTool). In a fit plot, a drag of
 * an interval's edge moves it, a double click in an interval splits it and a drag with Shift adds
 * one; each is undoable. A double click on a text edits it in place. A press on a handle of a selected element or on a selected drawing drags it:
 * the handle resizes it (Ctrl: keeps its aspect; with Alt it turns it), the body moves it; Shift
 * snaps to the other elements' sides (DragAction's guides, shown meanwhile). The drawing tool
 * (mode 4) puts a drawing of the tool where it is pressed (ExportTool.draw).
 */
class MouseHandler implements MouseListener, MouseMotionListener, MouseWheelListener {
    final PlotCanvas canvas;
    /** Where the drag began and was last, in view pixels; null when none is under way. */
    private Point pressPoint, lastPoint;
    /** The axes a drag pans, or null. */
    private AxesCanvas panned;
    /** The interval edge a drag moves, and the interval shown meanwhile. */
    private IntervalEdgeHit edge;
    private DataPoint shownRange;
    /** The element a drag resizes (handle at least 0), turns (Alt) or moves (handle -1), and its edit shown meanwhile. */
    private PlotColors dragged;
    private int handle;
    private Command dragEdit;
    /** The last press put a drawing: its click selects nothing else. */
    private boolean drawn;

    MouseHandler(PlotCanvas canvas) {
        this.canvas = canvas;
    }

    /** The pointer of a tool: a cross to zoom, a hand to pan. */
    static Cursor toolCursor(int mode) {
        return Cursor.getPredefinedCursor(mode == 0 ? Cursor.CROSSHAIR_CURSOR : mode == 3 ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR);
    }

    /** Takes p (component pixels) as the pointer: finds what it is over and redraws. */
    void handlePoint(Point p) {
        canvas.mousePoint = canvas.toDocPoint(p);
        HitResult hit = canvas.hitTest(canvas.mousePoint);
        canvas.hoveredTarget = hit instanceof NearestHit ? (NearestHit) hit : null;
        canvas.focusedEntity = canvas.hoverEntity = hit instanceof EntityHit ? ((EntityHit) hit).getEntity() : null;
        Cursor cursor = toolCursor(canvas.getEditMode());
        if (hit instanceof HandleHit) {
            cursor = Cursor.getPredefinedCursor(((HandleHit) hit).getEntity().getHandleCursor(((HandleHit) hit).index));
        } else if (canvas.isOnIntervalEdge(canvas.mousePoint)) {
            cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        } else if (canvas.getActiveCanvas().findMarkerAt(canvas.mousePoint) != null) {
            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        }
        canvas.setCursor(cursor);
        canvas.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        handlePoint(e.getPoint());
    }

    @Override
    public void mouseExited(MouseEvent e) {
        canvas.mousePoint = null;
        canvas.hoveredTarget = null;
        canvas.focusedEntity = canvas.hoverEntity = null;
        canvas.repaint();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        canvas.requestFocusInWindow();
        handlePoint(e.getPoint());
        Point p = canvas.mousePoint;
        AxesCanvas axes = canvas.canvasAt(p);
        if (axes != null && axes != canvas.getActiveCanvas()) canvas.setActiveCanvas(canvas.canvases.indexOf(axes));
        pressPoint = lastPoint = p;
        int mode = canvas.getEditMode();
        boolean right = SwingUtilities.isRightMouseButton(e);
        drawn = mode == 4 && !right;
        if ((mode == 3 || right && !OsUtil.isMac()) && axes != null && canvas.isPannable()) {
            panned = axes;
        } else if (mode == 4 && !right) {
            pressPoint = null;
            ExportTool tool = (ExportTool) SwingUtilities.getAncestorOfClass(ExportTool.class, canvas);
            if (tool != null) tool.draw(p);
        } else if (right || mode != 0 && mode != 2) {
            pressPoint = null;
        } else {
            HitResult hit = canvas.hitTest(p);
            if (hit instanceof HandleHit || hit instanceof EntityHit && ((EntityHit) hit).getEntity().isSelected()) {
                dragged = ((EntityHit) hit).getEntity();
                handle = hit instanceof HandleHit ? ((HandleHit) hit).index : -1;
                return;
            }
            edge = canvas.getActiveCanvas().findIntervalEdgeAt(p);
            shownRange = edge == null ? null : edge.range;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        handlePoint(e.getPoint());
        Point p = canvas.mousePoint;
        if (pressPoint == null) return;
        if (panned != null) {
            Bounds b = panned.getDataBounds();
            panned.panByData(panned.pointToData(lastPoint), panned.pointToData(p), b.getMinX(), b.getMinY(), b.getMaxX(), b.getMaxY());
        } else if (dragged != null && dragTo(p, e)) {
            canvas.repaint();
        } else if (edge != null) {
            show(moved(p));
        } else {
            canvas.selectionRect = new Rectangle(Math.min(p.x, pressPoint.x), Math.min(p.y, pressPoint.y),
                Math.abs(p.x - pressPoint.x), Math.abs(p.y - pressPoint.y));
            canvas.repaint();
        }
        lastPoint = p;
    }

    /**
     * Shows the drag of the element to p: the edit shown before is taken back, the new one is run
     * (so one drag leaves one undoable step). False when the element does not move that way.
     */
    private boolean dragTo(Point p, MouseEvent e) {
        History history = canvas.getActiveCanvas().getCanvasHost().getHistory();
        if (dragEdit != null) history.undo();
        dragEdit = null;
        canvas.guideLines.clear();
        List others = new ArrayList();
        for (Iterator i = canvas.entities.iterator(); i.hasNext();) {
            Object element = i.next();
            if (element != dragged) others.add(element);
        }
        if (handle >= 0 && e.isAltDown()) {
            Point2D c = dragged.getTransform().transform(new Point2D.Double(dragged.getWidth() / 2, dragged.getHeight() / 2), null);
            double turn = Math.atan2(p.y - c.getY(), p.x - c.getX()) - Math.atan2(pressPoint.y - c.getY(), pressPoint.x - c.getX());
            CompoundCommand edit = (CompoundCommand) dragged.changeAngle(dragged.getDrawing().getRotation() + turn);
            if (!edit.isEmpty()) history.execute(dragEdit = edit);
            return true;
        }
        DragAction action = handle >= 0 ? dragged.createHandleDrag(others, handle, p, e.isShiftDown(), e.isControlDown(), false)
            : dragged.createMoveDrag(others, new PixelOffset(p.x - pressPoint.x, p.y - pressPoint.y), e.isShiftDown(), new PixelOffset(pressPoint.x, pressPoint.y));
        if (action == null) {
            dragged = null;
            return false;
        }
        for (SnapGuide guide : action.guides) if (guide != null) canvas.guideLines.add(guide);
        history.execute(dragEdit = action.edit);
        return true;
    }

    /** The dragged interval with the edge at p. */
    private DataPoint moved(Point p) {
        double x = canvas.getActiveCanvas().pixelToX(p.x);
        return edge.start ? new DataPoint(x, edge.range.getEnd()) : new DataPoint(edge.range.getStart(), x);
    }

    /** Shows range in place of the dragged interval. */
    private void show(DataPoint range) {
        Fit fit = canvas.getActiveCanvas().getSelection();
        List ranges = fit.getRanges();
        ranges.set(ranges.indexOf(shownRange), range);
        shownRange = range;
        fit.notifyChanged();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (pressPoint == null) return;
        Point p = canvas.toDocPoint(e.getPoint());
        boolean moved = !p.equals(pressPoint);
        AxesCanvas active = canvas.getActiveCanvas();
        History history = active.getCanvasHost().getHistory();
        if (dragged != null) {
            canvas.guideLines.clear();
            canvas.repaint();
        } else if (panned != null) {
            // a right drag does not open the context menu
            if (moved) e.consume();
        } else if (edge != null) {
            if (moved) {
                DataPoint range = moved(p);
                show(edge.range);
                Command command = new IntervalSplitCommand(edge.range, active.getSelection(), edge.start, edge.start ? range.getStart() : range.getEnd());
                command.setDescription("Move Interval Edge");
                history.execute(command);
            }
        } else if (canvas.selectionRect != null) {
            Rectangle r = canvas.selectionRect;
            canvas.selectionRect = null;
            if (e.isShiftDown() && active.getSelection() != null && active.isIntervalsVisible()) {
                double x1 = active.pixelToX(r.x), x2 = active.pixelToX(r.x + r.width);
                history.execute(new IntervalAddCommand(active.getSelection(), new DataPoint(Math.min(x1, x2), Math.max(x1, x2))));
            } else if (canvas.getEditMode() == 0) {
                if (r.width > 2 && r.height > 2) {
                    PixelOffset a = active.pointToData(r.getLocation()), b = active.pointToData(new Point(r.x + r.width, r.y + r.height));
                    active.setDataRange(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
                }
            } else {
                canvas.selectInRect(r, !e.isShiftDown());
            }
            if (active.getCanvasHost().getStatusBar() != null) active.getCanvasHost().getStatusBar().clearMessage();
            canvas.repaintIfNeeded();
        }
        pressPoint = null;
        panned = null;
        edge = null;
        dragged = null;
        dragEdit = null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int mode = canvas.getEditMode();
        if (drawn || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || mode != 0 && mode != 2) return;
        Point p = canvas.toDocPoint(e.getPoint());
        HitResult hit = canvas.hitTest(p);
        // a double click on a text (a drawing, a title, an axis label) edits it in place
        if (e.getClickCount() == 2 && hit instanceof EntityHit && ((EntityHit) hit).getEntity() instanceof PlotController) {
            canvas.startTextEdit((PlotController) ((EntityHit) hit).getEntity(), p);
            return;
        }
        if (e.getClickCount() == 2 && canvas.getActiveCanvas().splitIntervalAt(p)) return;
        boolean adding = e.isShiftDown() || e.isControlDown();
        if (!adding) canvas.resetSelection();
        if (hit instanceof NearestHit) {
            NearestHit point = (NearestHit) hit;
            point.getCurve().setSelected(!(e.isControlDown() && point.getCurve().isSelected()));
            // the plot's editor selects it too, as a fit plot's controls do
            point.getCanvas().selectIndex(point.getCanvas().getDocument().getCurves().indexOf(point.getCurve()));
        } else if (hit instanceof EntityHit) {
            PlotColors entity = ((EntityHit) hit).getEntity();
            if (e.isControlDown() && entity.isSelected()) canvas.deselectEntity(entity);
            else if (e.isShiftDown()) canvas.selectGroupMembers(entity);
            else canvas.selectEntity(entity);
        } else if (!adding) {
            canvas.getActiveCanvas().clearSelection();
        }
        canvas.fireSelectionChanged();
        canvas.fireChanged();
        canvas.repaintIfNeeded();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        handlePoint(e.getPoint());
        AxesCanvas axes = canvas.canvasAt(canvas.mousePoint);
        if (axes == null || !canvas.isPannable()) return;
        double k = Math.pow(ExportTool.ZOOM_STEP, -e.getWheelRotation());
        PixelOffset at = axes.pointToData(canvas.mousePoint);
        if (SwingUtilities.isLeftMouseButton(e)) axes.zoomAt(at.getX(), at.getY(), k);
        else if (e.isControlDown() && e.isShiftDown()) axes.zoomAroundX(at.getX(), k);
        else if (e.isControlDown()) axes.zoomAroundY(at.getY(), k);
    }
}
