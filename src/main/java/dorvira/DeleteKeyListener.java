/*
 * Releasing Delete in the axes list removes the figure's current graph with a DeleteCommand. The
 * graph is located by its position among the figure's children.
 */
package dorvira;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Handles the hotkey to delete the current Axes.
 */
class DeleteKeyListener
    extends KeyAdapter
{
    final Figure figure;
    final PlotPropertiesDialog owner;

    DeleteKeyListener(PlotPropertiesDialog plotPropertiesDialog, Figure figure)
    {
        owner = plotPropertiesDialog;
        this.figure = figure;
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        // Acts only when more than one graph exists, so this key never removes the last one.
        if (e.getKeyCode() == KeyEvent.VK_DELETE &&
            figure.getGraphCount() > 1)
        {
            DeleteCommand cmd = new DeleteCommand(figure,
                figure.getChildren().indexOf(figure.getGraph()));
            cmd.execute();
        }
    }
}
