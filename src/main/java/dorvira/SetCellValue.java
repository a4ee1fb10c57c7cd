/*
 * Undoable single-cell numeric edit that swaps the held value with the cell's, so undo is one more
 * execute. Its description uses the table's toString.
 */
package dorvira;

public class SetCellValue extends Command
{
	private Table table;
	private int column, row;
	private double value;
	
	public SetCellValue(Table table, int column, int row, double value)
	{
		super(table);
		
		this.table = table;
		this.column = column;
		this.row = row;
		this.value = value;
	}
	
	protected void execute()
	{
		double oldValue = table.getValue(column, row);
		
		table.setValue(column, row, value);
		
		// value now holds what the cell had, ready for the next call to restore it.
		value = oldValue;
	}
	
	protected void undo()
	{
		execute();
	}
	
	public String getDescription()
	{
		return "Editing Table '" + table.toString() + "'";
	}
}
