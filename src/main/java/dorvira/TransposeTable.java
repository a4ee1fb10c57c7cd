package dorvira;

import java.util.Arrays;

// This command will transpose part or all of the data in a table, moving
// the columns to rows and vice versa.

public class TransposeTable extends Command
{
	private final Table table;
	/**
	 * extraRows holds the columns from index finalColumns up that no longer fit. initialRows and
	 * initialColumns hold the table's column and row counts at construction, for undo.
	 */
	private final Column[] extraRows;
	private Column[] addedRows;
	private final int oldRows;
	private final int newRows;
	private final int initialRows;
	private final int initialColumns;
	/** Whether each column was a text column at construction, for undo. */
	private final boolean[] textColumns;
	private DataLabels tableEditor;
	
	protected TransposeTable(Table table, Column[] extraRows, int newColumns, int newRows)
	{
		super(table);
		
		this.table = table;
		this.extraRows = extraRows;
		this.oldRows = newColumns;
		this.newRows = newRows;
		this.initialRows = table.getColumnCount();
		this.initialColumns = table.getRowCount();
		this.textColumns = new boolean[initialRows];
		for (int i = 0; i < initialRows; i++)
		{
			textColumns[i] = table.getColumn(i).isText();
		}
	}
	
	protected void execute()
	{
		// The editor is handed an empty table while cells move and gets the real one back at the
		// end.
		setTableEditor(true);
		
		int newRows = this.newRows;
		int newColumns = this.oldRows;
		
		// if the table has to shrink, get rid of the extra columns
		table.removeColumns(newRows, initialRows - newRows);
		
		// number of columns that will exist when transposing is complete
		// and the columns added back
		int finalColumns = Math.min(this.oldRows, this.newRows);
		// This is the count after the shrink. Indices at or above it refer to addedRows.
		int initialColumns = table.getColumnCount();
		
		// generate columns to hold extra data
		if (addedRows == null)
		{
			// Made once, so redo reuses the same column objects. Each one is sized to newColumns
			// cells.
			if (newRows >= initialColumns)
			{
				addedRows = new Column[newRows - initialColumns];
				
				for (int i = 0; i < newRows - initialColumns; i++)
				{
					Column column = new Column();
					
					column.setRowCountQuiet(newColumns);
					
					addedRows[i] = column;
				}
			}
		}
		
		
		// Notifications are muted only for the columns present after the shrink.
		for (int i = 0; i < initialColumns; i++)
		{
			table.getColumn(i).setNotifying(false);
		}
		
		// transpose cells
		if (this.newRows > this.oldRows)
		{
			// transpose values to temporary columns
			for (int i = 0; i < this.oldRows; i++)
			{
				for (int j = finalColumns; j < this.newRows; j++)
				{
					Column column = j < initialColumns ? table.getColumn(j) : addedRows[j - initialColumns];
					
					moveCell(table.getColumn(i), j, column, i);
				}
			}
			
			table.setRowCountQuiet(newColumns);
			table.setColumns(Arrays.asList(addedRows));
		}
		else
		{
			table.setRowCountQuiet(newColumns);
			
			// transpose excess data from extra columns
			for (int i = finalColumns; i < this.oldRows; i++)
			{
				for (int j = 0; j < this.newRows; j++)
				{
					Column column = i < initialColumns ? table.getColumn(i) : this.extraRows[i - initialColumns];
					
					moveCell(column, j, table.getColumn(j), i);
				}
			}
		}
		
		// clear extra rows
		for (Column column : this.extraRows)
		{
			// Extra columns are emptied once their values have moved. Undo resizes them before
			// refilling.
			column.getValues().clear();
			column.getTexts().clear();
		}
		
		// swap cells above and below diagonal
		// cells in columns before finalColumns
		// cells in columns after finalColumns still in right place
		swapSymmetricCells();
		
		// a table with a text column turns into text columns, its numbers written as texts
		boolean text = false;
		for (int i = 0; i < this.oldRows; i++)
		{
			text |= textColumns[i];
		}
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			Column column = table.getColumn(i);
			column.setTextMode(text);
			for (int j = 0; text && j < this.oldRows; j++)
			{
				if (!textColumns[j])
				{
					String number = DataLabels.format(column.getValue(j));
					column.getTexts().set(j, number.isEmpty() ? null : number.toCharArray());
				}
			}
		}
		
		// re-enable all columns
		for (int i = 0; i < initialColumns; i++)
		{
			table.getColumn(i).setNotifying(true);
		}
		
		setTableEditor(false);
	}
	
	protected void undo()
	{
		setTableEditor(true);
		
		// number of columns that will exist when transposing is complete
		// and the columns added back
		int finalColumns = Math.min(oldRows, newRows);
		
		// old columns values returning to extra rows
		for (Column column : extraRows)
		{
			column.setRowCountQuiet(initialColumns);
		}
		
		// Undo takes the same branch as execute, because newRows and oldRows never change.
		if (newRows > oldRows)
		{
			// old rows values returning to extra columns
			table.removeColumns(table.getColumnCount() - addedRows.length, addedRows.length);
			table.setRowCountQuiet(initialColumns);
			table.setColumns(Arrays.asList(this.extraRows));
			
			int columnCount = table.getColumnCount();
			
			for (int i = 0; i < oldRows; i++)
			{
				for (int j = finalColumns; j < newRows; j++)
				{
					Column column = j < columnCount ? table.getColumn(j) : addedRows[j - columnCount];
					
					moveCell(column, i, table.getColumn(i), j);
				}
			}
			
			for (int i = finalColumns; i < table.getColumnCount(); i++)
			{
				for (int j = 0; j < initialColumns; j++)
				{
					table.getColumn(i).getValues().set(j, Double.NaN);
					table.getColumn(i).getTexts().set(j, null);
				}
			}
		}
		else
		{
			int columnCount = table.getColumnCount();
			
			// transpose excess data to extra columns
			for (int i = finalColumns; i < oldRows; i++)
			{
				for (int j = 0; j < newRows; j++)
				{
					Column column = i < columnCount ? table.getColumn(i) : extraRows[i - columnCount];
					
					moveCell(table.getColumn(j), i, column, j);
				}
			}
			
			table.setRowCountQuiet(initialColumns);
			
			// Removed columns are given back only when there were any.
			if (extraRows.length > 0)
			{
				table.setColumns(Arrays.asList(this.extraRows));
			}
			
			for (int i = 0; i < oldRows; i++)
			{
				for (int j = newRows; j < initialColumns; j++)
				{
					table.getColumn(i).getValues().set(j, Double.NaN);
					table.getColumn(i).getTexts().set(j, null);
				}
			}
		}
		
		swapSymmetricCells();
		
		// Undo never muted notifications, so every column is notified once at the end.
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			table.getColumn(i).setTextMode(textColumns[i]);
			table.getColumn(i).notifyChanged();
		}
		
		setTableEditor(false);
	}
	
	/**
	 * With true, or when no editor is held, a DataLabels fitter for the table is looked up and
	 * given an empty Table. With false and an editor held, the table is handed back and the
	 * reference dropped.
	 */
	private void setTableEditor(boolean closing)
	{
		if (closing || tableEditor == null)
		{
			Fitter fitter = table.getEnvironment().getWindowManager().getRootWindow().findFitter(table);
			
			if (fitter instanceof DataLabels)
			{
				tableEditor = (DataLabels) fitter;
				
				tableEditor.setTable(new Table());
			}
		}
		else
		{
			tableEditor.setTable(table);
			
			tableEditor = null;
		}
	}
	
	/**
	 * Swaps cells mirrored across the diagonal of the finalColumns square. With finalColumns 3,
	 * the pairs (1,0), (2,0) and (2,1) are exchanged and the diagonal is untouched. Running it
	 * twice restores the original.
	 */
	private void swapSymmetricCells()
	{
		// number of columns that will exist when transposing is complete
		// and the columns added back
		int finalColumns = Math.min(oldRows, newRows);
		
		// cells in columns before finalColumns
		// cells in columns after finalColumns still in right place
		
		for (int i = 0; i < finalColumns; i++)
		{
			for (int j = 0; j < i; j++)
			{
				double value = table.getValue(i, j);
				char[] text = table.getChars(i, j);
				
				moveCell(table.getColumn(j), i, table.getColumn(i), j);
				table.getColumn(j).getValues().set(i, value);
				table.getColumn(j).getTexts().set(i, text);
			}
		}
	}
	
	/** Puts the cell of from at fromRow, its number and its text, into to at toRow. */
	private static void moveCell(Column from, int fromRow, Column to, int toRow)
	{
		to.getValues().set(toRow, from.getValue(fromRow));
		to.getTexts().set(toRow, from.getChars(fromRow));
	}
	
	public static void transpose(Environment env, final Table table)
	{
		final int initialRows = table.getColumnCount();
		final int initialColumns = table.getRowCount();
		
		int finalRows = 0;
		int finalColumns = 0;
		
		// finalRows and finalColumns end up one past the largest i and j that hold a non-NaN
		// value. Example: the last value at i = 2, j = 4 gives 3 and 5, so newRows is 5 and
		// newColumns is 3. An all-NaN table gives 1 and 1.
		for (int i = 0; i < initialRows; i++)
		{
			for (int j = 0; j < initialColumns; j++)
			{
				if (table.getColumn(i).isText() ? table.getChars(i, j) != null : !Double.isNaN(table.getValue(i, j)))
				{
					finalRows = Math.max(finalRows, i);
					finalColumns = Math.max(finalColumns, j);
				}
			}
		}
		
		finalRows++;
		finalColumns++;
		
		final int newRows = finalColumns;
		final int newColumns = finalRows;
		
		CompoundCommand compCommand = new CompoundCommand("Table Transposing");
		// Empty when no column lies at or past finalColumns.
		final Column[] extraRows = new Column[Math.max(initialRows - finalColumns, 0)];
		
		// if theres too many columns for the size of the transposed table,
		// the excess columns have to be deleted
		if (finalColumns < initialRows)
		{	
			for (int i = 0; i < initialRows - finalColumns; i++)
			{
				extraRows[i] = table.getColumn(finalColumns + i);
			}
			
			// These columns are checked for dependents. Declining the confirmation returns before
			// anything changes.
			DeletionPlanner deletionPlanner = new DeletionPlanner(Arrays.asList(extraRows));
			
			// check for dependent objects and display a warning window
			
			if (deletionPlanner.hasItems())
			{
				if (!Confirmation.confirm(env, deletionPlanner))
				{
					return;
				}
				
				CompoundCommand deletionCommand = deletionPlanner.planDependentDelete();
				
				// An empty deletion compound is never added.
				if (deletionCommand.size() > 0)
				{
					compCommand.add(deletionCommand);
				}
			}
		}
		
		// Added last, after any deletions, and the whole compound is executed at once.
		compCommand.add(new TransposeTable(table, extraRows, newColumns, newRows));
		compCommand.execute();
	}
}
