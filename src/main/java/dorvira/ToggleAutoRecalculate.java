/*
 * Undoable change of a column's auto-recalculate flag, swapped with the evaluator's current flag
 * so undo is another execute. create wraps the toggle in a compound command. When the flag is
 * being turned on, create also adds an EvaluatorCommand for the column's evaluator after the
 * toggle.
 */
package dorvira;

public class ToggleAutoRecalculate extends Command
{
	private Column column;
	private boolean autoRecalculate;
	
	protected ToggleAutoRecalculate(Column column, boolean autoRecalculate)
	{
		super(column);
		
		this.column = column;
		this.autoRecalculate = autoRecalculate;
	}
	
	protected void execute()
	{
		Evaluator evaluator = column.getEvaluator();
		
		// Without an evaluator nothing changes, and the held flag stays as given.
		if (evaluator != null)
		{
			boolean oldAutoRecalculate = evaluator.isAutoRecalculate();
			
			column.setAutoRecalculate(autoRecalculate);
			
			autoRecalculate = oldAutoRecalculate;
		}
	}
	
	protected void undo()
	{
		execute();
	}
	
	public String getDescription()
	{
		return "Toggle Auto Recalculate Column";
	}
	
	public static CompoundCommand create(Column column, boolean autoRecalculate)
	{
		CompoundCommand command = new CompoundCommand("Toggle Auto Recalculate Column");
		
		command.add(new ToggleAutoRecalculate(column, autoRecalculate));
		
		// The EvaluatorCommand is added only when switching on. It gets the evaluator the column
		// has at create time.
		if (autoRecalculate)
		{
			command.add(new EvaluatorCommand(column.getEvaluator()));
		}
		
		return command;
	}
}
