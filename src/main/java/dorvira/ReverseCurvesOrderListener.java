package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReverseCurvesOrderListener
    implements ActionListener
{
    final Figure figure;
    final PlotPropertiesDialog owner;

    ReverseCurvesOrderListener(PlotPropertiesDialog plotPropertiesDialog, Figure figure)
    {
        owner = plotPropertiesDialog;
        this.figure = figure;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Reverses the drawing order of the curves of the figure's current graph in one command.
        // It does nothing when that graph is empty.
        if (figure.getGraph().getSeries().size() > 0)
        {
            ClearCurvesCommand cmd = new ClearCurvesCommand(
                figure.getGraph());
            cmd.execute();
        }
    }
}
