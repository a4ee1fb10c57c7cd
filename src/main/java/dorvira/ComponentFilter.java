package dorvira;

/**
 * Which items a project tree shows.
 */
public interface ComponentFilter {
    boolean accept(Component2 item);
}
