/*
 * Handles mouse clicks and presses on the plot panel's text. A single primary press places the
 * caret and collapses the selection, repeated clicks select a word, a line or everything, and
 * clicks off text clear the selection. Every press and release, and every click over text, is
 * finally passed on through dispatchMouse.
 */
package dorvira;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

//---------------------------------------------------------------------------
class CanvasMouseAdapter implements MouseListener
{
    final PlotController controller;
    final PlotPanel panel;

    //-----------------------------------------------------------------------
    CanvasMouseAdapter(PlotPanel panel, PlotController controller)
    {
        this.panel = panel;
        this.controller = controller;
    }

    //-----------------------------------------------------------------------
    @Override
    public void mouseClicked(MouseEvent e)
    {
        Point pt = panel.toLogical(e.getPoint());
            
        // Did mouse go down over a text item?
        if (panel.indexAt(pt) < 0) {
            // A click off any text item is consumed and never reaches dispatchMouse.
            e.consume();
            panel.clearSelection();
            return;
        }

        // Double click selects a word, triple a line, quadruple everything.
        Point cell = panel.nearestCell(pt);

        if (cell != null && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 2) {
            if (cell != null) {
                // The selection cycles with click count: 2 gives mod 1 (word), 3 gives mod 2
                // (line), 4 gives mod 0 (all), and 5 starts over with a word.
                int mod = (e.getClickCount() - 1) % 3;
                if (mod == 1)
                    panel.selectWord(cell);
                else if (mod == 2)
                    panel.selectLine(cell);
                else if (mod == 0) {
                    // Selecting everything spans from index 0 to the document length.
                    panel.anchor = 0;
                    panel.cursor = panel.controller.document.length();
                    panel.repaint();
                    panel.updateCaret();
                }
            }
        }
                                             
        panel.dispatchMouse(e);
    }

    //-----------------------------------------------------------------------
    @Override
    public void mousePressed(MouseEvent e)
    {
        Point pt = panel.toLogical(e.getPoint());
            
        // Did mouse go down over a text glyph?
        //
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1 &&
            panel.indexAt(pt) >= 0) {
            panel.moveCaretTo(pt);
            Point cell = panel.nearestCell(pt);
            if (cell != null) {
                // Anchor and cursor share one index, so any earlier selection collapses to the
                // pressed cell.
                panel.anchor = panel.cursor = panel.controller.toTextIndex(cell.x, cell.y);
            }
            panel.updateCaret();
            panel.repaint();
                
            e.consume();
        }

        // Dispatch happens even when the event was consumed above.
        panel.dispatchMouse(e);
    }

    //-----------------------------------------------------------------------
    @Override
    public void mouseReleased(MouseEvent e)
    {
        panel.dispatchMouse(e);
    }

    //-----------------------------------------------------------------------
    @Override
    public void mouseEntered(MouseEvent me) {
    }

    //-----------------------------------------------------------------------
    @Override
    public void mouseExited(MouseEvent me) {
    }
    
}
