package dorvira;

public class EditCellText extends Command
{
	private Table table;
	private int row, column;
	private char[] text;
	
	public EditCellText(Table table, int row, int column, char[] text)
	{
		super(table);
		
		this.table = table;
		this.row = row;
		this.column = column;
		this.text = text;
		
		if (column < table.getRowCount() && row < table.getColumnCount()) //table may be empty
		{
			// Old text is kept in the store only when the bounds check passes.
			char[] oldText = table.getChars(row, column);
			
			if (oldText != null)
			{
				track(getStore().keep(oldText));
			}
		}
	}
	
	protected void execute()
	{
		char[] oldText = table.getChars(row, column);
		
		table.setChars(row, column, text);
		
		// Keeping the replaced text lets undo simply run execute again.
		text = oldText;
	}
	
	protected void undo()
	{
		execute();
	}
	
	public String getDescription()
	{
		return "Editing Table '" + table.getName() + "'";
	}
}
