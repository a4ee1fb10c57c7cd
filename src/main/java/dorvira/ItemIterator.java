/*
 * Walks the document items in the panel's selection, from its start up to but not including its
 * end. The bounds are fixed when the iterator is built.
 */
package dorvira;

import java.util.Iterator;

//---------------------------------------------------------------------------
class ItemIterator implements Iterator {
    int index;
    int end;
    final PlotPanel panel;

    ItemIterator(PlotPanel panel) {
        this.panel = panel;
        index = panel.selectionStart();
        end = panel.selectionEnd();
    }

    @Override
    public boolean hasNext() {
        boolean ret = index < end;
        // Running out marks the panel dirty and refreshes the caret and display, so finishing a
        // loop over the selection redraws it.
        if (!ret) {
            panel.dirty = true;
            panel.updateCaret();
            panel.repaint();
        }
        return ret;
    }

    public DocumentItem nextItem() {
        return panel.controller.document.itemAt(index++);
    }

    @Override
    public void remove() {
    }

    @Override
    public Object next() {
        return nextItem();
    }
}
