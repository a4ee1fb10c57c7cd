/*
 * Keeps a table consistent when its children change and ignores events from any other source.
 * Inserted columns are fitted to the table's row count and gain the table as owner; removed
 * columns lose it. For each insertion, removal or reorder, an old-to-new column index map is built
 * and every formula column's evaluator is rebuilt and re-evaluated with it.
 */
package dorvira;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TableEventHandler implements ContainerListener {
    final Table table;
    
    TableEventHandler(Table table) { this.table = table; }
    
    @Override
    public void onComponentAdded(Component2 component) {
    }

    @Override
    public void onInserted(ContainerEvent e) {
        // Events from other sources are ignored.
        if (!e.getSource().equals(table)) {
            return;
        }
        adoptColumns(e);
        remapInserted(e);
    }
    
    @Override
    public void onRemoved(ContainerEvent e) {
        if (!e.getSource().equals(table)) {
            return;
        }
        releaseColumns(e);
        remapRemoved(e);
    }

    @Override
    public void onChanged(ContainerEvent e) {
        if (!e.getSource().equals(table)) {
            return;
        }
        remapSwapped(e);
    }
    
    @Override
    public void onOther(OtherEvent e) {
    }
    
    private void adoptColumns(ContainerEvent e) {
        for (Object o : e.getChildren()) {
            if (o instanceof Column) {
                Column c = (Column)o;
                // An incoming column takes the table's row count; in a table that was empty, that is the
                // first incoming column's (getRowCount reads the first column).
                if (table.getChildCount() > 0 && 
                    c.getRowCount() != table.getRowCount()) {
                    c.setRowCountQuiet(table.getRowCount());
                }
                
                // The owner is added whether or not the row count had to change.
                c.addOwner(table);
            }
        }
    }

    private void releaseColumns(ContainerEvent e) {
        for (Object o : e.getChildren()) {
            if (o instanceof Column) {
                Column c = (Column)o;
                c.removeOwner(table);
            }
        }
    }

    private void remapInserted(ContainerEvent e) {
        int[] inds = e.getIndices();
        Map<Object,Object> indexRemap = new HashMap<Object,Object>();
        for (int i = 0; i < inds.length; i++) {
            // Treats the indices as ascending new positions of inserted columns and maps each
            // shifted column between them; inserting at 1 into a table now holding 4 columns gives
            // old 1 to 2 and old 2 to 3, with old 0 left out.
            int rangeEnd = (i < inds.length - 1) ? inds[i+1] : table.getChildCount();
            for (int j = inds[i] + 1; j < rangeEnd; j++) {
                int oldIndex = j - (i + 1);
                int newIndex = j;
                indexRemap.put(oldIndex, newIndex);
            }
        }
        
        remapCurves(indexRemap);
    }
    
    private void remapRemoved(ContainerEvent e) {
        int[] inds = e.getIndices();
        Map<Object,Object> indexRemap = new HashMap<Object,Object>();
        for (int i = 0; i < inds.length; i++) {
            // Treats the indices as ascending old positions of removed columns; removing index 1
            // from 4 columns, leaving 3, gives old 2 to 1 and old 3 to 2.
            int rangeEnd = 
                (i < inds.length - 1) ? inds[i+1] - (i+1) : table.getChildCount();
            for (int j = inds[i] - i; j < rangeEnd; j++) {
                int oldIndex = j + (i + 1);
                int newIndex = j;
                indexRemap.put(oldIndex, newIndex);
            }
        }

        remapCurves(indexRemap);
    }
    
    private void remapSwapped(ContainerEvent e) {
        if (!table.equals(e.getSource())) {
            return;
        }

        Map<Object,Object> indexRemap = new HashMap<Object,Object>();
        if (e instanceof IndexArrayRef) {
            int[] inds = ((IndexArrayRef)e).getPermutation();
            for (int i = 0; i < inds.length; i++) {
                // Position i of the permutation maps old index i to inds[i].
                indexRemap.put(i, inds[i]);
            }
        }
        else if (e instanceof CellRef) {
            CellRef cell = (CellRef)e;
            // The event's row and column values are used as the two swapped indices, each mapped
            // onto the other.
            indexRemap.put(cell.getRow(), cell.getColumn());
            indexRemap.put(cell.getColumn(), cell.getRow());
        }
        
        remapCurves(indexRemap);
    }
     
    /**
     * Each formula column is invalidated, remapped into a new evaluator, evaluated, and only then
     * installed on the column; an empty map still re-evaluates all of them.
     */
    private void remapCurves(Map indexRemap) {
         for (Column c : (List<Column>) table.getChildren()) {
             if (c.getEvaluator() instanceof FormulaEvaluator) {
                 FormulaEvaluator f = (FormulaEvaluator)c.getEvaluator();
                 f.invalidate();
                 f = f.remapCells(indexRemap);
                 f.evaluate();
                 c.setEvaluator(f);
             }
         }
    }
}
