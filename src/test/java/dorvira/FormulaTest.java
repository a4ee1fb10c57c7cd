/*
 * Tests a column whose values come from the formula a * 2 + row over column 0 of a 2 by 5 table,
 * with each change made through the history so it can be undone. The tests check recomputation
 * after cell edits and an inserted column, the auto-recalculate switch, removal of the formula,
 * and a column permutation.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormulaTest {
    Environment env = new Environment();
    History history = env.getHistory();
    Table table = new Table(2, 5);
    FormulaEvaluator f;

    @BeforeEach
    void setUp() {
        env.getRootFolder().addChild(table);
        for (int r = 0; r < 5; r++) table.setValue(0, r, r);
        Column c = table.getColumn(1);
        // The asserts show that row gives the row counted from 1, so row index 3 gives 3 * 2 + 4 =
        // 10.
        f = new FormulaEvaluator(c, new Expression("a * 2 + row"), Map.of("a", 0, "row", -1));
        history.execute(new SetColumnEvaluator(c, f));
        history.execute(new EvaluatorCommand(f));
    }

    @Test
    void followsSourceAfterEditsAndInsertedColumn() {
        assertEquals(2 * 3 + 4, table.getValue(1, 3));
        history.execute(new SetCellValue(table, 0, 3, 10));
        assertEquals(24, table.getValue(1, 3));
        // One column inserted at 0 moves the source to column 1 and the formula to column 2; 7 in
        // row 0 gives 7 * 2 + 1 = 15.
        history.execute(new AddColumns(table, 0, 1));
        history.execute(new SetCellValue(table, 1, 0, 7));
        assertEquals(15, table.getValue(2, 0));
        // The source column is a dependent's parent, as DeletionPlanner walks it
        assertTrue(table.getColumn(1).getDependents().next() instanceof FormulaEvaluator);
    }

    @Test
    void autoRecalculateAndRemoval() {
        history.execute(ToggleAutoRecalculate.create(table.getColumn(1), false));
        history.execute(new SetCellValue(table, 0, 0, 50));
        // With recalculation off, row 0 keeps 0 * 2 + 1 = 1.
        assertEquals(1, table.getValue(1, 0));
        history.undo();
        history.undo();
        history.execute(new SetCellValue(table, 0, 0, 50));
        // After both undos, 50 * 2 + 1 = 101.
        assertEquals(101, table.getValue(1, 0));
        history.execute(new SetColumnEvaluator(table.getColumn(1)));
        history.execute(new SetCellValue(table, 0, 0, 60));
        // With no evaluator set, 60 leaves the old 101.
        assertEquals(101, table.getValue(1, 0));
        history.undo();
        history.undo();
        assertSame(f, table.getColumn(1).getEvaluator());
        // Toggling a column without formula changes nothing
        history.execute(ToggleAutoRecalculate.create(table.getColumn(0), true));
        assertNull(table.getColumn(0).getEvaluator());
    }

    @Test
    void permutedColumns() {
        table.setColumnCount(3);
        table.setRowCount(5);
        for (int r = 0; r < 5; r++) table.setValue(2, r, 10 * r);
        new TableEventHandler(table).onChanged(new IndexArrayRef(table, new int[] {2, 1, 0}));
        // After the index array {2, 1, 0}, the formula reads the 10 * r column: 30 * 2 + 4 = 64.
        assertEquals(30 * 2 + 4, table.getValue(1, 3));
        new TableEventHandler(table).onChanged(new CellRef(table, 2, 0));
        assertEquals(3 * 2 + 4, table.getValue(1, 3));
    }
}
