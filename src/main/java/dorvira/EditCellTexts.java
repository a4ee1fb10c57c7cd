/*
 * Undoable batch edit of cell texts, given as parallel lists of column, row and text. The
 * constructor copies them into arrays, collects the distinct columns touched, and keeps the arrays
 * and each non-null current cell text in the store. Execute swaps each new text with the cell's
 * current one, so undo is another execute. Notifying stays off on the touched columns for the
 * duration of each execute.
 */
package dorvira;

import java.util.ArrayList;

public class EditCellTexts extends Command
{
	private Table table;
	private int[] allColumns, columns, rows;
	private char[][] texts;
	
	public EditCellTexts(Table table, ArrayList columns, ArrayList rows, ArrayList texts)
	{
		super(table);
		
		this.table = table;
		
		this.columns = new int[columns.size()];
		this.rows = new int[columns.size()];
		// All three arrays follow columns.size(). Extra entries in rows or texts are ignored.
		this.texts = new char[columns.size()][];
		
		for (int i = 0; i < columns.size(); i++)
		{
			this.columns[i] = (Integer) columns.get(i);
			this.rows[i] = (Integer) rows.get(i);
			this.texts[i] = (char[]) texts.get(i);
		}
		
		setDescription("Editing Table '" + table.getName() + "'");
			
		// contains compares boxed Integers by value, so each column is kept once in first-seen
		// order. E.g. columns 2,0,2 give {2,0}, and notifying is toggled once per column.
		ArrayList allColumnList = new ArrayList(table.getColumnCount());
		
		for (int i : this.columns)
		{
			if (!allColumnList.contains(i))
			{
				allColumnList.add(i);
			}
		}
		
		allColumns = new int[allColumnList.size()];
		
		for (int i = 0; i < allColumnList.size(); i++)
		{
			allColumns[i] = (Integer) allColumnList.get(i);
		}
		
		track(getStore().keep(this.columns));
		track(getStore().keep(this.rows));
		
		for (int i = 0; i < this.columns.length; i++)
		{
			char[] entry = table.getChars(this.columns[i], this.rows[i]);
			
			if (entry != null)
			{
				track(getStore().keep(entry));
			}
		}
		
		track(getStore().keep(allColumns));
	}
	
	protected void execute()
	{
		for (int i : allColumns)
		{
			table.getColumn(i).setNotifying(false);
		}
		
		// Each swap stores the replaced text back in texts[i]. E.g. a cell holding "x" given "y"
		// ends with "y", and texts[i] holds "x" for the next call.
		for (int i = 0; i < columns.length; i++)
		{
			char[] oldChars = table.getChars(columns[i], rows[i]);
			
			table.setChars(columns[i], rows[i], texts[i]);
			
			texts[i] = oldChars;
		}
		
		for (int i : allColumns)
		{
			table.getColumn(i).setNotifying(true);
		}
	}
	
	protected void undo()
	{
		execute();
	}
}
