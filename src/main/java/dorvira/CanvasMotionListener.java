/*
 * Turns mouse motion over the plot panel into text-editing feedback: dragging moves the caret and
 * extends the selection, and hovering switches the pointer between the text and default cursors.
 * Points are first converted with toLogical so they match the panel's item layout.
 */
package dorvira;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

//---------------------------------------------------------------------------
class CanvasMotionListener implements MouseMotionListener {

    final PlotController controller;
    final PlotPanel panel;

    //---------------------------------------------------------------------------
    CanvasMotionListener(PlotPanel panel, PlotController controller)
    {
        this.panel = panel;
        this.controller = controller;
    }

    //-----------------------------------------------------------------------
    @Override
    public void mouseDragged(MouseEvent e)
    {
        Point pt = panel.toLogical(e.getPoint());
            
        panel.moveCaretTo(pt);
        Point cell = panel.nearestCell(pt);
        if (cell != null) {
            // Only the cursor end moves, and the anchor set on press stays, so the selection grows
            // from there to the dragged cell; with no nearest cell nothing changes.
            panel.cursor = panel.controller.toTextIndex(cell.x, cell.y);
            panel.repaint();
        }
    }

    //-----------------------------------------------------------------------
    @Override
    public void mouseMoved(MouseEvent me)
    {
        Point pt = panel.toLogical(me.getPoint());
            
        // Show a text cursor while over a text item.
        if (panel.indexAt(pt) >= 0) {
            panel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        } else {
            panel.setCursor(Cursor.getDefaultCursor());
        }
        me.consume();
    }
}
