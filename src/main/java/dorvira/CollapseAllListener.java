/*
 * Asks the owning browser's tree to collapse its nodes by passing true to setAllCollapsed when the
 * action fires.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CollapseAllListener implements ActionListener {
    final ProjectBrowser owner;

    CollapseAllListener(ProjectBrowser owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.tree.setAllCollapsed(true);
    }
}
