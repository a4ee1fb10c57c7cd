package dorvira;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * The curves of the current axes in Figure Properties. Selecting rows selects the curves; curves
 * are cut, copied, pasted and dropped into the axes through its ComponentTransferHandler.
 */
public class CurveTable extends JTable implements ComponentSelection {
    final PlotPropertiesDialog owner;

    public CurveTable(PlotPropertiesDialog owner, CurveTableModel model) {
        super(model);
        this.owner = owner;
        setDragEnabled(true);
        setDropMode(DropMode.INSERT_ROWS);
        setFillsViewportHeight(true);
        setTransferHandler(new ComponentTransferHandler(owner.env, this));
        getSelectionModel().addListSelectionListener(e -> {
            if (owner.updatingCurveTable || e.getValueIsAdjusting()) return;
            List curves = owner.figure.getSeries(owner.selectedAxesIndex);
            // the rows are not rebuilt from the flags while the flags are set
            owner.ignoreCurveEvents = true;
            for (int i = 0; i < curves.size(); i++) {
                CurveEvent c = (CurveEvent) curves.get(i);
                boolean selected = isRowSelected(i);
                if (c.isSelected() != selected) c.setSelected(selected);
            }
            owner.ignoreCurveEvents = false;
        });
    }

    @Override
    public List getSelected() {
        List list = new ArrayList();
        List curves = owner.figure.getSeries(owner.selectedAxesIndex);
        for (int row : getSelectedRows()) {
            if (row < curves.size()) list.add(curves.get(row));
        }
        return list;
    }

    @Override
    public List getHandles() {
        return Collections.singletonList(new ComponentHandle(owner.figure.getGraph(owner.selectedAxesIndex)));
    }

    @Override
    public ComponentHandle handleAt(TransferHandler.DropLocation location) {
        return new ComponentHandle(owner.figure.getGraph(owner.selectedAxesIndex), ((JTable.DropLocation) location).getRow());
    }
}
