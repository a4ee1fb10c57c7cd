package dorvira;

public class SetCellValue extends Command
{
	private Table table;
	private int row, column;
	private double value;
	
	public SetCellValue(Table table, int row, int column, double value)
	{
		super(table);
		
		this.table = table;
		this.row = row;
		this.column = column;
		this.value = value;
	}
	
	protected void execute()
	{
		double oldValue = table.getValue(row, column);
		
		table.setValue(row, column, value);
		
		// Keeping the replaced value makes execute its own inverse, so undo just runs it again.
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
