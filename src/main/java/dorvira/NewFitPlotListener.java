package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Creates a fit plot of the active table's chosen columns, next to the table, and opens it.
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
        if (table.getColumnCount() < 1) return;
        ColumnSelectorPanel columns = new ColumnSelectorPanel();
        columns.setTable(table);
        if (javax.swing.JOptionPane.showConfirmDialog(toolbar.host.getFrame(), columns, "Create Fit Plot",
                javax.swing.JOptionPane.OK_CANCEL_OPTION) != javax.swing.JOptionPane.OK_OPTION) return;
        FitPlot plot = new FitPlot(toolbar.host, table.getColumn(columns.getXColumn() - 1), table.getColumn(columns.getYColumn()));
        if (columns.getYErrColumn() >= 0)
            plot.setDataColumns(plot.getDataX(), plot.getDataY(), plot.getBaselineY(), table.getColumn(columns.getYErrColumn()), null, null, null);
        ContainerComponent folder = (ContainerComponent) table.getContainer();
        plot.setName(folder.createUniqueName(plot));
        // The plot's baseline column goes into the table with it, as the file-series load does.
        CompoundCommand command = new CompoundCommand("Creating Fit Plot");
        command.add(new AddColumn(table, plot.getBaselineY()));
        command.add(new ColumnCommand(folder, plot));
        command.execute();
        toolbar.host.getWindow().browser.openItem(plot);
    }
}
