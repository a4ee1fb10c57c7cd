package dorvira;

/**
 * A curve drawn as a line (data and fit curves), as opposed to a colour map.
 */
public interface LineCurveEvent {
}
