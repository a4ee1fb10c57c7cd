package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Deletes the current Axes object.
 */
class DeleteAxesListener
    implements ActionListener
{
    final Figure figure;
    final PlotPropertiesDialog owner;

    DeleteAxesListener(PlotPropertiesDialog plotPropertiesDialog, Figure figure)
    {
        owner = plotPropertiesDialog;
        this.figure = figure;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Deletes the current graph by its index among the figure's children (axes and drawings).
        // When the figure has no axes, the guard skips this.
        if (figure.getGraphCount() > 0)
        {
            DeleteCommand cmd = new DeleteCommand(figure,
                figure.getChildren().indexOf(figure.getGraph()));
            cmd.execute();
        }
    }
}
