package dorvira;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * A combobox that shows a list of curves with style icons
 */
public class StyleComboBox extends JComboBox
   {
   public static final Dimension ICON_SIZE = new Dimension (35, 16);

   private List items;

   /**
    * Creates a new StyleComboBox to select curve styles.
    *
    * @param parent              A parent DataView with associated curves
    * @param includeNone         If true, a "<None>" list entry is added to the list
    */
   public StyleComboBox (Graph parent, boolean includeNone)
      {
      this (parent.getCurves (), includeNone);
      }


   /**
    * Creates a new StyleComboBox to select one of the given curves.
    *
    * @param items               A List with the curves to show
    * @param includeNone         If true, a "<None>" list entry is added to the list
    */
   public StyleComboBox (List items, boolean includeNone)
      {
      // icons is kept parallel to the curves, so icon i belongs to entry i. The "<None>" entry
      // comes after the curves and has no icon.
      ArrayList icons   = new ArrayList ();
      ArrayList selects = new ArrayList ();

      this.items = items;

      for (Object itemObject : items)
         {
         // Every item must be a DataCurve, otherwise the cast throws.
         DataCurve item = (DataCurve)itemObject;
         selects.add (item);
         addItem (item);
         icons.add (createIcon (item));
         }
      if (includeNone)
         {
         addItem ("<None>");
         }

      setRenderer (new StyleComboBoxRenderer (this, selects, icons));

      // The prototype fixes the width, and pinning the maximum to the preferred size keeps layouts
      // from stretching the box.
      setPrototypeDisplayValue ("A - Column 123456789");
      setPreferredSize (getPreferredSize ());
      setMaximumSize (getPreferredSize ());
      }

   public DataCurve getSelectedColumn ()
      {
      int index = getSelectedIndex ();
      // Combo positions equal list positions because "<None>" is added last, so any position past
      // the curves means none.
      if (index >= 0 && index < items.size ())
         return (DataCurve)items.get (index);

      // When "<None>" is selected, return null
      return null;
      }


   public void setSelectedColumn (DataCurve column)
      {
      // Find in item list
      int index = items.indexOf (column);
      if (index >= 0)
         setSelectedIndex (index);
      else
         setSelectedItem ("<None>");
      }


   public static ImageIcon createIcon (CurveEvent item)
      {
      BufferedImage image = new BufferedImage (ICON_SIZE.width, ICON_SIZE.height, BufferedImage.TYPE_4BYTE_ABGR);

      // Line curves get a line preview, and color map items get their gradient inset by 1 pixel
      // with a transparent frame. Any other item gives a fully transparent icon.
      if (item instanceof LineCurveEvent)
         {
         Graphics2D g2d   = image.createGraphics ();
         SymbolPreview.paintLine (item.getLineStyle (), g2d, image.getWidth (), image.getHeight (), new Insets (1, 1, 1, 1), false);
         g2d.dispose ();
         }
      else if (item instanceof PlotItem)
         {
         int borderThickness = 1;
         ColorMap map        = ((PlotItem)item).getColorMap ();
         ColorMapPanel.fillRaster (image, map, false, new Rectangle (borderThickness, borderThickness,
                                                                     image.getWidth () - 2 * borderThickness,
                                                                     image.getHeight () - 2 * borderThickness));
         }

      return new ImageIcon (image);
      }
}
