package dorvira;

import java.util.ArrayList;

public class EditCellValues extends Command
{
	private Table table;
	private int[] rows, columns, allRows;
	private double[] values;
	
	public EditCellValues(Table table, ArrayList rows, ArrayList columns, DoubleList values)
	{
		super(table);
		
		this.table = table;
		
		this.rows = new int[rows.size()];
		// All three arrays follow rows.size(). The columns and values lists need at least that
		// many entries, and any extras are ignored.
		this.columns = new int[rows.size()];
		this.values = new double[rows.size()];
		
		for (int i = 0; i < rows.size(); i++)
		{
			this.rows[i] = (Integer) rows.get(i);
			this.columns[i] = (Integer) columns.get(i);
			this.values[i] = values.get(i);
		}
		
		setDescription("Editing Table '" + table.getName() + "'");
		
		//find the set of rows affected
		ArrayList allRowList = new ArrayList(table.getColumnCount());
		
		// Kept in first-seen order. contains() makes this quadratic in the number of edits.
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
		
		//track the data
		track(getStore().keep(this.rows));
		track(getStore().keep(this.columns));
		track(getStore().keep(this.values));
		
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
			double oldValue = table.getValue(rows[i], columns[i]);
			
			table.setValue(rows[i], columns[i], values[i]);
			
			// Keeping the replaced value makes execute its own inverse, so undo runs it again.
			values[i] = oldValue;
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
