/*
 * Draws a legend sample for one series inside a plot: a vertical palette strip when the series is
 * a PlotItem, otherwise a short line in the series' stroke and/or a centred marker. Drawing
 * happens in a local box of width by height, which getTransform places and scales into view
 * pixels; hit testing, outlines and bounds all use that same box. Dragging writes new x and y
 * offsets to the parent's drawing through an edit command, and handle drags are not offered.
 */
package dorvira;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class LegendItem extends PlotColors
{

	private CurveEvent series;
	private double width;
	private double height;

	/** The legend of a colour map, sized by its drawing's w and h. */
	public LegendItem(Environment environment, ArrowLine arrowLine, PlotContext plotContext)
	{
		// Starts with no series and a zero-sized box; width and height only take the drawing's "w"
		// and "h" values once that drawing reports a property change.
		this(environment, arrowLine, plotContext, null, 0, 0);
		arrowLine.addPropertyListener(new PropertyListener() {
			@Override
			public void propertiesChanged(java.util.Set keys) {
				width = arrowLine.getNumber("w");
				height = arrowLine.getNumber("h");
			}
		});
	}

	public LegendItem(Environment environment, ArrowLine arrowLine, PlotContext plotContext, CurveEvent series, double width, double height)
	{
		super(environment, arrowLine, plotContext);
		this.series = series;
		this.width = width;
		this.height = height;
		// New legend items start hidden and selected.
		setVisible(false);
		setSelected(true);
	}

	@Override
	public boolean hitTest(Point point) {
		return this.containsPoint(point);
	}

	@Override
	public boolean containsPoint(Point pixelPos) {
		// The local bounds are mapped through getTransform, so the test point must be in view
		// pixels.
		return getTransform().createTransformedShape(getBounds()).contains(pixelPos);
	}

	/**
	* Getter for the panel size of a legend item.
	* @see #getLegendHeight
	*/
	public double getLegendLength() {
		// The length is the largest of the enabled candidates, or 0 if neither line nor marker is
		// enabled. For example, with default factors, width 2, dash length 10 and mark size 4, the
		// candidates are 14, 12 and 6, so the length is 14.
		final double line_factor = Application.getPreferences().getDouble("legend_length_by_line_width",7.0d);
		final double dash_factor = Application.getPreferences().getDouble("legend_length_by_dash_length",1.2d);
		final double marker_size_factor = Application.getPreferences().getDouble("legend_length_by_marker_size",1.5d);
		CurveStyle curve_style = series.getStyle();
		double marker_width = 0.0;
		if (curve_style.isEnabled("line")) {
			marker_width = Math.max(marker_width,line_factor*curve_style.getDouble("width"));
			marker_width = Math.max(marker_width,dash_factor*CurveStyle.dashLength(curve_style.dashPattern((float) curve_style.getDouble("width"))));
		}
		if (curve_style instanceof MarkerStyle && curve_style.isEnabled("mark")) {
			marker_width = Math.max(marker_width,marker_size_factor*curve_style.getDouble("mark_size"));
		}
		return marker_width;
	}

	/**
	* Getter for the panel size of a legend item.
	* @see #getLegendLength
	*/
	public double getLegendHeight() {
		CurveStyle curve_style = series.getStyle();
		// One factor scales both candidates. For example, width 2 and mark size 5 give 2.4 and 6,
		// so the height is 6.
		final double factor = Application.getPreferences().getDouble("legend_height_by_all",1.2d);
		double marker_height = 0.0;
		if (curve_style.isEnabled("line")) {
			marker_height = Math.max(marker_height,factor*curve_style.getDouble("width"));
		}
		if (curve_style instanceof MarkerStyle && curve_style.isEnabled("mark")) {
			marker_height = Math.max(marker_height,factor*curve_style.getDouble("mark_size"));
		}
		return marker_height;
	}

	@Override
	public AffineTransform getTransform()
	{	
		// Translating by the scaled position and then scaling maps a local point (u, v) to
		// ((x+u)*sx, (y+v)*sy). For example, x=10, u=1 and sx=2 give pixel 22.
		AffineTransform affineTransform = AffineTransform.getTranslateInstance(getX() * getView().getScaleX(), getY() * getView().getScaleY());
		affineTransform.scale(getView().getScaleX(), getView().getScaleY());
		return affineTransform;
	}

	@Override
	protected void paintContent(Graphics2D g2d, ViewState state)
	{
		// Works on a copy so the transform, stroke and colour set below do not leak to the caller;
		// the copy is disposed on both return paths.
		g2d = (Graphics2D) g2d.create();

		CurveStyle curve_style = series.getStyle();

		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);

		// Draw curve at our position

		g2d.transform(getTransform());

		// A colour map's legend is its palette, its lowest value at the bottom.
		if (series instanceof PlotItem) {
			ColorMap palette = ((PlotItem) series).getColorMap();
			// The palette is rendered once into a 256-by-1 strip, which is then stretched over the
			// box.
			BufferedImage strip = new BufferedImage(256, 1, BufferedImage.TYPE_4BYTE_ABGR);
			ColorMapPanel.fillRaster(strip, palette, !palette.isSmooth(), new Rectangle(256, 1));
			// This matrix sends strip column c to y = height - c*height/256 and the strip's single
			// row across the width. Column 0, the lowest value, lands at the bottom and column 256
			// at the top.
			g2d.drawImage(strip, new AffineTransform(0, -height / 256, width, 0, 0, height), null);
			g2d.setStroke(new BasicStroke(0.5f));
			g2d.setColor(Color.black);
			g2d.draw(getBounds());
			g2d.dispose();
			return;
		}

		// Stroke settings
		final int endCaps = Application.getPreferences().getInt("end_decoration_curves");
		final float lineWidth = (float) curve_style.getDouble("width");

		// Stroke Style of Legend
		if (curve_style.isEnabled("line") || series instanceof Curve) {
			// Style 0 is a solid stroke; any other style uses the dash pattern scaled to the line
			// width, starting at phase 0.
			if (curve_style.getInt("style") == 0) {
				g2d.setStroke(new BasicStroke(lineWidth, endCaps, BasicStroke.JOIN_ROUND, 10));
			}
			else {
				g2d.setStroke(new BasicStroke(lineWidth, endCaps, BasicStroke.JOIN_ROUND, 10, curve_style.dashPattern(lineWidth), 0));
			}
		
			// Stroke Color
			g2d.setColor(curve_style.getColor());
			// Paint the line
			g2d.draw(new Line2D.Double(width*0.03, height/2.0, width*0.97, height/2.0));
		}

		// Marker Pattern
		if (curve_style instanceof MarkerStyle && curve_style.isEnabled("mark")) {
			double size = curve_style.getDouble("mark_size");
			float lineWidthM = (float) curve_style.getDouble("mark_width");
			// Non-positive size or stroke width fall back to 1 so the marker stays visible.
			if (size <= 0.0) {
				size = 1.0;
			}
			if (lineWidthM <= 0.0) {
				lineWidthM = 1.0f;
			}
			MarkerPainter.paintMarker(g2d, width/2.0, height/2.0, (MarkerStyle) curve_style, size, lineWidthM);
		}
		g2d.dispose();
	}

	@Override
	protected void paintOutline(Graphics2D g) {
		g.setColor(outlineColor);
		g.draw(getShape());
	}

	@Override
	public void paintHighlight(Graphics2D g) {
		g.setColor(highlightColor);
		g.draw(getShape());
	}

	@Override
	public Rectangle2D getBounds()
	{
		return new Rectangle2D.Double(0, 0, width, height);
	}

	@Override
	public DragAction createHandleDrag(Iterable elements, int index, Point pt, boolean shiftDown, boolean controlDown, boolean forceFit)
	{
		// Returning null means this item offers no handle drags.
		return null;
	}

	@Override
	public DragAction createMoveDrag(Iterable elements, PixelOffset delta, boolean snapToObjects, PixelOffset start)
	{
		// Compute delta relative to pan/zoom
		double dx = (delta.x) / getView().getScaleX();
		double dy = (delta.y) / getView().getScaleY();
		// Compute new position
		double x = dx;
		double y = dy;
		// Check if parent can be moved
		if (isMovable())
		{
			// Compute new posisitons
			x = getParent().getX() - (getX()-dx) - (getParent().hasParent() ? getParent().getParent().getX() : 0);
			y = getParent().getY() - (getY()-dy) - (getParent().hasParent() ? getParent().getParent().getY() : 0);
		}
		String keys[] = {"x", "y"};
		String values[] = {Double.toString(x), Double.toString(y)};
		// Disable automatic label positioning in drawing if necessary in order to be able to manually place the label
		if (getDrawing().isAutoLabel() && !getParent().getDrawing().hasProperty("manual_pos"))
		{
			// Manual positioning is switched on before the move edit, so auto-labelling does not
			// reposition the legend afterwards.
			PropertyChangeEdit propertyChange = new PropertyChangeEdit(getParent().getDrawing(), "manual_pos", "true");
			propertyChange.setDescription("Disable Label Auto Positioning");
			propertyChange.apply();
		}
		// The edit writes x and y to the parent's drawing under this item's key, and the drag
		// action gets the delta converted back to pixels.
		Command changeSelected = EditFactory.createEdit(getKey(), getParent().getDrawing(), keys, values, "Move Legend");
		return new DragAction(this, changeSelected,
		null,
		null,
		null, null,
		dx * getView().getScaleX(),
		dy * getView().getScaleY());
	}

	public CurveEvent getSeries(){
		return series;
	}

	public void setSeries(CurveEvent mseries){
		series = mseries;
	}

	public void setHeight(double mheight){
		height = mheight;
	}

	public void setWidth(double mwidth){
		width = mwidth;
	}
	
	@Override
	public double getHeight() {
		return height;
	}
	
	@Override
	public double getWidth() {
		return width;
	}
}
