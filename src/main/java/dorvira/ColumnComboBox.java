package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A combobox that automatically updates when a table has columns added/removed/changed
 */
public class ColumnComboBox extends NumericComboBox
{
   String      emptyText = "<None>";
   Table       table;

   private Map enabledMap = new HashMap ();  // Map with columns/Boolean, default columns are enabled

   private Column selected    = null;

   private ColumnComboBoxModel    model;
   private	ArrayList actionListeners = new ArrayList ();

   /**
    * Set during programmatic changes so that outside listeners are not notified of them.
    */
   private boolean    updating   = false;

   public ColumnComboBox (Table aTable, boolean includeIndex)
   {
      this (includeIndex);
      setTable (aTable);
   }


   public ColumnComboBox (boolean includeIndex)
   {
      model = new ColumnComboBoxModel (this, includeIndex);
      setModel (model);
      setToolTipText ("Column");

      setPrototypeDisplayValue ("A - Column 123456789");
      setPreferredSize (getPreferredSize ());
      setMaximumSize (getPreferredSize ());

      // Use the own cell renderer (to support disabled state)
      setRenderer (new ColumnComboBoxRenderer (this));

      // Listen to changed selection
      super.addActionListener (new SelectionListener (this));
   }


   public void setEmptyText (String aText)
   {
      emptyText = aText;
   }

   /**
    * Sets the reference to the table to use.
    *
    * @param aTable A table reference or null to unset
    */
   public void setTable (Table aTable)
   {
      // Setting the same table again, or null twice, does nothing.
      if (table == null && aTable == null || table != null && table.equals (aTable))
         return;

      // updateSelection runs while updating is true, so swapping the table never notifies
      // listeners.
      updating  = true;
      table     = aTable;
      model.setTable (table);
      updateSelection ();
      updating  = false;
   }


   /**
    * Updates the selected column and fires an ActionPerformed event unless an update is in progress
    *
    * This must be called on changes of the model.
    * To find the changes, the columnCombobox does not rely on TableListener but simply on a comboBox listener.
    */
   void updateSelection ()
   {
      // The selection is not read while the model is dispatching its own events, because the model
      // is mid-change.
      if (model.isUpdating ())
         return;

      selected = findSelected ();
      if (!updating)
         fireActionPerformed ();
   }

   public void setItemEnabled (Column aColumn, boolean aState)
   {
      enabledMap.put (aColumn, aState);
   }

   boolean isIndexEnabled (int aIndex)
      {
      // Negative indices are the empty row and are always selectable. Without a table every index
      // is enabled.
      if (aIndex < 0)
         return true;

      return table != null ? (boolean)enabledMap.getOrDefault (table.getColumn (aIndex), true) : true;
      }

   boolean isItemEnabled (Column aColumn)
   {
      // Return state of null as true (this is the empty row)
      return aColumn == null || (boolean)enabledMap.getOrDefault (aColumn, true);
   }


   public void selectColumn (Column aColumn)
   {
      // The model's change event comes back through SelectionListener and refreshes selected, but
      // updating keeps listeners from hearing it.
      updating = true;
      if (aColumn != null && table != null)
         model.setSelectedItem (table.getColumns ().indexOf (aColumn));
      else
         model.setSelectedItem (-1);

      updating = false;
   }


   public Column getSelectedColumn ()
   {
      return selected;
   }


   /**
    * Returns the current selected column
    *
    * @return A column reference or null if none is selected (or when an empty index is selected).
    */
   private Column findSelected ()
   {
      // Empty is selected or no table available
      if (table != null)
      {
         // The model returns a column index, or -1 for the empty row.
         int index = model.getSelectedIndex ();
         if (index >= 0)
            return table.getColumn (index);
      }

      return null;
   }


   private void fireActionPerformed ()
   {
      // Do not fire while updating
      if (updating)
         return;

      // Do not fire while the model is updating
      if (model.isUpdating ())
         return;

      ActionEvent e = new ActionEvent (this, 0, "");
      for (Object actionListener : actionListeners)
         ((ActionListener)actionListener).actionPerformed (e);
   }


   /**
    * Outside listeners are kept apart from JComboBox's own, so they only hear fireActionPerformed.
    * SelectionListener is added through super in the constructor.
    */
   @Override
   public void addActionListener (ActionListener aListener)
   {
      actionListeners.add (aListener);
   }


   @Override
   public void removeActionListener (ActionListener aListener)
   {
      actionListeners.remove (aListener);
   }

   public void detachTable ()
   {
      // This only stops listening; the table reference stays.
      model.detachTable ();
   }
}
