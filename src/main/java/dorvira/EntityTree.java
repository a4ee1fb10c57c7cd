package dorvira;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The root of a plot page's elements: the page itself, at the page's origin. Its iterator visits
 * every element below it, depth first.
 */
public class EntityTree extends PlotColors {
    private final Units page;

    public EntityTree(Environment env, Units page, PlotContext view) {
        super(env, new ArrowLine("Page"), view);
        this.page = page;
    }

    @Override
    public java.awt.geom.Rectangle2D getBounds() {
        return new java.awt.geom.Rectangle2D.Double(0, 0, page.getWidth(), page.getHeight());
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isMovable() {
        return false;
    }

    public Iterator iterator() {
        List all = new ArrayList();
        collect(this, all);
        return all.iterator();
    }

    private static void collect(PlotColors parent, List all) {
        for (Object child : parent.getChildren()) {
            all.add(child);
            collect((PlotColors) child, all);
        }
    }

    /** Paints every element, each before its children (which its painting may make). ViewState's flags under two names are set alike first. */
    public void paintTree(Graphics2D g, ViewState state) {
        state.printMode = state.printing;
        state.exportMode = state.exporting;
        state.markerScaleX = state.screenScaleX;
        state.markerScaleY = state.screenScaleY;
        // markers are cached images only on the screen; an export or print draws them as shapes
        state.cachedMarkers = state.interactive;
        // a colour map is drawn whole for an export, through a transform (drawWithVectorHints)
        state.zoomed = state.exporting;
        paintChildren(this, g, state);
    }

    private static void paintChildren(PlotColors parent, Graphics2D g, ViewState state) {
        for (Object o : parent.getChildren()) {
            PlotColors child = (PlotColors) o;
            child.paint(g, state);
            paintChildren(child, g, state);
        }
    }
}
