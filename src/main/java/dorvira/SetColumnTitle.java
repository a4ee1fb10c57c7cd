package dorvira;

/**
 * Names a column: its title, which its label in the grid, axis titles, curve names and the project
 * file show. Undo gives back the old title.
 */
public class SetColumnTitle extends Command
{
	private final Column column;
	private String title;
	
	public SetColumnTitle(Column column, String title)
	{
		super(column);
		
		this.column = column;
		this.title = title;
		
		setDescription("Renaming Column");
	}
	
	protected void execute()
	{
		String oldTitle = column.getTitle();
		
		column.setTitle(title);
		
		// Keeping the replaced title lets undo simply run execute again.
		title = oldTitle;
		
		column.notifyChanged();
	}
	
	protected void undo()
	{
		execute();
	}
}
