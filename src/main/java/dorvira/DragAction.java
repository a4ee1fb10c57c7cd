package dorvira;

/**
 * The outcome of dragging an element: the edit that puts it where it was dragged, the guides it
 * snapped to and where the pointer is taken to be, in pixels.
 */
public class DragAction {
    final PlotColors element;
    final Command edit;
    final SnapGuide[] guides;
    final double x, y;

    public DragAction(PlotColors element, Command edit, SnapGuide guideX, SnapGuide guideY, SnapGuide guideX2, SnapGuide guideY2, double x, double y) {
        this.element = element;
        this.edit = edit;
        this.guides = new SnapGuide[] {guideX, guideY, guideX2, guideY2};
        this.x = x;
        this.y = y;
    }

    /** Runs the edit, undoably. */
    public void execute() {
        edit.execute();
    }
}
