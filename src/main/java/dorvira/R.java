package dorvira;

import java.awt.Cursor;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The program's icons and cursors. The art is not at hand: each icon is a blank placeholder.
 */
public class R {

	/** The application icon. */
	public static final ImageIcon n = blank();
	/** The plot properties window's icon. */
	public static final ImageIcon r = blank();
	/** Curve properties. */
	public static final ImageIcon k = blank();

	public static final ImageIcon FIGURE_ICON = blank();
	public static final ImageIcon TABLE_ICON = blank();
	public static final ImageIcon IMPORT_ICON = blank();
	public static final ImageIcon EXPORT_ICON = blank();
	public static final ImageIcon ITEM_ICON = blank();

	public static final ImageIcon newProjectIcon = blank();
	public static final ImageIcon openIcon = blank();
	public static final ImageIcon saveIcon = blank();
	public static final ImageIcon importIcon = blank();
	public static final ImageIcon exportIcon = blank();
	public static final ImageIcon previewIcon = blank();
	public static final ImageIcon newTableIcon = blank();
	public static final ImageIcon figureIcon = blank();
	public static final ImageIcon fitPlotIcon = blank();
	public static final ImageIcon undoIcon = blank();
	public static final ImageIcon redoIcon = blank();
	public static final ImageIcon selectionIcon = blank();
	public static final ImageIcon scaleZoomIcon = blank();
	public static final ImageIcon handIcon = blank();
	public static final ImageIcon bestViewIcon = blank();
	public static final ImageIcon zoomInIcon = blank();
	public static final ImageIcon zoomOutIcon = blank();
	public static final ImageIcon xZoomInIcon = blank();
	public static final ImageIcon xZoomOutIcon = blank();
	public static final ImageIcon yZoomInIcon = blank();
	public static final ImageIcon yZoomOutIcon = blank();
	public static final ImageIcon textLabelIcon = blank();
	public static final ImageIcon lineIcon = blank();
	public static final ImageIcon arrowIcon = blank();
	public static final ImageIcon rectangleIcon = blank();
	public static final ImageIcon ellipseIcon = blank();
	public static final ImageIcon insertImageIcon = blank();
	public static final ImageIcon dimensionsIcon = blank();
	public static final ImageIcon arrangeAxesIcon = blank();
	public static final ImageIcon addFunctionIcon = blank();
	public static final ImageIcon spareDrawIcon = blank();
	public static final ImageIcon spareDrawIconAlt = blank();

	/** The hand while it drags the view. */
	public static final Cursor dragCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

	private static ImageIcon blank() {
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
