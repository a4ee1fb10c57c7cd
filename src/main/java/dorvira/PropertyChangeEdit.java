package dorvira;

/**
 * Sets one setting of a PlotCopy; undo restores the old value, or removes a setting that was not
 * there.
 */
public class PropertyChangeEdit extends Command {

    private final PlotCopy properties;
    private final String key;
    private final String value;
    private String oldValue;

    public PropertyChangeEdit(PlotCopy properties, String key, String value) {
        super(ownerOf(properties));
        this.properties = properties;
        this.key = key;
        this.value = value;
        description = "Property Change";
    }

    /** The item the settings belong to: an item is its own settings. */
    static Item ownerOf(PlotCopy properties) {
        return properties instanceof Item ? (Item) properties : properties.owner;
    }

    /** Run directly, the edit is recorded in the history. A null value removes the setting. */
    @Override
    protected void execute() {
        if (record()) return;
        oldValue = properties.get(key);
        if (value == null) properties.remove(key);
        else properties.setString(key, value);
    }

    /** Sets the value at once, outside the history. */
    public void apply() {
        properties.setString(key, value);
    }

    @Override
    protected void undo() {
        if (oldValue == null) properties.remove(key);
        else properties.setString(key, oldValue);
    }
}
