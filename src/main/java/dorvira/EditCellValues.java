/*
 * Undoable batch edit of numeric cells, given as parallel lists of column, row and value. The
 * constructor copies the lists into arrays, keeps one entry per distinct column, and keeps all
 * arrays in the store. Execute swaps each new value with the cell's current one, so undo simply
 * runs execute again. Notifying is off on the touched columns while the values are written.
 */
package dorvira;

import java.util.ArrayList;

public class EditCellValues extends Command
{
	private Table table;
	private int[] columns, rows, allColumns;
	private double[] values;
	
	public EditCellValues(Table table, ArrayList columns, ArrayList rows, DoubleList values)
	{
		super(table);
		
		this.table = table;
		
		this.columns = new int[columns.size()];
		// All three arrays follow columns.size(). The rows and values lists need at least that
		// many entries, and any extras are ignored.
		this.rows = new int[columns.size()];
		this.values = new double[columns.size()];
		
		for (int i = 0; i < columns.size(); i++)
		{
			this.columns[i] = (Integer) columns.get(i);
			this.rows[i] = (Integer) rows.get(i);
			this.values[i] = values.get(i);
		}
		
		setDescription("Editing Table '" + table.getName() + "'");
		
		//find the set of columns affected
		ArrayList allColumnList = new ArrayList(table.getColumnCount());
		
		// contains compares boxed Integers by value, so repeated columns collapse in first-seen
		// order, e.g. 3,1,3 gives {3,1}.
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
		
		//track the data
		track(getStore().keep(this.columns));
		track(getStore().keep(this.rows));
		track(getStore().keep(this.values));
		
		track(getStore().keep(allColumns));
	}
	
	protected void execute()
	{
		// Notifying goes off for the whole batch and comes back on once per distinct column after
		// all writes.
		for (int i : allColumns)
		{
			table.getColumn(i).setNotifying(false);
		}
		
		for (int i = 0; i < columns.length; i++)
		{
			double oldValue = table.getValue(columns[i], rows[i]);
			
			table.setValue(columns[i], rows[i], values[i]);
			
			// values[i] now holds the replaced number. E.g. a cell at 2.0 set to 5.0 leaves
			// values[i] = 2.0, so the next execute puts 2.0 back.
			values[i] = oldValue;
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
