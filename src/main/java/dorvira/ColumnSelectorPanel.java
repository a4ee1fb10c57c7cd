package dorvira;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A Panel with combo boxes to select columns (x, y, yerr)
 * This panel also includes an "<Index>" selection for x and a "<None>" for yerr
 */
public class ColumnSelectorPanel extends JPanel implements ActionListener
{
   private Table     table;

   private JLabel    xLabel    = new JLabel ("X:");
   private JLabel    yLabel    = new JLabel ("Y:");
   private JLabel    yErrLabel = new JLabel ("Y Err:");

   private JComboBox xCombo    = new NumericComboBox ();
   private JComboBox yCombo    = new NumericComboBox ();
   private JComboBox yErrCombo = new NumericComboBox ();

   private ArrayList listeners = new ArrayList ();

   /**
    * False until the first refresh with a table, and cleared when x and y showed the same column,
    * so defaults are chosen in those cases.
    */
   private boolean   keepSelection = false;

   // Adding items triggers events, switch event processing on/off
   private boolean enabled = true;

   public ColumnSelectorPanel ()
   {
      // No table is set yet, so this only empties the boxes.
      refreshColumns ();

      xCombo.setToolTipText ("X column");
      yCombo.setToolTipText ("Y column");
      yErrCombo.setToolTipText ("Y error column");

      // Layout
      Box panel = Box.createVerticalBox ();
      LayoutHelper.addComponents (panel, new Component[] {xLabel, xCombo, yLabel, yCombo, yErrLabel, yErrCombo});

      // Adjust size of components
      String theColumn     = "A Column";
      xCombo.setPrototypeDisplayValue (theColumn);
      yCombo.setPrototypeDisplayValue (theColumn);
      yErrCombo.setPrototypeDisplayValue (theColumn);

      // All combo boxes use the preferred size of the x combo box
      Dimension preferredSize = xCombo.getPreferredSize ();
      xCombo.setMaximumSize (preferredSize);
      xCombo.setPreferredSize (preferredSize);
      yCombo.setMaximumSize (preferredSize);
      yCombo.setPreferredSize (preferredSize);
      yErrCombo.setMaximumSize (preferredSize);
      yErrCombo.setPreferredSize (preferredSize);

      setLayout (new BorderLayout ());
      add (panel, BorderLayout.CENTER);

      // Add listeners to collect the events of the subcontrols
      xCombo.addActionListener (this);
      yCombo.addActionListener (this);
      yErrCombo.addActionListener (this);
   }


   @Override
   public void actionPerformed (ActionEvent e)
   {
      // Pass event
      fireActionPerformed (e);
   }


   /**
    * Refreshes the shown columns with all columns from the current table
    */
   public void refreshColumns ()
   {
      // enabled=false suppresses the events fired by removing, adding and selecting items.
      enabled = false;

      // Update popup list (possible that a column was removed from the linked table)
      // Try to keep current selected index but set it to None/Index if not available
      int xIndex = xCombo.getSelectedIndex ();
      int yIndex = yCombo.getSelectedIndex ();
      int yErrIndex = yErrCombo.getSelectedIndex ();

      xCombo.removeAllItems ();
      yCombo.removeAllItems ();
      yErrCombo.removeAllItems ();

      // Without a table all three boxes stay empty.
      if (table == null)
         return;

      // x position i+1 and yErr position i+1 hold column i, while y position i holds column i
      // directly.
      xCombo.addItem ("<Index>");
      yErrCombo.addItem ("<None>");

      for (int i = 0; i < table.getColumnCount (); i++)
      {
         String text = DataLabels.getColumnName (table, i);

         xCombo.addItem (text);
         yCombo.addItem (text);
         yErrCombo.addItem (text);
      }

      // The previous selection is not kept when x and y were the same column
      // (the x combo box is offset by the "<Index>" entry).
      if (xIndex - 1 == yIndex)
         keepSelection = false;


      // All item selection must be emulated like the user would have done (using setSelectedIndex)

      // Select x column
      if (!keepSelection || xIndex >= xCombo.getItemCount ())
         // Select the first column if there are at least two columns, otherwise "<Index>"
         xCombo.setSelectedIndex (xCombo.getItemCount () > 2 ? 1 : 0);
      else
         xCombo.setSelectedIndex (xIndex);

      // Defaults pair x with the first column and y with the second. Two columns give x=1 (column
      // 0) and y=1 (column 1); one column gives x="<Index>" and y=column 0.
      if (yCombo.getItemCount () > 0)
         if (keepSelection && yIndex < yCombo.getItemCount ())
            yCombo.setSelectedIndex (yIndex);
         else
            yCombo.setSelectedIndex (yCombo.getItemCount () > 1 ? 1 : 0);

      // A yErr position beyond the new list is not restored.
      if (keepSelection && yErrIndex < yErrCombo.getItemCount ())
         yErrCombo.setSelectedIndex (yErrIndex);

      // From now on, refreshes try to keep the user's choice.
      keepSelection = true;

      enabled = true;
   }


   /**
    * Sets the table whose columns are shown and refreshes the columns.
    */
   public void setTable (Table aTable)
   {
      table = aTable;
      refreshColumns ();
   }


   /**
    * Returns the selected index of the x combo box, where 0 is the "<Index>" entry.
    */
   public int getXColumn ()
   {
      return xCombo.getSelectedIndex ();
   }


   public int getYColumn ()
   {
      // Returns the column index directly, since y has no extra entry.
      return yCombo.getSelectedIndex ();
   }


   public int getYErrColumn ()
   {
      // -1 means "<None>", otherwise this is the column index.
      return yErrCombo.getSelectedIndex () - 1;
   }


   public void setXColumn (int aColumn)
   {
      // Out-of-range positions are ignored.
      if (aColumn >= 0 && aColumn < xCombo.getItemCount ())
         xCombo.setSelectedIndex (aColumn);
   }


   public void setYColumn (int aColumn)
   {
      if (aColumn >= 0 && aColumn < yCombo.getItemCount ())
         yCombo.setSelectedIndex (aColumn);
   }


   public void setYErrColumn (int aColumn)
   {
      // Takes a column index; -1 selects "<None>".
      if (aColumn >= -1 && aColumn < yErrCombo.getItemCount () - 1)
         yErrCombo.setSelectedIndex (aColumn + 1);
   }


   /**
    * Sets the state of the controls to enabled/disabled
    *
    * @param aState true to enable the controls
    */
   @Override
   public void setEnabled (boolean aState)
   {
      // This only enables the controls; the event flag enabled is separate.
      super.setEnabled (aState);
      xLabel.setEnabled (aState);
      yLabel.setEnabled (aState);
      yErrLabel.setEnabled (aState);
      xCombo.setEnabled (aState);
      yCombo.setEnabled (aState);
      yErrCombo.setEnabled (aState);
   }


   private void fireActionPerformed (ActionEvent e)
   {
      // Only fire when events are allowed
      if (!enabled)
         return;

      // The combo box's event is passed on unchanged, so its source is the combo box, not this
      // panel.
      for (Object listener : listeners)
         ((ActionListener)listener).actionPerformed (e);
   }


   public void addActionListener (ActionListener aListener)
   {
      listeners.add (aListener);
   }
}
