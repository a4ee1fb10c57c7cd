package dorvira;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * The mouse on a plot canvas: what the pointer is over (the hovered curve point and element).
 */
class MouseHandler implements MouseListener, MouseMotionListener, MouseWheelListener {
    final PlotCanvas canvas;

    MouseHandler(PlotCanvas canvas) {
        this.canvas = canvas;
    }

    /** Takes p (component pixels) as the pointer: finds what it is over and redraws. */
    void handlePoint(Point p) {
        canvas.mousePoint = canvas.toDocPoint(p);
        HitResult hit = canvas.hitTest(canvas.mousePoint);
        canvas.hoveredTarget = hit instanceof NearestHit ? (NearestHit) hit : null;
        canvas.focusedEntity = canvas.hoverEntity = hit instanceof EntityHit ? ((EntityHit) hit).getEntity() : null;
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
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        handlePoint(e.getPoint());
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    }
}
