/*
 * Viewport for the browser's tree scroll pane that keeps its horizontal offset while the owner's
 * scrollLocked flag is set.
 */
package dorvira;

import java.awt.Point;

import javax.swing.JViewport;

class PinnedViewport extends JViewport {
    final ProjectBrowser owner;

    PinnedViewport(ProjectBrowser owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void setViewPosition(Point p) {
        if (owner.scrollLocked) {
            // Only x is pinned: a request for (120, 40) while at x 0 moves the view to (0, 40).
            p.x = getViewPosition().x;
        }
        super.setViewPosition(p);
    }
}
