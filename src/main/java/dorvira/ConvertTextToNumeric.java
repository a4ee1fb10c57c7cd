/*
 * Undoable switch of a column from text to numeric. Execute snapshots the text list once, keeping
 * the list and each non-null entry in the store, then calls refresh on every run. Undo puts the
 * column back in text mode and copies the saved texts back.
 */
package dorvira;

import java.util.ArrayList;

public class ConvertTextToNumeric extends Command
{
	private Column column;
	private ArrayList savedValues = null;
	
	public ConvertTextToNumeric(Column column)
	{
		super(column);
		
		this.column = column;
		
		setDescription("Converting Text Column to Numeric");
	}
	
	protected void execute()
	{
		if (savedValues == null)
		{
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
		
		column.refresh();
	}
	
	protected void undo()
	{
		column.setTextMode(true);
		
		// Stops at the shorter of the column size and the snapshot, so a column whose length has
		// changed never gets an out-of-range index.
		for (int i = 0; i < column.getSize() && i < savedValues.size(); i++)
		{
			column.getTexts().set(i, (char[]) savedValues.get(i));
		}
		
		column.notifyChanged();
	}
}
