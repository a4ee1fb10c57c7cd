package dorvira;

/**
 * A paste into a place that takes none of the items: changes nothing.
 */
public class NoOpNode extends Command {
    public NoOpNode(Curve target) {
        super((Item) target);
    }

    @Override
    protected void execute() {
    }

    @Override
    protected void undo() {
    }
}
