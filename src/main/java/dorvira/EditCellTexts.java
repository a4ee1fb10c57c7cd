package dorvira;

import java.util.ArrayList;

public class EditCellTexts extends Command
{
	private Table table;
	private int[] allRows, rows, columns;
	private char[][] texts;
	
	public EditCellTexts(Table table, ArrayList rows, ArrayList columns, ArrayList texts)
	{
		super(table);
		
		this.table = table;
		
		this.rows = new int[rows.size()];
		this.columns = new int[rows.size()];
		// All three arrays follow rows.size(). Extra entries in columns or texts are ignored.
		this.texts = new char[rows.size()][];
		
		for (int i = 0; i < rows.size(); i++)
		{
			this.rows[i] = (Integer) rows.get(i);
			this.columns[i] = (Integer) columns.get(i);
			this.texts[i] = (char[]) texts.get(i);
		}
		
		setDescription("Editing Table '" + table.getName() + "'");
			
		ArrayList allRowList = new ArrayList(table.getColumnCount());
		
		for (int i : this.rows)
		{
			if (!allRowList.contains(i))
			{
				allRowList.add(i);
			}
		}
		
		allRows = new int[allRowList.size()];
		
		for (int i = 0; i < allRowList.size(); i++)
		{
			allRows[i] = (Integer) allRowList.get(i);
		}
		
		track(getStore().keep(this.rows));
		track(getStore().keep(this.columns));
		
		for (int i = 0; i < this.rows.length; i++)
		{
			// Current texts go into the store before any edit, because execute later swaps them
			// into texts for undo.
			char[] entry = table.getChars(this.rows[i], this.columns[i]);
			
			if (entry != null)
			{
				track(getStore().keep(entry));
			}
		}
		
		track(getStore().keep(allRows));
	}
	
	protected void execute()
	{
		for (int i : allRows)
		{
			table.getColumn(i).setNotifying(false);
		}
		
		for (int i = 0; i < rows.length; i++)
		{
			char[] oldChars = table.getChars(rows[i], columns[i]);
			
			table.setChars(rows[i], columns[i], texts[i]);
			
			// Swapping old and new makes execute its own inverse, so undo runs it again.
			texts[i] = oldChars;
		}
		
		for (int i : allRows)
		{
			table.getColumn(i).setNotifying(true);
		}
	}
	
	protected void undo()
	{
		execute();
	}
}
