package dorvira;

import java.util.ArrayList;

/**
 * A command on a table's rows, with helpers that list its columns.
 */
public abstract class TableCommand extends Command {

    public TableCommand(Table table) {
        super(table);
    }

    public ArrayList getColumnList(Table table) {
        return new ArrayList(table.getColumns());
    }

    public ArrayList getColumnList(Table table, int[] columns) {
        ArrayList list = new ArrayList(columns.length);
        for (int i : columns) {
            list.add(table.getColumn(i));
        }
        return list;
    }
}
