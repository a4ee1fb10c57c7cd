package dorvira;

/**
 * What a point of a plot page hits (PlotCanvas.hitTest): an element, a handle or a curve's point.
 */
public abstract class HitResult {
}
