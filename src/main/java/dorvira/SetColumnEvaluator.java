/*
 * Undoable setting or removal of a column's evaluator. Each execute swaps the held evaluator with
 * the column's, so undo is another execute. The remove flag only chooses the description wording.
 */
package dorvira;

public class SetColumnEvaluator extends Command
{
	private Column column;
	private Evaluator evaluator;
	private boolean remove;
	
	public SetColumnEvaluator(Column column, Evaluator evaluator)
	{
		super(column);
		
		this.column = column;
		this.evaluator = evaluator;
		
		remove = false;
	}
	
	public SetColumnEvaluator(Column column)
	{
		super(column);
		
		this.column = column;
		this.evaluator = null;
		
		remove = true;
	}
	
	protected void execute()
	{
		Evaluator oldEvaluator = column.getEvaluator();
		
		column.setEvaluator(evaluator);
		
		if (evaluator != null)
		{
			// detach is called on the evaluator just installed, and skipped when that is null, as
			// when removing.
			evaluator.detach();
		}
		
		evaluator = oldEvaluator;
	}
	
	protected void undo()
	{
		execute();
	}
	
	public String getDescription()
	{
		return (remove ? "Remove" : "Set") + " Column " + column.getName() + " Evaluator";
	}
}
