/*
 * Counterpart of the collapse action: passes false to setAllCollapsed so the owning browser's tree
 * expands its nodes.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExpandAllListener implements ActionListener {
    final ProjectBrowser owner;

    ExpandAllListener(ProjectBrowser owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.tree.setAllCollapsed(false);
    }
}
