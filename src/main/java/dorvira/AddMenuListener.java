/*
 * Shows a freshly built popup menu for adding to the figure when the dialog's Add button fires.
 * The menu is rebuilt on every click and opens just under the button.
 */
package dorvira;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * Shows the Axes Add menu on a button click.
 */
class AddMenuListener
    implements ActionListener
{
    final Figure figure;
    final PlotPropertiesDialog owner;

    AddMenuListener(PlotPropertiesDialog plotPropertiesDialog, Figure figure)
    {
        owner = plotPropertiesDialog;
        this.figure = figure;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JPopupMenu menu = AddMenuBuilder.build(owner, figure);
        menu.setInvoker(owner.addButton);
        Point pt = owner.addButton.getLocationOnScreen();
        menu.pack();
        // The y position is the button's screen top plus its height, so the menu opens flush below
        // it.
        menu.setLocation(pt.x, pt.y + owner.addButton.getHeight());
        menu.setVisible(true);
    }
}
