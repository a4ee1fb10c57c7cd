package dorvira;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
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
 * one; each is undoable.
 */
class MouseHandler implements MouseListener, MouseMotionListener, MouseWheelListener {
    final PlotCanvas canvas;
    /** Where the drag began and was last, in view pixels; null when none is under way. */
    private Point pressPoint, lastPoint;
    /** The axes a drag pans, or null. */
    private PlotCanvas2 panned;
    /** The interval edge a drag moves, and the interval shown meanwhile. */
    private IntervalEdgeHit edge;
    private DataPoint shownRange;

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
        } else if (canvas.getStyleAt(canvas.mousePoint)) {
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
        PlotCanvas2 axes = canvas.canvasAt(p);
        if (axes != null && axes != canvas.getActiveCanvas()) canvas.setActiveCanvas(canvas.canvases.indexOf(axes));
        pressPoint = lastPoint = p;
        int mode = canvas.getEditMode();
        boolean right = SwingUtilities.isRightMouseButton(e);
        if ((mode == 3 || right && !OsUtil.isMac()) && axes != null && canvas.isPannable()) {
            panned = axes;
        } else if (right || mode != 0 && mode != 2) {
            pressPoint = null;
        } else {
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
        } else if (edge != null) {
            show(moved(p));
        } else {
            canvas.selectionRect = new Rectangle(Math.min(p.x, pressPoint.x), Math.min(p.y, pressPoint.y),
                Math.abs(p.x - pressPoint.x), Math.abs(p.y - pressPoint.y));
            canvas.repaint();
        }
        lastPoint = p;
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
        PlotCanvas2 active = canvas.getActiveCanvas();
        History history = active.getCanvasHost().getHistory();
        if (panned != null) {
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
                if (active.getCanvasHost().getStatusBar() != null) active.getCanvasHost().getStatusBar().clearMessage();
            } else {
                canvas.selectInRect(r, !e.isShiftDown());
            }
            canvas.repaintIfNeeded();
        }
        pressPoint = null;
        panned = null;
        edge = null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int mode = canvas.getEditMode();
        if (e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || mode != 0 && mode != 2) return;
        Point p = canvas.toDocPoint(e.getPoint());
        if (e.getClickCount() == 2 && canvas.getActiveCanvas().splitIntervalAt(p)) return;
        HitResult hit = canvas.hitTest(p);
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
        PlotCanvas2 axes = canvas.canvasAt(canvas.mousePoint);
        if (axes == null || !canvas.isPannable()) return;
        double k = Math.pow(ExportTool.ZOOM_STEP, -e.getWheelRotation());
        PixelOffset at = axes.pointToData(canvas.mousePoint);
        if (SwingUtilities.isLeftMouseButton(e)) axes.zoomAt(at.getX(), at.getY(), k);
        else if (e.isControlDown() && e.isShiftDown()) axes.zoomAroundX(at.getX(), k);
        else if (e.isControlDown()) axes.zoomAroundY(at.getY(), k);
    }
}
