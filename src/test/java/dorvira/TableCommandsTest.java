/*
 * Checks table-editing commands for do, undo and redo inside a fresh Environment, without the
 * running program. setUp adds a two-column, 30-row table to the root folder through the history,
 * so the first undoable step is that insertion. state() prints the table's shape and every column.
 * roundTrip runs a command through the history, runs the check, and then requires undo to restore
 * the printout from before and redo to give the printout from after, with the check passing again.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TableCommandsTest {
    /**
     * JUnit makes a new instance per test method, so each test has its own environment and
     * history.
     */
    Environment env = new Environment();
    History history = env.getHistory();
    Table table;

    @BeforeEach
    void setUp() {
        // As ProjectBrowser.createTable makes and names one
        table = new Table(2, 30);
        // The table gets a unique name before the command adds it, then is renamed "T", so command
        // names read "Table 'T'".
        table.setTitle(env.getRootFolder().createUniqueName(table));
        history.execute(new ColumnCommand(env.getRootFolder(), table));
        table.setTitle("T");
        for (int r = 0; r < 30; r++) {
            table.setValue(0, r, r);
            // Row r holds r and 100 + r: row 3 holds 3 and 103.
            table.setValue(1, r, 100 + r);
        }
    }

    String state() {
        // The shape comes first, e.g. "2x30".
        StringBuilder b = new StringBuilder(table.getColumnCount() + "x" + table.getRowCount());
        for (Object o : table.getColumns()) {
            Column c = (Column) o;
            // A column is its numbers or, as text, its texts
            b.append(c.getRowCount()).append(c.isText() ? ":" : "#");
            // Only the first getSize values are printed.
            if (!c.isText()) b.append(Arrays.toString(Arrays.copyOf(c.getValues().toArray(), c.getSize())));
            else for (Object t : c.getTexts()) b.append(t == null ? "-" : new String((char[]) t)).append(',');
        }
        return b.toString();
    }

    /** Runs cmd through the history; check must hold after do and redo, undo restores all. */
    void roundTrip(Command cmd, Runnable check) {
        // Compared printouts catch changes to any cell, type or shape that the check does not
        // test.
        String before = state();
        history.execute(cmd);
        check.run();
        String after = state();
        history.undo();
        assertEquals(before, state());
        history.redo();
        assertEquals(after, state());
        check.run();
    }

    static ArrayList list(Object... o) {
        // A mutable list of the arguments, as the multi-cell commands take lists.
        return new ArrayList(Arrays.asList(o));
    }

    @Test
    void cellEdits() {
        // Arguments are column, then row: column 1, row 2 becomes 5.
        roundTrip(new SetCellValue(table, 1, 2, 5), () -> assertEquals(5, table.getValue(1, 2)));
        roundTrip(new EditCellText(table, 0, 3, "x".toCharArray()), () -> assertEquals("x", table.getText(0, 3)));
        DoubleList v = new DoubleList();
        v.add(7);
        v.add(8);
        // The column and row lists pair up: (0, 4) gets 7 and (1, 5) gets 8.
        roundTrip(new EditCellValues(table, list(0, 1), list(4, 5), v), () -> {
            assertEquals(7, table.getValue(0, 4));
            assertEquals(8, table.getValue(1, 5));
        });
        roundTrip(new EditCellTexts(table, list(1), list(6), list("y".toCharArray())),
                  () -> assertEquals("y", table.getText(1, 6)));
        // A cell outside the table is not read when the command is made
        assertDoesNotThrow(() -> new EditCellText(table, 5, 0, null));
        // A two-column table refuses column index 2.
        assertThrows(IllegalArgumentException.class, () -> table.getColumn(2));
    }

    @Test
    void rowsAndCells() {
        roundTrip(new AddRows(table, 1, 2), () -> {
            assertEquals(32, table.getRowCount());
            assertTrue(Double.isNaN(table.getValue(1, 2)));
            // Two rows go in at row 1, so old row 1 (101) moves to row 3 and row 2 is NaN.
            assertEquals(101, table.getValue(1, 3));
        });
        assertEquals("Adding Rows to Table 'T'", history.peekUndo().getName());
        roundTrip(new DeleteRows(table, new int[] {1, 3}), () -> {
            assertEquals(30, table.getRowCount());
            // From the 32 rows left by redo, rows 1 and 3 go. Row 2 is then old row 4, which holds
            // 102.
            assertEquals(102, table.getValue(1, 2));
        });
        roundTrip(new DeleteCellsInColumns(table, new int[] {1}, new int[] {0}), () -> {
            assertEquals(0, table.getValue(0, 0));
            assertEquals(102, table.getValue(1, 1));
            // Deleting a cell shifts the cells below it up in that column, leaving NaN in the last
            // row. Column 0 is untouched.
            assertTrue(Double.isNaN(table.getValue(1, 29)));
        });
        roundTrip(new SortTable(table, new int[] {0, 1}, new int[] {0, 1}, new int[] {1, 0}), () -> {
            assertEquals(0, table.getValue(0, 1));
            assertEquals(102, table.getValue(1, 0));
        });
    }

    @Test
    void columns() {
        roundTrip(new AddColumns(table, 0, 1), () -> {
            assertEquals(3, table.getColumnCount());
            assertEquals(30, table.getColumn(0).getRowCount());
            // One column goes in at index 0, so the old second column is now index 2, with 100 at
            // row 0.
            assertEquals(100, table.getValue(2, 0));
        });
        roundTrip(new AddColumn(table, new Column(30)), () -> assertEquals(4, table.getColumnCount()));
        // Column 1 is now the old first column, holding r, so row 5 reads "5" as text.
        Column c = table.getColumn(1);
        roundTrip(new ConvertNumericToText(c), () -> {
            assertTrue(c.isText());
            assertEquals("5", c.getText(5));
        });
        // The edit is made outside the history, so it belongs to the state that undo restores.
        c.setChars(5, "1e3".toCharArray());
        roundTrip(new ConvertTextToNumeric(c), () -> {
            assertFalse(c.isText());
            // Converting back parses "1e3" as 1000.
            assertEquals(1000, c.getValue(5));
        });
    }

    @Test
    void history() {
        int[] told = {0};
        // The listener counts every notification from the history.
        history.addListener(() -> told[0]++);
        history.setSaved();
        CompoundCommand inner = new CompoundCommand("Inner");
        inner.add(new SetCellValue(table, 0, 0, 9));
        CompoundCommand outer = new CompoundCommand("Outer");
        outer.add(inner);
        outer.add(new SetCellValue(table, 0, 1, 8));
        outer.execute();
        // Executing the outer compound directly still leaves one undo step, named "Outer".
        assertEquals("Outer", history.peekUndo().getName());
        assertFalse(history.isSaved());
        history.undo();
        assertEquals(0, table.getValue(0, 0));
        // setSaved marked the point before the compound, so one undo returns to it.
        assertTrue(history.isSaved());
        assertTrue(history.canRedo());
        assertEquals(3, told[0]);
        // Undo reaches back to the table's insertion into the root folder
        history.undo();
        assertEquals(0, env.getRootFolder().getChildCount());
        // The second undo removes the table added in setUp, and nothing is left to undo.
        assertFalse(history.canUndo());
    }

    @Test
    void folderNames() {
        ContainerComponent root = env.getRootFolder();
        Table t = new Table(2, 30);
        t.setTitle(root.createUniqueName(t));
        root.addChild(t);
        // The root's other child is named "T", so "Table1" is free and the next name is "Table2".
        assertEquals("Table1", t.getTitle());
        assertEquals("Table2", root.createUniqueName(new Table()));
        // Columns of a table in the root folder report that folder's environment.
        assertSame(env, table.getColumn(0).getEnvironment());
    }
}
