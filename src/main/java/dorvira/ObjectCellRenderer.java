/*
 * Renders each list entry by reconfiguring one shared SymbolPreview with the entry as its symbol,
 * the list's enabled state and the selection flag, then returning it as the cell component.
 */
package dorvira;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ObjectCellRenderer extends DefaultListCellRenderer
{   
    /**
     * Creates a new ObjectCellRenderer object.
     */
    ObjectCellRenderer(RendererList owner)
    {
        super();
        this.owner = owner;
    }

    final RendererList owner;

    /**
     * One component serves every cell, so each call must reset every setting the painting depends
     * on.
     */
    SymbolPreview renderer = new SymbolPreview();

    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        // Set before setSymbol, whose cache reset makes the new edge mode apply on the next
        // rebuild.
        renderer.setSharpEdges(false);
        // Each value must be a PlotCopy, otherwise the cast throws ClassCastException.
        renderer.setSymbol((PlotCopy) value);
        renderer.setEnabled(list.isEnabled());
        renderer.setSelected(isSelected);

        renderer.setRounded(false);
        // Pressed keeps an enabled preview from filling its own background.
        renderer.setPressed(true);
        
        return renderer;
    }

}
