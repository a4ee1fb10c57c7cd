/*
 * Draws a chart's axes and keeps the text elements around them in step with the style properties.
 * initAxes builds four AxisData objects from the plot's inner bounds, each scaled by its side's
 * label multiplier. The paint methods divide every tick value by that multiplier again before
 * mapping it to the canvas. paintGrids rebuilds the axes and draws grid and reference lines.
 * paintTicks first calls refreshElements, which creates or drops the title, legend and label-group
 * elements, then draws bottom and top ticks and labels, then left and right ones, and ends with
 * paintFrame. Labels are reused by their index within a group, and any surplus left after a pass
 * is removed.
 */
package dorvira;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Owns axis rendering and axis-related drawing elements.
 */
public class AxisRenderer
{
    /**
     * Translucent red is used for the mean line in paintIntervals; the blue below is used for the
     * mean ± spread lines.
     */
    private static final Color redColor = new Color(0.7f, 0.2f, 0.2f, 0.6f);
    private static final Color blueColor = new Color(0.2f, 0.2f, 0.7f, 0.6f);
    /**
     * Font used only for tick labels that paintTicks draws directly onto the graphics in print
     * mode, instead of as text elements.
     */
    private static final Font labelFont = new Font("Dialog", Font.PLAIN, 12);

    /**
     * All eight collaborators below come from the chart model in the constructor; plotFrame is the
     * same object as chartModel, used for bounds and coordinate mapping.
     */
    final Environment chartContext;
    private final PlotCanvas plotLayout;
    final AxesCanvas chartModel;
    final PlotProperties styleProperties;
    private final PlotSettings plotFrame;
    private final ViewState renderFlags;
    private final Graph document;
    private final PlotColors elementRegistry;

    /**
     * Rebuilt by initAxes; each holds its visible range in label units, which is the data range
     * multiplied by that side's label multiplier.
     */
    private AxisData bottomAxis, topAxis, leftAxis, rightAxis;

    /**
     * Each title element is null while its style flag is off; updateTitle creates it on demand and
     * drops it again.
     */
    private PlotController titleElement = null;
    private PlotController leftTitleElement = null;
    private PlotController rightTitleElement = null;
    private PlotController topTitleElement = null;
    private PlotController bottomTitleElement = null;

    /**
     * Handed to the matching labels or titles through setLabelSpec on every paint; the int passed
     * for the label specs is 0 for bottom, 1 for top, 2 for left and 3 for right.
     */
    private PlotDataSource bottomLabelSpec, leftLabelSpec, rightLabelSpec, topLabelSpec;
    private PlotDataSource titleSpec, leftTitleSpec, rightTitleSpec, topTitleSpec, bottomTitleSpec;
    /**
     * Added to legendBox each time refreshElements runs with the legend enabled.
     */
    private PlotDataSource legendListener;

    /**
     * Created lazily by ensureLabelGroup; their children are reused by position, so the order in
     * which labels are created in a pass decides which element each one reuses.
     */
    private LabelGroup leftLabelItems = null;
    private LabelGroup rightLabelItems = null;
    private LabelGroup topLabelItems = null;
    private LabelGroup bottomLabelItems = null;
    private LabelGroup integralLabelItems = null;
    /**
     * Null while the legend is off, or after layoutLegend has removed every child from it.
     */
    private ShapeDrawing legendBox = null;
    /**
     * Raw list of LegendItem, one for each document curve that is a PlotItem with show_legend set,
     * kept in document order by updateLegendEntries.
     */
    private List legendEntries = new ArrayList();

    public AxisRenderer(AxesCanvas chartModel)
    {
        this.chartModel = chartModel;
        this.plotFrame = chartModel;
        this.chartContext = chartModel.getCanvasHost();
        this.plotLayout = chartModel.getView();
        this.styleProperties = chartModel.getSettings();
        this.renderFlags = chartModel.getOptions();
        this.document = chartModel.getDocument();
        this.elementRegistry = chartModel.getEventSource();
        // initAxes reads styleProperties and plotFrame, so every field has to be assigned before
        // this call.
        initAxes();
        // The specs take this renderer as an argument, so they are created last, once the
        // renderer's fields are assigned.
        initTitlesAndLabels();
    }

    private void initAxes()
    {
        // The top axis reuses this inner x range, and the right axis reuses the inner y range
        // below, so opposite sides always cover the same data span, each in its own label units.
        XRange bottomBase = getInnerBounds().getRangeX();
        // Example: an inner x range of 0..10 with b_labels_mult 1000 gives a visible range of
        // 0..10000, so ticks come out in thousands and are later divided by 1000 before mapX.
        XRange bottomVisible = new XRange(bottomBase.getStart() * bottomLabelsMultiplier(), bottomBase.getEnd() * bottomLabelsMultiplier());
        bottomAxis = new AxisData(bottomVisible, getBounds().getRangeX(), chartModel.getXScale(), false,
                createTickSettings(styleProperties, "h", bottomLabelsMultiplier(), true));

        XRange topVisible = new XRange(bottomBase.getStart() * topLabelsMultiplier(), bottomBase.getEnd() * topLabelsMultiplier());
        // The top axis shares the "h" tick settings with the bottom axis. Its fixed increment and
        // fixed first tick apply only when both sides use the same multiplier; otherwise the
        // locked argument is false and those two flags are turned off.
        topAxis = new AxisData(topVisible, getBounds().getRangeX(), chartModel.getXScale(), false,
                createTickSettings(styleProperties, "h", topLabelsMultiplier(), topLabelsMultiplier() == bottomLabelsMultiplier()));

        XRange leftBase = getInnerBounds().getRangeY();
        XRange leftVisible = new XRange(leftBase.getStart() * leftLabelsMultiplier(), leftBase.getEnd() * leftLabelsMultiplier());
        // The left axis is built with true in the argument position where both horizontal axes
        // pass false.
        leftAxis = new AxisData(leftVisible, getBounds().getRangeY(), chartModel.getYScale(), true,
                createTickSettings(styleProperties, "v", leftLabelsMultiplier(), true));

        XRange rightVisible = new XRange(leftBase.getStart() * rightLabelsMultiplier(), leftBase.getEnd() * rightLabelsMultiplier());
        // The right axis follows the same rule as the top one: the "v" fixed increment and first
        // tick are kept only if its multiplier equals the left one.
        rightAxis = new AxisData(rightVisible, getBounds().getRangeY(), chartModel.getYScale(), true,
                createTickSettings(styleProperties, "v", rightLabelsMultiplier(), rightLabelsMultiplier() == leftLabelsMultiplier()));
    }

    private double bottomLabelsMultiplier()
    {
        // Read fresh on each call, so a changed style takes effect at the next initAxes or paint
        // without rebuilding this renderer.
        return styleProperties.getDouble("b_labels_mult");
    }

    private double topLabelsMultiplier()
    {
        return styleProperties.getDouble("t_labels_mult");
    }

    private double leftLabelsMultiplier()
    {
        return styleProperties.getDouble("l_labels_mult");
    }

    private double rightLabelsMultiplier()
    {
        return styleProperties.getDouble("r_labels_mult");
    }

    private AxisScaleSettings createTickSettings(PlotProperties properties, String key, double multiplier, boolean locked)
    {
        // The increment is scaled and then made positive, while the first tick keeps its sign.
        // Example: with h_major_incr_val 0.5, h_major_first_val 1 and a multiplier of -2, the
        // increment becomes 1.0 and the first tick -2. The major count and minor count are passed
        // through unscaled.
        return new AxisScaleSettings(properties.getBoolean(key + "_major_incr") && locked,
                Math.abs(properties.getDouble(key + "_major_incr_val") * multiplier),
                properties.getBoolean(key + "_major_first") && locked,
                properties.getDouble(key + "_major_first_val") * multiplier,
                properties.getInt(key + "_major_num_val"),
                properties.getInt(key + "_minor_val"));
    }

    private void initTitlesAndLabels()
    {
        // Legend refresh goes through legendListener, which refreshElements attaches to legendBox
        // once that box exists.
        titleSpec = createTitle("title");
        legendListener = new LegendRefreshListener(this);

        leftTitleSpec = createTitle("l_title");
        rightTitleSpec = createTitle("r_title");
        topTitleSpec = createTitle("t_title");
        bottomTitleSpec = createTitle("b_title");
        bottomLabelSpec = createLabels("b_labels", 0);
        topLabelSpec = createLabels("t_labels", 1);
        leftLabelSpec = createLabels("l_labels", 2);
        rightLabelSpec = createLabels("r_labels", 3);
    }

    private PlotDataSource createTitle(String name)
    {
        return new TitleSpecImpl(this, name);
    }

    private PlotDataSource createLabels(String name, int style)
    {
        return new LabelSpecImpl(this, name, style);
    }

    private void updateLegendEntries()
    {
        int index = 0;
        // index counts only curves that qualify for the legend, so it is the slot in
        // legendEntries, not the position in the document's curve list.
        for(CurveEvent curve : document.getCurves())
        {
            // Curves that are not PlotItem instances, or that have show_legend off, get no entry
            // and do not advance index.
            if(!(curve instanceof PlotItem) || !curve.getProperties().getBoolean("show_legend"))
                continue;

            LegendItem marker = null;
            if(index < legendEntries.size())
            {
                marker = (LegendItem) legendEntries.get(index);
                // An entry already at this slot is kept only if it is bound to the same curve.
                // Otherwise it is unregistered and replaced, so a reordered curve list rebuilds
                // from the first mismatch onward.
                if(!marker.getSeries().equals(curve))
                {
                    elementRegistry.unregister(marker);
                    marker = null;
                }
            }

            if(marker == null)
            {
                marker = new LegendItem(chartContext, new ElementProperties("rect", curve.getProperties(),
                        "legend_").build(), plotLayout.getViewportBridge());
                // The properties are parented to the document after the element is built from the
                // curve's own legend_ properties.
                marker.getProperties().setParent((PropertyParent) document);
                if(index < legendEntries.size())
                    legendEntries.set(index, marker);
                else
                    legendEntries.add(marker);
                elementRegistry.register(marker);
            }

            marker.setSeries((PlotItem) curve);
            // Entries placed by hand (manual_pos) keep their position. The others are laid out in
            // a row: for index 2 the x is legendStartX + 10 + 60, width 15, with the style's
            // legend item height.
            if(!marker.getProperties().getBooleanOr("manual_pos", false))
            {
                ((ElementProperties) marker.getProperties()).setUpdating(false);
                marker.getProperties().setX(styleProperties.getLegendStartX() + 10.0 + 30 * index);
                marker.getProperties().setY(0.0);
                marker.getProperties().setValue("w", Double.toString(15.0));
                marker.getProperties().setValue("h", Double.toString(styleProperties.getLegendItemHeight()));
                ((ElementProperties) marker.getProperties()).setUpdating(true);
            }
            index++;
        }

        // Drops and unregisters entries left over from earlier calls when fewer curves now
        // qualify.
        while(legendEntries.size() > index)
        {
            LegendItem marker = (LegendItem) legendEntries.remove(index);
            elementRegistry.unregister(marker);
        }
    }

    private Bounds getInnerBounds()
    {
        // Delegates to the chart model. initAxes builds the visible axis ranges from these inner
        // bounds, while painting clips against getBounds.
        return plotFrame.getInnerBounds();
    }

    public Bounds getBounds()
    {
        return plotFrame.getBounds();
    }

    /**
     * Converts a data x value into drawing coordinates through the chart model. Callers pass data
     * units, so tick values must be divided by the label multiplier first.
     */
    public double mapX(double x)
    {
        return plotFrame.mapX(x);
    }

    public double mapY(double y)
    {
        return plotFrame.mapY(y);
    }

    private List buildLegendItems(FontRenderContext context)
    {
        List entries = new ArrayList();
        for(CurveEvent curve : document.getCurves())
        {
            // Curves that are hidden or have no data points are left out. Because the index passed
            // is entries.size(), numbering stays dense: with curves A, empty B and C, A gets 0 and
            // C gets 1.
            if(!curve.isVisible() || curve.getData().getCount() <= 0)
                continue;
            entries.add(new LegendEntry(this, context, curve, entries.size()));
        }
        return entries;
    }

    private void layoutLegend(FontRenderContext context)
    {
        int count = 0;
        // Runs only with the legend enabled and at least one curve. legendBox must already exist
        // here; refreshElements creates it before calling this method.
        if(styleProperties.getBoolean("legend") && document.getCurves().size() > 0)
        {
            ((ElementProperties) legendBox.getProperties()).setUpdating(false);
            List entries = buildLegendItems(context);
            count = entries.size();
            if(count > 0)
            {
                // A columns value of zero or less puts every entry in a single row.
                int columns = styleProperties.getIntOr("legend_columns", 1);
                if(columns <= 0)
                    columns = count;
                boolean evenColumns = styleProperties.getBooleanOr("legend_columns_even", false);
                double interline = styleProperties.getDouble("legend_interline");

                int colsEff = Math.min(columns, count);
                // Example: 5 entries in 2 columns give colsEff 2 and rows 3; entry 4 lands in
                // column 0, row 2.
                int rows = (count + colsEff - 1) / colsEff;
                // The first entry's getMinWidth value acts as the unit for the smallest row height
                // and for every margin below.
                double rowHeightMin = ((LegendEntry) entries.get(0)).getMinWidth();

                double[] colWidths = new double[colsEff];
                Arrays.fill(colWidths, 0.0f);
                double[] colTextWidths = new double[colsEff];
                Arrays.fill(colTextWidths, 0.0f);
                double[] rowHeights = new double[rows];
                Arrays.fill(rowHeights, 0.0f);
                double[] rowDescents = new double[rows];
                Arrays.fill(rowDescents, 0.0f);
                double[] rowAdvances = new double[rows];
                Arrays.fill(rowAdvances, 0.0f);

                // The first pass gathers extremes only. Each column keeps its largest
                // getColumnWidth and getMarkerWidth values. Each row keeps its largest height,
                // advance and descent, with height never below rowHeightMin.
                for(int i = 0; i < count; i++)
                {
                    LegendEntry entry = (LegendEntry) entries.get(i);
                    PlotController label = entry.getLabel();
                    int column = i % colsEff;
                    int row = i / colsEff;
                    colWidths[column] = Math.max(colWidths[column], entry.getColumnWidth());
                    colTextWidths[column] = Math.max(colTextWidths[column], entry.getMarkerWidth());
                    double entryHeight = Math.max(rowHeightMin, entry.getTextWidth());
                    // The advance adds the label's last-line ascent, its leading, and extra
                    // spacing scaled by (interline - 1.0). With interline 1.0 that last term is
                    // zero.
                    double entryAdvance = entryHeight + label.getLineAscent(label.getLineCount() - 1)
                            + label.getLeading() + label.getLineSpacing() * (interline - 1.0);
                    double entryDescent = label.getDescent();
                    rowHeights[row] = Math.max(rowHeights[row], entryHeight);
                    rowAdvances[row] = Math.max(rowAdvances[row], entryAdvance);
                    rowDescents[row] = Math.max(rowDescents[row], entryDescent);
                }

                // With even columns every column gets the widest column's width and text width, so
                // the legend forms a regular grid.
                if(evenColumns)
                {
                    double maxWidth = 0.0;
                    double maxTextWidth = 0.0;
                    for(int i = 0; i < colsEff; i++)
                    {
                        maxWidth = Math.max(maxWidth, colWidths[i]);
                        maxTextWidth = Math.max(maxTextWidth, colTextWidths[i]);
                    }
                    Arrays.fill(colWidths, maxWidth);
                    Arrays.fill(colTextWidths, maxTextWidth);
                }

                double legendMargin = legendBox.getProperties().getDouble("margin");
                // The margin factor comes from application preferences, not from the plot style,
                // and defaults to 0.5.
                double textMargin = Application.getPreferences().getDoubleOr("legend_text_margin_by_font", 0.5);
                int textAlign = styleProperties.getInt("legend_text_hor_align");

                // Example: rowHeightMin 10, margin 1 and text margin 0.5 give marginX 12,
                // markerMargin 5, textMargin2 7.5 and marginBottom 10.
                double marginX = rowHeightMin * legendMargin * 1.2;
                double markerMargin = rowHeightMin * textMargin;
                double textMargin2 = rowHeightMin * textMargin * 1.5;
                double marginRight = marginX;
                double marginBottom = rowHeightMin * legendMargin;

                // xPos[i] is the left edge of column i. xPos[colsEff] lies one trailing
                // textMargin2 past the last column, and that margin is subtracted back when the
                // box width is computed.
                double[] xPos = new double[colsEff + 1];
                xPos[0] = marginX;
                for(int i = 1; i < colsEff + 1; i++)
                    xPos[i] = xPos[i - 1] + colWidths[i - 1] + markerMargin + colTextWidths[i - 1] + textMargin2;

                double[] yPos = new double[rows + 1];
                // Rows stack from marginBottom by each row's largest advance, not by its height.
                yPos[0] = marginBottom;
                for(int i = 1; i < rows + 1; i++)
                    yPos[i] = yPos[i - 1] + rowAdvances[i - 1];

                // Without manual placement the box is right-aligned: x is the plot width in canvas
                // units minus the box width minus half a row height, and y is half a row height.
                if(!styleProperties.getBoolean("legend_manual_pos"))
                {
                    double halfHeight = rowHeightMin / 2.0;
                    legendBox.getProperties().setX((getBounds().getMaxX() - getBounds().getMinX()) / getCanvasWidth()
                            - (xPos[colsEff] - textMargin2 + marginRight + halfHeight));
                    legendBox.getProperties().setY(halfHeight);
                }

                for(int i = 0; i < count; i++)
                {
                    LegendEntry entry = (LegendEntry) entries.get(i);
                    int column = i % colsEff;
                    int row = i / colsEff;
                    double shiftX = 0.0;
                    // Alignment 0 shifts the label by half its column's text width and 1 by the
                    // full width. Any other value leaves it at the column's text start.
                    if(textAlign == 0)
                        shiftX = colTextWidths[column] / 2.0;
                    else if(textAlign == 1)
                        shiftX = colTextWidths[column];

                    PlotController label = entry.getLabel();
                    LegendItem marker = entry.getMarker();
                    marker.setX(xPos[column]);
                    // The marker is inset by 5% of the row height and takes 90% of it, so it is
                    // centred vertically in its row.
                    marker.setY(yPos[row] + rowHeights[row] * 0.05);
                    marker.setWidth(colWidths[column]);
                    marker.setHeight(rowHeights[row] * 0.9);

                    label.setX(xPos[column] + colWidths[column] + markerMargin + shiftX);
                    // The label's y is the row's vertical middle plus half the label height.
                    label.setY(yPos[row] + rowHeights[row] / 2.0 + label.getHeight() / 2.0);
                }

                legendBox.getProperties().setValue("w", Double.toString(xPos[colsEff] - textMargin2 + marginRight));
                // The height ends at the last row's bottom, then adds the larger of its descent
                // and marginBottom plus half of the smaller one.
                legendBox.getProperties().setValue("h", Double.toString(yPos[rows - 1] + rowHeights[rows - 1]
                        + Math.max(rowDescents[rows - 1], marginBottom) + Math.min(rowDescents[rows - 1], marginBottom) * 0.5));
                // legend_a is reset to zero on every automatic layout pass.
                styleProperties.setValue("legend_a", "0.0");
                ((ElementProperties) legendBox.getProperties()).setUpdating(true);
            }
        }

        if(legendBox != null)
        {
            // Each legend entry keeps two children in the box, so every child past count * 2 is
            // removed. With the legend off, count stays 0 and all children go.
            int index = count * 2;
            while(index < legendBox.getCount())
                legendBox.removeAt(index);
            // A box left with no children is unregistered and dropped, so the next refresh with
            // the legend on builds a new one.
            if(legendBox.getCount() == 0)
            {
                elementRegistry.unregister(legendBox);
                legendBox = null;
            }
        }
    }

    private double getCanvasHeight()
    {
        // Canvas size from the viewport. Dividing by it turns drawing offsets into the normalised
        // units that text elements are positioned in.
        return plotLayout.getViewportBridge().getHeight();
    }

    private double getCanvasWidth()
    {
        return plotLayout.getViewportBridge().getWidth();
    }

    public void paintIntervals(Graphics2D graphics, Dimension paintBounds, Fit fit, Color interiorColor, Color errorColor)
    {
        // All drawing goes to a copy of the graphics, disposed at the end, so the colours and
        // strokes set here do not reach the caller's context.
        Graphics2D g2 = (Graphics2D) graphics.create();
        // rowEnds holds, for each label row, the canvas-normalised x where that row's last label
        // ends. It starts with one row ending at 0.0, so a first label with a positive x lands in
        // row 0.
        List rowEnds = new ArrayList();
        rowEnds.add(0.0);
        double labelHeight = 0.0;
        // Counts the integral labels placed this call. Labels at this index and beyond are removed
        // after the loop, so a null fit removes all of them.
        int usedCount = 0;

        if(fit != null)
        {
            for(DataPoint range : fit.getRanges())
            {
                double startX = mapX(range.getStart());
                double endX = mapX(range.getEnd());
                // Ranges may map right-to-left, so the edges are ordered before the rectangle
                // width is computed.
                double left = Math.min(startX, endX);
                double right = Math.max(startX, endX);

                g2.setColor(interiorColor);
                // The interior fill starts one unit right of the left edge and spans the full plot
                // height.
                g2.fill(new Rectangle2D.Double(left + 1, getBounds().getMinY(),
                        right - left - 1, getBounds().getMaxY() - getBounds().getMinY()));
                g2.setColor(errorColor);

                if(chartModel.isIntervalsVisible())
                    g2.setStroke(new BasicStroke((float) plotLayout.toViewX(paintBounds, 1.0)));
                else
                    g2.setStroke(new BasicStroke((float) plotLayout.toViewX(paintBounds, 1.0)));

                GeneralPath path = new GeneralPath();
                path.moveTo(left, getBounds().getMinY());
                path.lineTo(left, getBounds().getMaxY());
                path.moveTo(right, getBounds().getMinY());
                path.lineTo(right, getBounds().getMaxY());
                g2.draw(path);

                // The mean line is drawn only when the mean is finite. The band and lines for mean
                // ± spread are added only when the spread is finite too.
                if(chartModel.isMeansVisible() && !Double.isNaN(range.getMean()) && !Double.isInfinite(range.getMean()))
                {
                    double meanX = mapX(range.getMean());

                    if(!Double.isNaN(range.getSpread()) && !Double.isInfinite(range.getSpread()))
                    {
                        double errLeft = mapX(range.getMean() - range.getSpread());
                        double errRight = mapX(range.getMean() + range.getSpread());

                        // The band reuses the interior colour at alpha 30 so the range fill still
                        // shows through.
                        g2.setColor(new Color(interiorColor.getRed(), interiorColor.getGreen(), interiorColor.getBlue(), 30));
                        g2.fill(new Rectangle2D.Double(errLeft + 1, getBounds().getMinY(),
                                errRight - errLeft - 1, getBounds().getMaxY() - getBounds().getMinY()));

                        path.reset();
                        path.moveTo(errLeft, getBounds().getMinY());
                        path.lineTo(errLeft, getBounds().getMaxY());
                        path.moveTo(errRight, getBounds().getMinY());
                        path.lineTo(errRight, getBounds().getMaxY());
                        g2.setStroke(new BasicStroke((float) plotLayout.toViewX(paintBounds, 1.0)));
                        g2.setColor(blueColor);
                        g2.draw(path);
                    }

                    path.reset();
                    path.moveTo(meanX, getBounds().getMinY());
                    path.lineTo(meanX, getBounds().getMaxY());
                    g2.setStroke(new BasicStroke((float) plotLayout.toViewX(paintBounds, 1.0)));
                    g2.setColor(redColor);
                    g2.draw(path);
                }

                // An integral label is placed only when the area is a number and both mapped edges
                // lie inside the horizontal plot bounds.
                if(chartModel.isIntegralsVisible() && !Double.isNaN(range.getArea())
                        && left >= getBounds().getMinX() && left <= getBounds().getMaxX()
                        && right >= getBounds().getMinX() && right <= getBounds().getMaxX())
                {
                    String labelText = NumberFormatter.getDefault().format(range.getArea());
                    // The label x is normalised by canvas width so it can be compared with the row
                    // ends stored in rowEnds.
                    double labelX = left / getCanvasWidth();

                    // first row whose occupied extent ends left of this label
                    int slot = 0;
                    while(slot < rowEnds.size() && (double) rowEnds.get(slot) >= labelX)
                        slot++;

                    // The y passed here uses labelHeight from the previous label, which is 0 for
                    // the first. Both coordinates are set again just below once this label's own
                    // height is known.
                    PlotController label = createIntegralLabel(usedCount, g2.getFontRenderContext(), labelText,
                            labelX - styleProperties.getCanvasX(), styleProperties.getLegendItemHeight() - slot * labelHeight);
                    // Line height times spacing factor gives the vertical step between label rows.
                    // The next label is offset by it once per slot.
                    labelHeight = label.getLineHeight() * label.getSpacingFactor();
                    label.setX(labelX - styleProperties.getCanvasX() + labelHeight / 2.0);
                    label.setY(styleProperties.getLegendItemHeight() - slot * labelHeight - labelHeight / 1.5);

                    // A row's end is recorded as the label's left x plus its width plus half a
                    // line height of gap. Example: a label at 0.2 ending at 0.35 sets rowEnds[0]
                    // to 0.35, so a next label at 0.3 moves to row 1.
                    double labelRight = label.getWidth() + label.getLineHeight() / 2.0;
                    if(slot >= rowEnds.size())
                        rowEnds.add(labelX + labelRight);
                    else
                        rowEnds.set(slot, labelX + labelRight);
                    usedCount++;
                }
            }
        }

        if(integralLabelItems != null)
        {
            // Surplus labels are always removed at index usedCount, so the list closes up until
            // only this pass's labels remain.
            int index = usedCount;
            while(index < integralLabelItems.getItemCount())
                integralLabelItems.removeItem(index);
            // An emptied group is unregistered and nulled. refreshElements must run again before
            // any integral label is created, since createIntegralLabel dereferences the group.
            if(integralLabelItems.getItemCount() == 0)
            {
                elementRegistry.unregister(integralLabelItems);
                integralLabelItems = null;
            }
        }

        g2.dispose();
    }

    void refreshElements(FontRenderContext context)
    {
        // Every label group is created here if missing and its origin reset to 0,0. paintTicks
        // calls this first, so createAxisLabel can rely on the groups being present.
        integralLabelItems = ensureLabelGroup(integralLabelItems);
        integralLabelItems.getProperties().setX(0.0);
        integralLabelItems.getProperties().setY(0.0);
        bottomLabelItems = ensureLabelGroup(bottomLabelItems);
        bottomLabelItems.getProperties().setX(0.0);
        bottomLabelItems.getProperties().setY(0.0);
        topLabelItems = ensureLabelGroup(topLabelItems);
        topLabelItems.getProperties().setX(0.0);
        topLabelItems.getProperties().setY(0.0);
        leftLabelItems = ensureLabelGroup(leftLabelItems);
        leftLabelItems.getProperties().setX(0.0);
        leftLabelItems.getProperties().setY(0.0);
        rightLabelItems = ensureLabelGroup(rightLabelItems);
        rightLabelItems.getProperties().setX(0.0);
        rightLabelItems.getProperties().setY(0.0);

        updateLegendEntries();
        // In print mode titles are neither created nor removed; they keep whatever state the last
        // screen refresh left them in.
        if(!renderFlags.printMode)
        {
            // updateTitle returns null when the flag is off, so each field must be reassigned from
            // its result.
            bottomTitleElement = updateTitle(bottomTitleElement, context, "b_title", "b_title_");
            topTitleElement = updateTitle(topTitleElement, context, "t_title", "t_title_");
            leftTitleElement = updateTitle(leftTitleElement, context, "l_title", "l_title_");
            rightTitleElement = updateTitle(rightTitleElement, context, "r_title", "r_title_");
            titleElement = updateTitle(titleElement, context, "title", "title_");

            if(titleElement != null)
            {
                // Only the main title copies its text, colour and font from the style on each
                // refresh. The side titles get theirs from their own prefixed properties when they
                // are built.
                titleElement.getProperties().setProperty("text", styleProperties.getString("title_text"));
                titleElement.getProperties().setProperty("color", styleProperties.getString("title_color"));
                titleElement.getProperties().setProperty("font", styleProperties.getString("title_font"));
                titleElement.setLabelSpec(titleSpec);
            }
            if(topTitleElement != null)
                topTitleElement.setLabelSpec(topTitleSpec);
            if(bottomTitleElement != null)
                bottomTitleElement.setLabelSpec(bottomTitleSpec);
            if(leftTitleElement != null)
                leftTitleElement.setLabelSpec(leftTitleSpec);
            if(rightTitleElement != null)
                rightTitleElement.setLabelSpec(rightTitleSpec);
        }

        if(!renderFlags.printMode)
        {
            if(styleProperties.getBoolean("legend"))
            {
                if(legendBox == null)
                {
                    // Built from the style's legend_ properties, parented to the document and
                    // registered, then set unfilled and auto-positioning.
                    legendBox = new ShapeDrawing(chartContext,
                            new ElementProperties("rect", styleProperties, "legend_").build(),
                            plotLayout.getViewportBridge());
                    legendBox.getProperties().setParent((PropertyParent) document);
                    elementRegistry.register(legendBox);
                    legendBox.setFilled(false);
                    legendBox.setAutoPositioning(true);
                }
                legendBox.addListener(legendListener);
                // Layout needs legendBox non-null, which the branch above guarantees.
                layoutLegend(context);
            }
            else
            {
                elementRegistry.unregister(legendBox);
                legendBox = null;
            }
        }
    }

    public double getHorizontalScale()
    {
        // Converts the bottom axis extent back to data units. Example: extent 10000 with
        // multiplier 1000 gives 10; the absolute value keeps a negative multiplier from flipping
        // the sign.
        return Math.abs(bottomAxis.getExtent() / bottomLabelsMultiplier());
    }

    public double getVerticalScale()
    {
        return Math.abs(leftAxis.getExtent() / leftLabelsMultiplier());
    }

    public void paintGrids(Graphics2D graphics, Dimension paintBounds)
    {
        // The axes are rebuilt first so the grid reflects the current bounds and tick style.
        initAxes();
        // The end-cap style comes from application preferences and is shared by every grid and
        // reference line.
        int cap = Application.getPreferences().getInt("end_decoration_grid");

        boolean hMajor = styleProperties.getBoolean("h_major_grid");
        Color hMajorColor = styleProperties.getColor("h_major_grid_color");
        float hMajorWidth = (float) plotLayout.toViewX(paintBounds, styleProperties.getDouble("h_major_grid_width"));
        int hMajorStyle = styleProperties.getInt("h_major_grid_style");
        BasicStroke hMajorStroke;
        // Style 0 is a solid line. Any other style gets a dash pattern from ElementStyle, scaled
        // by the line width.
        if(hMajorStyle == 0)
            hMajorStroke = new BasicStroke(hMajorWidth, cap, BasicStroke.JOIN_ROUND, 10.0f);
        else
            hMajorStroke = new BasicStroke(hMajorWidth, cap, BasicStroke.JOIN_ROUND, 10.0f,
                    ElementStyle.dashPattern(hMajorStyle, hMajorWidth), 0.0f);

        boolean hMinor = styleProperties.getBoolean("h_minor_grid");
        Color hMinorColor = styleProperties.getColor("h_minor_grid_color");
        float hMinorWidth = (float) plotLayout.toViewX(paintBounds, styleProperties.getDouble("h_minor_grid_width"));
        int hMinorStyle = styleProperties.getInt("h_minor_grid_style");
        BasicStroke hMinorStroke;
        if(hMinorStyle == 0)
            hMinorStroke = new BasicStroke(hMinorWidth, cap, BasicStroke.JOIN_ROUND, 10.0f);
        else
            hMinorStroke = new BasicStroke(hMinorWidth, cap, BasicStroke.JOIN_ROUND, 10.0f,
                    ElementStyle.dashPattern(hMinorStyle, hMinorWidth), 0.0f);

        // The h grid draws vertical lines at the bottom axis ticks. The top axis's ticks never
        // produce grid lines, even when its multiplier differs.
        if(hMajor)
        {
            graphics.setStroke(hMajorStroke);
            graphics.setColor(hMajorColor);
            for(Double value : (List<Double>) bottomAxis.getMajorValues())
            {
                // Tick values are in label units, so they are divided by the multiplier before
                // mapping.
                double x = mapX(value / bottomLabelsMultiplier());
                graphics.draw(createLine(x, getBounds().getMinY(), x, getBounds().getMaxY()));
            }
        }

        if(hMinor)
        {
            graphics.setStroke(hMinorStroke);
            graphics.setColor(hMinorColor);
            for(Double value : (List<Double>) bottomAxis.getMinorValues())
            {
                double x = mapX(value / bottomLabelsMultiplier());
                graphics.draw(createLine(x, getBounds().getMinY(), x, getBounds().getMaxY()));
            }
        }

        // Reference line positions are stored in data units and mapped directly, without a
        // multiplier. Lines that are disabled or fall outside the horizontal bounds are skipped.
        for(int i = 0; i < styleProperties.getInt("h_repers_count"); i++)
        {
            if(!styleProperties.getBoolean("h_reper_line" + i))
                continue;
            double x = mapX(styleProperties.getDouble("h_reper_pos" + i));
            if(x < getBounds().getMinX() || x > getBounds().getMaxX())
                continue;
            float width = (float) plotLayout.toViewX(paintBounds, styleProperties.getDouble("h_reper_width" + i));
            int style = styleProperties.getInt("h_reper_style" + i);
            if(style == 0)
                graphics.setStroke(new BasicStroke(width, cap, BasicStroke.JOIN_ROUND, 10.0f));
            else
                graphics.setStroke(new BasicStroke(width, cap, BasicStroke.JOIN_ROUND, 10.0f,
                        ElementStyle.dashPattern(style, width), 0.0f));
            graphics.setColor(styleProperties.getColor("h_reper_color" + i));
            graphics.draw(createLine(x, getBounds().getMinY(), x, getBounds().getMaxY()));
        }

        boolean vMajor = styleProperties.getBoolean("v_major_grid");
        Color vMajorColor = styleProperties.getColor("v_major_grid_color");
        // All grid and reference widths, including the vertical-axis ones, are converted with
        // toViewX.
        float vMajorWidth = (float) plotLayout.toViewX(paintBounds, styleProperties.getDouble("v_major_grid_width"));
        int vMajorStyle = styleProperties.getInt("v_major_grid_style");
        BasicStroke vMajorStroke;
        if(vMajorStyle == 0)
            vMajorStroke = new BasicStroke(vMajorWidth, cap, BasicStroke.JOIN_ROUND, 10.0f);
        else
            vMajorStroke = new BasicStroke(vMajorWidth, cap, BasicStroke.JOIN_ROUND, 10.0f,
                    ElementStyle.dashPattern(vMajorStyle, vMajorWidth), 0.0f);

        boolean vMinor = styleProperties.getBoolean("v_minor_grid");
        Color vMinorColor = styleProperties.getColor("v_minor_grid_color");
        float vMinorWidth = (float) plotLayout.toViewX(paintBounds, styleProperties.getDouble("v_minor_grid_width"));
        int vMinorStyle = styleProperties.getInt("v_minor_grid_style");
        BasicStroke vMinorStroke;
        if(vMinorStyle == 0)
            vMinorStroke = new BasicStroke(vMinorWidth, cap, BasicStroke.JOIN_ROUND, 10.0f);
        else
            vMinorStroke = new BasicStroke(vMinorWidth, cap, BasicStroke.JOIN_ROUND, 10.0f,
                    ElementStyle.dashPattern(vMinorStyle, vMinorWidth), 0.0f);

        if(vMajor)
        {
            graphics.setStroke(vMajorStroke);
            graphics.setColor(vMajorColor);
            // The v grid draws horizontal lines at the left axis ticks only.
            for(Double value : (List<Double>) leftAxis.getMajorValues())
            {
                double y = mapY(value / leftLabelsMultiplier());
                graphics.draw(createLine(getBounds().getMinX(), y, getBounds().getMaxX(), y));
            }
        }

        if(vMinor)
        {
            graphics.setStroke(vMinorStroke);
            graphics.setColor(vMinorColor);
            for(Double value : (List<Double>) leftAxis.getMinorValues())
            {
                double y = mapY(value / leftLabelsMultiplier());
                graphics.draw(createLine(getBounds().getMinX(), y, getBounds().getMaxX(), y));
            }
        }

        for(int i = 0; i < styleProperties.getInt("v_repers_count"); i++)
        {
            if(!styleProperties.getBoolean("v_reper_line" + i))
                continue;
            double y = mapY(styleProperties.getDouble("v_reper_pos" + i));
            // Horizontal reference lines are skipped when their mapped y falls outside the
            // vertical bounds.
            if(y < getBounds().getMinY() || y > getBounds().getMaxY())
                continue;
            float width = (float) plotLayout.toViewX(paintBounds, styleProperties.getDouble("v_reper_width" + i));
            int style = styleProperties.getInt("v_reper_style" + i);
            if(style == 0)
                graphics.setStroke(new BasicStroke(width, cap, BasicStroke.JOIN_ROUND, 10.0f));
            else
                graphics.setStroke(new BasicStroke(width, cap, BasicStroke.JOIN_ROUND, 10.0f,
                        ElementStyle.dashPattern(style, width), 0.0f));

            graphics.setColor(styleProperties.getColor("v_reper_color" + i));
            graphics.draw(createLine(getBounds().getMinX(), y, getBounds().getMaxX(), y));
        }
    }

    private PlotController updateTitle(PlotController element, FontRenderContext context, String flagName, String prefix)
    {
        // With the flag on, the element is created once (a text element built from the prefixed
        // style properties, with alignment 0) and then refreshed on every call.
        if(styleProperties.getBoolean(flagName))
        {
            if(element == null)
            {
                element = new PlotController(chartContext, ArrowLine.create(
                        new ElementProperties("text", styleProperties, prefix),
                        0), plotLayout.getViewportBridge(), renderFlags);
                element.getProperties().setParent((PropertyParent) document);
                elementRegistry.register(element);
            }
            element.refresh();
        }
        else
        {
            // With the flag off the element is unregistered and null is returned, so a caller that
            // stores the result drops its reference.
            elementRegistry.unregister(element);
            element = null;
        }
        return element;
    }

    private LabelGroup ensureLabelGroup(LabelGroup group)
    {
        if(group == null)
        {
            // The group's backing drawing is a "rect" parented to the document. Its children are
            // parented to the group's properties as they are added.
            ArrowLine drawing = new ArrowLine("rect");
            drawing.setParent((PropertyParent) document);
            group = new LabelGroup(chartContext, drawing, plotLayout.getViewportBridge());
            elementRegistry.register(group);
        }
        return group;
    }

    private PlotController createIntegralLabel(int index, FontRenderContext context, String text, double x, double y)
    {
        PlotController label;
        // The label at this index is reused if it exists; new labels are appended, so callers must
        // ask for indices in order from 0.
        if(index < integralLabelItems.getItemCount())
            label = (PlotController) integralLabelItems.getItem(index);
        else
        {
            label = new PlotController(chartContext, ArrowLine.create(
                    new ElementProperties("text", styleProperties, "integral_labels_"),
                    -1), plotLayout.getViewportBridge(), renderFlags);
            label.getProperties().setParent((PropertyParent) integralLabelItems.getProperties());
            label.setSingleLine(true);
            // A new label is end-aligned when the group's current last item is visible.
            if(integralLabelItems.getItemCount() > 0 && integralLabelItems.getItem(integralLabelItems.getItemCount() - 1).isVisible())
                label.setEndAligned(true);
            integralLabelItems.addItem(label);
        }

        label.setEditable(false);
        label.setFixedSize(true);
        Font font = label.getProperties().getFont();
        // The minus sign is swapped for U+2212 before exponent handling, when the preference
        // allows it (default true) and the font can render the character.
        if(Application.getPreferences().getBooleanOr("use_minus", true)
                && FontSupport.canDisplay(context, font, '\u2212'))
            text = text.replace('-', '\u2212');

        String format = "";
        String processed = text.replace('E', 'e');
        int expPos = processed.indexOf('e');
        // The exponent is rewritten as multiplier sign plus "10", and format records the character
        // range of the exponent digits. Example with mult "x": "1.5e-3" becomes "1.5x10−3" and
        // format "6-7-p".
        if(expPos > 0)
        {
            String mult = Application.getPreferences().getString("mult");
            // Falls back to a plain "x" when the font cannot render the preferred multiplication
            // sign.
            if(!FontSupport.canDisplayText(context, font, mult))
                mult = "x";
            processed = processed.substring(0, expPos) + mult + "10" + processed.substring(expPos + 1);
            format += (expPos + 2 + mult.length()) + "-" + (processed.length() - 1) + "-p";
        }

        ((ElementProperties) label.getProperties()).putValue("format", format);
        ((ElementProperties) label.getProperties()).putValue("text", processed);
        label.setX(x);
        label.setY(y);
        label.refresh();
        return label;
    }

    PlotController createLegendLabel(int index, FontRenderContext context, String text, String format, double x, double y)
    {
        PlotController label;
        if(index < legendBox.getCount())
            label = (PlotController) legendBox.getItem(index);
        else
        {
            label = new PlotController(chartContext,
                    ArrowLine.create(new ElementProperties("text", styleProperties, "legend_"),
                            styleProperties.getIntOr("legend_text_hor_align", -1)),
                            plotLayout.getViewportBridge(), renderFlags);
            label.getProperties().setParent((PropertyParent) legendBox.getProperties());
            label.setSingleLine(true);
            label.setMultiline(true);
            label.setWrapped(true);
            legendBox.addLabel(label);
        }

        ((ElementProperties) label.getProperties()).putValue("text", text);
        ((ElementProperties) label.getProperties()).putValue("format", format);
        // Positions are given in canvas units and stored relative to the legend box origin. y is
        // moved down by half the label height.
        label.setX(x - legendBox.getOriginX());
        label.setY(y - legendBox.getOriginY() + label.getHeight() / 2.0);
        label.refresh();
        return label;
    }

    /**
     * Shares child indices with createLegendLabel. The child at index is cast to LegendItem, so
     * label and marker indices must not overlap.
     */
    LegendItem createLegendMarker(int index, CurveEvent series, double x, double y, double width, double height)
    {
        LegendItem marker;
        // The child at this index is reused as a marker. Width and height only take effect when a
        // new marker is created; later calls just rebind the series and move it.
        if(index < legendBox.getCount())
            marker = (LegendItem) legendBox.getItem(index);
        else
        {
            marker = new LegendItem(chartContext,
                    new ElementProperties("rect", styleProperties, "legend_"),
                    plotLayout.getViewportBridge(), series, width, height);
            marker.getProperties().setParent((PropertyParent) legendBox.getProperties());
            legendBox.addLabel(marker);
        }
        marker.setSeries(series);
        // Coordinates are converted to the box origin, like those of createLegendLabel.
        marker.setX(x - legendBox.getOriginX());
        marker.setY(y - legendBox.getOriginY());
        return marker;
    }

    private PlotController createAxisLabel(LabelGroup group, int index, FontRenderContext context,
            String prefix, String format, String text, String suffix,
            double x, double y, int align, String prefixKey, boolean editable)
    {
        PlotController label;
        // Same reuse-by-index rule as createIntegralLabel. prefixKey picks the property set, so
        // "b" reads "b_labels_" properties.
        if(index < group.getItemCount())
            label = (PlotController) group.getItem(index);
        else
        {
            label = new PlotController(chartContext,
                    ArrowLine.create(new ElementProperties("text", styleProperties,
                            prefixKey + "_labels_"), align), plotLayout.getViewportBridge(), renderFlags);
            label.getProperties().setParent((PropertyParent) group.getProperties());
            label.setSingleLine(true);
            if(group.getItemCount() > 0 && group.getItem(group.getItemCount() - 1).isVisible())
                label.setEndAligned(true);
            group.addItem(label);
        }

        // Editable labels, used for reference-line labels, are not fixed size. Plain tick labels
        // are fixed size and cannot be edited.
        label.setEditable(editable);
        label.setFixedSize(!editable);
        TextLabel labelText = formatLabelText(label, context, prefix, format, text, suffix);
        ((ElementProperties) label.getProperties()).putValue("format", labelText.getFormat());
        ((ElementProperties) label.getProperties()).putValue("text", labelText.getText());
        // The caller passes NaN for the coordinate it positions itself afterwards: y for bottom
        // and top labels, x for left and right ones.
        label.setX(x);
        label.setY(y);
        label.refresh();
        return label;
    }

    public static TextLabel formatLabelText(PlotController label, FontRenderContext context,
            String prefix, String format, String text, String suffix)
    {
        Font font = label.getProperties().getFont();
        String processed = text.replace('E', 'e');
        // Mantissas of exactly 1 or -1 are dropped, so the text reads as a power of ten with no
        // multiplier sign.
        boolean plusOne = processed.startsWith("1e");
        boolean negatedOne = processed.startsWith("-1e");

        int expPos = processed.indexOf('e');
        // expPos > 0 requires at least one mantissa character. A string starting with 'e', or with
        // no 'e', is left as it is and gets no range.
        if(expPos > 0)
        {
            String mult = Application.getPreferences().getString("mult");
            if(!FontSupport.canDisplayText(context, font, mult))
                mult = "x";
            // Examples with an empty prefix and mult "x": "1e5" becomes "105", "-1e5" becomes
            // "-105", and "2.5e3" becomes "2.5x103".
            if(plusOne)
                processed = "10" + processed.substring(expPos + 1);
            else if(negatedOne)
                processed = "-10" + processed.substring(expPos + 1);
            else
                processed = processed.substring(0, expPos) + mult + "10" + processed.substring(expPos + 1);

            // A caller's existing format spec is kept, and the new range is appended after a
            // space.
            if(format.length() != 0)
                format += " ";
            // Ranges are shifted by the prefix length because the prefix is prepended later. For
            // the examples above they are "2-2-p", "3-3-p" and "6-6-p": in each case the exponent
            // digit after "10".
            if(plusOne)
                format += (prefix.length() + 2) + "-" + (prefix.length() + processed.length() - 1) + "-p";
            else if(negatedOne)
                format += (prefix.length() + 3) + "-" + (prefix.length() + processed.length() - 1) + "-p";
            else
                format += (prefix.length() + expPos + 2 + mult.length()) + "-" + (prefix.length() + processed.length() - 1) + "-p";
        }

        // The minus swap runs after the ranges are computed. It replaces one character with one,
        // so the indices stay valid.
        if(Application.getPreferences().getBooleanOr("use_minus", true)
                && FontSupport.canDisplay(context, font, '\u2212'))
            processed = processed.replace('-', '\u2212');

        // A label that is exactly "0" gets the prefix but no suffix.
        if("0".equals(processed))
            return new TextLabel(prefix + processed, format);
        return new TextLabel(prefix + processed + suffix, format);
    }

    private double scaleLength(Dimension paintBounds, double value)
    {
        // In print mode every scaled length is 1.0 whatever value is asked for; otherwise the
        // value is converted with toViewX.
        return plotLayout.getViewState().printMode ? 1.0 : plotLayout.toViewX(paintBounds, value);
    }

    public void paintTicks(Graphics2D graphics, Dimension paintBounds)
    {
        // The refresh must come first: the label groups it creates are dereferenced by
        // createAxisLabel, and the title elements it creates are dereferenced further down
        // whenever their flags are on.
        refreshElements(graphics.getFontRenderContext());
        int cap = Application.getPreferences().getInt("end_decoration_ticks");

        boolean bMajor = styleProperties.getBoolean("b_major_ticks");
        Color bMajorColor = styleProperties.getColor("b_major_color");
        BasicStroke bMajorStroke = new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("b_major_width")), cap, BasicStroke.JOIN_ROUND);
        double bMajorLen = plotLayout.toDocY(paintBounds, styleProperties.getDouble("b_major_length"));
        // For every side, direction 0 draws into the plot, 1 outward and 2 across the axis line.
        // Any other value draws no tick.
        int bMajorDir = styleProperties.getInt("b_major_dir");

        boolean bMinor = styleProperties.getBoolean("b_minor_ticks");
        Color bMinorColor = styleProperties.getColor("b_minor_color");
        BasicStroke bMinorStroke = new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("b_minor_width")), cap, BasicStroke.JOIN_ROUND);
        double bMinorLen = plotLayout.toDocY(paintBounds, styleProperties.getDouble("b_minor_length"));
        int bMinorDir = styleProperties.getInt("b_minor_dir");

        boolean tMajor = styleProperties.getBoolean("t_major_ticks");
        Color tMajorColor = styleProperties.getColor("t_major_color");
        BasicStroke tMajorStroke = new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("t_major_width")), cap, BasicStroke.JOIN_ROUND);
        double tMajorLen = plotLayout.toDocY(paintBounds, styleProperties.getDouble("t_major_length"));
        int tMajorDir = styleProperties.getInt("t_major_dir");

        boolean tMinor = styleProperties.getBoolean("t_minor_ticks");
        Color tMinorColor = styleProperties.getColor("t_minor_color");
        BasicStroke tMinorStroke = new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("t_minor_width")), cap, BasicStroke.JOIN_ROUND);
        double tMinorLen = plotLayout.toDocY(paintBounds, styleProperties.getDouble("t_minor_length"));
        int tMinorDir = styleProperties.getInt("t_minor_dir");

        if(bMinor)
        {
            // When the axis line is shown, ticks grow by half its width so they clear the stroke.
            double base = 0.0;
            if(styleProperties.getBoolean("b_line"))
                base = scaleLength(paintBounds, styleProperties.getDouble("b_line_width")) / 2.0;
            graphics.setColor(bMinorColor);
            graphics.setStroke(bMinorStroke);
            for(Double value : (List<Double>) bottomAxis.getMinorValues())
            {
                double x = mapX(value / bottomLabelsMultiplier());
                // The bottom axis sits at maxY, so outward means increasing y.
                if(bMinorDir == 1)
                    graphics.draw(createLine(x, getBounds().getMaxY(), x, getBounds().getMaxY() + bMinorLen + base));
                else if(bMinorDir == 0)
                    graphics.draw(createLine(x, getBounds().getMaxY(), x, getBounds().getMaxY() - bMinorLen - base));
                else if(bMinorDir == 2)
                    graphics.draw(createLine(x, getBounds().getMaxY() - bMinorLen - base, x, getBounds().getMaxY() + bMinorLen + base));
            }
        }

        if(tMinor)
        {
            double base = 0.0;
            if(styleProperties.getBoolean("t_line"))
                base = scaleLength(paintBounds, styleProperties.getDouble("t_line_width")) / 2.0;
            graphics.setColor(tMinorColor);
            graphics.setStroke(tMinorStroke);
            for(Double value : (List<Double>) topAxis.getMinorValues())
            {
                double x = mapX(value / topLabelsMultiplier());
                // The top axis sits at minY, so outward means decreasing y.
                if(tMinorDir == 1)
                    graphics.draw(createLine(x, getBounds().getMinY(), x, getBounds().getMinY() - tMinorLen - base));
                else if(tMinorDir == 0)
                    graphics.draw(createLine(x, getBounds().getMinY(), x, getBounds().getMinY() + tMinorLen + base));
                else if(tMinorDir == 2)
                    graphics.draw(createLine(x, getBounds().getMinY() + tMinorLen + base, x, getBounds().getMinY() - tMinorLen - base));
            }
        }

        // In print mode bottom labels are drawn whatever b_labels says, whereas top labels are
        // never drawn in print mode.
        boolean showBottomLabels = renderFlags.printMode || styleProperties.getBoolean("b_labels");
        int bIndex = 0;
        double bMaxTop = 0.0;
        String bLabelPrefix = styleProperties.getString("b_labels_prefix");
        String bLabelSuffix = styleProperties.getString("b_labels_suffix");
        // Outward extent below the bottom axis: the longer of the outward major and minor ticks,
        // plus half the axis line width. Labels and the bottom title are pushed below it.
        double bMaxHeight = 0.0;
        if(bMajor && (bMajorDir == 1 || bMajorDir == 2))
            bMaxHeight = bMajorLen;
        if(bMinor && (bMinorDir == 1 || bMinorDir == 2))
            bMaxHeight = Math.max(bMaxHeight, bMinorLen);
        if(styleProperties.getBoolean("b_line"))
            bMaxHeight += scaleLength(paintBounds, styleProperties.getDouble("b_line_width")) / 2.0;

        boolean showTopLabels = !renderFlags.printMode && styleProperties.getBoolean("t_labels");
        int tIndex = 0;
        double tMinBottom = 0.0;
        String tLabelPrefix = styleProperties.getString("t_labels_prefix");
        String tLabelSuffix = styleProperties.getString("t_labels_suffix");
        double tMaxHeight = 0.0;
        if(tMajor && (tMajorDir == 1 || tMajorDir == 2))
            tMaxHeight = tMajorLen;
        if(tMinor && (tMinorDir == 1 || tMinorDir == 2))
            tMaxHeight = Math.max(tMaxHeight, tMinorLen);
        if(styleProperties.getBoolean("t_line"))
            tMaxHeight += scaleLength(paintBounds, styleProperties.getDouble("t_line_width")) / 2.0;

        NumberFormatter bNumber = createFormatter(bottomAxis, styleProperties.getInt("b_labels_form"));
        NumberFormatter tNumber = createFormatter(topAxis, styleProperties.getInt("t_labels_form"));

        if(renderFlags.printMode)
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        FontRenderContext fontContext = graphics.getFontRenderContext();
        // The print-mode text context uses an identity transform and the desktop's antialias hint
        // when the toolkit reports one, and antialiasing on otherwise.
        Object hinting = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
        Map map = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if(map != null && map.containsKey(RenderingHints.KEY_TEXT_ANTIALIASING))
            hinting = map.get(RenderingHints.KEY_TEXT_ANTIALIASING);
        FontRenderContext labelContext = new FontRenderContext(new AffineTransform(), hinting,
                RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);

        int bMaxWidth = 0;
        int tMaxWidth = 0;
        // Every major label width is measured before any is formatted, so the widest one can be
        // passed to setMinWidth. Formatting must not start before this.
        for(Double value : (List<Double>) bottomAxis.getMajorValues())
            bMaxWidth = Math.max(bMaxWidth, bNumber.measureWidth(value));
        for(Double value : (List<Double>) topAxis.getMajorValues())
            tMaxWidth = Math.max(tMaxWidth, tNumber.measureWidth(value));
        bNumber.setMinWidth(bMaxWidth);
        tNumber.setMinWidth(tMaxWidth);

        for(Double value : (List<Double>) bottomAxis.getMajorValues())
        {
            double tick = value;
            double x = mapX(tick / bottomLabelsMultiplier());
            if(bMajor)
            {
                graphics.setColor(bMajorColor);
                graphics.setStroke(bMajorStroke);
                double base = 0.0;
                if(styleProperties.getBoolean("b_line"))
                    base = scaleLength(paintBounds, styleProperties.getDouble("b_line_width")) / 2.0;
                if(bMajorDir == 1)
                    graphics.draw(createLine(x, getBounds().getMaxY(), x, getBounds().getMaxY() + bMajorLen + base));
                else if(bMajorDir == 0)
                    graphics.draw(createLine(x, getBounds().getMaxY(), x, getBounds().getMaxY() - bMajorLen - base));
                else if(bMajorDir == 2)
                    graphics.draw(createLine(x, getBounds().getMaxY() - bMajorLen - base, x, getBounds().getMaxY() + bMajorLen + base));
            }

            if(renderFlags.printMode)
            {
                // The print label is drawn directly, centred on the tick, 1.3 font sizes below the
                // axis.
                String label = bNumber.format(tick);
                graphics.setColor(Color.black);
                TextLayout layout = new TextLayout(label, labelFont, labelContext);
                layout.draw(graphics, (float)(x - layout.getBounds().getWidth() / 2.0),
                        (float)(getBounds().getMaxY() + labelFont.getSize() * 1.3));
            }
            else if(showBottomLabels)
            {
                String label = bNumber.format(tick);
                boolean manual = styleProperties.getBoolean("b_labels_manual_pos");
                // x is the tick's offset from the plot's left edge, normalised by canvas width.
                PlotController text = createAxisLabel(bottomLabelItems, bIndex++, fontContext,
                        bLabelPrefix, "", label, bLabelSuffix,
                        (x - getBounds().getMinX()) / getCanvasWidth(), Double.NaN, 0, "b", false);
                ((ElementProperties) text.getProperties()).setUpdating(false);
                text.setLabelSpec(bottomLabelSpec);
                // bMaxTop is overwritten by each tick label, then raised by reference labels, and
                // places labels and the bottom title.
                bMaxTop = text.getTextHeight() * 1.2;
                // Example: bounds y 50..450, bMaxHeight 10, canvas height 500 and text height 0.03
                // give y = 410 / 500 + 0.036 = 0.856.
                if(!manual)
                    text.getProperties().setY((getBounds().getMaxY() + bMaxHeight - getBounds().getMinY())
                            / getCanvasHeight() + bMaxTop);
                ((ElementProperties) text.getProperties()).setUpdating(true);
            }
        }

        for(Double value : (List<Double>) topAxis.getMajorValues())
        {
            double tick = value;
            double x = mapX(tick / topLabelsMultiplier());
            if(tMajor)
            {
                graphics.setColor(tMajorColor);
                graphics.setStroke(tMajorStroke);
                double base = 0.0;
                if(styleProperties.getBoolean("t_line"))
                    base = scaleLength(paintBounds, styleProperties.getDouble("t_line_width")) / 2.0;
                if(tMajorDir == 1)
                    graphics.draw(createLine(x, getBounds().getMinY(), x, getBounds().getMinY() - tMajorLen - base));
                else if(tMajorDir == 0)
                    graphics.draw(createLine(x, getBounds().getMinY(), x, getBounds().getMinY() + tMajorLen + base));
                else if(tMajorDir == 2)
                    graphics.draw(createLine(x, getBounds().getMinY() + tMajorLen + base, x, getBounds().getMinY() - tMajorLen - base));
            }

            // Top tick marks are still drawn when labels are off or in print mode; only the label
            // step is skipped.
            if(renderFlags.printMode || !showTopLabels)
                continue;

            String label = tNumber.format(tick);
            boolean manual = styleProperties.getBoolean("t_labels_manual_pos");
            PlotController text = createAxisLabel(topLabelItems, tIndex++, fontContext,
                    tLabelPrefix, "", label, tLabelSuffix,
                    (x - getBounds().getMinX()) / getCanvasWidth(), Double.NaN, 0, "t", false);
            ((ElementProperties) text.getProperties()).setUpdating(false);
            text.setLabelSpec(topLabelSpec);
            // Top labels sit above the outward tick extent with a gap of 0.4 text heights.
            // tMinBottom keeps the label height plus that gap for the titles above.
            double offset = text.getTextHeight() * 0.4;
            tMinBottom = text.getTextHeight() + offset;
            if(!manual)
                text.getProperties().setY(-tMaxHeight / getCanvasHeight() - offset);
            ((ElementProperties) text.getProperties()).setUpdating(true);
        }

        // Vertical reference lines also get bottom and top tick marks, drawn with the major tick
        // strokes, if major ticks are on for that side.
        for(int i = 0; i < styleProperties.getInt("h_repers_count"); i++)
        {
            double x = mapX(styleProperties.getDouble("h_reper_pos" + i));
            if(x < getBounds().getMinX() || x > getBounds().getMaxX())
                continue;

            if(bMajor)
            {
                graphics.setColor(bMajorColor);
                graphics.setStroke(bMajorStroke);
                double base = 0.0;
                if(styleProperties.getBoolean("b_line"))
                    base = scaleLength(paintBounds, styleProperties.getDouble("b_line_width")) / 2.0;
                if(bMajorDir == 1)
                    graphics.draw(createLine(x, getBounds().getMaxY(), x, getBounds().getMaxY() + bMajorLen + base));
                else if(bMajorDir == 0)
                    graphics.draw(createLine(x, getBounds().getMaxY(), x, getBounds().getMaxY() - bMajorLen - base));
                else if(bMajorDir == 2)
                    graphics.draw(createLine(x, getBounds().getMaxY() - bMajorLen - base, x, getBounds().getMaxY() + bMajorLen + base));
            }

            if(tMajor)
            {
                graphics.setColor(tMajorColor);
                graphics.setStroke(tMajorStroke);
                double base = 0.0;
                if(styleProperties.getBoolean("t_line"))
                    base = scaleLength(paintBounds, styleProperties.getDouble("t_line_width")) / 2.0;
                if(tMajorDir == 1)
                    graphics.draw(createLine(x, getBounds().getMinY(), x, getBounds().getMinY() - tMajorLen - base));
                else if(tMajorDir == 0)
                    graphics.draw(createLine(x, getBounds().getMinY(), x, getBounds().getMinY() + tMajorLen + base));
                else if(tMajorDir == 2)
                    graphics.draw(createLine(x, getBounds().getMinY() + tMajorLen + base, x, getBounds().getMinY() - tMajorLen - base));
            }

            boolean manual;
            PlotController text;
            double offset;

            String label1 = styleProperties.getString("h_reper_label1" + i);
            String label1Format = styleProperties.getString("h_reper_label1_format" + i);
            // A reference line's first label goes to the bottom group and its second to the top
            // group. They take the next indices after the tick labels, so tick labels fill the low
            // indices of each group.
            if(label1.length() > 0)
            {
                manual = styleProperties.getBoolean("b_labels_manual_pos");
                text = createAxisLabel(bottomLabelItems, bIndex++, fontContext,
                        label1, label1Format, "", "",
                        (x - getBounds().getMinX()) / getCanvasWidth(), Double.NaN, 0, "b", true);
                ((ElementProperties) text.getProperties()).setUpdating(false);
                // These labels are editable, and the listeners carry the reference line index i.
                text.addListener(new BottomReperLabelHandler(this, i));
                text.addListener(new BottomReperLabelListener(this, i));
                bMaxTop = Math.max(bMaxTop, text.getTextHeight() * 1.2);
                if(!manual)
                    text.getProperties().setY((getBounds().getMaxY() + bMaxHeight - getBounds().getMinY())
                            / getCanvasHeight() + bMaxTop);
                ((ElementProperties) text.getProperties()).setUpdating(true);
            }

            String label2 = styleProperties.getString("h_reper_label2" + i);
            String label2Format = styleProperties.getString("h_reper_label2_format" + i);
            if(label2.length() > 0)
            {
                manual = styleProperties.getBoolean("t_labels_manual_pos");
                text = createAxisLabel(topLabelItems, tIndex++, fontContext,
                        label2, label2Format, "", "",
                        (x - getBounds().getMinX()) / getCanvasWidth(), Double.NaN, 0, "t", true);
                ((ElementProperties) text.getProperties()).setUpdating(false);
                text.addListener(new TopReperLabelHandler(this, i));
                text.addListener(new TopReperLabelListener(this, i));
                offset = text.getTextHeight() * 0.4;
                tMinBottom = Math.max(tMinBottom, text.getTextHeight() + offset);
                if(!manual)
                    text.getProperties().setY(-tMaxHeight / getCanvasHeight() - offset);
                ((ElementProperties) text.getProperties()).setUpdating(true);
            }
        }

        // The bottom title is centred across the plot and placed below the labels, with a further
        // 1.4 of its line spacing. b_title on means refreshElements has created the element.
        if(!renderFlags.printMode && styleProperties.getBoolean("b_title")
                && !bottomTitleElement.getProperties().getBoolean("manual_pos"))
        {
            ((ElementProperties) bottomTitleElement.getProperties()).setUpdating(false);
            bottomTitleElement.getProperties().setX(((getBounds().getMinX() + getBounds().getMaxX()) / 2.0
                    - getBounds().getMinX()) / getCanvasWidth());
            bottomTitleElement.getProperties().setY((getBounds().getMaxY() + bMaxHeight - getBounds().getMinY())
                    / getCanvasHeight() + bMaxTop + bottomTitleElement.getLineSpacing() * 0.2
                    + bottomTitleElement.getLineSpacing() * 1.2);
            ((ElementProperties) bottomTitleElement.getProperties()).setUpdating(true);
        }

        // tMaxTop is the top title's vertical extent. It stays 0 when the top title is off, so the
        // main title then sits right above the top labels.
        double tMaxTop = 0.0;
        if(!renderFlags.printMode && styleProperties.getBoolean("t_title"))
        {
            if(!topTitleElement.getProperties().getBoolean("manual_pos"))
            {
                ((ElementProperties) topTitleElement.getProperties()).setUpdating(false);
                topTitleElement.getProperties().setX(((getBounds().getMinX() + getBounds().getMaxX()) / 2.0
                        - getBounds().getMinX()) / getCanvasWidth());
                // The top title is placed above the top tick extent and labels, less 0.4 of its
                // text height and its last-line ascent.
                topTitleElement.getProperties().setY(-tMaxHeight / getCanvasHeight() - tMinBottom
                        - topTitleElement.getTextHeight() * 0.4
                        - topTitleElement.getLineAscent(topTitleElement.getLineCount() - 1));
                ((ElementProperties) topTitleElement.getProperties()).setUpdating(true);
            }
            tMaxTop = topTitleElement.getTextHeight() * 1.4 + topTitleElement.getLineAscent(topTitleElement.getLineCount() - 1);
        }

        if(!renderFlags.printMode && styleProperties.getBoolean("title")
                && !titleElement.getProperties().getBoolean("manual_pos"))
        {
            ((ElementProperties) titleElement.getProperties()).setUpdating(false);
            titleElement.getProperties().setX(((getBounds().getMinX() + getBounds().getMaxX()) / 2.0
                    - getBounds().getMinX()) / getCanvasWidth());
            // The main title stacks above the top ticks, the top labels and the top title, in that
            // order.
            titleElement.getProperties().setY(-tMaxHeight / getCanvasHeight() - tMinBottom
                    - tMaxTop - titleElement.getTextHeight() * 0.2
                    - titleElement.getLineAscent(titleElement.getLineCount() - 1));
            ((ElementProperties) titleElement.getProperties()).setUpdating(true);
        }

        // Labels are removed from the end until only the bIndex and tIndex labels made this pass
        // remain.
        if(bottomLabelItems != null)
            while(bottomLabelItems.getItemCount() > bIndex)
                bottomLabelItems.removeItem(bottomLabelItems.getItemCount() - 1);
        if(topLabelItems != null)
            while(topLabelItems.getItemCount() > tIndex)
                topLabelItems.removeItem(topLabelItems.getItemCount() - 1);

        boolean lMajor = styleProperties.getBoolean("l_major_ticks");
        Color lMajorColor = styleProperties.getColor("l_major_color");
        BasicStroke lMajorStroke = new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("l_major_width")), cap, BasicStroke.JOIN_ROUND);
        double lMajorLen = plotLayout.toDocY(paintBounds, styleProperties.getDouble("l_major_length"));
        int lMajorDir = styleProperties.getInt("l_major_dir");

        boolean lMinor = styleProperties.getBoolean("l_minor_ticks");
        Color lMinorColor = styleProperties.getColor("l_minor_color");
        BasicStroke lMinorStroke = new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("l_minor_width")), cap, BasicStroke.JOIN_ROUND);
        double lMinorLen = plotLayout.toDocY(paintBounds, styleProperties.getDouble("l_minor_length"));
        int lMinorDir = styleProperties.getInt("l_minor_dir");

        boolean rMajor = styleProperties.getBoolean("r_major_ticks");
        Color rMajorColor = styleProperties.getColor("r_major_color");
        BasicStroke rMajorStroke = new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("r_major_width")), cap, BasicStroke.JOIN_ROUND);
        double rMajorLen = plotLayout.toDocY(paintBounds, styleProperties.getDouble("r_major_length"));
        int rMajorDir = styleProperties.getInt("r_major_dir");

        boolean rMinor = styleProperties.getBoolean("r_minor_ticks");
        Color rMinorColor = styleProperties.getColor("r_minor_color");
        BasicStroke rMinorStroke = new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("r_minor_width")), cap, BasicStroke.JOIN_ROUND);
        double rMinorLen = plotLayout.toDocY(paintBounds, styleProperties.getDouble("r_minor_length"));
        int rMinorDir = styleProperties.getInt("r_minor_dir");

        if(lMinor)
        {
            double base = 0.0;
            if(styleProperties.getBoolean("l_line"))
                base = scaleLength(paintBounds, styleProperties.getDouble("l_line_width")) / 2.0;
            graphics.setColor(lMinorColor);
            graphics.setStroke(lMinorStroke);
            for(Double value : (List<Double>) leftAxis.getMinorValues())
            {
                double y = mapY(value / leftLabelsMultiplier());
                // The left axis sits at minX, so outward (direction 1) means decreasing x; the
                // right axis mirrors this at maxX.
                if(lMinorDir == 1)
                    graphics.draw(createLine(getBounds().getMinX(), y, getBounds().getMinX() - lMinorLen - base, y));
                else if(lMinorDir == 0)
                    graphics.draw(createLine(getBounds().getMinX(), y, getBounds().getMinX() + lMinorLen + base, y));
                else if(lMinorDir == 2)
                    graphics.draw(createLine(getBounds().getMinX() + lMinorLen + base, y, getBounds().getMinX() - lMinorLen - base, y));
            }
        }

        if(rMinor)
        {
            double base = 0.0;
            if(styleProperties.getBoolean("r_line"))
                base = scaleLength(paintBounds, styleProperties.getDouble("r_line_width")) / 2.0;
            graphics.setColor(rMinorColor);
            graphics.setStroke(rMinorStroke);
            for(Double value : (List<Double>) rightAxis.getMinorValues())
            {
                double y = mapY(value / rightLabelsMultiplier());
                if(rMinorDir == 1)
                    graphics.draw(createLine(getBounds().getMaxX(), y, getBounds().getMaxX() + rMinorLen + base, y));
                else if(rMinorDir == 0)
                    graphics.draw(createLine(getBounds().getMaxX(), y, getBounds().getMaxX() - rMinorLen - base, y));
                else if(rMinorDir == 2)
                    graphics.draw(createLine(getBounds().getMaxX() - rMinorLen - base, y, getBounds().getMaxX() + rMinorLen + base, y));
            }
        }

        // As at the bottom, left labels show in print mode whatever l_labels says, and right
        // labels never do.
        boolean showLeftLabels = renderFlags.printMode || styleProperties.getBoolean("l_labels");
        int lIndex = 0;
        double lMaxRight = 0.0;
        String lPrefix = styleProperties.getString("l_labels_prefix");
        String lSuffix = styleProperties.getString("l_labels_suffix");
        double lMaxWidth = 0.0;
        if(lMajor && (lMajorDir == 1 || lMajorDir == 2))
            lMaxWidth = lMajorLen;
        if(lMinor && (lMinorDir == 1 || lMinorDir == 2))
            lMaxWidth = Math.max(lMaxWidth, lMinorLen);
        if(styleProperties.getBoolean("l_line"))
            lMaxWidth += scaleLength(paintBounds, styleProperties.getDouble("l_line_width")) / 2.0;

        boolean showRightLabels = !renderFlags.printMode && styleProperties.getBoolean("r_labels");
        int rIndex = 0;
        double rLabelMaxRight = 0.0;
        String rPrefix = styleProperties.getString("r_labels_prefix");
        String rSuffix = styleProperties.getString("r_labels_suffix");
        double rMaxWidth = 0.0;
        if(rMajor && (rMajorDir == 1 || rMajorDir == 2))
            rMaxWidth = rMajorLen;
        if(rMinor && (rMinorDir == 1 || rMinorDir == 2))
            rMaxWidth = Math.max(rMaxWidth, rMinorLen);
        if(styleProperties.getBoolean("r_line"))
            rMaxWidth += scaleLength(paintBounds, styleProperties.getDouble("r_line_width")) / 2.0;

        NumberFormatter lNumber = createFormatter(leftAxis, styleProperties.getInt("l_labels_form"));
        NumberFormatter rNumber = createFormatter(rightAxis, styleProperties.getInt("r_labels_form"));

        int lMaxLabelWidth = 0;
        int rMaxLabelWidth = 0;
        for(Double value : (List<Double>) leftAxis.getMajorValues())
            lMaxLabelWidth = Math.max(lMaxLabelWidth, lNumber.measureWidth(value));
        for(Double value : (List<Double>) rightAxis.getMajorValues())
            rMaxLabelWidth = Math.max(rMaxLabelWidth, rNumber.measureWidth(value));
        lNumber.setMinWidth(lMaxLabelWidth);
        rNumber.setMinWidth(rMaxLabelWidth);

        for(Double value : (List<Double>) leftAxis.getMajorValues())
        {
            double tick = value;
            double y = mapY(tick / leftLabelsMultiplier());
            if(lMajor)
            {
                graphics.setColor(lMajorColor);
                graphics.setStroke(lMajorStroke);
                double base = 0.0;
                if(styleProperties.getBoolean("l_line"))
                    base = scaleLength(paintBounds, styleProperties.getDouble("l_line_width")) / 2.0;
                if(lMajorDir == 1)
                    graphics.draw(createLine(getBounds().getMinX(), y, getBounds().getMinX() - lMajorLen - base, y));
                else if(lMajorDir == 0)
                    graphics.draw(createLine(getBounds().getMinX(), y, getBounds().getMinX() + lMajorLen + base, y));
                else if(lMajorDir == 2)
                    graphics.draw(createLine(getBounds().getMinX() + lMajorLen + base, y, getBounds().getMinX() - lMajorLen - base, y));
            }

            if(renderFlags.printMode)
            {
                String label = lPrefix + lNumber.format(tick) + lSuffix;
                graphics.setColor(Color.black);
                TextLayout layout = new TextLayout(label, labelFont, labelContext);
                double labelWidth = layout.getBounds().getWidth();
                double labelHeight = layout.getBounds().getHeight();
                // Print-mode left labels are right-aligned half a font size (integer division, 6
                // for size 12) left of the outward tick extent, and centred on the tick.
                layout.draw(graphics, (float)(getBounds().getMinX() - lMaxWidth - labelWidth - labelFont.getSize() / 2),
                        (float)(y + labelHeight / 2.0 + 1.0));
            }
            else if(showLeftLabels)
            {
                String label = lNumber.format(tick);
                boolean manual = styleProperties.getBoolean("l_labels_manual_pos");
                PlotController text = createAxisLabel(leftLabelItems, lIndex++, fontContext,
                        lPrefix, "", label, lSuffix,
                        Double.NaN, (y - getBounds().getMinY()) / getCanvasHeight(),
                        styleProperties.getIntOr("l_labels_text_hor_align", 1), "l", false);
                ((ElementProperties) text.getProperties()).setUpdating(false);
                text.setLabelSpec(leftLabelSpec);
                // The gap between labels and ticks is 0.4 text heights. lMaxRight tracks the
                // widest label plus that gap, which sets the left title's distance.
                double offset = text.getTextHeight() * 0.2 * 2.0;
                if(!manual)
                    text.getProperties().setX(-lMaxWidth / getCanvasWidth() - offset);
                // y is set through the element rather than its properties, and adds half the label
                // height to centre it on the tick.
                text.setY((y - getBounds().getMinY()) / getCanvasHeight() + text.getHeight() / 2.0);
                lMaxRight = Math.max(lMaxRight, text.getWidth() + offset);
                ((ElementProperties) text.getProperties()).setUpdating(true);
            }
        }

        for(Double value : (List<Double>) rightAxis.getMajorValues())
        {
            double tick = value;
            double y = mapY(tick / rightLabelsMultiplier());
            if(rMajor)
            {
                graphics.setColor(rMajorColor);
                graphics.setStroke(rMajorStroke);
                double base = 0.0;
                if(styleProperties.getBoolean("r_line"))
                    base = scaleLength(paintBounds, styleProperties.getDouble("r_line_width")) / 2.0;
                if(rMajorDir == 1)
                    graphics.draw(createLine(getBounds().getMaxX(), y, getBounds().getMaxX() + rMajorLen + base, y));
                else if(rMajorDir == 0)
                    graphics.draw(createLine(getBounds().getMaxX(), y, getBounds().getMaxX() - rMajorLen - base, y));
                else if(rMajorDir == 2)
                    graphics.draw(createLine(getBounds().getMaxX() - rMajorLen - base, y, getBounds().getMaxX() + rMajorLen + base, y));
            }

            if(renderFlags.printMode || !showRightLabels)
                continue;

            String label = rNumber.format(tick);
            boolean manual = styleProperties.getBoolean("r_labels_manual_pos");
            PlotController text = createAxisLabel(rightLabelItems, rIndex++, fontContext,
                    rPrefix, "", label, rSuffix,
                    Double.NaN, (y - getBounds().getMinY()) / getCanvasHeight(),
                    styleProperties.getIntOr("r_labels_text_hor_align", -1), "r", false);
            ((ElementProperties) text.getProperties()).setUpdating(false);
            text.setLabelSpec(rightLabelSpec);
            double offset = text.getTextHeight() * 0.2 * 2.0;
            // Right labels start past the outward tick extent plus the gap. rLabelMaxRight tracks
            // their widest width plus gap for the right title.
            if(!manual)
                text.getProperties().setX((getBounds().getMaxX() + rMaxWidth - getBounds().getMinX())
                        / getCanvasWidth() + offset);
            text.setY((y - getBounds().getMinY()) / getCanvasHeight() + text.getHeight() / 2.0);
            rLabelMaxRight = Math.max(rLabelMaxRight, text.getWidth() + offset);
            ((ElementProperties) text.getProperties()).setUpdating(true);
        }

        for(int i = 0; i < styleProperties.getInt("v_repers_count"); i++)
        {
            double y = mapY(styleProperties.getDouble("v_reper_pos" + i));
            if(y < getBounds().getMinY() || y > getBounds().getMaxY())
                continue;

            if(rMajor)
            {
                graphics.setColor(rMajorColor);
                graphics.setStroke(rMajorStroke);
                double base = 0.0;
                if(styleProperties.getBoolean("r_line"))
                    base = scaleLength(paintBounds, styleProperties.getDouble("r_line_width")) / 2.0;
                if(rMajorDir == 1)
                    graphics.draw(createLine(getBounds().getMaxX(), y, getBounds().getMaxX() + rMajorLen + base, y));
                else if(rMajorDir == 0)
                    graphics.draw(createLine(getBounds().getMaxX(), y, getBounds().getMaxX() - rMajorLen - base, y));
                else if(rMajorDir == 2)
                    graphics.draw(createLine(getBounds().getMaxX() - rMajorLen - base, y, getBounds().getMaxX() + rMajorLen + base, y));
            }

            if(lMajor)
            {
                graphics.setColor(lMajorColor);
                graphics.setStroke(lMajorStroke);
                double base = 0.0;
                if(styleProperties.getBoolean("l_line"))
                    base = scaleLength(paintBounds, styleProperties.getDouble("l_line_width")) / 2.0;
                if(lMajorDir == 1)
                    graphics.draw(createLine(getBounds().getMinX(), y, getBounds().getMinX() - lMajorLen - base, y));
                else if(lMajorDir == 0)
                    graphics.draw(createLine(getBounds().getMinX(), y, getBounds().getMinX() + lMajorLen + base, y));
                else if(lMajorDir == 2)
                    graphics.draw(createLine(getBounds().getMinX() + lMajorLen + base, y, getBounds().getMinX() - lMajorLen - base, y));
            }

            String label1 = styleProperties.getString("v_reper_label1" + i);
            String label1Format = styleProperties.getString("v_reper_label1_format" + i);
            // The first label of a horizontal reference line joins the left group and its second
            // the right group, after the tick labels.
            if(label1.length() > 0)
            {
                boolean manual = styleProperties.getBoolean("l_labels_manual_pos");
                PlotController text = createAxisLabel(leftLabelItems, lIndex++, fontContext,
                        label1, label1Format, "", "",
                        Double.NaN, (y - getBounds().getMinY()) / getCanvasHeight(),
                        styleProperties.getIntOr("l_labels_text_hor_align", 1), "l", true);
                ((ElementProperties) text.getProperties()).setUpdating(false);
                text.addListener(new LeftReperLabelHandler(this, i));
                text.addListener(new LeftReperLabelListener(this, i));
                double offset = text.getTextHeight() * 0.2 * 2.0;
                if(!manual)
                    text.getProperties().setX(-lMaxWidth / getCanvasWidth() - offset);
                text.setY((y - getBounds().getMinY()) / getCanvasHeight() + text.getHeight() / 2.0);
                lMaxRight = Math.max(lMaxRight, text.getWidth() + offset);
                ((ElementProperties) text.getProperties()).setUpdating(true);
            }

            String label2 = styleProperties.getString("v_reper_label2" + i);
            String label2Format = styleProperties.getString("v_reper_label2_format" + i);
            if(label2.length() > 0)
            {
                boolean manual = styleProperties.getBoolean("r_labels_manual_pos");
                PlotController text = createAxisLabel(rightLabelItems, rIndex++, fontContext,
                        label2, label2Format, "", "",
                        Double.NaN, (y - getBounds().getMinY()) / getCanvasHeight(),
                        styleProperties.getIntOr("r_labels_text_hor_align", -1), "r", true);
                ((ElementProperties) text.getProperties()).setUpdating(false);
                text.addListener(new RightReperLabelHandler(this, i));
                text.addListener(new RightReperLabelListener(this, i));
                double offset = text.getTextHeight() * 0.2 * 2.0;
                if(!manual)
                    text.getProperties().setX((getBounds().getMaxX() + rMaxWidth - getBounds().getMinX())
                            / getCanvasWidth() + offset);
                text.setY((y - getBounds().getMinY()) / getCanvasHeight() + text.getHeight() / 2.0);
                rLabelMaxRight = Math.max(rLabelMaxRight, text.getWidth() + offset);
                ((ElementProperties) text.getProperties()).setUpdating(true);
            }
        }

        if(!renderFlags.printMode && styleProperties.getBoolean("l_title")
                && !leftTitleElement.getProperties().getBoolean("manual_pos"))
        {
            ((ElementProperties) leftTitleElement.getProperties()).setUpdating(false);
            // The two half-height terms cancel, so the left title sits lMaxRight, 0.4 text heights
            // and its last-line ascent further left than the tick extent.
            leftTitleElement.getProperties().setX((-lMaxWidth / getCanvasWidth()
                    - lMaxRight
                    - leftTitleElement.getHeight() * 0.5
                    - leftTitleElement.getTextHeight() * 0.2 * 2.0
                    + leftTitleElement.getHeight() / 2.0) - leftTitleElement.getLineAscent(leftTitleElement.getLineCount() - 1));
            leftTitleElement.getProperties().setY(((getBounds().getMinY() + getBounds().getMaxY()) / 2.0
                    - getBounds().getMinY()) / getCanvasHeight());
            ((ElementProperties) leftTitleElement.getProperties()).setUpdating(true);
        }

        if(!renderFlags.printMode && styleProperties.getBoolean("r_title")
                && !rightTitleElement.getProperties().getBoolean("manual_pos"))
        {
            ((ElementProperties) rightTitleElement.getProperties()).setUpdating(false);
            // The right title moves right by the label width plus gap, its full height (0.5 plus
            // 0.5) and 0.4 text heights.
            rightTitleElement.getProperties().setX((getBounds().getMaxX() + rMaxWidth - getBounds().getMinX()) / getCanvasWidth()
                    + rLabelMaxRight + rightTitleElement.getHeight() * 0.5 + rightTitleElement.getTextHeight() * 0.2 * 2.0
                    + rightTitleElement.getHeight() / 2.0);
            rightTitleElement.getProperties().setY(((getBounds().getMinY() + getBounds().getMaxY()) / 2.0 - getBounds().getMinY()) / getCanvasHeight());
            ((ElementProperties) rightTitleElement.getProperties()).setUpdating(true);
        }

        // Alignment 1 is the only value for which left labels need no post-pass. Otherwise each
        // label this pass that is not manually placed moves left by the widest label width, or
        // half of it for alignment 0. Example: widths 30 and 50 with alignment 0 move both by 25.
        if(styleProperties.getInt("l_labels_text_hor_align") != 1)
        {
            double maxLabelWidth = 0.0;
            for(int i = 0; i < lIndex; i++)
            {
                if(leftLabelItems.getItem(i) instanceof PlotController)
                    maxLabelWidth = Math.max(maxLabelWidth, ((PlotController) leftLabelItems.getItem(i)).getWidth());
            }
            if(styleProperties.getInt("l_labels_text_hor_align") == 0)
                maxLabelWidth /= 2.0;

            for(int i = 0; i < lIndex; i++)
            {
                if(!leftLabelItems.getItem(i).getProperties().getBoolean("manual_pos")
                        && leftLabelItems.getItem(i) instanceof PlotController)
                {
                    ((PlotController) leftLabelItems.getItem(i)).setX(leftLabelItems.getItem(i).getX() - maxLabelWidth);
                }
            }
        }

        // Right labels are left alone for alignments -1 and 2. Otherwise they move right by the
        // widest width, or half of it for alignment 0.
        if(styleProperties.getInt("r_labels_text_hor_align") != -1
                && styleProperties.getInt("r_labels_text_hor_align") != 2)
        {
            double maxLabelWidth = 0.0;
            for(int i = 0; i < rIndex; i++)
            {
                if(rightLabelItems.getItem(i) instanceof PlotController)
                    maxLabelWidth = Math.max(maxLabelWidth, ((PlotController) rightLabelItems.getItem(i)).getWidth());
            }
            if(styleProperties.getInt("r_labels_text_hor_align") == 0)
                maxLabelWidth /= 2.0;

            for(int i = 0; i < rIndex; i++)
            {
                if(!rightLabelItems.getItem(i).getProperties().getBoolean("manual_pos")
                        && rightLabelItems.getItem(i) instanceof PlotController)
                {
                    ((PlotController) rightLabelItems.getItem(i)).setX(rightLabelItems.getItem(i).getX() + maxLabelWidth);
                }
            }
        }

        if(leftLabelItems != null)
            while(leftLabelItems.getItemCount() > lIndex)
                leftLabelItems.removeItem(leftLabelItems.getItemCount() - 1);
        if(rightLabelItems != null)
            while(rightLabelItems.getItemCount() > rIndex)
                rightLabelItems.removeItem(rightLabelItems.getItemCount() - 1);

        // The frame is drawn last, so it lies over the tick marks and grid ends.
        paintFrame(graphics, paintBounds);
    }

    public static NumberFormatter createFormatter(AxisData axis, int formNum)
    {
        NumberFormatter formatter = new NumberFormatter();
        // Log axes get their range and decimals. A linear axis over a LogScale gets 14 digits
        // instead.
        if(axis.isLog())
            formatter.setRange(axis.getSettings().getMin(),
                    axis.getSettings().getMax(), axis.getDecimals());
        else
        {
            if(axis.getScale() instanceof LogScale)
                formatter.setDigits(14);
        }

        // Form 1 is fixed notation. Form 2 is engineering on a LogScale and scientific otherwise.
        // Any other value keeps the formatter's defaults.
        if(formNum == 1)
            formatter.fixed();
        else if(formNum == 2)
        {
            if(axis.getScale() instanceof LogScale)
                formatter.engineering();
            else
                formatter.scientific();
        }
        return formatter;
    }

    private void paintFrame(Graphics2D graphics, Dimension paintBounds)
    {
        if(styleProperties.getBoolean("b_line") && styleProperties.getBoolean("t_line")
                && styleProperties.getBoolean("l_line") && styleProperties.getBoolean("r_line"))
        {
            Color bcolor = styleProperties.getColor("b_line_color");
            Color tcolor = styleProperties.getColor("t_line_color");
            Color lcolor = styleProperties.getColor("l_line_color");
            Color rcolor = styleProperties.getColor("r_line_color");
            double bwidth = styleProperties.getDouble("b_line_width");
            double twidth = styleProperties.getDouble("t_line_width");
            double lwidth = styleProperties.getDouble("l_line_width");
            double rwidth = styleProperties.getDouble("r_line_width");

            // When all four sides match in width and colour, a single closed path with miter joins
            // is drawn so the corners join cleanly.
            if(bwidth == twidth && bwidth == lwidth && bwidth == rwidth
                    && tcolor.equals(bcolor) && lcolor.equals(bcolor) && rcolor.equals(bcolor))
            {
                Path2D frame = new Path2D.Double();
                // With snapping on, corners are rounded to whole units, like the ends of every
                // other line.
                if(shouldSnapToPixels())
                {
                    frame.moveTo(Math.round(getBounds().getMinX()), Math.round(getBounds().getMinY()));
                    frame.lineTo(Math.round(getBounds().getMaxX()), Math.round(getBounds().getMinY()));
                    frame.lineTo(Math.round(getBounds().getMaxX()), Math.round(getBounds().getMaxY()));
                    frame.lineTo(Math.round(getBounds().getMinX()), Math.round(getBounds().getMaxY()));
                }
                else
                {
                    frame.moveTo(getBounds().getMinX(), getBounds().getMinY());
                    frame.lineTo(getBounds().getMaxX(), getBounds().getMinY());
                    frame.lineTo(getBounds().getMaxX(), getBounds().getMaxY());
                    frame.lineTo(getBounds().getMinX(), getBounds().getMaxY());
                }
                frame.closePath();

                graphics.setStroke(new BasicStroke((float) scaleLength(paintBounds, bwidth),
                        BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
                graphics.setColor(bcolor);
                graphics.draw(frame);
                return;
            }
        }

        // Otherwise each enabled side is drawn separately with square caps, which extend past the
        // ends so adjoining sides meet at the corners.
        if(styleProperties.getBoolean("b_line"))
        {
            graphics.setStroke(new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("b_line_width")),
                    BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
            graphics.setColor(styleProperties.getColor("b_line_color"));
            graphics.draw(createLine(getBounds().getMinX(), getBounds().getMaxY(),
                    getBounds().getMaxX(), getBounds().getMaxY()));
        }

        if(styleProperties.getBoolean("t_line"))
        {
            graphics.setStroke(new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("t_line_width")),
                    BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
            graphics.setColor(styleProperties.getColor("t_line_color"));
            graphics.draw(createLine(getBounds().getMinX(), getBounds().getMinY(),
                    getBounds().getMaxX(), getBounds().getMinY()));
        }

        if(styleProperties.getBoolean("l_line"))
        {
            graphics.setStroke(new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("l_line_width")),
                    BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
            graphics.setColor(styleProperties.getColor("l_line_color"));
            graphics.draw(createLine(getBounds().getMinX(), getBounds().getMinY(),
                    getBounds().getMinX(), getBounds().getMaxY()));
        }

        if(styleProperties.getBoolean("r_line"))
        {
            graphics.setStroke(new BasicStroke((float) scaleLength(paintBounds, styleProperties.getDouble("r_line_width")),
                    BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
            graphics.setColor(styleProperties.getColor("r_line_color"));
            graphics.draw(createLine(getBounds().getMaxX(), getBounds().getMinY(),
                    getBounds().getMaxX(), getBounds().getMaxY()));
        }
    }

    private Line2D createLine(double x1, double y1, double x2, double y2)
    {
        // Endpoints are rounded to whole units when snapping is on.
        if(shouldSnapToPixels())
            return new Line2D.Double(Math.round(x1), Math.round(y1), Math.round(x2), Math.round(y2));
        return new Line2D.Double(x1, y1, x2, y2);
    }

    private boolean shouldSnapToPixels()
    {
        // Snapping is on when the view has antialiasing or pixel snapping set.
        return renderFlags.antialiasing || renderFlags.pixelSnap;
    }
}
