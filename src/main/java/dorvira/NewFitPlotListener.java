package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates a fit plot of the active table's first two columns, next to the table, and opens it.
 */
class NewFitPlotListener implements ActionListener {
    final MainToolBar toolbar;

    NewFitPlotListener(MainToolBar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!(toolbar.activeObject instanceof DataLabels)) return;
        Table table = (Table) toolbar.activeObject.getCurve();
        if (table.getColumnCount() < 2) return;
        FitPlot plot = new FitPlot(toolbar.host, table.getColumn(0), table.getColumn(1));
        ContainerComponent folder = (ContainerComponent) table.getContainer();
        plot.setName(folder.createUniqueName(plot));
        new ColumnCommand(folder, plot).execute();
        toolbar.host.getWindow().browser.openItem(plot);
    }
}
