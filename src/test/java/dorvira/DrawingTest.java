/*
 * Checks that the drawing tools place drawings, that drawings move, resize, rotate and snap, and
 * that the in-place text editor edits text, keeps fonts and uses the clipboard. The helpers turn
 * page coordinates into component pixels, find a drawing's selected entity and send key and mouse
 * events straight to the text editor. Each text test starts from textOpened, which places a text
 * drawing and opens its editor with a double click. The tests finish with undos or redos on the
 * workspace history, which run inside WorkspaceTest.edt.
 */
package dorvira;

import static dorvira.ViewInputTest.*;
import static java.awt.event.InputEvent.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

/** Drawings on a figure: added by the drawing tools and dragged, through the canvas's listeners. */
class DrawingTest {

    static List drawings(Item figure) {
        List list = new ArrayList();
        // Keeps children that are ArrowLines but not Graphs, so axes are left out, in the figure's
        // child order.
        for (Object c : figure.getChildren()) if (c instanceof ArrowLine && !(c instanceof Graph)) list.add(c);
        return list;
    }

    static PlotColors entity(ArrowLine d) {
        // Returns the canvas entity for d only while d is selected, and null otherwise, so the
        // tests use it to check selection.
        for (Object e : tool.getCanvas().getSelectedEntities()) if (((PlotColors) e).getDrawing() == d) return (PlotColors) e;
        return null;
    }

    /** The component pixel of page point (x, y). */
    static Point page(double x, double y) {
        PlotContext v = tool.getCanvas().getViewportBridge();
        Point o = tool.getCanvas().getOrigin();
        // Scales the page point by the viewport, rounds to whole pixels and removes the canvas
        // origin. For example, with scale 2 and origin (10, 0), page x 100 becomes pixel 190.
        return new Point((int) Math.round(x * v.getScaleX()) - o.x, (int) Math.round(y * v.getScaleY()) - o.y);
    }

    @Test
    void addAndEdit() throws Exception {
        start();
        Figure figure = new Figure();
        open(figure);
        History history = w.environment.getHistory();
        // the toolbar's tools 1-5, one-shot: the tool goes back to selection after each
        int[][] at = {null, {100, 60}, {100, 200}, {250, 200}, {300, 80}, {420, 200}};
        for (int t = 1; t <= 5; t++) {
            int type = t;
            Point p = page(at[t][0], at[t][1]);
            WorkspaceTest.edt(() -> w.toolbar.selectToolFromEvent(type, new ActionEvent(this, 0, "", 0)));
            // While a tool is armed the mode is 4; after the press and release it leaves 4, so
            // each tool places one drawing.
            assertEquals(4, tool.getMode());
            mouse(MOUSE_PRESSED, p, BUTTON1_DOWN_MASK, 1);
            mouse(MOUSE_RELEASED, p, BUTTON1_DOWN_MASK, 1);
            assertNotEquals(4, tool.getMode());
        }
        List d = drawings(figure);
        assertEquals("[text, line, line, rect, ellipse]", d.stream().map(o -> ((ArrowLine) o).getType()).toList().toString());
        // The second line, tool 2, carries an end arrow, unlike the first line.
        assertEquals("1", ((ArrowLine) d.get(2)).get("end_arrow"));
        ArrowLine rect = (ArrowLine) d.get(3), line = (ArrowLine) d.get(1);
        double x0 = rect.getX();
        // The rectangle comes out with x near 250 for a click at 300. The y of 60 after a 10-unit
        // drag and the bottom-right handle at (370, 120) fit a 100 by 60 box centred on the click.
        assertEquals(250, x0, 1);
        // The undo removes only the last drawing, the ellipse, leaving 4, and the redo brings it
        // back.
        WorkspaceTest.edt(() -> { tool.setMode(2); history.undo(); });
        assertEquals(4, drawings(figure).size());
        WorkspaceTest.edt(history::redo);
        settle();
        // move the selected rectangle by its body
        click(page(250, 65), 1);
        settle();
        assertNotNull(entity(rect));
        drag(page(250, 65), page(270, 75), BUTTON1_DOWN_MASK);
        assertEquals(x0 + 20, rect.getX(), 2);
        assertEquals(60, rect.getY(), 2);
        assertEquals("Move Drawing", history.peekUndo().getDescription());
        // resize it by its bottom right handle
        settle();
        // The handle at (x0 + 20 + 100, 60 + 60) is dragged by (20, 10), so w goes from 100 to 120
        // and h from 60 to 70.
        drag(page(370, 120), page(390, 130), BUTTON1_DOWN_MASK);
        assertEquals(120, rect.getNumber("w"), 2);
        assertEquals(70, rect.getNumber("h"), 2);
        assertEquals("Resize Drawing", history.peekUndo().getDescription());
        // turn it with Alt on a handle
        settle();
        drag(page(390, 130), page(330, 180), BUTTON1_DOWN_MASK | ALT_DOWN_MASK);
        assertNotEquals(0, rect.getRotation());
        assertEquals("Change Drawing Angle", history.peekUndo().getDescription());
        // Three undos reverse the angle, the resize and the move, which restores x, w and the
        // rotation exactly.
        WorkspaceTest.edt(() -> { history.undo(); history.undo(); history.undo(); });
        assertEquals(x0, rect.getX(), 1e-9);
        assertEquals(100, rect.getNumber("w"), 1e-9);
        assertEquals(0, rect.getRotation());
        // the line's end dragged near 45 degrees snaps to it
        click(page(100, 200), 1);
        settle();
        assertNotNull(entity(line));
        double x = line.getX(), y = line.getY();
        // The line's end is moved from offset (100, 60) to (80, 83), about 46 degrees, and snaps
        // to 45: both w and h come out at 80.
        drag(page(x + 100, y + 60), page(x + 80, y + 83), BUTTON1_DOWN_MASK);
        assertEquals(Math.abs(line.getNumber("w")), Math.abs(line.getNumber("h")), 1e-9);
        assertEquals(80, line.getNumber("w"), 1);
    }

    static void type(int code, char c, int modifiers) throws Exception {
        WorkspaceTest.edt(() -> {
            PlotPanel editor = tool.getCanvas().getTextEditor();
            // A KEY_TYPED event follows only for keys that produce a character, so arrows and Ctrl
            // shortcuts send just the press.
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, 0, modifiers, code, c));
            if (c != KeyEvent.CHAR_UNDEFINED) editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, modifiers, 0, c));
        });
    }

    /** A text drawing placed by the text tool on a new figure's page, its editor opened by a double click. */
    static ArrowLine textOpened(String content) throws Exception {
        start();
        Figure figure = new Figure();
        open(figure);
        // Arms the text tool by setting tool 1 and mode 4 directly, without the toolbar.
        WorkspaceTest.edt(() -> { tool.setTool(1); tool.setMode(4); });
        click(page(100, 60), 1);
        ArrowLine text = (ArrowLine) drawings(figure).get(0);
        // Mode 2 is set before the clicks, so the first click selects the drawing and the double
        // click opens its editor.
        WorkspaceTest.edt(() -> { text.setString("text", content); tool.setMode(2); });
        settle();
        click(pointOn(text), 1);
        click(pointOn(text), 2);
        return text;
    }

    static Point pointOn(ArrowLine text) {
        // A point 3 right of and 3 above the drawing's position, used to click the text.
        return page(text.getX() + 3, text.getY() - 3);
    }

    @Test
    void editTextInPlace() throws Exception {
        ArrowLine text = textOpened("Peak A");
        assertNotNull(tool.getCanvas().getTextEditor());
        // Shift+Left selects the last character, A. Typing B replaces it, and Enter closes the
        // editor and records one undo step.
        type(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, SHIFT_DOWN_MASK);
        type(KeyEvent.VK_B, 'B', SHIFT_DOWN_MASK);
        type(KeyEvent.VK_ENTER, '\n', 0);
        assertNull(tool.getCanvas().getTextEditor());
        assertEquals("Peak B", text.getString("text"));
        assertEquals("Text Editing", w.environment.getHistory().peekUndo().getDescription());
        WorkspaceTest.edt(w.environment.getHistory()::undo);
        assertEquals("Peak A", text.getString("text"));
    }

    static void edit(PlotPanel ed, int id, Point p, int clicks) throws Exception {
        // Dispatches to the editor itself, with button 1 and the given click count, so the
        // canvas's own listeners are bypassed.
        WorkspaceTest.edt(() -> ed.dispatchEvent(new MouseEvent(ed, id, 0, BUTTON1_DOWN_MASK, p.x, p.y, clicks, false, BUTTON1)));
    }

    static String selected(PlotPanel ed) {
        // Returns an empty string when nothing is selected, that is, when the start equals the
        // end.
        return ed.getText().substring(ed.selectionStart(), ed.selectionEnd());
    }

    @Test
    void selectAndClipboard() throws Exception {
        ArrowLine text = textOpened("Peak A\nline 2");
        Point p = pointOn(text);
        settle();
        PlotPanel ed = tool.getCanvas().getTextEditor();
        // top lies inside the first line, text height minus 4 above y, and line2 lies 4 above y,
        // on the second line.
        double x = text.getX(), top = text.getY() - ed.controller.getTextHeight() + 4;
        Point word = page(x + 3, top), line2 = page(x + 3, text.getY() - 4);
        // a drag selects, 2/3/4 clicks a word, a line, all; a click off the text clears
        edit(ed, MOUSE_PRESSED, page(x + 1, top), 1);
        edit(ed, MOUSE_DRAGGED, page(x + 200, top), 1);
        assertEquals("Peak A", selected(ed));
        edit(ed, MOUSE_CLICKED, word, 2);
        assertEquals("Peak", selected(ed));
        edit(ed, MOUSE_CLICKED, line2, 3);
        assertEquals("line 2", selected(ed));
        edit(ed, MOUSE_CLICKED, line2, 4);
        assertEquals("Peak A\nline 2", selected(ed));
        edit(ed, MOUSE_CLICKED, page(x + 300, top), 1);
        assertEquals("", selected(ed));
        // copy and paste keep fonts; a cut removes; plain text comes in in the default font
        Font bold = ed.controller.defaultFont.deriveFont(Font.BOLD);
        // Replaces characters 0 to 3 with a bold "Peak", so the copy below carries a font.
        WorkspaceTest.edt(() -> { ed.controller.document.remove(0, 4); ed.controller.document.insert(0, "Peak", bold); ed.controller.refreshAll(); });
        edit(ed, MOUSE_CLICKED, word, 2);
        type(KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED, CTRL_DOWN_MASK);
        edit(ed, MOUSE_CLICKED, line2, 3);
        type(KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED, CTRL_DOWN_MASK);
        assertEquals("Peak A\nPeak", ed.getText());
        assertEquals(bold, ed.controller.document.itemAt(10).font);
        edit(ed, MOUSE_CLICKED, word, 2);
        type(KeyEvent.VK_X, KeyEvent.CHAR_UNDEFINED, CTRL_DOWN_MASK);
        // The double click selected the first word and Ctrl+X cut it, leaving " A\nPeak" with the
        // caret at 0.
        assertEquals(" A\nPeak", ed.getText());
        WorkspaceTest.edt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Top"), null));
        type(KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED, CTRL_DOWN_MASK);
        assertEquals("Top A\nPeak", ed.getText());
        // Plain text from the system clipboard goes in at the caret in the editor's default font.
        assertEquals(ed.controller.defaultFont, ed.controller.document.itemAt(0).font);
        type(KeyEvent.VK_ENTER, '\n', 0);
        assertEquals("Top A\nPeak", text.getString("text"));
        // the text drawing copied from the page reaches a plain text field as text
        click(p, 1);
        settle();
        WorkspaceTest.edt(() -> TransferHandler.getCopyAction().actionPerformed(new ActionEvent(tool.getCanvas(), 0, "copy")));
        JTextField field = new JTextField();
        WorkspaceTest.edt(field::paste);
        // Copying the drawing from the page gives its text to a plain field, where the newline
        // arrives as a space.
        assertEquals("Top A Peak", field.getText());
    }

    @Test
    void fontsKept() throws Exception {
        ArrowLine text = textOpened("Peak A");
        Point p = pointOn(text);
        settle();
        PlotPanel ed = tool.getCanvas().getTextEditor();
        double plain = ed.controller.getWidth();
        Font bold = ed.controller.defaultFont.deriveFont(Font.BOLD);
        // Makes the first four characters bold. Enter then commits, and the drawing records the
        // bold span as the format "0-3-b".
        WorkspaceTest.edt(() -> { ed.controller.document.remove(0, 4); ed.controller.document.insert(0, "Peak", bold); ed.controller.refreshAll(); });
        type(KeyEvent.VK_ENTER, '\n', 0);
        // the word stays bold: in the drawing's format, as painted, and when the editor opens again
        assertEquals("0-3-b", text.getString("format"));
        assertTrue(ed.controller.getWidth() > plain);
        // The drawing is copied from the page before the editor reopens, so the later paste uses
        // that copy.
        WorkspaceTest.edt(() -> TransferHandler.getCopyAction().actionPerformed(new ActionEvent(tool.getCanvas(), 0, "copy")));
        click(p, 2);
        settle();
        PlotPanel ed2 = tool.getCanvas().getTextEditor();
        // Index 3, the "k", is bold and index 4, the space, is in the default font, so the span
        // reopens with exactly the same bounds.
        assertEquals(bold, ed2.controller.document.itemAt(3).font);
        assertEquals(ed2.controller.defaultFont, ed2.controller.document.itemAt(4).font);
        // the page copy pastes in as the styled text
        type(KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED, CTRL_DOWN_MASK);
        // Ctrl+A then Ctrl+V replaces all the text with the page copy, and its first character
        // comes back bold.
        type(KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED, CTRL_DOWN_MASK);
        assertEquals("Peak A", ed2.getText());
        assertEquals(bold, ed2.controller.document.itemAt(0).font);
        type(KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED, 0);
        // Escape closes the editor. The undo then reverts the committed edit, which clears the
        // format and brings the width back to the plain width.
        WorkspaceTest.edt(w.environment.getHistory()::undo);
        assertEquals("", text.getString("format"));
        assertEquals(plain, ed.controller.getWidth(), 1e-9);
    }
}
