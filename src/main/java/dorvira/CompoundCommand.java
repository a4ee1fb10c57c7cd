package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * Commands run as one, under one name. Undo takes them back in reverse order.
 */
public class CompoundCommand extends Command {

    private final List commands = new ArrayList();

    public CompoundCommand(String description) {
        super(null);
        this.description = description;
    }

    public void add(Command command) {
        commands.add(command);
    }

    public int size() {
        return commands.size();
    }

    public boolean isEmpty() {
        return commands.isEmpty();
    }

    @Override
    History getHistory() {
        for (Object c : commands) {
            History history = ((Command) c).getHistory();
            if (history != null) return history;
        }
        return null;
    }

    @Override
    long getMemory() {
        long memory = 0;
        for (Object c : commands) memory += ((Command) c).getMemory();
        return memory;
    }

    /** Run directly, the whole is recorded once in the history; nested ones are not. */
    @Override
    protected void execute() {
        if (record()) return;
        for (Object c : commands) {
            ((Command) c).execute();
        }
    }

    @Override
    protected void undo() {
        for (int i = commands.size() - 1; i >= 0; i--) {
            ((Command) commands.get(i)).undo();
        }
    }
}
