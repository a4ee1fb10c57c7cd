/*
 * Undoable switch of a column to text mode. The first execute calls prepareEdit, then snapshots
 * the column's text list and keeps the list and each non-null entry in the store. Later executes
 * (redo) put the column in text mode and copy the snapshot back cell by cell. Undo only calls
 * refresh on the column.
 */
package dorvira;

import java.util.ArrayList;

public class ConvertNumericToText extends Command
{
	private Column column;
	private ArrayList savedValues = null;
	
	public ConvertNumericToText(Column column)
	{
		super(column);
		
		this.column = column;
		
		setDescription("Converting Numeric Column to Text");
	}
	
	protected void execute()
	{
		// savedValues is null only on the first run. The clone is shallow, so the char arrays are
		// shared, and each one is kept in the store on its own.
		if (savedValues == null)
		{
			column.prepareEdit();
			
			savedValues = (ArrayList) column.getTexts().clone();
			
			track(getStore().keep(savedValues));
			
			for (char[] entry : (ArrayList<char[]>) savedValues)
			{
				if (entry != null)
				{
					track(getStore().keep(entry));
				}
			}
		}
		else
		{
			column.setTextMode(true);
			
			for (int i = 0; i < savedValues.size(); i++)
			{
				column.setChars(i, (char[]) savedValues.get(i));
			}
			
			column.notifyChanged();
		}
	}
	
	protected void undo()
	{
		column.refresh();
	}
}
