/*
 * Tests the Figure Properties dialog of a new figure: its four settings tables, edits typed into
 * them, adding and deleting axes, and reversing, moving and hiding curves. openDialog uses the
 * setup imported statically from ViewInputTest, which gives start, open, w, tool, axes, settle,
 * click, drag and at. It then keeps the opened dialog in a static field. Each test opens its own
 * dialog and disposes of it at the end. Model and dialog calls run on the event thread through
 * WorkspaceTest.edt, while Running.click and the mouse helpers are called from the test thread.
 */
package dorvira;

import static dorvira.ViewInputTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Figure Properties: the settings tabs, the axes list and the curve table of a figure. */
class FigurePropertiesTest {

    /**
     * Both are replaced by each openDialog call.
     */
    static Figure figure;
    static PlotPropertiesDialog dialog;

    /** A figure of t's two curves in the project, its view and its Figure Properties open. */
    static void openDialog() throws Exception {
        start();
        figure = new Figure();
        open(figure);
        // openWindowFor hands back the window it opened, which here is the properties dialog.
        WorkspaceTest.edt(() -> dialog = (PlotPropertiesDialog) w.browser.openWindowFor(figure));
    }

    /** The settings tables of the dialog: Canvas, Axes General, Ticks & Grid, Axis Style. */
    static List<PropertiesTable> tables(Container c, List<PropertiesTable> found) {
        // Depth first in component order, so the tables are found in the order the dialog lays
        // them out; the inside of a found table is not searched.
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof PropertiesTable) found.add((PropertiesTable) k);
            else if (k instanceof Container) tables((Container) k, found);
        }
        return found;
    }

    /** The row of the setting in the table; -1 when it is not listed. */
    static int row(PropertiesTable table, String key) {
        // Keys are matched against column 0; callers test the result with >= 0 to see whether a
        // setting is listed.
        for (int r = 0; r < table.getRowCount(); r++) if (key.equals(table.getValueAt(r, 0))) return r;
        return -1;
    }

    /** Types the value into the setting's cell and ends the edit, as a user does. */
    static void type(PropertiesTable table, String key, String value) {
        int r = row(table, key);
        // Editing cell (r, 1) and stopping the editor commits through the table's editor, so the
        // value checks and undo that the next tests rely on apply.
        table.editCellAt(r, 1);
        ((JTextField) table.getEditorComponent()).setText(value);
        table.getCellEditor().stopCellEditing();
    }

    @Test
    void tabsListEverySettingWithItsValue() throws Exception {
        openDialog();
        WorkspaceTest.edt(() -> {
            List<PropertiesTable> t = tables(dialog.getContentPane(), new ArrayList<PropertiesTable>());
            assertEquals(4, t.size());
            // A new figure's height shows as the double 510.2362204724409, in points.
            assertEquals("510.2362204724409", t.get(0).getValueAt(row(t.get(0), "height"), 1));
            assertTrue(row(t.get(0), "fill_color") >= 0);
            assertEquals("0", t.get(1).getValueAt(row(t.get(1), "y_type"), 1));
            // The key is the assertion message, so a failure names the missing setting.
            for (String key : new String[] {"x_min", "b_title_text", "l_title_text", "title_text", "posx"}) assertTrue(row(t.get(1), key) >= 0, key);
            for (String key : new String[] {"b_major_ticks", "l_minor_length", "h_major_grid", "v_major_num_val", "b_major_color"}) assertTrue(row(t.get(2), key) >= 0, key);
            for (String key : new String[] {"b_line_width", "l_labels_font", "r_labels"}) assertTrue(row(t.get(3), key) >= 0, key);
            dialog.dispose();
        });
    }

    @Test
    void settingEditsAreUndoableAndChecked() throws Exception {
        openDialog();
        // title keeps the bottom title from before the edits, to compare with after undo.
        PlotProperties settings = figure.getGraph().getProperties();
        History history = w.environment.getHistory();
        PropertiesTable general = tables(dialog.getContentPane(), new ArrayList<PropertiesTable>()).get(1);
        String title = settings.getString("b_title_text");
        WorkspaceTest.edt(() -> {
            type(general, "y_type", "1");
            type(general, "b_title_text", "Time");
        });
        // Waits for the view to take the edits before reading the axes and texts.
        settle();
        assertEquals(1, axes().getYType());
        assertTrue(PlotViewTest.texts(tool).contains("Time"));
        WorkspaceTest.edt(() -> {
            String xMin = settings.get("x_min");
            Command last = history.peekUndo();
            // A value that is not a number must leave both x_min and the top of the undo stack
            // unchanged, so a rejected edit records no command.
            type(general, "x_min", "abc");
            assertEquals(xMin, settings.get("x_min"));
            assertSame(last, history.peekUndo());
            // Undo runs in reverse order: the title first, then y_type back to 0.
            history.undo();
            assertEquals(title, general.getValueAt(row(general, "b_title_text"), 1));
            history.undo();
            assertEquals("0", general.getValueAt(row(general, "y_type"), 1));
        });
        settle();
        assertEquals(0, axes().getYType());
        WorkspaceTest.edt(dialog::dispose);
    }

    @Test
    void deletingTheCurrentAxesIsUndone() throws Exception {
        openDialog();
        History history = w.environment.getHistory();
        // A one-element array lets the lambda hand the first axes out to the later block.
        Graph[] first = new Graph[1];
        WorkspaceTest.edt(() -> {
            first[0] = figure.getGraph();
            // a drawing comes before the new axes among the figure's children
            tool.setTool(4);
            tool.draw(new java.awt.Point(200, 150));
            ((javax.swing.JMenuItem) AddMenuBuilder.build(dialog, figure).getComponent(0)).doClick();
            assertEquals(2, figure.getGraphCount());
            // Selects the second, newly added axes in the list.
            dialog.axesList.setSelectedIndex(1);
        });
        Running.click(dialog.getContentPane(), "Delete");
        WorkspaceTest.edt(() -> {
            assertEquals(1, figure.getGraphCount());
            // Only the axes go; the drawing stays among the figure's children.
            assertEquals(1, DrawingTest.drawings(figure).size());
            // The first axes become current again and are selected at index 0 in the list.
            assertSame(first[0], figure.getGraph());
            assertEquals(0, dialog.axesList.getSelectedIndex());
            history.undo();
            assertEquals(2, figure.getGraphCount());
            assertEquals(2, dialog.axesList.getModel().getSize());
            dialog.dispose();
        });
    }

    @Test
    void deletingTheActiveAxesLeavesTheOthersActive() throws Exception {
        openDialog();
        WorkspaceTest.edt(() -> {
            ((javax.swing.JMenuItem) AddMenuBuilder.build(dialog, figure).getComponent(0)).doClick();
            tool.setMode(2);
        });
        settle();
        // a click makes the new axes active, a rubber band over the page then selects both axes
        click(DrawingTest.page(figure.getUnits().getWidth() / 2, figure.getUnits().getHeight() / 2), 1);
        // The band runs from 2 points inside one corner of the page to 2 points inside the
        // opposite one, covering both axes.
        drag(new java.awt.Point(2, 2), DrawingTest.page(figure.getUnits().getWidth() - 2, figure.getUnits().getHeight() - 2), java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        Running.click(dialog.getContentPane(), "Delete");
        WorkspaceTest.edt(() -> {
            assertEquals(1, figure.getGraphCount());
            // The axes the view treats as active belong to the graph that remains.
            assertSame(figure.getGraph(), axes().getDocument());
            dialog.dispose();
        });
    }

    @Test
    void reverseComponentsOrderIsUndone() throws Exception {
        openDialog();
        List curves = figure.getGraph().getSeries();
        Running.click(dialog.waterfallMenu, "Reverse Components Order");
        WorkspaceTest.edt(() -> {
            // The copy is reversed, so curves keeps the old order for the check after undo.
            List reversed = new ArrayList(curves);
            java.util.Collections.reverse(reversed);
            assertEquals(reversed, figure.getGraph().getSeries());
            w.environment.getHistory().undo();
            assertEquals(curves, figure.getGraph().getSeries());
            dialog.dispose();
        });
    }

    /** Whether the view, as it paints now, shows red at data (x, y). */
    static boolean redAt(double x, double y) throws Exception {
        // The canvas is painted into an image of its own size on the event thread, as it would
        // appear on screen.
        BufferedImage shown = new BufferedImage(tool.getCanvas().getWidth(), tool.getCanvas().getHeight(), BufferedImage.TYPE_INT_RGB);
        WorkspaceTest.edt(() -> {
            Graphics2D g = shown.createGraphics();
            tool.getCanvas().paint(g);
            g.dispose();
        });
        java.awt.Point p = at(x, y);
        // Any red pixel in the 5 by 5 square centred on the point's pixel counts.
        return PlotViewTest.within(shown, new java.awt.Rectangle(p.x - 2, p.y - 2, 5, 5), PlotViewTest.red) > 0;
    }

    @Test
    void showBoxHidesTheCurveAtOnce() throws Exception {
        openDialog();
        WorkspaceTest.edt(() -> ((CurveEvent) figure.getGraph().getSeries().get(0)).getStyle().setLineColor(Color.RED));
        assertTrue(redAt(15, 22.5));
        // Unticking column 1 of row 0 hides the first curve; the next check comes without settle,
        // so the hide must show on the very next paint.
        WorkspaceTest.edt(() -> dialog.curveTable.setValueAt(false, 0, 1));
        assertFalse(redAt(15, 22.5));
        WorkspaceTest.edt(dialog::dispose);
    }

    @Test
    void clickedRowIsSelectedAndMovesDown() throws Exception {
        openDialog();
        List curves = figure.getGraph().getSeries();
        WorkspaceTest.edt(() -> {
            ((CurveEvent) curves.get(1)).setSelected(true);
            dialog.curveTable.setRowSelectionInterval(0, 0);
            assertArrayEquals(new int[] {0}, dialog.curveTable.getSelectedRows());
            // Selecting row 0 in the table clears the selection that curve 1 had on the curve
            // itself.
            assertFalse(((CurveEvent) curves.get(1)).isSelected());
        });
        Running.click(dialog.getContentPane(), "Down");
        WorkspaceTest.edt(() -> {
            assertSame(curves.get(0), figure.getGraph().getSeries().get(1));
            // The moved curve keeps its selection in its new row.
            assertArrayEquals(new int[] {1}, dialog.curveTable.getSelectedRows());
            dialog.dispose();
        });
    }
}
