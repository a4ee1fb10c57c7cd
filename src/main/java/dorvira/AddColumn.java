/*
 * Supplies the undo-list description for adding one column; the table and column go to
 * ColumnCommand unchanged.
 */
package dorvira;

public class AddColumn extends ColumnCommand
{
	public AddColumn(Table parentTable, Column column)
	{
		super(parentTable, column);
	}
	
	public String getDescription()
	{
		return "Adding Column to Table '" + getTable().getName() + "'";
	}
}
