package dorvira;

import java.awt.geom.Rectangle2D;

/**
 * Elements kept together: the labels of an axis side that a plot makes, or a group drawing. Only
 * a group drawing is selected as one. GroupEntity is its other name.
 */
public class LabelGroup extends PlotColors {
    public LabelGroup(Environment env, ArrowLine drawing, PlotContext view) {
        super(env, drawing, view);
    }

    public int getItemCount() {
        return getChildCount();
    }

    public void addItem(PlotColors item) {
        addChild(item);
    }

    public void removeItem(int index) {
        removeAt(index);
    }

    @Override
    public boolean isSelectable() {
        return "group".equals(getDrawing().getType());
    }

    @Override
    public int getHandleCount() {
        return 0;
    }

    /** The extent of its elements. */
    @Override
    public Rectangle2D getBounds() {
        Rectangle2D r = null;
        for (Object o : getChildren()) {
            Rectangle2D b = ((PlotColors) o).getDisplayBounds();
            b.setRect(b.getX() - getOriginX(), b.getY() - getOriginY(), b.getWidth(), b.getHeight());
            if (r == null) r = b;
            else r.add(b);
        }
        return r != null ? r : new Rectangle2D.Double();
    }
}
