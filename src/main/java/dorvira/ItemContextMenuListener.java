/*
 * Rebuilds the owner's context menu on every opening according to the active view. When that view
 * is a DataLabels with a single selection, the menu starts with a submenu for the selected
 * column's data item, or with an enabled placeholder if the column has none. In any other case a
 * disabled placeholder takes that place. Clipboard, edit, row and column items then follow in a
 * fixed order, the type radio items are matched to the selected columns' types, and enabled states
 * are set last.
 */
package dorvira;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

//============================================================================

class ItemContextMenuListener implements MenuListener
{

  final MainWindow owner;

  ItemContextMenuListener(MainWindow owner)
  {
    this.owner = owner;
  }

  public void menuSelected(MenuEvent e)
  {
    // Check if there are selected objects
    boolean isDataLabels = (owner.activeView instanceof DataLabels);
    // The && means the cast runs only after the view is known to be a DataLabels.
    boolean hasSelection = isDataLabels
        && ((DataLabels) owner.activeView).hasSelection();

    // Clear the context menu
    owner.contextMenu.removeAll();

    // The item submenu describes exactly one column, the one getColumnIndex returns, so a single
    // selection is required.
    if(isDataLabels && ((DataLabels) owner.activeView).isSingleSelection())
    {
      // Current column item
      DataLabels invoker = (DataLabels)owner.activeView;
      Column column = invoker.getTable().getColumn(invoker.getColumnIndex());
      DataItem item = column.getDataItem();
      if(item != null)
      {
        owner.contextMenu.add(owner.itemSubMenu);
        owner.itemSubMenu.setText(item.getName());
        // The submenu object belongs to the owner and is reused, so its previous entries are
        // removed before it is filled again.
        owner.itemSubMenu.removeAll();

        // A plot reference offers only a jump to its plot; edit, visibility and removal are
        // offered for every other kind of item.
        if(item instanceof PlotReference)
        {
          owner.itemSubMenu.add(owner.gotoPlotItem);
          owner.gotoPlotItem.setText("Go to Plot '"
              + ((PlotReference)item).getPlot().getTitle() + "'");
        }
        else
        {
          if(ItemUtils.hasDescription(item))
          {
            owner.itemSubMenu.add(owner.itemDescriptionItem);
            owner.itemDescriptionItem
                .setText(ItemUtils.getDescription(item));
          }
          // The check box is set from the item before it is shown, so it reflects the item's
          // current visibility.
          owner.visibleItem.setSelected(item.isVisible());
          owner.itemSubMenu.add(owner.editItem);
          owner.itemSubMenu.add(owner.visibleItem);
          owner.itemSubMenu.addSeparator();
          owner.itemSubMenu.add(owner.removeItem);
        }
      }
      else
      {
        // The enabled placeholder marks a single selected column with no data item; the disabled
        // one below covers no selection, several selected columns, and views that are not
        // DataLabels.
        owner.noItemItem.setEnabled(true);
        owner.contextMenu.add(owner.noItemItem);
      }
    }
    else
    {
      owner.noItemItem.setEnabled(false);
      owner.contextMenu.add(owner.noItemItem);
    }

    if(isDataLabels)
    {
      DataLabels target = (DataLabels)owner.activeView;
      // These listener calls happen on each opening, and only when the active view is a
      // DataLabels.
      target.addListener(owner.cutItem);
      target.addWrappedListener(MenuBuilder.wrap(owner.copyItem), null);
      target.removeListener(owner.pasteItem);
    }
    owner.contextMenu.addSeparator();

    // Clipboard
    owner.contextMenu.add(owner.copyItem);
    owner.contextMenu.add(owner.pasteItem);

    // Edit
    owner.contextMenu.addSeparator();
    owner.contextMenu.add(owner.cutItem);
    owner.contextMenu.addSeparator();

    if(isDataLabels && hasSelection)
    {
      // Check type
      Table table = ((DataLabels)owner.activeView).getTable();
      int[] indices = ((DataLabels)owner.activeView).getSelectedIndices();
      // The first selected column's type is the one the loop compares the others against, and the
      // loop stops at the first mismatch.
      String typeName = table.getColumn(indices[0]).getTypeName();

      boolean allSame = true;
      // Example: types numeric, numeric, text give allSame false at i = 2, so the group selection
      // is cleared.
      for(int i = 1; i < indices.length && allSame; ++i)
      {
        allSame = typeName.equals(table.getColumn(indices[i]).getTypeName());
      }

      if(allSame)
      {
        // A shared type other than numeric or text leaves the radio group as it was.
        if("numeric".equals(typeName))
        {
          owner.numericItem.setSelected(true);
        }
        else if("text".equals(typeName))
        {
          owner.textItem.setSelected(true);
        }
      }
      else
      {
        owner.typeGroup.clearSelection();
      }
    }

    // Other
    owner.contextMenu.add(owner.insertRowsItem);
    owner.contextMenu.add(owner.removeRowsItem);
    owner.contextMenu.add(owner.clearRowsItem);

    owner.contextMenu.addSeparator();
    owner.contextMenu.add(owner.addColumnItem);
    owner.contextMenu.add(owner.removeColumnItem);

    // Make enable/disable adjustments; cut, copy and paste stay enabled, as they act on the focused
    // component (TransferActionListener) whatever view is active
    owner.addColumnItem.setEnabled(isDataLabels);
    owner.removeColumnItem.setEnabled(isDataLabels);
    // Row, properties and statistics actions need a selection; column actions need only a DataLabels
    // view.
    owner.insertRowsItem.setEnabled(hasSelection);
    owner.removeRowsItem.setEnabled(hasSelection);
    owner.clearRowsItem.setEnabled(hasSelection);
    owner.propertiesItem.setEnabled(hasSelection);
    owner.statisticsItem.setEnabled(hasSelection);
  }

  public void menuDeselected(MenuEvent e)
  {}

  public void menuCanceled(MenuEvent e)
  {}
}
