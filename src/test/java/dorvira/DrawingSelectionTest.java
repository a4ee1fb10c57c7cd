/*
 * Checks drawings as the selection tool handles them: rubber-band selection, the hover highlight,
 * the selection of a new drawing, text placement and the clearing of the distance readout. draw
 * selects a toolbar tool and clicks a page point to place a drawing, and the tests then read the
 * selection through entity and the painted canvas through an offscreen image. The last test uses a
 * FitPlot view and the zoom tool instead of a figure.
 */
package dorvira;

import static dorvira.DrawingTest.*;
import static dorvira.ViewInputTest.*;
import static java.awt.event.InputEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Drawings on a page as the selection tool sees them: rubber band, hover, a new drawing, the distance readout. */
class DrawingSelectionTest {

    /** Clicks the toolbar's drawing tool at page point (x, y); the drawing it puts. */
    static ArrowLine draw(Figure figure, int type, double x, double y) throws Exception {
        // The toolbar picks the tool as if its button fired. The following click places the
        // drawing, which the figure appends as its last drawing.
        WorkspaceTest.edt(() -> w.toolbar.selectToolFromEvent(type, new ActionEvent(w.toolbar, 0, "", 0)));
        click(page(x, y), 1);
        List d = drawings(figure);
        return (ArrowLine) d.get(d.size() - 1);
    }

    @Test
    void rubberBandAndHighlight() throws Exception {
        start();
        Figure figure = new Figure();
        open(figure);
        ArrowLine rect = draw(figure, 4, 250, 200), ellipse = draw(figure, 5, 420, 200);
        // A click near the component's corner, away from both drawings, comes before the drag.
        click(new Point(2, 2), 1);
        settle();
        // The band from page (180, 150) to (490, 250) must select both the rectangle near x 250
        // and the ellipse near x 420.
        drag(page(180, 150), page(490, 250), BUTTON1_DOWN_MASK);
        assertNotNull(entity(rect));
        assertNotNull(entity(ellipse));
        // hovered, the unselected rectangle's highlight lies on its bottom side
        click(new Point(2, 2), 1);
        mouse(MOUSE_MOVED, page(250, 170), 0, 0);
        BufferedImage image = new BufferedImage(tool.getCanvas().getWidth(), tool.getCanvas().getHeight(), BufferedImage.TYPE_INT_RGB);
        WorkspaceTest.edt(() -> tool.getCanvas().paint(image.getGraphics()));
        // Page (250, 230) is the point on the rectangle's bottom side where the hover highlight is
        // expected: strongly red and low in blue.
        Point bottom = page(250, 230);
        Color c = new Color(image.getRGB(bottom.x, bottom.y));
        assertTrue(c.getRed() > 200 && c.getBlue() < 100, c.toString());
    }

    @Test
    void newDrawingSelected() throws Exception {
        start();
        Figure figure = new Figure();
        open(figure);
        for (int type : new int[] {4, 5, 1}) {
            ArrowLine d = draw(figure, type, 250, 200);
            // Mode 4 is the mode the tests see while a drawing tool is armed. After each placement
            // it must have left that mode, with the new drawing selected.
            assertNotEquals(4, tool.getMode());
            assertNotNull(entity(d), d.getType());
        }
    }

    @Test
    void textWhereClicked() throws Exception {
        start();
        Figure figure = new Figure();
        open(figure);
        ArrowLine text = draw(figure, 1, 250, 200);
        settle();
        Rectangle2D box = entity(text).getBoundsShape().getBounds2D();
        Point p = page(250, 200), o = tool.getCanvas().getOrigin();
        // The entity's bounds are offset by the canvas origin, which page subtracts, so the origin
        // is added back before comparing centres to the click within one pixel.
        assertEquals(p.x + o.x, box.getCenterX(), 1);
        assertEquals(p.y + o.y, box.getCenterY(), 1);
        assertEquals(entity(text).getWidth(), text.getNumber("w"), 1e-9);
    }

    @Test
    void distanceCleared() throws Exception {
        start();
        FitPlot plot = new FitPlot(w.environment, t.getColumn(0), t.getColumn(1));
        open(plot);
        // a Shift+drag of the zoom tool tells its extent, then adds an interval
        WorkspaceTest.edt(() -> tool.setMode(0));
        // With Shift held, the zoom-tool drag in mode 0 shows a Distance readout while dragging.
        // The release adds an interval and clears the readout.
        int shift = BUTTON1_DOWN_MASK | SHIFT_DOWN_MASK;
        mouse(MOUSE_PRESSED, at(14.5, 10), shift, 1);
        mouse(MOUSE_DRAGGED, at(16, 12), shift, 0);
        settle();
        assertTrue(w.statusBar.getText().startsWith("Distance"), w.statusBar.getText());
        mouse(MOUSE_RELEASED, at(16, 12), shift, 1);
        assertEquals(2, plot.getSumFit().getRanges().size());
        assertFalse(w.statusBar.getText().startsWith("Distance"), w.statusBar.getText());
    }
}
