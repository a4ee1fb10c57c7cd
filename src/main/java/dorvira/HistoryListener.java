package dorvira;

/**
 * Keeps the toolbar's Undo, Redo and Save buttons in step with the history.
 */
class HistoryListener implements ChangeListener3 {
    final MainToolBar toolbar;

    HistoryListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void notifyChanged() {
        toolbar.updateUndoRedo();
    }
}
