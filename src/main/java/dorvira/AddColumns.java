/*
 * Undoable insertion of count blank columns at index. The columns are built once in the
 * constructor, so each redo reinserts the same column objects, and undo removes count columns
 * starting at index.
 */
package dorvira;

import java.util.ArrayList;
import java.util.List;

public class AddColumns extends Command
{
	private Table table;
	private int index, count;
	private List newColumns;
	
	public AddColumns(Table table, int index, int count)
	{
		super(table);
		
		this.table = table;
		this.index = index;
		this.count = count;
		
		newColumns = new ArrayList(count);
		
		for (int i = 0; i < count; i++)
		{
			// Each new column is sized to the table's row count at construction time, not at
			// execute time.
			newColumns.add(new Column(table.getRowCount()));
		}
	}
	
	protected void execute()
	{
		table.insertColumnsQuiet(index, newColumns);
	}
	
	protected void undo()
	{
		table.removeColumnsQuiet(index, count);
	}
	
	public String getDescription()
	{
		return "Adding Columns to Table '" + table.getName() + "'";
	}
}
