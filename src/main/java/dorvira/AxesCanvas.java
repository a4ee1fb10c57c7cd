/*
 * Maps one graph's data coordinates to pixels inside a view rectangle and paints the graph's
 * curves, fitted functions, labels, markers, drop lines and error bars, grid, ticks and interval
 * overlays. Forward and inverse mappings go through the x and y ScaleMapping objects: values are
 * moved into scale space, mapped linearly between dataBounds and viewBounds, and moved back. Zoom
 * and pan methods compute a new range in scale space and pass it to setDataRange, which stores it
 * and writes it back to the graph's properties or linked range. paintPlot reloads axis types and
 * bounds from those properties on every paint, so the properties stay authoritative between
 * paints. Hit-testing methods use the same mappings to find points, curves, labels and interval
 * edges near a mouse position.
 */
package dorvira;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public final class AxesCanvas implements PlotSettings {

	private static final Color highlightColor = new Color(0.3f, 0.4f, 0.6f,
			0.9f);
	private static final Color arcColor = new Color(0.5f, 0.6f, 1.0f, 0.7f);
	private final double gridPadding = 4;
	private final double gridPaddingY = 4;
	public static final Color defaultColor = PlotColors.DEFAULT;

	/**
	 * Host environment; its registry resolves the graph's model to a handle for selection, and it
	 * is passed to RangeUtils when ranges are linked.
	 */
	private final Environment canvasHost;
	private final PlotCanvas view;
	private final Graph document;
	private final PlotProperties settings;
	private final ViewState options;
	private final AxisRenderer painter;

	/**
	 * Axis type codes read from the "x_type"/"y_type" properties; they choose the scale mappings,
	 * and type 1 also forces positive bounds in ensureNonZeroRange.
	 */
	private int xType = 0;
	private int yType = 0;

	/**
	 * Conversions between data values and the scale space in which the pixel mapping is linear;
	 * replaced on every loadTypes call.
	 */
	private ScaleMapping xScale = ScaleMappings.defaultMapping();
	private ScaleMapping yScale = ScaleMappings.defaultMapping();

	/**
	 * Fit whose ranges are drawn and edited as intervals; most interval hit tests return null
	 * while it is null.
	 */
	private Fit selection = null;
	/**
	 * When set, points whose x it does not contain are painted in the alternate colours; shadow
	 * copies ignore it.
	 */
	private Fit visibilityFilter = null;
	private boolean intervalsVisible = false;
	private boolean integralsVisible = false;
	private boolean meansVisible = false;

	/**
	 * Pixel rectangle of the plot area, rebuilt by updateViewBounds from the component size.
	 */
	private Bounds viewBounds = new Bounds(0, 0, 100, 100);
	/**
	 * Visible data range; reloaded from the properties by loadBounds and replaced by setDataRange.
	 */
	private Bounds dataBounds = new Bounds(0, 0, 1, 1);

	final GraphView eventSource;
	private final ColorMapRendererCache layerRenderer;

	/**
	 * Builds the scale mappings and data range from the graph's properties, then listens to the
	 * event source and creates the axis painter and the label renderer cache that read this
	 * object.
	 */
	public AxesCanvas(Environment chartContext, PlotCanvas view,
			Graph document, GraphView eventSource) {
		this.canvasHost = chartContext;
		this.view = view;
		this.document = document;
		this.settings = document.getProperties();
		this.options = view.getViewState();
		loadTypes();
		loadBounds();
		this.eventSource = eventSource;
		this.eventSource.addListener(new SourceChangeListener(this));
		this.painter = new AxisRenderer(this);
		this.layerRenderer = new ColorMapRendererCache(view.getViewportBridge(),
				this, options);
	}

	/**
	 * Negative indices are ignored, and nothing happens unless the registry resolves the graph's
	 * model to a SelectableHandle.
	 */
	void selectIndex(int index) {
		PlotBase plotBase = document.getModel();
		ElementHandle handle = canvasHost.getRegistry().find(plotBase);
		if (handle instanceof SelectableHandle && index >= 0) {
			((SelectableHandle) handle).select(index);
		}
	}

	void clearSelection() {
		PlotBase plotBase = document.getModel();
		ElementHandle handle = canvasHost.getRegistry().find(plotBase);
		if (handle instanceof SelectableHandle) {
			((SelectableHandle) handle).clear();
		}
	}

	/**
	 * Inverse of xToPixel. With view x 60..560, data 0..10 and identity scale, pixel 310 gives
	 * (310-60)*10/500 + 0 = 5.
	 */
	public double pixelToX(double x) {
		return xScale.fromScale((x - viewBounds.getMinX())
				* (xScale.toScale(dataBounds.getMaxX()) - xScale
						.toScale(dataBounds.getMinX()))
				/ (viewBounds.getMaxX() - viewBounds.getMinX())
				+ xScale.toScale(dataBounds.getMinX()));
	}

	/**
	 * Inverse of yToPixel; pixel rows grow downward, so the offset is taken from the top edge and
	 * added to the data maximum. With view y 10..310 and data 0..100, pixel 235 gives
	 * (10-235)*100/300 + 100 = 25.
	 */
	public double pixelToY(double y) {
		return yScale.fromScale((viewBounds.getMinY() - y)
				* (yScale.toScale(dataBounds.getMaxY()) - yScale
						.toScale(dataBounds.getMinY()))
				/ (viewBounds.getMaxY() - viewBounds.getMinY())
				+ yScale.toScale(dataBounds.getMaxY()));
	}

	/**
	 * Turns a mouse position into data coordinates; the inverse of dataToPixel, which rounds to
	 * whole pixels.
	 */
	public final PixelOffset pointToData(Point point) {
		return new PixelOffset(pixelToX(point.x), pixelToY(point.y));
	}

	private int xToPixelInt(double x) {
		return (int) Math.round(xToPixel(x));
	}

	private int yToPixelInt(double y) {
		return (int) Math.round(yToPixel(y));
	}

	public final Point dataToPixel(PixelOffset offset) {
		return new Point(xToPixelInt(offset.getX()), yToPixelInt(offset.getY()));
	}

	/**
	 * Linear interpolation in scale space from the data x range onto the view x range. With view
	 * 60..560 and data 0..10 (identity scale), x = 5 maps to 60 + 5*500/10 = 310. An x range of
	 * zero width divides by zero.
	 */
	@Override
	public final double xToPixel(double x) {
		return viewBounds.getMinX()
				+ (xScale.toScale(x) - xScale.toScale(dataBounds.getMinX()))
				* (viewBounds.getMaxX() - viewBounds.getMinX())
				/ (xScale.toScale(dataBounds.getMaxX()) - xScale
						.toScale(dataBounds.getMinX()));
	}

	/**
	 * Same as xToPixel but flipped, because pixel y grows downward: the data minimum lands on the
	 * view's bottom edge. With view 10..310 and data 0..100, y = 25 maps to 310 - 25*300/100 =
	 * 235.
	 */
	@Override
	public final double yToPixel(double y) {
		return viewBounds.getMaxY()
				- (yScale.toScale(y) - yScale.toScale(dataBounds.getMinY()))
				* (viewBounds.getMaxY() - viewBounds.getMinY())
				/ (yScale.toScale(dataBounds.getMaxY()) - yScale
						.toScale(dataBounds.getMinY()));
	}

	/**
	 * Infinite limits are first clamped to the largest finite double so the new range can be
	 * stored and mapped.
	 */
	public void setDataRange(double xMin, double yMin, double xMax, double yMax) {
		xMin = finiteOrMax(xMin);
		yMin = finiteOrMax(yMin);
		xMax = finiteOrMax(xMax);
		yMax = finiteOrMax(yMax);

		// ignore ranges too narrow to be represented
		if (Math.abs((xMax - xMin) / xMin) > 2.3283064376228985E-10
				&& Math.abs((yMax - yMin) / yMin) > 2.3283064376228985E-10) {
			this.dataBounds = new Bounds(xMin, yMin, xMax, yMax);
			view.fireRepaint();
			// Frozen graphs with linked ranges hand the range to RangeUtils; otherwise the four
			// limits are written into the properties, which loadBounds reads again on the next
			// paint.
			if (options.linkedRange && document.isFrozen()) {
				RangeUtils.setRange(canvasHost, document, xMin, yMin, xMax, yMax);
			} else {
				settings.setDouble("x_min", getDataBounds().getMinX());
				settings.setDouble("x_max", getDataBounds().getMaxX());
				settings.setDouble("y_min", getDataBounds().getMinY());
				settings.setDouble("y_max", getDataBounds().getMaxY());
			}
			view.rebuildAndRepaint();
		}
	}

	/**
	 * Restores the range reported by the graph itself, going through the same validation as any
	 * other range change.
	 */
	public void resetView() {
		Bounds bounds = document.getBounds();
		setDataRange(bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(),
				bounds.getMaxY());
	}

	private static double finiteOrMax(double value) {
		if (Double.isInfinite(value)) {
			return value >= 0 ? Double.MAX_VALUE : -Double.MAX_VALUE;
		}
		return value;
	}

	/**
	 * Must run before any mapping is used after the axis type properties change; paintPlot calls
	 * it on every paint.
	 */
	public void loadTypes() {
		xType = settings.getInt("x_type");
		yType = settings.getInt("y_type");
		xScale = ScaleMappingFactory.create(xType);
		yScale = ScaleMappingFactory.create(yType);
	}

	public void loadBounds() {
		dataBounds = new Bounds(settings.getDouble("x_min"),
				settings.getDouble("y_min"), settings.getDouble("x_max"),
				settings.getDouble("y_max"));
	}

	/**
	 * Zooms by factor k about the range's midpoint in scale space, so on a nonlinear scale the
	 * centre is the scale midpoint, not the arithmetic mean.
	 */
	public void zoomIn(double k) {
		zoomAt(
				xScale.fromScale((xScale.toScale(getDataBounds().getMaxX()) + xScale
						.toScale(getDataBounds().getMinX())) / 2),
				yScale.fromScale((yScale.toScale(getDataBounds().getMaxY()) + yScale
						.toScale(getDataBounds().getMinY())) / 2), k);
	}

	/**
	 * Each edge moves toward the anchor by dividing its scale-space distance from the anchor by k.
	 * With data 0..10, anchor x = 4 and k = 2, left = 4 - 4/2 = 2 and right = 4 + 6/2 = 7; k below
	 * 1 widens the range instead.
	 */
	public void zoomAt(double x, double y, double k) {
		double left = xScale.fromScale(xScale.toScale(x)
				- (xScale.toScale(x) - xScale.toScale(getDataBounds().getMinX()))
				/ k);
		double right = xScale.fromScale(xScale.toScale(x)
				+ (xScale.toScale(getDataBounds().getMaxX()) - xScale.toScale(x))
				/ k);
		double bottom = yScale.fromScale(yScale.toScale(y)
				- (yScale.toScale(y) - yScale.toScale(getDataBounds().getMinY()))
				/ k);
		double top = yScale.fromScale(yScale.toScale(y)
				+ (yScale.toScale(getDataBounds().getMaxY()) - yScale.toScale(y))
				/ k);
		setDataRange(left, bottom, right, top);
	}

	public void zoomX(double k) {
		zoomAroundX(
				xScale.fromScale((xScale.toScale(getDataBounds().getMinX()) + xScale
						.toScale(getDataBounds().getMaxX())) / 2), k);
	}

	/**
	 * When the y range straddles zero the zoom is anchored at zero so the zero line keeps its data
	 * value; otherwise the scale-space midpoint is used.
	 */
	public void zoomYCentered(double k) {
		if ((getDataBounds().getMinY() < 0.d)
				&& (getDataBounds().getMaxY() > 0.d)) {
			zoomAroundY(0, k);
		} else {
			zoomAroundY(
					yScale.fromScale((yScale.toScale(getDataBounds().getMinY()) + yScale
							.toScale(getDataBounds().getMaxY())) / 2), k);
		}
	}

	/**
	 * Same edge arithmetic as zoomAt, applied to x only; the y range is passed through unchanged.
	 */
	public void zoomAroundX(double x, double k) {
		double left = xScale.fromScale(xScale.toScale(x)
				- (xScale.toScale(x) - xScale.toScale(getDataBounds().getMinX()))
				/ k);
		double right = xScale.fromScale(xScale.toScale(x)
				+ (xScale.toScale(getDataBounds().getMaxX()) - xScale.toScale(x))
				/ k);
		setDataRange(left, getDataBounds().getMinY(), right,
				getDataBounds().getMaxY());
	}

	public void zoomAroundY(double y, double k) {
		double bottom = yScale.fromScale(yScale.toScale(y)
				- (yScale.toScale(y) - yScale.toScale(getDataBounds().getMinY()))
				/ k);
		double top = yScale.fromScale(yScale.toScale(y)
				+ (yScale.toScale(getDataBounds().getMaxY()) - yScale.toScale(y))
				/ k);
		setDataRange(getDataBounds().getMinX(), bottom,
				getDataBounds().getMaxX(), top);
	}

	/**
	 * The shift is a whole number of steps, each a tick step in scale space halved until at least
	 * ten fit across the range. With range 0..10 and tick step 2: 10/2 = 5 is below 10, so step
	 * becomes 1, and 10/1 stops the loop; steps = 3 then shifts both edges down by 3.
	 */
	public void panX(int steps) {
		double step;
		// halve the tick step until at least ten steps fit into the range
		for (step = xScale.toScale(painter.getHorizontalScale()); (xScale
				.toScale(getDataBounds().getMaxX()) - xScale
				.toScale(getDataBounds().getMinX()))
				/ step < 10.0; step /= 2.0) {
		}
		// A positive step count subtracts from both edges, moving the visible range toward smaller
		// values.
		double shift = step * steps;
		setDataRange(
				xScale.fromScale(xScale.toScale(getDataBounds().getMinX())
						- shift), getDataBounds().getMinY(),
				xScale.fromScale(xScale.toScale(getDataBounds().getMaxX())
						- shift), getDataBounds().getMaxY());
	}

	public void panY(int steps) {
		double step;
		// halve the tick step until at least ten steps fit into the range
		for (step = yScale.toScale(painter.getVerticalScale()); (yScale
				.toScale(getDataBounds().getMaxY()) - yScale
				.toScale(getDataBounds().getMinY()))
				/ step < 10.0; step /= 2.0) {
		}
		double shift = step * steps;
		setDataRange(getDataBounds().getMinX(),
				yScale.fromScale(yScale.toScale(getDataBounds().getMinY())
						- shift), getDataBounds().getMaxX(),
				yScale.fromScale(yScale.toScale(getDataBounds().getMaxY())
						- shift));
	}

	/**
	 * Shifts the given range by the scale-space distance between the two data points; subtracting
	 * it moves the content along with a drag from from to to.
	 */
	public void panByData(PixelOffset from, PixelOffset to, double xMin,
			double yMin, double xMax, double yMax) {
		double dx = xScale.toScale(to.getX()) - xScale.toScale(from.getX());
		double dy = yScale.toScale(to.getY()) - yScale.toScale(from.getY());
		setDataRange(xScale.fromScale(xScale.toScale(xMin) - dx),
				yScale.fromScale(yScale.toScale(yMin) - dy),
				xScale.fromScale(xScale.toScale(xMax) - dx),
				yScale.fromScale(yScale.toScale(yMax) - dy));
	}

	/**
	 * Fixed margins leave 60 pixels on the left, 10 on top, 12 on the right and 20 at the bottom.
	 * Otherwise the plot rectangle comes from the properties' position and size converted to
	 * component pixels, with each edge capped at ten times the component size.
	 */
	void updateViewBounds(Dimension dim) {
		if (options.fixedMargins) {
			this.viewBounds = new Bounds(60, 10, dim.width - 12, dim.height - 20);
		} else {
			double left = view.toDocX(dim, settings.getXMin());
			double right = view.toDocX(dim,
					settings.getXMin() + settings.getXRange());
			double top = view.toDocY(dim, settings.getYMin());
			double bottom = view.toDocY(dim,
					settings.getYMin() + settings.getYRange());
			if (left > dim.width * 10) {
				left = dim.width * 10;
			}
			if (top > dim.height * 10) {
				top = dim.height * 10;
			}
			if (right > dim.width * 10) {
				right = dim.width * 10;
			}
			if (bottom > dim.height * 10) {
				bottom = dim.height * 10;
			}
			this.viewBounds = new Bounds(left, top, right, bottom);
		}
	}

	/**
	 * Returns the first point, in curve order and then point order, whose rounded pixel position
	 * MarkerUtils reports as near; hidden curves and curves without points are skipped.
	 */
	public MarkerHit findMarkerAt(Point point) {
		for (CurveEvent event : document.getCurves()) {
			if (event instanceof FitCurve) {
				FitCurve curve = (FitCurve) event;
				if (!curve.isVisible() || !curve.hasPoints()) {
					continue;
				}
				PixelOffset[] points = curve.getSource().getPoints();
				for (int i = 0; i < points.length; i++) {
					if (MarkerUtils.isNear(dataToPixel(points[i]), point)) {
						return new MarkerHit(curve, i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Types and bounds are reloaded first so painting reflects the current properties, and the
	 * label cache drops entries for curves no longer present. A view narrower or shorter than one
	 * pixel paints nothing.
	 */
	public void paintPlot(Graphics2D g, Dimension dim) {
		loadTypes();
		loadBounds();
		layerRenderer.retainOnly(document.getCurves());
		if (getViewBounds().getMaxX() - getViewBounds().getMinX() < 1.d
				|| getViewBounds().getMaxY() - getViewBounds().getMinY() < 1.d) {
			return;
		}
		// Painting order sets the layering: background fill, curves up to the last selected one,
		// grid, the remaining curves, then ticks, so selected curves and those before them sit
		// under the grid.
		ensureNonZeroRange();
		paintFill(g, dim);
		paintCurvesBelowGrid(g, dim);
		paintGrids(g, dim);
		paintCurvesAboveGrid(g, dim);
		Graphics2D g1 = (Graphics2D) g.create();
		if (options.crispAxes) {
			g1.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
			g1.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
					RenderingHints.VALUE_STROKE_NORMALIZE);
		}
		painter.paintTicks(g1, dim);
		g1.dispose();
		// In export mode the point markers and interval overlay are only painted when a selection
		// exists.
		if (options.exportMode && selection == null) {
			return;
		}
		// Markers and intervals are clipped to the plot rectangle on a separate graphics copy so
		// the clip does not leak to the caller.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.clip(new Rectangle2D.Double(getViewBounds().getMinX(),
				getViewBounds().getMinY(), getViewBounds().getMaxX()
						- getViewBounds().getMinX(), getViewBounds().getMaxY()
						- getViewBounds().getMinY()));
		if (!options.exportMode) {
			paintPoints(g2);
		}
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		// Intervals are drawn in black when intervals are shown and in translucent grey otherwise.
		painter.paintIntervals(g2, dim, selection, view.highlightColor,
				intervalsVisible ? new Color(0.f, 0.f, 0.f) : new Color(0.5f,
						0.5f, 0.5f, 0.7f));
		g2.dispose();
	}

	private void paintGrids(Graphics2D g, Dimension dim) {
		Graphics2D g1 = (Graphics2D) g.create();
		if (options.crispAxes) {
			g1.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
			g1.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
					RenderingHints.VALUE_STROKE_NORMALIZE);
		}
		painter.paintGrids(g1, dim);
		g1.dispose();
	}

	/**
	 * For type 1 axes a bound at or below zero is replaced: a non-positive maximum becomes 1 and a
	 * non-positive minimum becomes the smallest positive double. The bounds are changed in memory
	 * only, not written to the properties.
	 */
	private void ensureNonZeroRange() {
		if (xType == 1) {
			Bounds dataBounds = getDataBounds();
			if (dataBounds.getMaxX() <= 0.f) {
				setDataBounds(new Bounds(dataBounds
						.getMinX(), dataBounds.getMinY(), 1.f, dataBounds
						.getMaxY()));
			}
			if (dataBounds.getMinX() <= 0.f) {
				setDataBounds(new Bounds(Double.MIN_VALUE, dataBounds
						.getMinY(), getDataBounds().getMaxX(), dataBounds
						.getMaxY()));
			}
		}
		if (yType == 1) {
			Bounds dataBounds = getDataBounds();
			if (dataBounds.getMaxY() <= 0.f) {
				setDataBounds(new Bounds(dataBounds
						.getMinX(), dataBounds.getMinY(), dataBounds.getMaxX(),
						1.f));
			}
			if (dataBounds.getMinY() <= 0.f) {
				setDataBounds(new Bounds(dataBounds
						.getMinX(), Double.MIN_VALUE, dataBounds.getMaxX(),
						getDataBounds().getMaxY()));
			}
		}
	}

	/**
	 * Draws each point of every visible fit curve that has points, using the curve's marker style
	 * at truncated pixel coordinates.
	 */
	public void paintPoints(Graphics g) {
		int j;
		for (CurveEvent event : document.getCurves()) {
			if ((event instanceof FitCurve)) {
				FitCurve curve = (FitCurve) event;
				if (!curve.isVisible() || !curve.hasPoints()) {
					continue;
				}
				PixelOffset points[] = curve.getSource().getPoints();
				curve.getSource().refresh();
				if (points != null) {
					for (j = 0; j < points.length; j++) {
						Point p = new Point((int) xToPixel(points[j].getX()),
								(int) yToPixel(points[j].getY()));
						MarkerUtils
								.drawMarker(g, curve.getMarkerStyle(), p);
					}
				}
			}
		}
	}

	/**
	 * Draws 45-degree pie wedges of a 30-pixel circle centred on the plot corners, clipped to the
	 * plot rectangle. Java2D measures angles counter-clockwise from 3 o'clock, so at the top-left
	 * corner -90..-45 lies along the left edge and -45..0 along the top edge. Each enabled border
	 * gets the two wedges along its side at its two corners; with no border enabled all eight
	 * wedges are drawn.
	 */
	public void paintCornerMarks(Graphics2D g, Dimension dim) {
		Graphics2D g0 = (Graphics2D) g.create();
		g0.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int l = (int) Math.round(getViewBounds().getMinX());
		int t = (int) Math.round(getViewBounds().getMinY());
		int r = (int) Math.round(getViewBounds().getMaxX());
		int b = (int) Math.round(getViewBounds().getMaxY());
		g0.clipRect(l, t, r - l + 1, b - t + 1);
		int m = 30;
		if (settings.getBool("l_line")) {
			fillArc(g0, l - m / 2, t - m / 2, m, m, -90, 45);
			fillArc(g0, l - m / 2, b - m / 2, m, m, 45, 45);
		}
		if (settings.getBool("r_line")) {
			fillArc(g0, r - m / 2, t - m / 2, m, m, -135, 45);
			fillArc(g0, r - m / 2, b - m / 2, m, m, 90, 45);
		}
		if (settings.getBool("t_line")) {
			fillArc(g0, l - m / 2, t - m / 2, m, m, -45, 45);
			fillArc(g0, r - m / 2, t - m / 2, m, m, 180, 45);
		}
		if (settings.getBool("b_line")) {
			fillArc(g0, l - m / 2, b - m / 2, m, m, 0, 45);
			fillArc(g0, r - m / 2, b - m / 2, m, m, 135, 45);
		}
		if (!settings.getBool("l_line") && !settings.getBool("r_line")
				&& !settings.getBool("t_line") && !settings.getBool("b_line")) {
			fillArc(g0, l - m / 2, t - m / 2, m, m, -90, 45);
			fillArc(g0, l - m / 2, t - m / 2, m, m, -45, 45);
			fillArc(g0, l - m / 2, b - m / 2, m, m, 45, 45);
			fillArc(g0, l - m / 2, b - m / 2, m, m, 0, 45);
			fillArc(g0, r - m / 2, t - m / 2, m, m, -135, 45);
			fillArc(g0, r - m / 2, t - m / 2, m, m, 180, 45);
			fillArc(g0, r - m / 2, b - m / 2, m, m, 90, 45);
			fillArc(g0, r - m / 2, b - m / 2, m, m, 135, 45);
		}
		g0.dispose();
	}

	private static void fillArc(Graphics2D g, int x, int y, int width,
			int height, int startAngle, int arcAngle) {
		Arc2D.Double arc = new Arc2D.Double(x, y, width, height, startAngle,
				arcAngle, Arc2D.PIE);
		g.setColor(arcColor);
		g.fill(arc);
	}

	/**
	 * Only curves up to the last selected index are painted here; with nothing selected the index
	 * is -1 and all curves go above the grid.
	 */
	private void paintCurvesBelowGrid(Graphics2D g, Dimension dim) {
		int maxIndex = findLastSelectedIndex();
		if (maxIndex >= 0) {
			paintRange(g, dim, 0, maxIndex);
		}
	}

	private void paintCurvesAboveGrid(Graphics2D g, Dimension dim) {
		// Starts just after the last selected curve, or at 0 when none is selected, so every curve
		// is painted exactly once between the two calls.
		int minIndex = Math.max(findLastSelectedIndex() + 1, 0);
		int maxIndex = document.getCurves().size() - 1;
		paintRange(g, dim, minIndex, maxIndex);
	}

	/**
	 * Curves are clipped to the plot rectangle and antialiased according to the "antialiasing"
	 * preference, default on.
	 */
	private void paintRange(Graphics2D g, Dimension dim, int minIndex,
			int maxIndex) {
		Graphics2D g1 = (Graphics2D) g.create();
		g1.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_PURE);
		g1.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				Application.getPreferences().getBoolean("antialiasing", true) ? RenderingHints.VALUE_ANTIALIAS_ON
						: RenderingHints.VALUE_ANTIALIAS_OFF);
		g1.clip(new Rectangle2D.Double(getViewBounds().getMinX(),
				getViewBounds().getMinY(), getViewBounds().getMaxX()
						- getViewBounds().getMinX(), getViewBounds().getMaxY()
						- getViewBounds().getMinY()));
		for (int i = minIndex; i <= maxIndex; i++) {
			CurveEvent event = document.getCurves().get(i);
			paintSeries(g1, dim, event);
		}
		g1.dispose();
	}

	/**
	 * Scans from the end so the highest selected index is found; returns -1 when no curve is
	 * selected.
	 */
	private int findLastSelectedIndex() {
		for (int i = document.getCurves().size() - 1; i >= 0; i--) {
			CurveEvent event = document.getCurves().get(i);
			if (event.isSelected()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Hidden series are skipped. Fit curves and data curves that are editable and not exported
	 * first get a shadow copy in the default colour, widened by the view conversion of
	 * 4*sqrt(scale), painted under the real one so it shows as an outline.
	 */
	private void paintSeries(Graphics2D g, Dimension dim, CurveEvent series) {
		if (!series.isVisible()) {
			return;
		}
		if (!(series instanceof DataCurve)) {
			if ((series instanceof FitCurve)) {
				FitCurve fit = (FitCurve) series;
				if (!options.exportMode && series.isEditable()) {
					FitCurve shadow = new FitCurve(fit.getSource());
					CurveStyle style = shadow.getStyle();
					style.setDouble("xshift",
							fit.getStyle().getDouble("xshift"));
					style.setDouble("yshift",
							fit.getStyle().getDouble("yshift"));
					style.setColor(defaultColor);
					style.setBool("line", true);
					style.setDouble("width", fit.getStyle().getDouble("width")
							+ view.fromViewX(dim, 4 * Math.sqrt(view
									.getScale())));
					paintFunction(g, dim, shadow);
				}
				paintFunction(g, dim, fit);
			} else if ((series instanceof PlotItem)) {
				paintLabel(g, (PlotItem) series);
			}
			return;
		}
		// The data curve's shadow copies the shifts and line or marker settings but switches off
		// error bars, drop lines and markers unless the curve itself shows them.
		DataCurve curve = (DataCurve) series;
		if (!options.exportMode && series.isEditable()) {
			DataCurve shadow = new DataCurve(curve.getSource());
			CurveStyle style = shadow.getStyle();
			style.setDouble("xshift", curve.getStyle().getDouble("xshift"));
			style.setDouble("yshift", curve.getStyle().getDouble("yshift"));
			style.setColor(defaultColor);
			style.setBool("connect_break", curve.getStyle().getBool(
					"connect_break"));
			style.setBool("errx", false);
			style.setBool("erry", false);
			style.setBool("droph", false);
			style.setBool("droph", false);
			style.setBool("line", false);
			style.setInt("connect_type1", curve.getStyle().getInt(
					"connect_type1"));
			style.setBool("mark", false);
			if (curve.getStyle().getBool("line")) {
				style.setBool("line", true);
				style.setDouble("width", curve.getStyle().getDouble("width")
						+ view.fromViewX(dim, 4 * Math.sqrt(view.getScale())));
				style.setDouble("bars_width", curve.getStyle().getDouble(
						"bars_width"));
			}
			if (curve.getStyle().getBool("mark")) {
				style.setBool("mark", true);
				style.setInt("mark_type", curve.getStyle().getInt("mark_type"));
				style.setInt("mark_type1", curve.getStyle().getInt("mark_type1"));
				style.setInt("mark_every", curve.getStyle().getInt("mark_every"));
				style
						.setBool("mark_fill", curve.getStyle().getBool(
								"mark_fill"));
				style.setBool("mark_edge_color_auto", false);
				style.setBool("mark_fill_color_auto", false);
				style.setColorProperty("mark_edge_color", defaultColor);
				style.setColorProperty("mark_fill_color", defaultColor);
				style
						.setDouble("mark_size", curve.getStyle().getDouble(
								"mark_size"));
				style.setDouble("mark_width", curve.getStyle().getDouble(
						"mark_width")
						+ view.fromViewX(dim, 4 * Math.sqrt(view.getScale())));
			}
			paintCurve(g, dim, shadow, true);
		}
		paintCurve(g, dim, curve, false);
	}

	/**
	 * Labels are only painted when both axes have type 0; an exception from the cached renderer is
	 * printed and swallowed so painting continues.
	 */
	private void paintLabel(Graphics2D g, PlotItem label) {
		if (xType != 0 || yType != 0) {
			return;
		}
		try {
			layerRenderer.get(label).paint(g);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws outlines for visible, editable label items using the cached renderers, on top of the
	 * finished plot.
	 */
	public void paintOverlay(Graphics2D g) {
		for (CurveEvent series : document.getCurves()) {
			if (series.isVisible()
					&& (series instanceof PlotItem)
					&& series.isEditable()) {
				layerRenderer.get((PlotItem) series)
						.drawOutline(g);
			}
		}
	}

	/**
	 * Paints one data curve: bars or connected lines and fills when "line" is set, then drop
	 * lines, error bars and markers. Empty data sets and a null curve paint nothing. Points whose
	 * x the visibility filter rejects use the alternate colours, unless this is a shadow.
	 */
	private void paintCurve(Graphics2D g, Dimension dim, DataCurve curve,
			boolean shadow) {
		if (curve == null || curve.getSource().getCount() == 0) {
			return;
		}
		DataSet data = curve.getSource();
		MarkerStyle style = (MarkerStyle) curve.getStyle();
		double xshift = style.getDouble("xshift");
		double yshift = style.getDouble("yshift");
		int segmEndStyle = Application.getPreferences().getInt(
				"line_segment_join");
		int errBarEndStyle = Application.getPreferences().getInt(
				"end_decoration_curves");
		int dropEndStyle = Application.getPreferences().getInt(
				"end_decoration_drop");
		int errEndStyle = Application.getPreferences().getInt(
				"end_decoration_error");
		// Connected paths are drawn and restarted every 1024 points on screen; in export mode the
		// whole path is drawn at once.
		int drawPathThreshold = options.exportMode ? Integer.MAX_VALUE : 1024;
		Graphics2D g1 = (Graphics2D) g.create();
		Color lineColor = style.getLineColor();
		Color altLineColor = MarkerPainter.toAltColor(lineColor);
		Color fillColor;
		if (style.getBool("fill_color_auto")) {
			fillColor = lineColor;
		} else {
			fillColor = style.getColor("fill_color");
		}
		int connectMode = style.getInt("connect_type1");

		if (style.getBool("line")) {
			// skip leading undefined points
			int first;
			for (first = 0; first < data.getCount()
					&& (Double.isNaN(data.getX(first)) || Double.isNaN(data
							.getY(first))); first++) {
			}
			// Transparency percent becomes alpha: 0% gives 255 and 100% gives 0, with ceil
			// rounding toward opaque, so 50% gives ceil(127.5) = 128.
			int alpha = (int) Math.ceil(255.d
					- style.getDouble("fill_transp") * 255.d / 100.d);
			Color fillAlphaColor = new Color(fillColor.getRed(),
					fillColor.getGreen(), fillColor.getBlue(), alpha);
			Color altFillColor = MarkerPainter.toAltColor(fillAlphaColor);
			float width = (float) this.view.toViewX(dim, (float) style
					.getDouble("width"));
			// Connect types 0 and 1 are drawn as a connected path further down; type 2 draws bars,
			// and any other type draws no line at all.
			if (connectMode != 0 && connectMode != 1) {
				if (style.getBool("line") && connectMode == 2) {
					// bars from the zero line, each as wide as the gaps to its neighbours
					Graphics2D g2 = (Graphics2D) g1.create();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_OFF);
					if (style.getInt("style") == 0) {
						g2.setStroke(new BasicStroke(width, errBarEndStyle,
								segmEndStyle, 10.f));
					} else {
						g2.setStroke(new BasicStroke(width, errBarEndStyle,
								segmEndStyle, 10.f, style.dashPattern(width),
								0.f));
					}
					// Each bar extends half the gap to each neighbour, scaled by "bars_width". For
					// x = 1, 3, 4 the middle bar spans 3-1 = 2 to 3+0.5 = 3.5. The first point
					// borrows its right gap for both sides, the last its left gap, and a lone
					// point gets zero width and is drawn as a vertical line from the baseline.
					double barsWidth = style.getDouble("bars_width");
					for (int j = first; j < data.getCount(); j++) {
						double x = data.getX(j) + xshift;
						double y = data.getY(j) + yshift;
						if (Double.isNaN(x) || Double.isNaN(y)) {
							continue;
						}
						double left = 0.d;
						double right = 0.d;
						if (j > first) {
							double prev = data.getX(j - 1) + xshift;
							if (!Double.isNaN(prev)) {
								left = 0.5 * (x - prev);
								right = 0.5 * (x - prev);
							}
						}
						if (j < data.getCount() - 1) {
							double next = data.getX(j + 1) + xshift;
							if (!Double.isNaN(next)) {
								right = 0.5 * (next - x);
								if (left == 0.d) {
									left = 0.5 * (next - x);
								}
							}
						}
						double barLeft = left * barsWidth;
						double barRight = right * barsWidth;
						boolean visible = shadow || visibilityFilter == null
								|| visibilityFilter.contains(x);
						Rectangle clipBounds = g2.getClipBounds();
						double barWidth = xToPixel(x + barRight)
								- xToPixel(x - barLeft);
						// Bars are measured from the baseline y = yshift; a point exactly on it
						// becomes a horizontal line, and a zero pixel width becomes a vertical
						// line.
						if (barWidth != 0.d) {
							if (y != yshift) {
								double xp = xToPixel(x - barLeft);
								double yp = yToPixel(y);
								double barHeight = yToPixel(yshift) - yToPixel(y);
								// Negative sizes from reversed axes or points below the baseline
								// are flipped so the rectangle has positive width and height.
								if (barWidth < 0.d) {
									barWidth = -barWidth;
									xp -= barWidth;
								}
								if (barHeight < 0.d) {
									barHeight = -barHeight;
									yp -= barHeight;
								}
								Rectangle2D bar = new Rectangle2D.Double(xp, yp,
										barWidth, barHeight);
								// Bars entirely outside the clip are skipped, which saves drawing
								// work on large data sets.
								if (clipBounds == null
										|| bar.intersects(clipBounds.x,
												clipBounds.y, clipBounds.width,
												clipBounds.height)) {
									if (style.getBool("fill")) {
										g2.setColor(visible ? fillAlphaColor
												: altFillColor);
										g2.fill(bar);
									}
									g2.setColor(visible ? lineColor
											: altLineColor);
									g2.draw(bar);
								}
							} else {
								Line2D.Double bar = new Line2D.Double(
										xToPixel(x - barLeft), yToPixel(yshift),
										xToPixel(x + barRight), yToPixel(yshift));
								if (clipBounds == null
										|| clipBounds.intersectsLine(bar)) {
									g2.setColor(visible ? lineColor
											: altLineColor);
									g2.draw(bar);
								}
							}
						} else {
							Line2D.Double bar = new Line2D.Double(xToPixel(x),
									yToPixel(yshift), xToPixel(x), yToPixel(y));
							if (clipBounds == null
									|| clipBounds.intersectsLine(bar)) {
								g2.setColor(visible ? lineColor : altLineColor);
								g2.draw(bar);
							}
						}
					}
					g2.dispose();
				}
			} else if (first < data.getCount()) {
				if (style.getBool("fill")) {
					// The fill builder gets integer-limit bounds, which keeps the fill outline
					// intact, while the line builder below uses the view rectangle.
					CurveShapeBuilder shape = new CurveShapeBuilder(
							connectMode == 1, Integer.MIN_VALUE,
							Integer.MIN_VALUE, Integer.MAX_VALUE,
							Integer.MAX_VALUE, width, 128);
					// i0 and i1 are the first and last point indices of the current area; they
					// place its ends on the baseline when it is closed.
					int i0 = first, i1 = first;
					boolean segmentVisible = shadow || visibilityFilter == null
							|| visibilityFilter.contains(data.getX(first)
									+ xshift);
					int n = 0;
					for (int j = first; j < data.getCount(); j++) {
						double x = data.getX(j) + xshift;
						double y = data.getY(j) + yshift;
						boolean pointVisible = shadow
								|| visibilityFilter == null
								|| visibilityFilter.contains(x);
						if (!Double.isNaN(x) && !Double.isNaN(y)) {
							// Where visibility switches, the current area is closed and filled in
							// its colour and a new area starts. Entering a visible part appends
							// the first visible point to the hidden area; entering a hidden part
							// starts the new area at the last point of the visible one.
							if (segmentVisible != pointVisible) {
								// visibility changes: close the current area and start a new one
								if (!segmentVisible) {
									if (n == 0) {
										i0 = j;
										shape.moveTo(xToPixel(x), yToPixel(y));
									} else {
										shape.lineTo(xToPixel(x), yToPixel(y));
									}
									i1 = j;
								}
								Point2D point = shape.getLinePath()
										.getCurrentPoint();
								if (point != null) {
									// Fill types: 0 closes down to the bottom edge of the plot, 1
									// down to the y = yshift line, 2 closes straight back to the
									// first point; other values leave the path unclosed.
									switch (style.getInt("fill_type")) {
									case 0: {
										double ybase = getViewBounds().getMaxY();
										shape.getFillPath().lineTo(
												xToPixel(data.getX(i1) + xshift),
												ybase);
										shape.getFillPath().lineTo(
												xToPixel(data.getX(i0) + xshift),
												ybase);
										shape.closeArea();
										break;
									}
									case 1: {
										double ybase = yToPixel(yshift);
										shape.getFillPath().lineTo(
												xToPixel(data.getX(i1) + xshift),
												ybase);
										shape.getFillPath().lineTo(
												xToPixel(data.getX(i0) + xshift),
												ybase);
										shape.closeArea();
										break;
									}
									case 2:
										shape.closeArea();
										break;
									default:
										break;
									}
									g1.setColor(segmentVisible ? fillAlphaColor
											: altFillColor);
									g1.fill(shape.getFillPath());
								}
								shape.endSegment();
								if (!pointVisible && point != null) {
									shape.moveTo(point.getX(), point.getY());
									n = 1;
									i0 = j - 1;
								} else {
									n = 0;
									i0 = j - 1;
								}
								// Stepping j back makes the same point run again under the new
								// mode, so it also opens the next area. On that pass segmentVisible
								// equals pointVisible and the plain branch is taken.
								j--;
								segmentVisible = pointVisible;
							} else {
								if (n == 0) {
									i0 = j;
									shape.moveTo(xToPixel(x), yToPixel(y));
								} else {
									shape.lineTo(xToPixel(x), yToPixel(y));
								}
								i1 = j;
								n++;
							}
						} else if (n > 1 && style.getBool("connect_break")) {
							switch (style.getInt("fill_type")) {
							case 0: {
								double ybase = getViewBounds().getMaxY();
								shape.startBaseline();
								shape.getFillPath().lineTo(
										xToPixel(data.getX(i1) + xshift), ybase);
								shape.getFillPath().lineTo(
										xToPixel(data.getX(i0) + xshift), ybase);
								shape.closeArea();
								break;
							}
							case 1: {
								double ybase = yToPixel(yshift);
								shape.startBaseline();
								shape.getFillPath().lineTo(
										xToPixel(data.getX(i1) + xshift), ybase);
								shape.getFillPath().lineTo(
										xToPixel(data.getX(i0) + xshift), ybase);
								shape.closeArea();
								break;
							}
							case 2:
								shape.closeArea();
								break;
							default:
								break;
							}
							g1.setColor(segmentVisible ? fillAlphaColor
									: altFillColor);
							g1.fill(shape.getFillPath());
							shape.endSegment();
							n = 0;
						} else if (n <= 1 && style.getBool("connect_break")) {
							shape.endSegment();
							n = 0;
						}
					}
					// Fills the area still open after the last point, if it has at least two
					// points.
					if (n > 1) {
						switch (style.getInt("fill_type")) {
						case 0: {
							double ybase = getViewBounds().getMaxY();
							shape.startBaseline();
							shape.getFillPath().lineTo(
									xToPixel(data.getX(i1) + xshift), ybase);
							shape.getFillPath().lineTo(
									xToPixel(data.getX(i0) + xshift), ybase);
							shape.closeArea();
							break;
						}
						case 1: {
							double ybase = yToPixel(yshift);
							shape.startBaseline();
							shape.getFillPath().lineTo(
									xToPixel(data.getX(i1) + xshift), ybase);
							shape.getFillPath().lineTo(
									xToPixel(data.getX(i0) + xshift), ybase);
							shape.closeArea();
							break;
						}
						case 2:
							shape.closeArea();
							break;
						default:
							break;
						}
						g1.setColor(segmentVisible ? fillAlphaColor : altFillColor);
						g1.fill(shape.getFillPath());
					}
				}
				// The line builder is bounded by the plot rectangle, unlike the fill builder
				// above.
				CurveShapeBuilder lineShape = new CurveShapeBuilder(
						connectMode == 1, getViewBounds().getMinX(),
						getViewBounds().getMinY(), getViewBounds().getMaxX(),
						getViewBounds().getMaxY(), width, 128);
				g1.setColor(lineColor);
				if (style.getInt("style") == 0) {
					g1.setStroke(new BasicStroke(width, errBarEndStyle,
							segmEndStyle, 10.f));
				} else {
					g1.setStroke(new BasicStroke(width, errBarEndStyle,
							segmEndStyle, 10.f, style.dashPattern(width), 0.f));
				}
				boolean segmentVisible = shadow || visibilityFilter == null
						|| visibilityFilter.contains(data.getX(first) + xshift);
				int n = 0;
				for (int j = first; j < data.getCount(); j++) {
					double x = data.getX(j) + xshift;
					double y = data.getY(j) + yshift;
					boolean pointVisible = shadow || visibilityFilter == null
							|| visibilityFilter.contains(x);
					// x == x is false only for NaN, so undefined points go to the break handling.
					if (x == x && y == y) {
						// Same switching as the fill: the connecting segment takes the hidden
						// colour in either direction, because when visibility begins it is
						// appended to the hidden part and when it ends the hidden part starts from
						// the last visible point.
						if (segmentVisible != pointVisible) {
							// visibility changes: draw the current part and continue from its last point
							if (!segmentVisible) {
								if (n == 0) {
									lineShape.moveTo(xToPixel(x), yToPixel(y));
								} else {
									lineShape.lineTo(xToPixel(x), yToPixel(y));
								}
								n++;
							}
							g1.setColor(segmentVisible ? lineColor : altLineColor);
							g1.draw(lineShape.getLinePath());
							PixelOffset point = lineShape.getLastPoint();
							lineShape.endSegment();
							if (!pointVisible && point != null) {
								lineShape.moveTo(point.getX(), point.getY());
								n = 1;
							} else {
								n = 0;
							}
							j--;
							segmentVisible = pointVisible;
						} else {
							if (n == 0) {
								lineShape.moveTo(xToPixel(x), yToPixel(y));
							} else {
								lineShape.lineTo(xToPixel(x), yToPixel(y));
							}
							// draw long paths in chunks
							if (++n >= drawPathThreshold) {
								g1.setColor(segmentVisible ? lineColor
										: altLineColor);
								g1.draw(lineShape.getLinePath());
								lineShape.endSegment();
								lineShape.moveTo(xToPixel(x), yToPixel(y));
								n = 1;
							}
						}
					} else if (n > 0 && style.getBool("connect_break")) {
						g1.setColor(segmentVisible ? lineColor : altLineColor);
						g1.draw(lineShape.getLinePath());
						lineShape.endSegment();
						n = 0;
					}
				}
				// Draws what is left of the path after the last point.
				g1.setColor(segmentVisible ? lineColor : altLineColor);
				g1.draw(lineShape.getLinePath());
			}
		}
		boolean mark = style.getBool("mark");
		boolean drop_v = style.getBool("dropv");
		boolean drop_h = style.getBool("droph");
		boolean err_x = (data.hasErrorX() && style.getBool("errx"));
		boolean err_y = (data.hasErrorY() && style.getBool("erry"));
		// Automatic drop and error colours follow the line colour when a line is drawn, and the
		// marker edge colour otherwise; without line or markers the explicit colours are used.
		boolean line = (style.getBool("line") || style.getBool("mark"));
		Color auto_color = (style.getBool("line") ? lineColor : style
				.getColor("mark_edge_color"));
		Color drop_v_color = (line && style.getBool("dropv_auto_color") ? auto_color
				: style.getColor("dropv_color"));
		Color drop_h_color = (line && style.getBool("droph_auto_color") ? auto_color
				: style.getColor("droph_color"));
		Color drop_v_alt_color = MarkerPainter.toAltColor(drop_v_color);
		Color drop_h_alt_color = MarkerPainter.toAltColor(drop_h_color);
		Color err_x_color = (line && style.getBool("errx_auto_color") ? auto_color
				: style.getColor("errx_color"));
		Color err_y_color = (line && style.getBool("erry_auto_color") ? auto_color
				: style.getColor("erry_color"));
		Color err_x_alt_color = MarkerPainter.toAltColor(err_x_color);
		Color err_y_alt_color = MarkerPainter.toAltColor(err_y_color);
		BasicStroke drop_v_stroke, drop_h_stroke;
		double drop_v_width = this.view.toViewX(dim, style
				.getDouble("dropv_width"));
		int drop_v_dash_type = style.getInt("dropv_style");
		if (drop_v_dash_type == 0) {
			drop_v_stroke = new BasicStroke((float) drop_v_width, dropEndStyle,
					BasicStroke.JOIN_ROUND, 10.0f);
		} else {
			drop_v_stroke = new BasicStroke((float) drop_v_width, dropEndStyle,
					BasicStroke.JOIN_ROUND, 10.0f, MarkerStyle.dashPattern(
							drop_v_dash_type, (float) drop_v_width), 0);
		}
		double drop_h_width = this.view.toViewX(dim, style
				.getDouble("droph_width"));
		int drop_h_dash_type = style.getInt("droph_style");
		if (drop_h_dash_type == 0) {
			drop_h_stroke = new BasicStroke((float) drop_h_width, dropEndStyle,
					BasicStroke.JOIN_ROUND, 10.0f);
		} else {
			drop_h_stroke = new BasicStroke((float) drop_h_width, dropEndStyle,
					BasicStroke.JOIN_ROUND, 10.0f, MarkerStyle.dashPattern(
							drop_h_dash_type, (float) drop_h_width), 0);
		}
		BasicStroke err_x_stroke = new BasicStroke((float) this.view.toViewX(
				dim, (float) style.getDouble("errx_width")), errEndStyle,
				BasicStroke.JOIN_ROUND);
		BasicStroke err_y_stroke = new BasicStroke((float) this.view.toViewX(
				dim, (float) style.getDouble("erry_width")), errEndStyle,
				BasicStroke.JOIN_ROUND);

		// Cap widths are half-lengths: each cap runs from cap width above the bar end to cap width
		// below it.
		int errx_cap_width = (int) this.view.toViewX(dim, style
				.getDouble("errx_cap_width"));
		int erry_cap_width = (int) this.view.toViewX(dim, style
				.getDouble("erry_cap_width"));

		if (mark || drop_v || drop_h || err_x || err_y) {
			g1.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
					RenderingHints.VALUE_STROKE_NORMALIZE);

			int every = style.getInt("mark_every");
			// Pixel position of data zero, clamped into the plot rectangle; vertical drop lines
			// end at this row and horizontal ones at this column.
			double xright = Math.min(
					Math.max(xToPixel(0.d), getViewBounds().getMinX()),
					getViewBounds().getMaxX());
			double ybottom = Math.min(
					Math.max(yToPixel(0.d), getViewBounds().getMinY()),
					getViewBounds().getMaxY());
			GeneralPath path = new GeneralPath();
			// Only every "mark_every"-th point gets decorations, starting at index 0.
			for (int j = 0; j < data.getCount(); j += every) {
				double x = data.getX(j) + xshift;
				double y = data.getY(j) + yshift;
				if (Double.isNaN(x) || Double.isNaN(y)) {
					continue;
				}
				double xp = xToPixel(x);
				double yp = yToPixel(y);
				boolean pointVisible = shadow || visibilityFilter == null
						|| visibilityFilter.contains(x);
				if (drop_v) {
					path.reset();
					path.moveTo(xp, yp);
					path.lineTo(xp, ybottom);
					if (pointVisible) {
						g1.setColor(drop_v_color);
					} else {
						g1.setColor(drop_v_alt_color);
					}
					g1.setStroke(drop_v_stroke);
					g1.draw(path);
				}
				if (drop_h) {
					path.reset();
					path.moveTo(xp, yp);
					path.lineTo(xright, yp);
					if (pointVisible) {
						g1.setColor(drop_h_color);
					} else {
						g1.setColor(drop_h_alt_color);
					}
					g1.setStroke(drop_h_stroke);
					g1.draw(path);
				}
				// Plus and minus errors are drawn as separate bars, each skipped when its value is
				// NaN, so one-sided errors work.
				if (err_x) {
					if (pointVisible) {
						g1.setColor(err_x_color);
					} else {
						g1.setColor(err_x_alt_color);
					}
					g1.setStroke(err_x_stroke);
					double errx;
					errx = data.getErrorX(j);
					if (!Double.isNaN(errx)) {
						double tp = xToPixel(x + errx);
						path.reset();
						path.moveTo(xp, yp);
						path.lineTo(tp, yp);
						path.moveTo(tp, yp - errx_cap_width);
						path.lineTo(tp, yp + errx_cap_width);
						g1.draw(path);
					}
					errx = data.getErrorXMinus(j);
					if (!Double.isNaN(errx)) {
						double tp = xToPixel(x - errx);
						path.reset();
						path.moveTo(xp, yp);
						path.lineTo(tp, yp);
						path.moveTo(tp, yp - errx_cap_width);
						path.lineTo(tp, yp + errx_cap_width);
						g1.draw(path);
					}
				}
				if (err_y) {
					if (pointVisible) {
						g1.setColor(err_y_color);
					} else {
						g1.setColor(err_y_alt_color);
					}
					g1.setStroke(err_y_stroke);
					double erry;
					erry = data.getErrorY(j);
					if (!Double.isNaN(erry)) {
						double tp = yToPixel(y + erry);
						path.reset();
						path.moveTo(xp, yp);
						path.lineTo(xp, tp);
						path.moveTo(xp - erry_cap_width, tp);
						path.lineTo(xp + erry_cap_width, tp);
						g1.draw(path);
					}
					erry = data.getErrorYMinus(j);
					if (!Double.isNaN(erry)) {
						double tp = yToPixel(y - erry);
						path.reset();
						path.moveTo(xp, yp);
						path.lineTo(xp, tp);
						path.moveTo(xp - erry_cap_width, tp);
						path.lineTo(xp + erry_cap_width, tp);
						g1.draw(path);
					}
				}
			}
			// Markers come last so they cover the drop lines and error bars of the same curve.
			if (mark) {
				this.paintMarkers(g1, dim, style, data, shadow);
			}
		}
		g1.dispose();
	}

	/**
	 * Draws a marker on every "mark_every"-th defined point whose pixel centre lies within half a
	 * marker image of the plot rectangle. The image side is ceil(size + 2*line width), at least 2:
	 * size 6 and width 1 give 8, so points up to 4 pixels outside still get a marker.
	 */
	private void paintMarkers(Graphics2D g, Dimension dim,
			MarkerStyle style, DataSet data, boolean shadow) {
		double xshift = style.getDouble("xshift");
		double yshift = style.getDouble("yshift");
		int every = style.getInt("mark_every");
		double marker_size = view.toViewX(dim, style.getDouble("mark_size"));
		float marker_width = (float) view.toViewX(dim, style
				.getDouble("mark_width"));
		int image_size = (int) Math.ceil(marker_size + 2 * marker_width);
		if (image_size < 2) {
			image_size = 2;
		}
		double half_image_size = (marker_size + 2 * marker_width) / 2.d;
		double xleft = getViewBounds().getMinX() - half_image_size;
		double xright = getViewBounds().getMaxX() + half_image_size;
		double ytop = getViewBounds().getMinY() - half_image_size;
		double ybottom = getViewBounds().getMaxY() + half_image_size;
		BufferedImage image = null, alt_image = null;
		// With cached markers, one visible and one filtered-out image are rendered at the marker
		// scale factors and drawn back at image_size, so the scaled detail survives on
		// high-density output.
		if (options.cachedMarkers) {
			// pre-render the visible and the filtered-out marker once
			image = new BufferedImage((int) Math.ceil(image_size
					* options.markerScaleX), (int) Math.ceil(image_size
					* options.markerScaleY), BufferedImage.TYPE_INT_ARGB);
			Graphics2D image_g = image.createGraphics();
			image_g.scale(options.markerScaleX, options.markerScaleY);
			image_g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			MarkerPainter.drawMarker(image_g, image_size / 2,
					image_size / 2, style, marker_size, marker_width, true);
			image_g.dispose();
			alt_image = new BufferedImage((int) Math.ceil(image_size
					* options.markerScaleX), (int) Math.ceil(image_size
					* options.markerScaleY), BufferedImage.TYPE_INT_ARGB);
			Graphics2D alt_image_g = alt_image.createGraphics();
			alt_image_g.scale(options.markerScaleX, options.markerScaleY);
			alt_image_g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			MarkerPainter.drawMarker(alt_image_g, image_size / 2,
					image_size / 2, style, marker_size, marker_width, false);
			alt_image_g.dispose();
		}
		for (int j = 0; j < data.getCount(); j += every) {
			double x = data.getX(j) + xshift;
			double y = data.getY(j) + yshift;
			if (Double.isNaN(x) || Double.isNaN(y)) {
				continue;
			}
			double xp = xToPixel(x);
			double yp = yToPixel(y);
			boolean pointVisible = shadow || visibilityFilter == null
					|| visibilityFilter.contains(x);
			if (xp > xleft && xp < xright && yp > ytop && yp < ybottom) {
				if (options.cachedMarkers) {
					g.drawImage(pointVisible ? image : alt_image,
							(int) Math.round(xp - image_size / 2),
							(int) Math.round(yp - image_size / 2),
							image_size, image_size, null);
				} else {
					MarkerPainter.drawMarker(g, xp, yp, style,
							marker_size, marker_width, pointVisible);
				}
			}
		}
	}

	/**
	 * Fills the plot rectangle with the graph's "fill_color" when the graph's "fill" property is
	 * set.
	 */
	private void paintFill(Graphics2D g, Dimension dim) {
		if (settings.getBool("fill")) {
			g.setColor(settings.getColor("fill_color"));
			g.fill(new Rectangle2D.Double(getViewBounds().getMinX(),
					getViewBounds().getMinY(), getViewBounds().getMaxX()
							- getViewBounds().getMinX(), getViewBounds()
							.getMaxY()
							- getViewBounds().getMinY()));
		}
	}

	/**
	 * Samples the function at evenly spaced pixel columns across the plot, converting each column
	 * to data x, subtracting xshift before evaluating and adding yshift after.
	 */
	private void paintFunction(Graphics2D g, Dimension dim,
			FitCurve function) {
		CurveStyle style = function.getStyle();
		CurveSource source = function.getSource();
		double xshift = style.getDouble("xshift");
		double yshift = style.getDouble("yshift");
		int errEndStyle = Application.getPreferences().getInt(
				"end_decoration_curves");
		int segmEndStyle = Application.getPreferences().getInt(
				"line_segment_join");
		Color lineColor = style.getLineColor();
		Color fillColor;
		if (style.getBool("fill_color_auto")) {
			fillColor = lineColor;
		} else {
			fillColor = style.getColor("fill_color");
		}
		float width = (float) this.view.toViewX(dim, style.getDouble("width"));
		double x = getViewBounds().getMinX();
		double y = source.evaluate(pixelToX(x) - xshift) + yshift;
		// Sample count is the property x range times the viewport ratio when document sampling is
		// on, otherwise the plot width in pixels.
		int xsteps = (int) Math.round(options.documentSampling ? settings
				.getXRange()
				* view.getViewportBridge().getRatio() : getViewBounds()
				.getMaxX()
				- getViewBounds().getMinX());
		GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, xsteps);
		CurveShapeBuilder shape = new CurveShapeBuilder(false,
				getViewBounds().getMinX(), getViewBounds().getMinY(),
				getViewBounds().getMaxX(), getViewBounds().getMaxY(), width,
				xsteps);
		// find the first sample where the function is defined
		for (int step = 0; step <= xsteps; step++) {
			x = getViewBounds().getMinX()
					+ (getViewBounds().getMaxX() - getViewBounds().getMinX())
					* step / xsteps;
			y = source.evaluate(pixelToX(x) - xshift) + yshift;
			if (!Double.isNaN(y)) {
				break;
			}
		}
		boolean skipped = false;
		double y0 = yToPixel(y);
		if (x < getViewBounds().getMaxX()) {
			path.moveTo(x, y0);
			shape.moveTo(x, y0);
			// The fill path joins all defined samples, while the line path starts a new piece
			// after any NaN or infinite sample, so gaps show in the line but not in the fill
			// outline.
			for (int step = 0; step <= xsteps; step++) {
				double xp = getViewBounds().getMinX()
						+ (getViewBounds().getMaxX() - getViewBounds()
								.getMinX())
						* step / xsteps;
				double yv = source.evaluate(pixelToX(xp) - xshift) + yshift;
				if (!Double.isNaN(yv)) {
					double curY = yToPixel(yv);
					path.lineTo(xp, curY);
					if (!skipped) {
						shape.lineTo(xp, curY);
					} else {
						shape.moveTo(xp, curY);
					}
					skipped = false;
				}
				if (Double.isNaN(yv) || Double.isInfinite(yv)) {
					skipped = true;
				}
			}
			Graphics2D g1 = (Graphics2D) g.create();
			if (style.getBool("fill")) {
				// Fill type 0 closes to the bottom edge of the plot, type 1 to the rounded pixel
				// row of y = 0, type 2 straight back to the start; the area is intersected with
				// the plot rectangle before filling.
				if (style.getInt("fill_type") == 0) {
					double ybase = getViewBounds().getMaxY();
					path.lineTo(shape.getLastPoint().getX(), ybase);
					path.lineTo(getViewBounds().getMinX(), ybase);
					path.closePath();
				} else if (style.getInt("fill_type") == 1) {
					int ybase = yToPixelInt(0);
					path.lineTo(shape.getLastPoint().getX(), ybase);
					path.lineTo(getViewBounds().getMinX(), ybase);
					path.closePath();
				} else if (style.getInt("fill_type") == 2) {
					path.closePath();
				}
				int alpha = (int) Math.ceil(255.d
						- style.getDouble("fill_transp") * 255.d / 100.d);
				g1.setColor(new Color(fillColor.getRed(), fillColor
						.getGreen(), fillColor.getBlue(), alpha));
				Area clip = new Area(new Rectangle2D.Double(getViewBounds()
						.getMinX(), getViewBounds().getMinY(),
						getViewBounds().getMaxX() - getViewBounds()
								.getMinX(), getViewBounds().getMaxY()
								- getViewBounds().getMinY()));
				Area area = new Area(path);
				area.intersect(clip);
				g1.fill(area);
			}
			g1.setColor(lineColor);
			float[] dash_pattern = style.dashPattern(width);
			if (style.getInt("style") == 0) {
				g1.setStroke(new BasicStroke(width, errEndStyle,
						segmEndStyle, 10.0f));
			} else {
				// keep the dash phase anchored at x = 0 while panning
				double delta = getViewBounds().getMinX() - xToPixel(0.d);
				double rest = (delta >= 0.d ? delta : -delta)
						% CurveStyle.dashSum(dash_pattern);
				double current_phase = delta >= 0.d ? rest : CurveStyle
						.dashSum(dash_pattern)
						- rest;
				g1.setStroke(new BasicStroke(width, errEndStyle,
						segmEndStyle, 10.f, dash_pattern,
						(float) Math.abs(current_phase)));
			}
			g1.draw(shape.getLinePath());
			g1.dispose();
		}
	}

	/**
	 * Returns the first range of the selection containing the mouse's data x, or null when
	 * intervals are hidden or no selection exists.
	 */
	public DataPoint findIntervalAt(Point point) {
		if (!intervalsVisible || selection == null) {
			return null;
		}
		for (DataPoint range : selection.getRanges()) {
			if (range.contains(pixelToX(point.x))) {
				return range;
			}
		}
		return null;
	}

	/**
	 * An edge within 5 pixels horizontally counts as a hit; true marks the start edge, and a
	 * range's start is tested before its end.
	 */
	public IntervalEdgeHit findIntervalEdgeAt(Point point) {
		if (!intervalsVisible || selection == null) {
			return null;
		}
		final double maxDistance = 5;
		for (DataPoint range : selection.getRanges()) {
			final double d1 = xToPixel(range.getStart());
			final double d2 = xToPixel(range.getEnd());
			final int x = point.x;
			if (Math.abs(d1 - x) <= maxDistance) {
				return new IntervalEdgeHit(range, true);
			}
			if (Math.abs(d2 - x) <= maxDistance) {
				return new IntervalEdgeHit(range, false);
			}
		}
		return null;
	}

	/**
	 * Cuts the range under the mouse, leaving a 10-pixel gap: the existing range is cut at 5
	 * pixels left of the mouse, and a new range runs from 5 pixels right of it to the old end, or
	 * to the old start when the x axis is reversed. Both steps run as one compound command.
	 */
	public boolean splitIntervalAt(Point point) {
		DataPoint range = findIntervalAt(point);
		if (range == null) {
			return false;
		}
		int x = point.x;
		double start = range.getLeft();
		double end = range.getRight();
		CompoundCommand command = new CompoundCommand("Split Interval");
		command.add(new IntervalSplitCommand(range, selection,
				getDataBounds().getMaxX() > getDataBounds().getMinX() ? range
						.getStart() > range.getEnd() : range.getStart() < range
						.getEnd(), pixelToX(x - 5)));
		command.add(new IntervalAddCommand(selection, new DataPoint(
				pixelToX(x + 5),
				getDataBounds().getMaxX() > getDataBounds().getMinX() ? end
						: start)));
		command.execute();
		return true;
	}

	/**
	 * Collects one hit per visible curve and keeps the closest editable and the closest
	 * non-editable hit, both within squared distance 25; with equal distances the later curve
	 * wins. When both exist and the editable one is selected, the non-editable one is returned.
	 */
	public NearestHit findNearestPoint(Point mouseLocation) {
		if (!getViewBounds().contains(mouseLocation)) {
			return null;
		}
		ArrayList<NearestHit> hits = new ArrayList<NearestHit>();
		for (int i = 0; i < document.getCurves().size(); i++) {
			CurveEvent curve = document.getCurves().get(i);
			if (!(curve.isVisible())) {
				continue;
			}
			NearestHit result = findNearest(curve, mouseLocation);
			if (result != null) {
				hits.add(result);
			}
		}
		NearestHit nearest = null;
		double dmin = 25;
		for (NearestHit p : hits) {
			if (!p.getItem().isEditable()) {
				continue;
			}
			if (p.getDistance() <= dmin) {
				dmin = p.getDistance();
				nearest = p;
			}
		}
		NearestHit nearestNonEditable = null;
		dmin = 25;
		for (NearestHit p : hits) {
			if (p.getItem().isEditable()) {
				continue;
			}
			if (p.getDistance() <= dmin) {
				dmin = p.getDistance();
				nearestNonEditable = p;
			}
		}
		if ((nearest != null) && (nearestNonEditable != null)) {
			if (nearest.getItem().isSelected()) {
				return nearestNonEditable;
			}
			return nearest;
		}
		if (nearest != null) {
			return nearest;
		}
		return nearestNonEditable;
	}

	/**
	 * Dispatches by series kind; any other kind yields no hit.
	 */
	public NearestHit findNearest(CurveEvent series, Point mouseLocation) {
		if ((series instanceof DataCurve)) {
			return findNearestOnCurve((DataCurve) series, mouseLocation);
		}
		if ((series instanceof FitCurve)) {
			return findNearestOnFunction((FitCurve) series,
					mouseLocation);
		}
		if ((series instanceof PlotItem)) {
			return findNearestOnLabel((PlotItem) series,
					mouseLocation);
		}
		return null;
	}

	/**
	 * Returns the point of the curve closest to the mouse among defined points inside the plot
	 * rectangle, if its squared pixel distance is below 25 (closer than 5 pixels). The hit carries
	 * that squared distance.
	 */
	private NearestHit findNearestOnCurve(DataCurve series,
			Point mouseLocation) {
		CurveStyle style = series.getStyle();
		DataSet data = series.getSource();
		double xshift = style.getDouble("xshift");
		double yshift = style.getDouble("yshift");
		Column xData = data.getXColumn();
		Column yData = data.getYColumn();
		double s = 0;
		double d = 25;
		int npoint = -1;
		double x, y, px, py;
		for (int i = 0; i < data.getCount(); i++) {
			x = xData.get(i) + xshift;
			y = yData.get(i) + yshift;
			if (x != x || y != y) {
				continue;
			}
			x = xToPixel(x);
			if (x > getViewBounds().getMaxX()) {
				continue;
			}
			if (x < getViewBounds().getMinX()) {
				continue;
			}
			y = yToPixel(y);
			if (y > getViewBounds().getMaxY()) {
				continue;
			}
			if (y < getViewBounds().getMinY()) {
				continue;
			}
			px = x - mouseLocation.x;
			py = y - mouseLocation.y;
			s = px * px + py * py;
			if (s < 25 && s < d) {
				d = s;
				npoint = i;
			}
		}
		if (d >= 0.d && npoint >= 0) {
			return new NearestHit(this, series, npoint, d);
		}
		return null;
	}

	/**
	 * Starts with the vertical distance at the mouse column, then samples 5 pixels to each side in
	 * 0.1-pixel steps using full squared distance. The hit holds the data point found and its
	 * squared distance.
	 */
	private NearestHit findNearestOnFunction(FitCurve series,
			Point mouseLocation) {
		CurveStyle style = series.getStyle();
		double xshift = style.getDouble("xshift");
		double yshift = style.getDouble("yshift");
		CurveSource source = series.getSource();
		double px = pixelToX(mouseLocation.x) - xshift;
		double py = source.evaluate(px);
		double sd = mouseLocation.y - yToPixel(py + yshift);
		double s = sd * sd;

		// search a few pixels to each side for a closer point of the curve
		double max_distance = 5.d;
		double dx = 0.1;
		while (dx <= max_distance) {
			double x = pixelToX(mouseLocation.x + dx) - xshift;
			double y = source.evaluate(x);
			sd = mouseLocation.y - yToPixel(y + yshift);
			sd = dx * dx + sd * sd;
			if (sd < s) {
				s = sd;
				px = x;
				py = y;
			}
			dx += 0.1;
		}

		dx = -0.1;
		while (dx >= -max_distance) {
			double x = pixelToX(mouseLocation.x + dx) - xshift;
			double y = source.evaluate(x);
			sd = mouseLocation.y - yToPixel(y + yshift);
			sd = dx * dx + sd * sd;
			if (sd < s) {
				s = sd;
				px = x;
				py = y;
			}
			dx -= 0.1;
		}

		// Sum curve groups get their distance raised by 10%, so an equally close other curve wins;
		// 20 becomes 22, still a hit.
		if (source instanceof SumCurveGroup) {
			s *= 1.1;
		}
		if (s >= 0 && s < 25) {
			return new NearestHit(this, series, px, py, s);
		}

		return null;
	}

	/**
	 * Distance is measured from the mouse to the label's bounding rectangle, zero inside it.
	 * Within 5 pixels the hit gets the fixed squared distance 22.5 rather than the measured one.
	 */
	private NearestHit findNearestOnLabel(PlotItem series,
			Point mouseLocation) {
		Bounds r = layerRenderer.get(series).getBounds();
		double dx = Math.abs(mouseLocation.x - r.getCenterX())
		- r.getWidth() / 2;
		dx = Math.max(dx, 0);
		double dy = Math.abs(mouseLocation.y - r.getCenterY())
		- r.getHeight() / 2;
		dy = Math.max(dy, 0);
		double s = dx * dx + dy * dy;
		if (s < 25.d) {
			return new NearestHit(this, series, 0.d, 0.d, 22.5d);
		}
		return null;
	}

	public Graph getDocument() {
		return document;
	}

	public Fit getSelection() {
		return selection;
	}

	public void setSelection(Fit fit) {
		this.selection = fit;
	}

	public boolean isIntervalsVisible() {
		return intervalsVisible;
	}

	public void setIntervalsVisible(boolean visible) {
		this.intervalsVisible = visible;
	}

	public void setIntegralsVisible(boolean integralsVisible) {
		this.integralsVisible = integralsVisible;
	}

	public void setMeansVisible(boolean meansVisible) {
		this.meansVisible = meansVisible;
	}

	public boolean isIntegralsVisible() {
		return integralsVisible;
	}

	public boolean isMeansVisible() {
		return meansVisible;
	}

	public int getXType() {
		return xType;
	}

	public int getYType() {
		return yType;
	}

	public ScaleMapping getXScale() {
		return xScale;
	}

	public ScaleMapping getYScale() {
		return yScale;
	}

	public void setVisibilityFilter(Fit visibilityFilter) {
		this.visibilityFilter = visibilityFilter;
	}

	@Override
	public Bounds getViewBounds() {
		return viewBounds;
	}

	public boolean containsPoint(Point p) {
		return getViewBounds().contains(p);
	}

	@Override
	public Bounds getDataBounds() {
		return dataBounds;
	}

	private void setDataBounds(Bounds dataBounds) {
		this.dataBounds = dataBounds;
	}

	public GraphView getEventSource() {
		return eventSource;
	}

	public ViewState getOptions() {
		return options;
	}

	public PlotCanvas getView() {
		return view;
	}

	public PlotProperties getSettings() {
		return settings;
	}

	public Environment getCanvasHost() {
		return canvasHost;
	}

	/**
	 * Only clears the cached label renderers; nothing is requested from the component here.
	 */
	public void repaint() {
		layerRenderer.clear();
	}
}
