package dorvira;

/**
 * Told when the data or the view of a plot changed, or was reset.
 */
public interface ChangeListener2 {
    void onDataChanged();

    void onViewChanged();

    void onReset();
}
