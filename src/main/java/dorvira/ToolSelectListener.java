/*
 * Action that re-applies the toolbar's selected view tool to the active plot through applyTool.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolSelectListener implements ActionListener {
    final MainToolBar toolbar;

    ToolSelectListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toolbar.applyTool();
    }
}
