package dorvira;

/**
 * A hit on an element of the page.
 */
public class EntityHit extends HitResult {
    private final PlotColors entity;

    public EntityHit(PlotColors entity) {
        this.entity = entity;
    }

    public PlotColors getEntity() {
        return entity;
    }
}
