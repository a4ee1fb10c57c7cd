package dorvira;

import java.util.ArrayList;

public class AddRows extends TableCommand
{
	private Table table;
	private int index, count;
	
	public AddRows(Table table, int index, int count)
	{
		super(table);
		
		this.table = table;
		this.index = index;
		this.count = count;
	}
	
	protected void execute()
	{
		// The table's rows and each column's cells grow at the same index by the same count. Undo
		// shrinks both the same way. The cells grow first, so the columns' listeners see them.
		for (Column column : (ArrayList<Column>) getColumnList(table))
		{
			column.insertCells(index, count);
		}
		
		table.insertRows(index, count);
	}
	
	protected void undo()
	{
		table.removeRows(index, count);
		
		for (Column column : (ArrayList<Column>) getColumnList(table))
		{
			column.removeCells(index, count);
		}
	}
	
	public String getDescription()
	{
		return "Adding Rows to Table '" + table.getName() + "'";
	}
}
