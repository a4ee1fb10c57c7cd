package dorvira;

/**
 * An undoable change of the model. execute does it, undo takes it back, and a redo runs execute
 * again. The history runs commands; see record.
 */
public abstract class Command {

    protected String description;
    private final Item target;
    /** Bytes of the data kept for undo. */
    private long memory;

    public Command(Item target) {
        this.target = target;
    }

    protected abstract void execute();

    protected abstract void undo();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The history's name for the command. */
    public String getName() {
        return getDescription();
    }

    protected UndoStore getStore() {
        return UndoStore.STORE;
    }

    /** Counts bytes kept for undo (see UndoStore.keep). */
    protected void track(long bytes) {
        memory += bytes;
    }

    long getMemory() {
        return memory;
    }

    /** The history of the project the target is in, or null. */
    History getHistory() {
        Environment env = target == null ? null : target.getEnvironment();
        return env == null ? null : env.getHistory();
    }

    /**
     * For an execute that callers run directly: outside a history run it hands the command to the
     * history, which runs it again inside, and returns true; then execute must return at once.
     */
    protected boolean record() {
        History history = getHistory();
        if (history == null || history.isRunning()) return false;
        history.execute(this);
        return true;
    }
}
