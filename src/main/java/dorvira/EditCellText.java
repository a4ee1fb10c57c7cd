/*
 * Undoable edit of one cell's text that swaps values. Execute writes the held text into the cell
 * and holds the previous text, so undo is just another execute, and each call toggles between the
 * two texts.
 */
package dorvira;

public class EditCellText extends Command
{
	private Table table;
	private int column, row;
	private char[] text;
	
	public EditCellText(Table table, int column, int row, char[] text)
	{
		super(table);
		
		this.table = table;
		this.column = column;
		this.row = row;
		this.text = text;
		
		// Only the cell's current text goes into the store, and only when it is non-null.
		if (row < table.getRowCount() && column < table.getColumnCount()) //table may be empty
		{
			char[] oldText = table.getChars(column, row);
			
			if (oldText != null)
			{
				track(getStore().keep(oldText));
			}
		}
	}
	
	protected void execute()
	{
		char[] oldText = table.getChars(column, row);
		
		table.setChars(column, row, text);
		
		// text now holds what the cell had, ready for the next call to restore it.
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
