package dorvira;

import java.util.Set;

/**
 * Hears which settings of a PlotCopy changed; propertiesChanged and onChange are one method under
 * two names, so a listener overrides either.
 */
public interface PropertyListener {
    default void propertiesChanged(Set keys) {
        onChange(keys);
    }

    default void onChange(Set keys) {
    }
}
