package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo history of a project. Its listeners (ChangeListener3) are told after every change.
 * The oldest entries are dropped while the data they keep passes LIMIT bytes.
 */
public class History {

    static final long LIMIT = 64L << 20;

    private final ArrayList undoList = new ArrayList();
    private final ArrayList redoList = new ArrayList();
    private final List listeners = new ArrayList();
    /** The entry on top of the undo list when saved; null for none. */
    private Command saved;
    private boolean running;
    private boolean undoRedo;

    /** Runs the command and records it for undo; the redo list is dropped. */
    public void execute(Command command) {
        run(command, false);
        undoList.add(command);
        redoList.clear();
        long memory = 0;
        for (Object c : undoList) memory += ((Command) c).getMemory();
        while (memory > LIMIT && undoList.size() > 1) {
            memory -= ((Command) undoList.remove(0)).getMemory();
        }
        fireChanged();
    }

    public void undo() {
        Command command = (Command) undoList.remove(undoList.size() - 1);
        undoRedo = true;
        try {
            run(command, true);
        }
        finally {
            undoRedo = false;
        }
        redoList.add(command);
        fireChanged();
    }

    public void redo() {
        Command command = (Command) redoList.remove(redoList.size() - 1);
        undoRedo = true;
        try {
            run(command, false);
        }
        finally {
            undoRedo = false;
        }
        undoList.add(command);
        fireChanged();
    }

    /** True while an undo or redo runs. */
    public boolean isUndoRedo() {
        return undoRedo;
    }

    private void run(Command command, boolean undo) {
        running = true;
        try {
            if (undo) command.undo();
            else command.execute();
        }
        finally {
            running = false;
        }
    }

    /** True while a command runs, so commands run inside are not recorded again. */
    public boolean isRunning() {
        return running;
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    public Command peekUndo() {
        return (Command) undoList.get(undoList.size() - 1);
    }

    public Command peekRedo() {
        return (Command) redoList.get(redoList.size() - 1);
    }

    /** True when the model is as it was last saved (or made). */
    public boolean isSaved() {
        return (canUndo() ? peekUndo() : null) == saved;
    }

    public void setSaved() {
        saved = canUndo() ? peekUndo() : null;
        fireChanged();
    }

    public void addListener(ChangeListener3 l) {
        listeners.add(l);
    }

    public void removeListener(ChangeListener3 l) {
        listeners.remove(l);
    }

    private void fireChanged() {
        for (Object l : new ArrayList(listeners)) {
            ((ChangeListener3) l).notifyChanged();
        }
    }
}
