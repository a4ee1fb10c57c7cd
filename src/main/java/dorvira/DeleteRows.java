/*
 * Undoable removal of whole rows, done cell by cell in every column of the table. The first
 * execute saves each column's cells at the given rows in column order, text columns into
 * savedChars and numeric ones into savedDoubles, and keeps them in the store. Execute removes the
 * cells. Undo inserts blank cells and writes the saved ones back. Both end with updateRows on each
 * column and a single fireChanged on the table.
 */
package dorvira;

import java.util.ArrayList;

public class DeleteRows extends TableCommand
{
	private Table table;
	private int[] rows;
	private ArrayList savedDoubles = null, savedChars = null;
	
	public DeleteRows(Table table, int[] rows)
	{
		super(table);
		
		this.table=  table;
		this.rows = rows;
		
		description = "Deleting Rows from Table '" + table.getName() + "'";
	}
	
	protected void execute()
	{
		ArrayList columns = getColumnList(table);
		
		// Only the first execute fills the snapshot. Redo removes the same rows and keeps the
		// saved cells.
		if (savedDoubles == null)
		{
			savedDoubles = new ArrayList();
			savedChars = new ArrayList();
			
			track(getStore().keep(rows));
			
			track(getStore().keep(savedDoubles));
			track(getStore().keep(savedChars));
			
			for (Column column : (ArrayList<Column>) columns)
			{
				if (column.isText())
				{
					char[][] entries = new char[rows.length][];
					
					savedChars.add(entries);
					
					for (int i = 0; i < rows.length; i++)
					{
						entries[i] = column.getChars(rows[i]);
						
						if (entries[i] != null)
						{
							track(getStore().keep(entries[i]));
						}
					}
				}
				else
				{
					double[] entries = new double[rows.length];
					
					savedDoubles.add(entries);
					
					for (int i = 0; i < rows.length; i++)
					{
						entries[i] = column.getValue(rows[i]);
					}
					
					track(getStore().keep(entries));
				}
			}
		}
		
		// Removing from the last entry backward keeps the remaining indices valid when rows is
		// ascending. E.g. for {1,3}, row 3 goes first and leaves row 1 in place.
		for (int i = rows.length - 1; i >= 0; i--)
		{
			for (Column column : (ArrayList<Column>) columns)
			{
				column.removeCells(rows[i], 1);
			}
		}
		
		for (Column column: (ArrayList<Column>) columns)
		{
			column.updateRows();
		}
		
		table.fireChanged();
	}
	
	protected void undo()
	{
		ArrayList columns = getColumnList(table);
		
		// Reinsertion runs forward so each index matches the original layout. After deleting {1,3}
		// from a,b,c,d,e, inserting at 1 and then at 3 gives a,_,c,_,e.
		for (int i = 0; i < rows.length; i++)
		{
			for (Column column : (ArrayList<Column>) columns)
			{
				column.insertCells(rows[i], 1);
			}
		}
		
		int i = 0;
		int j = 0;
		
		// i and j count numeric and text columns separately, matching the order execute appended
		// to savedDoubles and savedChars.
		for (Column column : (ArrayList<Column>) columns)
		{
			if (column.isText())
			{
				char[][] textEntries = (char[][]) savedChars.get(j++);
				
				for (int k = 0; k < rows.length; k++)
				{
					column.getTexts().set(rows[k], textEntries[k]);
				}
			}
			else
			{
				double[] doubleEntries = (double[]) savedDoubles.get(i++);
				
				for (int k = 0; k < rows.length; k++)
				{
					column.getValues().set(rows[k], doubleEntries[k]);
				}
			}
		}
		
		for (Column column : (ArrayList<Column>) columns)
		{
			column.updateRows();
		}
		
		table.fireChanged();
	}
}
