package dorvira;

/**
 * Told when a plot canvas's edit mode changes.
 */
public interface ModeListener {
    void modeChanged();
}
