/*
 * Callback interface whose single method tells a listener that the observed object changed.
 */
package dorvira;

public interface ChangeListener3 {
    public void notifyChanged();
}
