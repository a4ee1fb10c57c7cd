/*
 * Shows the given curves in a list, each drawn with its tree icon and name; the model is filled
 * once at construction, so later changes to the list are not shown.
 */
package dorvira;

import java.util.List;

import javax.swing.DefaultListModel;

/**
 * A List control with all 2d data
 */
public class DataList extends ExtendedBase
{
   private List       items;
   private DefaultListModel model = new DefaultListModel<Curve> ();

   public DataList (List itemsRef)
   {
      items = itemsRef;

      // Load list
      setModel (model);
      for (final Curve curve : (List<Curve>)items)
            model.addElement (curve);

      setCellRenderer (new DataListCellRenderer (this));
   }
}
