/*
 * Refreshes the owner PanelHost's view each time the component it listens to is shown.
 */
package dorvira;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentShownAdapter extends ComponentAdapter {

    final PanelHost owner;

    ComponentShownAdapter(PanelHost owner) {
        this.owner = owner;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        owner.view.refresh();
    }
}
