/*
 * Makes a mouse button release on the owning preview fire that preview's action listeners.
 */
package dorvira;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PreviewMouseAdapter extends MouseAdapter
{
    PreviewMouseAdapter(SymbolPreview owner)
    {
        super();
        this.owner = owner;
    }

    public void mouseReleased(MouseEvent e)
    {
        owner.fireAction();
    }

    final SymbolPreview owner;

}
