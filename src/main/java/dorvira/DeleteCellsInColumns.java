/*
 * Undoable deletion of the cells at given rows, limited to the chosen columns. Cells below each
 * deleted row shift up, and the freed bottom slots are blanked, so the row count stays the same.
 * The first execute snapshots the deleted cells in column order, text columns into savedChars and
 * numeric ones into savedDoubles, and keeps them in the store. Execute and undo switch notifying
 * off on every listed column while they shift cells in place, and back on at the end.
 */
package dorvira;

import java.util.ArrayList;
import java.util.Arrays;

public class DeleteCellsInColumns extends Command
{
	private Table table;
	private int[] columns, rows;
	private ArrayList savedDoubles = null, savedChars = null;
	
	public DeleteCellsInColumns(Table table, int[] columns, int[] rows)
	{
		super(table);
		
		this.table = table;
		this.columns = columns;
		this.rows = rows;
		
		// Sorts the caller's array in place. Ascending rows let execute delete from the bottom up
		// and undo reinsert from the top down without indices drifting.
		Arrays.sort(this.rows);
	}
	
	protected void execute()
	{
		// The snapshot is taken only on the first execute. Redo deletes the same cells, so it
		// reuses the snapshot.
		if (savedDoubles == null || savedChars == null)
		{
			savedDoubles = new ArrayList();
			savedChars = new ArrayList();
			
			track(getStore().keep(columns));
			track(getStore().keep(rows));
			
			track(getStore().keep(savedDoubles));
			track(getStore().keep(savedChars));
			
			for (int i = 0; i < columns.length; i++)
			{
				Column column = table.getColumn(columns[i]);
				
				if (column.isText())
				{
					// A text column saves one char array per row and keeps each non-null array in
					// the store. A numeric column saves one double array, kept as a whole.
					char[][] entries = new char[rows.length][];
					
					savedChars.add(entries);
					
					for (int j = 0; j < rows.length; j++)
					{
						entries[j] = column.getChars(rows[j]);
						
						if (entries[j] != null)
						{
							track(getStore().keep(entries[j]));
						}
					}
				}
				else
				{
					double[] entries = new double[rows.length];
					
					savedDoubles.add(entries);
					
					for (int j = 0; j < rows.length; j++)
					{
						entries[j] = column.getValue(rows[j]);
					}
					
					track(getStore().keep(entries));
				}
			}
		}
		
		for (int i : columns)
		{
			table.getColumn(i).setNotifying(false);
		}
		
		for (int i : columns)
		{
			Column column = table.getColumn(i);
			
			double[] values = column.getValues().toArray();
			ArrayList texts = column.getTexts();
			
			// Deletes from the highest row down, so earlier removals don't move rows still to be
			// removed. E.g. rows {1,3} over a,b,c,d,e: removing 3 gives a,b,c,e,e, then removing 1
			// gives a,c,e,e,e.
			for (int j = rows.length - 1; j >= 0; j--)
			{
				for (int k = rows[j]; k < table.getRowCount() - 1; k++)
				{
					values[k] = values[k+1];
				}
			}
			
			// The last rows.length slots hold leftover duplicates after the shift and are set to
			// NaN. In the example this gives a,c,e,NaN,NaN.
			for (int j = table.getRowCount() - rows.length; j < table.getRowCount(); j++)
			{
				values[j] = Double.NaN;
			}
			
			// Every column shifts its values. Text columns also shift their text list the same way
			// and null its tail.
			if (column.isText())
			{
				for (int j = rows.length - 1; j >= 0; j--)
				{
					for (int k = rows[j]; k < table.getRowCount() - 1; k++)
					{
						texts.set(k, (char[]) texts.get(k+1));
					}
				}
				
				for (int j = table.getRowCount() - rows.length; j < table.getRowCount(); j++)
				{
					texts.set(j, null);
				}
			}
		}
		
		for (int i: columns)
		{
			table.getColumn(i).setNotifying(true);
		}
	}
	
	protected void undo()
	{
		for (int i : columns)
		{
			table.getColumn(i).setNotifying(false);
		}
		
		int i = 0;
		int j = 0;
		
		// Columns are walked in the same order execute appended its snapshots, so i steps through
		// savedDoubles and j through savedChars in step.
		for (int k = 0; k < columns.length; k++)
		{
			Column column = table.getColumn(columns[k]);
			
			double[] values = column.getValues().toArray();
			ArrayList texts = column.getTexts();
			
			if (column.isText())
			{
				char[][] textEntries = (char[][]) savedChars.get(j++);
				
				for (int l = 0; l < rows.length; l++)
				{
					int row = rows[l];
					
					// Each saved row opens a gap by shifting the cells from row down by one, which
					// drops a bottom filler, then takes its saved cell. Ascending order makes each
					// index refer to the original layout, e.g. a,c,e,NaN,NaN becomes a,b,c,e,NaN
					// and then a,b,c,d,e.
					for (int m = table.getRowCount() - 1; m > row; m--)
					{
						texts.set(m, (char[]) texts.get(m-1));
					}
					
					texts.set(row, textEntries[l]);
				}
			}
			else
			{
				double[] doubleEntries = (double[]) savedDoubles.get(i++);
				
				for (int l = 0; l < rows.length; l++)
				{
					int row = rows[l];
					
					for (int m = table.getRowCount() - 1; m > row; m--)
					{
						values[m] = values[m-1];
					}
					
					values[row] = doubleEntries[l];
				}
			}
		}
		
		for (int k : columns)
		{
			table.getColumn(k).setNotifying(true);
		}
	}
	
	public String getDescription()
	{
		return "Deleting Cells in Columns";
	}
}
