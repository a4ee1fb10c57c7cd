package dorvira;

import java.util.Collections;
import java.util.Set;

/**
 * Copies the settings of a source into a PlotCopy, all but the skipped keys; the target's other
 * settings stay. Undo restores the target as it was.
 */
public class PropertiesCommand extends Command {

    private final PlotCopy target;
    private final PlotCopy source;
    private final Set skipKeys;
    private final PlotCopy old = new PlotCopy();

    public PropertiesCommand(PlotCopy target, PlotCopy source) {
        this(target, source, Collections.EMPTY_SET);
    }

    public PropertiesCommand(PlotCopy target, PlotCopy source, Set skipKeys) {
        super(PropertyChangeEdit.ownerOf(target));
        this.target = target;
        this.source = source;
        this.skipKeys = skipKeys;
        description = "Change Properties";
    }

    /** Run directly, the command is recorded in the history. */
    @Override
    protected void execute() {
        if (record()) return;
        old.copyFrom(target);
        for (Object key : source.keySet()) {
            if (!skipKeys.contains(key)) target.setString((String) key, source.get(key));
        }
    }

    @Override
    protected void undo() {
        target.copyFrom(old);
    }
}
