/*
 * Undoable reorder of rows in selected columns, given as parallel arrays: each destinations[i]
 * receives the cell that was at sources[i]. Execute reads each listed column from a copy, writes
 * the cells by the two arrays, notifies the columns, then swaps the arrays. The next execute,
 * which undo also runs, then applies the inverse mapping.
 */
package dorvira;

import java.util.ArrayList;

public class SortTable extends TableCommand
{
	private Table table;
	private int[] columns;
	private int[] destinations, sources;
	
	public SortTable(Table table, int[] columns, int[] destinations, int[] sources)
	{
		super(table);
		
		this.table = table;
		this.columns = columns;
		this.destinations = destinations;
		this.sources = sources;
		
		track(getStore().keep(this.columns));
		track(getStore().keep(this.destinations));
		track(getStore().keep(this.sources));
	}
	
	protected void execute()
	{
		for (Column column : (ArrayList<Column>) getColumnList(table, columns))
		{
			if (column.isText())
			{
				ArrayList texts = column.getTexts();
				// Reads come from a copy, so a cell overwritten earlier in the loop is still
				// available as a source. E.g. destinations {0,1} with sources {1,0} swaps rows 0
				// and 1 instead of copying one row over the other.
				ArrayList oldTextValues = new ArrayList();
				
				oldTextValues.addAll(texts);
				
				for (int i = 0; i < destinations.length; i++)
				{
					texts.set(destinations[i], (char[]) oldTextValues.get(sources[i]));
				
				}
			}
			else
			{
				double[] values = column.getValues().toArray();
				double[] oldValues = column.getValues().copy().toArray(); //avoid destructive thing if destination = source
				
				for (int i = 0; i < destinations.length; i++)
				{
					values[destinations[i]] = oldValues[sources[i]];
				}
			}
		}
		
		// Each listed column is notified once, after all of its cells have moved.
		for (int i : columns)
		{
			table.getColumn(i).notifyChanged();
		}
		
		// Swapping the arrays inverts the mapping. E.g. destinations {0} and sources {2} become
		// destinations {2} and sources {0}, so the cell moved to row 0 goes back to row 2.
		int[] temp = destinations;
		
		destinations = sources;
		sources = temp;
	}
	
	protected void undo()
	{
		execute();
	}
	
	public String getDescription()
	{
		return "Table Sorting";
	}
}
