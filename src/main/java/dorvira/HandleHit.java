package dorvira;

/**
 * A hit on handle index of a selected element.
 */
public class HandleHit extends EntityHit {
    final int index;

    public HandleHit(PlotColors entity, int index) {
        super(entity);
        this.index = index;
    }
}
