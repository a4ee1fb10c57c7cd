package dorvira;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class ColumnComboBoxModel extends AbstractListModel implements ComboBoxModel, TableListener
{
   private final boolean      includeNone;
   /**
    * offset is 1 when an empty row comes first. List position p holds column p - offset, so
    * positions 0,1,2 are -1,0,1.
    */
   private final int          offset;
   private Table              table;
   /**
    * Holds a column index, not a list position. It starts at -1 with the empty row and 0 without.
    */
   private int                selectedIndex;
   /**
    * True while this model fires events; the owner skips updateSelection meanwhile.
    */
   private boolean            updating = false;

   final ColumnComboBox owner;

   public ColumnComboBoxModel (ColumnComboBox aTarget, boolean hasIndex)
   {
      super ();
      owner         = aTarget;
      includeNone   = hasIndex;
      offset        = hasIndex ? 1 : 0;
      selectedIndex = -offset;   // -1 for empty first
   }


   public void setTable (Table aTable)
   {
      int oldSize = 0;
      int newSize = 0;

      // Remove listener from old table
      if (table != null)
      {
         table.removeListener (this);
         oldSize = table.getColumnCount ();
      }

      table = aTable;

      // Add listener to new table
      if (table != null)
      {
         table.addListener (this);
         newSize = table.getColumnCount ();
      }

      // Inform about changed interval
      updating = true;
      // Positions include the offset, so going from 3 to 5 columns with an empty row adds
      // positions 4 to 5.
      if (newSize > oldSize)
         fireIntervalAdded (this, oldSize + offset, newSize + offset - 1);
      if (newSize < oldSize)
         fireIntervalRemoved (this, newSize + offset, oldSize + offset - 1);

      // Inform about changed content but omit the empty row
      fireContentsChanged (this, offset, newSize + offset - 1);

      // modify selection
      selectedIndex = Math.min (selectedIndex, newSize - 1);
      // Without an empty row, a table with columns always keeps a column selected.
      if (!includeNone && newSize > 0)
         selectedIndex = Math.max (0, selectedIndex);
      updating = false;
   }

   @Override public int getSize ()
   {
      if (table != null)
         return table.getColumnCount () + offset;

      // Only the empty row, if there is one
      return offset;
   }


   @Override public Object getElementAt (int index)
   {
      return toColumnIndex (index);
   }

   public Integer toColumnIndex (int index)
   {
      return index - offset;
   }

   @Override public Object getSelectedItem ()
   {
      return getSelectedIndex ();
   }


   @Override public void setSelectedItem (Object anObject)
   {
      // Filter null to -1 -> empty
      int index = anObject != null ? (int)anObject : -1;

      // A disabled index cannot be selected
      if (index != selectedIndex && owner.isIndexEnabled (index))
      {
         selectedIndex = index;
         // The -1,-1 range is how a ComboBoxModel reports a selection change.
         fireContentsChanged (this, -1, -1);
      }
   }


   public Integer getSelectedIndex ()
   {
      return selectedIndex;      // -1 when empty row is specified
   }


   // TableListener methods
   @Override public void curveChanged (Curve curve)
   {
   }


   @Override public void columnsAdded (ColumnEvent event)
   {
      // Expects at least one index, with the first and last bounding the range.
      int[] indices = event.getIndices ();

      // The selection keeps its column: it moves up by the columns inserted before it
      for (int index : indices)
         if (selectedIndex >= 0 && index <= selectedIndex)
            selectedIndex++;

      updating = true;
      fireIntervalAdded (this, indices[0] + offset, indices[indices.length - 1] + offset);
      updating = false;
   }


   @Override public void columnsRemoved (ColumnEvent event)
   {
      int[] indices = event.getIndices ();

      // The selection keeps its column, or goes back to the first row when the column is removed
      for (int i = indices.length - 1; i >= 0; i--)
         if (indices[i] < selectedIndex)
            selectedIndex--;
         else if (indices[i] == selectedIndex)
            selectedIndex = -offset;

      updating = true;
      fireIntervalRemoved (this, indices[0] + offset, indices[indices.length - 1] + offset);
      updating = false;
   }


   @Override public void columnsChanged (ColumnEvent event)
   {
      updating = true;
      fireContentsChanged (this, 0, getSize () - 1);
      updating = false;
   }


   @Override public void rowsChanged (RowEvent e)
   {
      // Ignore row events
   }

   boolean isUpdating ()
   {
      return updating;
   }

   /**
    * The table reference is kept, so getSize still counts its columns.
    */
   public void detachTable ()
   {
      // Remove listener from current table
      if (table != null)
         table.removeListener (this);
   }
}
