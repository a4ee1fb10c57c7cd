/*
 * Plots measured data against a sum of fit curves, and keeps a baseline column equal to the
 * measured y minus every active fit curve. Data-set and curve events lead to refreshFit, which
 * rebuilds that baseline and then computes statistics for each interval of the sum fit: area, and
 * the y-weighted mean, variance, skewness and kurtosis of x. After that it notifies the sum fit.
 * addCurves and removeCurves rebuild the sum group's curve list from the plot components. Fits run
 * on a low-priority worker thread, and throttleUpdate pushes intermediate updates onto the Swing
 * event thread. setup must run before other methods, because the no-argument constructor leaves
 * the data sets and curves unset.
 */
package dorvira;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public final class FitPlot extends PlotBase implements DataSetListener, CurveListener {

    private Column yColumn;

    private DataSet dataSet;

    /**
     * Shares x, error columns, sample window and x limits with dataSet, but plots the baseline y
     * column instead of the measured one.
     */
    DataSet baselineDataSet;

    private DataCurve dataCurve;

    private SumCurveGroup sumCurveGroup;

    private FitCurve sumCurve;

    /**
     * Holds FitPlotListener instances; addListener skips null and any listener already present.
     */
    private final ArrayList listeners = new ArrayList();

    private PlotReference plotReference;

    /**
     * Start and end are the data set's x range, refreshed by updateFitRange; isWithinRange
     * compares fit intervals against it.
     */
    private DataPoint fitRange;

    private boolean normalized = false;

    /**
     * Divisor applied to the smallest interval area when normalized; with 1.0 the smallest area
     * becomes exactly 1.
     */
    private double normalizeScale = 1.0;

    private boolean showIntegrals = false;

    private boolean showMeanAndStdDev = false;

    /**
     * Millisecond timestamp of the last update posted by throttleUpdate; lastFitDuration below
     * holds how long that update took.
     */
    long lastUpdateTime = 0;

    long lastFitDuration = 0;

    /**
     * True only while computeFitStatistics runs the sum fit's notifyChanged call.
     */
    boolean updatingSum = false;

    FitResult fitResult = null;

    Environment environment;

    public FitPlot() {
        super("Fit Plot");
    }

    /**
     * Delegates with no baseline or error columns, start sample 0, sample count 0 and x limits 1.0
     * to 1.0.
     */
    public FitPlot(Environment env, Column x, Column y) {
        this(env, x, y, null, null, null, null, null, 0, 0, 1.0, 1.0);
    }

    public FitPlot(
        Environment env,
        Column xColumn,
        Column yColumn,
        Column baselineYColumn,
        Column errorColumn1,
        Column errorColumn2,
        Column errorColumn3,
        Column errorColumn4,
        int startSample,
        int numSamples,
        double minX,
        double maxX) {

        this();
        setup(
            env,
            xColumn,
            yColumn,
            baselineYColumn,
            errorColumn1,
            errorColumn2,
            errorColumn3,
            errorColumn4,
            startSample,
            numSamples,
            minX,
            maxX);
    }

    /**
     * Builds the plot in dependency order: axes and styling, the measured data set, a baseline
     * data set copied from it, the labelled baseline curve, then the sum curve group. The sum-fit
     * listener is attached before the closing refreshFit, so that first computation already
     * reaches it.
     */
    public void setup(
        Environment env,
        Column xColumn,
        Column yColumn,
        Column baselineYColumn,
        Column errorColumn1,
        Column errorColumn2,
        Column errorColumn3,
        Column errorColumn4,
        int startSample,
        int numSamples,
        double minX,
        double maxX) {

        this.environment = env;

        // The axes become the plot's graph and are also registered under the component name
        // "Axes".
        FitPlotAxes axes = new FitPlotAxes(this);
        setGraph(axes);
        putComponent("Axes", axes);

        applyPlotStyle();

        if (baselineYColumn == null) {
            baselineYColumn = new Column();
            // A new baseline column is named after the measured y column, so a y column "A" yields
            // "A-Baseline".
            baselineYColumn.setName(yColumn.getName() + "-Baseline");
        }
        // Created before updateBaselineReference, which hands it to the baseline column once this
        // plot has a parent.
        plotReference = new PlotReference(this);

        // setup the primary data set
        this.yColumn = yColumn;
        // Registers this plot as a child of the y column; onDataSetReplaced moves this
        // registration when the measured y column changes.
        this.yColumn.addChild(this);
        dataSet = new DataSet("<Data>", xColumn, yColumn, errorColumn1, errorColumn2, errorColumn3, errorColumn4, startSample, numSamples, minX, maxX);
        DataCurve primaryDataCurve = new DataCurve(dataSet);
        // The measured curve is only attached to the axes; the baseline and sum curves are the
        // ones added with addCurve further down.
        primaryDataCurve.attachTo(axes);
        // Must follow the creation of dataSet, since fitRange is read from its range.
        updateFitRange();

        // setup the baseline data set
        baselineDataSet =
            new DataSet(
                "<Data-Baseline>",
                dataSet.getX(),
                baselineYColumn,
                dataSet.getError1(),
                dataSet.getError2(),
                dataSet.getError3(),
                dataSet.getError4(),
                dataSet.getStartSample(),
                dataSet.getNumSamples(),
                dataSet.getMinX(),
                dataSet.getMaxX());
        // Runs only after baselineDataSet exists, because getBaselineY returns null until then.
        updateBaselineReference();

        // create the baseline data curve
        dataCurve = new DataCurve(baselineDataSet);
        // dataCurve must exist here because updateDataCurveLabel writes to it; the plot then takes
        // that label's text as its own name.
        updateDataCurveLabel();
        setName(dataCurve.getLabel().toString());
        dataCurve.getStyle().setLineColor(Colors.DEFAULT_COLORS[0]);

        // setup the composite sum curve
        sumCurveGroup = new SumCurveGroup();
        // The group's range starts out as the measured data set's range.
        sumCurveGroup.setRange(dataSet.getRange());
        sumCurveGroup.setFitPlot(this);
        // The fit gets this plot as its owner; setSumFit repeats this for any replacement fit.
        sumCurveGroup.getFit().owner = this;
        sumCurveGroup.setName("Fit Sum");
        sumCurve = new FitCurve(sumCurveGroup);
        sumCurve.setName(getSumCurveName());
        sumCurve.setLegend(getSumCurveName());
        sumCurve.getStyle().setLineColor(Colors.DEFAULT_COLORS[1]);
        sumCurve.getStyle().setInt("style", 2);
        sumCurve.getStyle().setDouble("width", 1.0);
        sumCurve.setShown(true);

        String xLabel = DataLabels.getAxisLabel(xColumn);
        String yLabel = DataLabels.getAxisLabel(yColumn);
        // The y label titles the left and right axes and the x label titles the bottom and top
        // axes.
        getPlotProperties().setString("l_title_text", yLabel);
        getPlotProperties().setString("r_title_text", yLabel);
        getPlotProperties().setString("b_title_text", xLabel);
        getPlotProperties().setString("t_title_text", xLabel);

        // From here on, changes to the sum fit reach SumFitListener.
        sumCurveGroup.getFit().addFitListener(new SumFitListener(this));
        // Data set events now reach onDataValuesChanged and onDataSetReplaced.
        dataSet.addDataSetListener(this);

        axes.addCurve(dataCurve);
        axes.addCurve(sumCurve);

        putComponent("DataCurve", dataCurve);
        putComponent("SumCurve", sumCurve);

        addListener(new FitPlotRefreshListener(this));

        // Computes the baseline and statistics once, then sets the sum fit to a single interval
        // covering the data range.
        refreshFit();
        setFitRange(getSumFit());

        // Axis bound properties are filled last, after all curves are in place.
        updateAxisBounds();
    }

    /**
     * The baseline y column is replaced before the data set's columns, so whatever
     * onDataSetReplaced does in response already works with the new baseline column.
     */
    public void setDataColumns(
        Column newXColumn,
        Column newYColumn,
        Column newBaselineYColumn,
        Column newErrorColumn1,
        Column newErrorColumn2,
        Column newErrorColumn3,
        Column newErrorColumn4) {

        baselineDataSet.setY(newBaselineYColumn);

        dataSet.setColumns(newXColumn, newYColumn, newErrorColumn1, newErrorColumn2, newErrorColumn3, newErrorColumn4);
    }

    /**
     * The baseline reference depends on getParent, so it is checked again after every added item.
     */
    public void addPlotItem(Curve comp) {
        super.addComponent(comp);
        updateBaselineReference();
    }

    /**
     * Points the baseline column at plotReference while this plot has a parent and clears it
     * otherwise; does nothing before the baseline data set exists.
     */
    private void updateBaselineReference() {
        if (getBaselineY() != null) {
            getBaselineY().setReference(getParent() != null ? plotReference : null);
        }
    }

    public String getSumCurveName() {
        return "Fit Sum";
    }

    /**
     * Label text for the baseline curve, built from the measured y column with table and column
     * name.
     */
    public String getDataLabel() {
        return DataCurve.createLabel(
            yColumn,
            LabelFormat.TABLE_NAME_AND_COLUMN_NAME);
    }

    public void updateDataCurveLabel() {
        dataCurve.setLabel(new TextLabel(getDataLabel()));
    }

    /**
     * Copies the graph's current bounds into the x_min, y_min, x_max and y_max properties as
     * decimal strings; a minimum x of 0.5 is stored as "0.5".
     */
    public void updateAxisBounds() {
        Bounds bounds = getPlot().getBounds();
        getPlotProperties().setString("x_min", Double.toString(bounds.getMinX()));
        getPlotProperties().setString("y_min", Double.toString(bounds.getMinY()));
        getPlotProperties().setString("x_max", Double.toString(bounds.getMaxX()));
        getPlotProperties().setString("y_max", Double.toString(bounds.getMaxY()));
    }

    /**
     * The page is 24 by 18 divided by the first Units scale, and the plot area gets position 0.12,
     * 0.02 and size 0.85 by 0.89. All grid lines share one green colour, and each font is the
     * preferred default font name followed by a size from 14 to 18.
     */
    private void applyPlotStyle() {
        getPageProperties().setDouble("width", 24.0 / Units.SCALES[0]);
        getPageProperties().setDouble("height", 18.0 / Units.SCALES[0]);
        PlotProperties style = getPlot().getProperties();
        style.setDouble("posx", 0.12);
        style.setDouble("posy", 0.02);
        style.setDouble("width", 0.85);
        style.setDouble("height", 0.89);
        style.setBoolean("legend", true);
        style.setBoolean("legend_fill", true);
        style.setBoolean("legend_line", true);
        style.setInt("h_major_num_val", 10);
        style.setInt("v_major_num_val", 10);
        style.setBoolean("h_major_grid", true);
        style.setBoolean("v_major_grid", true);
        Color gridColor = new Color(149, 201, 150);
        style.setColor("h_major_grid_color", gridColor);
        style.setColor("v_major_grid_color", gridColor);
        style.setColor("h_minor_grid_color", gridColor);
        style.setColor("v_minor_grid_color", gridColor);
        String defaultFont = Application.getPreferences().getString("default_font");
        style.setFont("legend_font", defaultFont + " 14");
        style.setFont("title_font", defaultFont + " 18");
        style.setFont("b_labels_font", defaultFont + " 14");
        style.setFont("t_labels_font", defaultFont + " 14");
        style.setFont("l_labels_font", defaultFont + " 14");
        style.setFont("r_labels_font", defaultFont + " 14");
        style.setFont("b_title_font", defaultFont + " 16");
        style.setFont("t_title_font", defaultFont + " 16");
        style.setFont("l_title_font", defaultFont + " 16");
        style.setFont("r_title_font", defaultFont + " 16");
    }

    public PlotReference getPlotReference() {
        return plotReference;
    }

    /**
     * Rebuilt whenever the data range changes; clamping reads the previous value, which is why
     * refitAll calls this last.
     */
    private void updateFitRange() {
        fitRange = new DataPoint(dataSet.getRange().getMinX(), dataSet.getRange().getMaxX());
    }

    /**
     * For the sum fit and each fit curve, an interval set that covered the previous data range, or
     * had a NaN end, is snapped to the new data range; narrower intervals are left alone. With an
     * old range of 0..10 and a new range of 0..20, an interval 0..10 becomes 0..20 while 2..8
     * stays.
     */
    private void refitAll() {
        clampFit(getSumFit());
        for (Iterator iter = getCurves().iterator(); iter.hasNext();) {
            FitCurve curve = (FitCurve) iter.next();
            clampFit(curve.getModel().getFit());
        }
        updateFitRange();
    }

    public boolean isSumFitInRange() {
        return isWithinRange(getSumFit());
    }

    /**
     * True only for a fit with exactly one interval that covers fitRange fully or has a NaN start
     * or end; two intervals, or one interval 2..8 against a range of 0..10, give false.
     */
    public boolean isWithinRange(Fit fit) {
        return fit.getRanges().size() == 1 && ((((DataPoint) fit.getRanges().get(0)).getStart() <= fitRange.getStart() && ((DataPoint) fit.getRanges().get(0)).getEnd()
            >= fitRange.getEnd()) || Double.isNaN(((DataPoint) fit.getRanges().get(0)).getStart()) || Double.isNaN(((DataPoint) fit.getRanges().get(0)).getEnd()));
    }

    private void clampFit(Fit fit) {
        if (isWithinRange(fit)) {
            setFitRange(fit);
        }
    }

    /**
     * Replaces the sum fit's intervals with one spanning the data range.
     */
    public void resetSumFit() {
        setFitRange(getSumFit());
    }

    /**
     * Replaces every interval of the fit with one DataPoint from the data set's current min x to
     * max x, read from dataSet rather than from fitRange.
     */
    private void setFitRange(Fit fit) {
        ArrayList fitRanges = new ArrayList();
        fitRanges.add(
            new DataPoint(getFitMinX(), getFitMaxX()));
        fit.setRanges(fitRanges);

    }

    /**
     * Refits only if the plot or its reference is displayed and the change hit this plot's own x
     * or y column; error-column changes and hidden plots skip the refit, but listeners are still
     * told the data changed.
     */
    @Override
    public void onDataValuesChanged(DataSet ds, Column col) {
        if ((isDisplayed() || plotReference.isDisplayed())
            && ds.equals(dataSet)
            && (dataSet.getX().equals(col) || dataSet.getY().equals(col))) {
            refreshFit();
            refitAll();
        }
        notifyDataChanged();
    }

    /**
     * Applies the measured set's x, errors, sample window and x limits to the baseline set, while
     * keeping the baseline's own y column.
     */
    private void updateBaselineData() {
        baselineDataSet.setData(dataSet.getX(), baselineDataSet.getY(), dataSet.getError1(), dataSet.getError2(), dataSet.getError3(), dataSet.getError4(), dataSet.getStartSample(), dataSet.getNumSamples(), dataSet.getMinX(), dataSet.getMaxX());
    }

    /**
     * Events for other data sets are ignored entirely, listener notification included.
     */
    @Override
    public void onDataSetReplaced(DataSet ds) {
        if (ds.equals(dataSet)) {
            // Moves the child registration so this plot stays attached to whichever column is now
            // the measured y.
            if (!yColumn.equals(dataSet.getY())) {
                yColumn.removeChild(this);
                yColumn = dataSet.getY();
                yColumn.addChild(this);
            }
            // The baseline must take the new x and window before refreshFit copies y into it.
            updateBaselineData();
            refreshFit();
            refitAll();
            notifyDataChanged();
        }
    }

    /**
     * Called for fit curves registered in addCurves; the two handled types both rebuild the
     * baseline and statistics.
     */
    @Override
    public void onCurveEvent(CurveEvent event, int type) {
        // Other event types leave the baseline and its statistics unchanged. A curve no longer
        // subtracted must go back into the baseline too.
        if (type == 2) {
            refreshFit();
        } else if (type == 50) {
            refreshFit();
        }
    }

    /**
     * Package-level entry to the statistics; setNormalized and setNormalizeScale call it after
     * storing their values.
     */
    void recalculate() {
        computeFitStatistics();
    }

    /**
     * For each interval of the sum fit, scans the baseline samples inside it. It stores the first
     * and last index used, the sample count, the total of baseline y, the trapezoid area, and the
     * y-weighted mean, variance, skewness and kurtosis of x. With x 1,2,3 and y 1,1,1, the area is
     * (1·2 + 1·2)/2 = 2, the mean is 6/3 = 2, the variance is (2/3)(3/2) = 1 and the skewness is
     * 0. Normalization then rescales the areas, and the sum fit is notified last.
     */
    private void computeFitStatistics() {

        // Results are stored on the DataPoint objects in this list.
        List indRanges = sumCurveGroup.getFit().getRanges();

        // setup indRanges
        double[] yData = baselineDataSet.getY().getValues().toArray();
        Column xColumn = baselineDataSet.getX();
        int numValidSamples = baselineDataSet.getSampleCount();
        // With no samples, endUsed is -1 and the intervals are left untouched, not even reset.
        int endUsed = numValidSamples - 1;
        if (endUsed >= 0) {
            for (Iterator iter = indRanges.iterator(); iter.hasNext();) {
                DataPoint range = (DataPoint) iter.next();

                // find first non-NaN data value in range
                int start = 0;
                // Skips leading rows whose x or y is NaN or whose x falls outside the interval.
                while (start <= endUsed
                    && (Double.isNaN(xColumn.getValue(start))
                        || Double.isNaN(yData[start])
                        || !range.contains(xColumn.getValue(start)))) {
                    start++;
                }
                // Clears the interval's previous results before the new ones are stored.
                range.reset();
                if (start <= endUsed) {
                    range.setStartIndex(start);
                    range.setEndIndex(start);
                    // all sums below are compensated (Kahan) sums
                    double sumDx2 = 0.0d;
                    double sumDx2Comp = 0.0d;
                    // Counts the samples that pass the NaN and range test, not the sum of the
                    // weights; n below is this count.
                    int samples = 1;
                    double prevXi = xColumn.getValue(start);
                    double prevYi = yData[start];
                    // ySum accumulates y values, the weights. Each sum keeps a
                    // companion term that holds the low-order bits lost at each addition.
                    double ySum = prevYi;
                    double yCompSum = 0.0;
                    double xyCompSum = 0.0;
                    double xySum = prevXi * prevYi;
                    double xyCompSumNew;
                    double xySumNew;
                    // Stays at start when no further sample qualifies, so a single-sample interval
                    // ends where it begins.
                    int lastIndInRange = start;
                    boolean userRangeSet = false;
                    for (int i = start + 1; i <= endUsed; i++) {
                        double Xi = xColumn.getValue(i);
                        double Yi = yData[i];
                        // Only rows with numeric x and y inside the interval contribute; other
                        // rows are skipped, not treated as zero.
                        if (!Double.isNaN(Xi) && !Double.isNaN(Yi) && range.contains(Xi)) {
                            samples++;

                            if (!userRangeSet) {
                                userRangeSet = true;
                            }

                            if (range.contains(prevXi)) {
                                // Trapezoid term dx·(y_i + y_prev), halved once after the loop;
                                // between x 1 and 2 with y 1 and 3 it is 1·4 = 4, giving an area
                                // of 2.
                                double dx2i = sumDx2Comp + (Xi - prevXi) * (Yi + prevYi);
                                double sumDx2New = sumDx2 + dx2i;
                                sumDx2Comp = dx2i - (sumDx2New - sumDx2);
                                sumDx2 = sumDx2New;
                            }

                            double yCompSumNew = yCompSum + Yi;
                            double ySumNew = ySum + yCompSumNew;
                            yCompSum = yCompSumNew - (ySumNew - ySum);
                            ySum = ySumNew;

                            xyCompSumNew = xyCompSum + (Xi * Yi);
                            xySumNew = xySum + xyCompSumNew;
                            xyCompSum = xyCompSumNew - (xySumNew - xySum);
                            xySum = xySumNew;

                            prevXi = Xi;
                            prevYi = Yi;
                            lastIndInRange = i;
                        }
                    }

                    if (userRangeSet) {
                        range.setEndIndex(lastIndInRange);
                    }

                    double area = sumDx2 / 2.0;

                    // Mean of x weighted by baseline y; a total weight of zero makes it NaN or
                    // infinite.
                    double xMean = xySum / ySum;
                    double xVarSum = 0.0d;
                    double xVarCompSum = 0.0d;
                    double xSkewSum = 0.0d;
                    double xSkewCompSum = 0.0d;
                    double xKurtosisSum = 0.0d;
                    double xKurtosisCompSum = 0.0d;
                    // Second pass over the same rows, now that the mean is known, accumulating the
                    // weighted second, third and fourth central moments.
                    for (int i = start; i <= endUsed; i++) {
                        double Xi = xColumn.getValue(i);
                        double Yi = yData[i];
                        if (!Double.isNaN(Xi) && !Double.isNaN(Yi) && range.contains(Xi)) {
                            double XiMinusXbar = Xi - xMean;
                            double varNew = (XiMinusXbar * XiMinusXbar * Yi) + xVarCompSum;
                            double varSumNew = xVarSum + varNew;
                            xVarCompSum = varNew - (varSumNew - xVarSum);
                            xVarSum = varSumNew;

                            double skewNew = XiMinusXbar * XiMinusXbar * XiMinusXbar * Yi + xSkewCompSum;
                            double skewSumNew = xSkewSum + skewNew;
                            xSkewCompSum = skewNew - (skewSumNew - xSkewSum);
                            xSkewSum = skewSumNew;

                            double xKurtosisNew = XiMinusXbar * XiMinusXbar * XiMinusXbar * XiMinusXbar * Yi + xKurtosisCompSum;
                            double kurtosisSumNew = xKurtosisSum + xKurtosisNew;
                            xKurtosisCompSum = xKurtosisNew - (kurtosisSumNew - xKurtosisSum);
                            xKurtosisSum = kurtosisSumNew;
                        }
                    }

                    // Each central moment is divided by the total weight.
                    double var = xVarSum / ySum;
                    double skew = xSkewSum / ySum;
                    double kurtosis = xKurtosisSum / ySum;
                    double n = samples;
                    range.setMean(xMean);
                    // Scaled by n/(n-1), where n is the sample count; 3 samples with a raw
                    // variance of 2/3 give 1.
                    range.setVariance(var * (n / (n - 1)));
                    // Skewness is the third moment over variance to the power 1.5, times
                    // sqrt(n(n-1))/(n-2).
                    range.setSkewness((skew / (var * StrictMath.sqrt(var))) * (Math.sqrt(n * (n - 1)) / (n - 2)));
                    // Fourth moment over variance squared, times (n+1), minus 3(n-1); the next
                    // line scales it by (n-1)/((n-2)(n-3)).
                    double k1 = (kurtosis / (var * var)) * (n + 1.0) - 3.0 * (n - 1);
                    range.setKurtosis(k1 * ((n - 1) / ((n - 2) * (n - 3))));
                    range.setTotal(ySum);
                    range.setArea(area);
                    range.setSampleCount(samples);

                }
                else
                {
                    // When no sample qualifies, indices of -1 mark the interval as empty, and its
                    // other results stay as reset left them.
                    range.setStartIndex(-1);
                    range.setEndIndex(-1);
                }
            }
        }

        // Divides every area by the smallest area over normalizeScale; areas 4 and 8 with a scale
        // of 1 become 1 and 2, and with a scale of 100 become 100 and 200.
        if (this.normalized) {
            // the NaN seed is always replaced by the first area, then the smallest area is kept
            double min = Double.NaN;
            for (Iterator iter = indRanges.iterator(); iter.hasNext();) {
                DataPoint range = (DataPoint) iter.next();
                if (!(min <= range.getArea())) {
                    min = range.getArea();
                }
            }
            double scale = min / this.normalizeScale;

            for (Iterator iter = indRanges.iterator(); iter.hasNext();) {
                DataPoint range = (DataPoint) iter.next();
                range.setArea(range.getArea() / scale);
            }

        }

        // updatingSum is true only for the duration of this notification.
        this.updatingSum = true;
        this.sumCurveGroup.getFit().notifyChanged();
        this.updatingSum = false;

    }

    public boolean isNormalized() {
        return normalized;
    }

    /**
     * Recomputes immediately so the stored areas reflect the new setting; setNormalizeScale does
     * the same.
     */
    public void setNormalized(boolean normalized) {
        this.normalized = normalized;
        recalculate();
    }

    public double getNormalizeScale() {
        return normalizeScale;
    }

    public void setNormalizeScale(double normalizeScale) {
        this.normalizeScale = normalizeScale;
        recalculate();
    }

    public boolean isShowIntegrals() {
        return showIntegrals;
    }

    public void setShowIntegrals(boolean showIntegrals) {
        // No recomputation happens here. This flag and showMeanAndStdDev only store the value.
        this.showIntegrals = showIntegrals;
    }

    public boolean isShowMeanAndStdDev() {
        return showMeanAndStdDev;
    }

    public void setShowMeanAndStdDev(boolean showMeanAndStdDev) {
        this.showMeanAndStdDev = showMeanAndStdDev;
    }

    /**
     * Public entry that rebuilds the baseline and, through recalculate, the statistics.
     */
    public void refreshFit() {
        computeResiduals();
    }

    /**
     * Copies measured y into the baseline column, then overwrites each row with y minus every
     * active fit curve evaluated at that x. For y 10 with active curves giving 3 and 2, the
     * baseline is 5; inactive curves are ignored.
     */
    private void computeResiduals() {
        Column xColumn = dataSet.getX();
        Column yColumn = dataSet.getY();
        Column yBaseline = baselineDataSet.getY();
        yColumn.copyTo(yBaseline);
        double[] data = yBaseline.getValues().toArray();
        List curves = getCurves();
        // baseline = measured y minus every active fit curve
        for (int row = 0; row < xColumn.getRowCount(); row++) {
            double sum = yColumn.getValue(row);

            for (Iterator iter = curves.iterator(); iter.hasNext();) {
                FitCurve curve = (FitCurve) iter.next();
                if (curve.isActive())
                    {
                    sum -= curve.getModel().evaluate(xColumn.getValue(row));
                }
            }
            data[row] = sum;
        }
        // Baseline listeners are told of the new values before the statistics are recomputed from
        // them.
        yBaseline.notifyChanged();

        recalculate();
    }

    /**
     * Returns a new column holding the baseline minus the sum group's value at each x, sized to
     * the baseline sample count; the plot's own columns are not written.
     */
    public Column getResiduals() {
        Column residuals = new Column();
        residuals.setRowCountQuiet(baselineDataSet.getSampleCount());
        Column xColumn = baselineDataSet.getX();
        Column yColumn = baselineDataSet.getY();
        double[] residualData = residuals.getValues().toArray();
        for (int row = 0; row < xColumn.getRowCount(); row++) {
            residualData[row] = yColumn.getValue(row) - sumCurveGroup.evaluate(xColumn.getValue(row));
        }

        return residuals;
    }

    /**
     * Searches from the end, so the last occurrence wins; when the sum curve is not among the
     * components, the result equals the component count.
     */
    public int getSumCurveIndex() {
        List components = getPlot().getComponents();
        for (int i = components.size() - 1; i >= 0; i--) {
            if (sumCurve.equals(components.get(i))) {
                return i;
            }
        }
        return components.size();
    }

    /**
     * Walks each given curve's tree and takes over every FitCurve in it: the curve is deselected,
     * its model is pointed at this plot, and this plot becomes its listener. The sum group's list
     * is then rebuilt and listeners receive the added curves. The baseline is recomputed only if
     * an active curve came in, and nothing at all happens when no FitCurve was found.
     */
    void addCurves(int[] indices, List curves) {
        boolean update = false;
        List added = new ArrayList();
        for (Iterator iter = curves.iterator(); iter.hasNext();) {
            Curve curve = (Curve) iter.next();
            for (Iterator subIter = curve.treeIterator(); subIter.hasNext();) {
                Curve subCurve = (Curve) subIter.next();
                if (subCurve instanceof FitCurve) {
                    FitCurve fitCurve = (FitCurve) subCurve;
                    added.add(fitCurve);
                    fitCurve.setSelected(false);
                    fitCurve.getModel().setFitPlot(this);
                    fitCurve.addCurveListener(this);
                    if (fitCurve.isActive()) {
                        update = true;
                    }
                }
            }
        }

        if (!added.isEmpty()) {
            refreshCurveList();
            if (update) {
                refreshFit();
            }

            notifyCurvesAdded(added);
        }
    }

    /**
     * Mirror of addCurves: detaches the listener and the plot from each FitCurve in the trees,
     * rebuilds the list, recomputes if an active curve left, and reports the removed curves.
     */
    void removeCurves(int[] indices, List curves) {
        boolean update = false;
        List removed = new ArrayList();
        for (Iterator iter = curves.iterator(); iter.hasNext();) {
            Curve curve = (Curve) iter.next();
            for (Iterator subIter = curve.treeIterator(); subIter.hasNext();) {
                Curve subCurve = (Curve) subIter.next();
                if (subCurve instanceof FitCurve) {
                    FitCurve fitCurve = (FitCurve) subCurve;
                    removed.add(fitCurve);
                    fitCurve.removeCurveListener(this);
                    fitCurve.getModel().setFitPlot(null);
                    if (fitCurve.isActive()) {
                        update = true;
                    }
                }
            }
        }

        if (!removed.isEmpty()) {
            refreshCurveList();
            if (update) {
                refreshFit();
            }

            notifyCurvesRemoved(removed);
        }

    }

    /**
     * Rebuilds the curve list without recomputing the baseline, then tells listeners the fit was
     * reset.
     */
    void syncCurves() {
        refreshCurveList();
        notifyFitReset();
    }

    /**
     * Collects every FitCurve among the plot's components, except the one whose model is the sum
     * group itself, and hands the list to the group, where getCurves reads it back. With no graph
     * yet, the list becomes empty.
     */
    private void refreshCurveList() {
        List allFitCurves;
        List plotComponents = new ArrayList(0);
        if (getPlot() != null) {
            plotComponents = getPlot().getComponents();
        }
        allFitCurves = new ArrayList(plotComponents.size());
        for (Iterator iter = plotComponents.iterator(); iter.hasNext();) {
            Item comp = (Item) iter.next();
            if (comp instanceof FitCurve) {
                if (comp instanceof LinkedCurve) {
                    // A LinkedCurve among the components stops the rebuild with an exception
                    // before the group is updated.
                    throw new RuntimeException("LinkedCurveComponent added to FitPlot.");
                }
                FitCurve curve = (FitCurve) comp;
                if (!sumCurveGroup.equals(curve.getModel())) {
                    allFitCurves.add(curve);
                }
            }
        }
        sumCurveGroup.setCurves(allFitCurves);
    }

    /**
     * Baseline data curve first, then the fit curves in list order.
     */
    public Colors getCurveSet() {
        ArrayList ary = new ArrayList();
        ary.add(dataCurve);
        for (Iterator iter = getCurves().iterator(); iter.hasNext();) {
            ary.add(iter.next());
        }
        return new Colors(ary);
    }

    /**
     * Parameters of all fit curves in first-seen order, each kept once as decided by equals.
     */
    public ArrayList getAllVariables() {
        ArrayList resultList = new ArrayList(10);
        Iterator curveIter = getCurves().iterator();
        while (curveIter.hasNext()) {
            Variable[] vars = ((FitCurve) curveIter.next()).getModel().getParameters();
            for (int i = 0; i < vars.length; i++) {
                if (!resultList.contains(vars[i])) {
                    resultList.add(vars[i]);
                }
            }
        }
        return resultList;
    }

    public PlotProperties getPlotProperties() {
        return getPlot().getProperties();
    }

    public Fit getSumFit() {
        return sumCurveGroup.getFit();
    }

    /**
     * The group receives fit.copy(), not fit itself; the owner and a new listener are set on that
     * object, since the previous listener stays with the previous fit.
     */
    public void setSumFit(Fit fit) {
        sumCurveGroup.setFit(fit.copy());
        sumCurveGroup.getFit().owner = this;
        // the statistics follow the new intervals as they did the old
        sumCurveGroup.getFit().addFitListener(new SumFitListener(this));
        sumCurveGroup.getFit().notifyChanged();
    }

    public DataCurve getDataCurve() {
        return dataCurve;
    }

    @Override
    public String getTypeName() {
        return "Plot";
    }

    public FitResult getFitResult() {
        return fitResult;
    }

    public SumCurveGroup getSumCurveGroup() {
        return sumCurveGroup;
    }

    public FitCurve getSumCurve() {
        return sumCurve;
    }

    /**
     * Indexes the fit curves only; neither the data curve nor the sum curve is counted.
     */
    public FitCurve getCurve(int index) {
        return (FitCurve) getCurves().get(index);
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    /**
     * Lower end of the data set's x range; getFitMaxX gives the upper end.
     */
    public double getFitMinX() {
        return dataSet.getRange().getMinX();
    }

    public Column getDataX() {
        return dataSet.getX();
    }

    @Override
    public Curve copyComponent() {
        return copy();
    }

    public DataSet getBaselineDataSet() {
        return baselineDataSet;
    }

    public Graph getPlot() {
        return getGraph();
    }

    public double getFitMaxX() {
        return dataSet.getRange().getMaxX();
    }

    public Column getDataY() {
        return dataSet.getY();
    }

    /**
     * Null only before setup has created the baseline data set.
     */
    public Column getBaselineY() {
        if (baselineDataSet != null) {
            return baselineDataSet.getY();
        }
        else {
            return null;
        }
    }

    public List getCurves() {
        return sumCurveGroup.getCurves();
    }

    public int getCurveCount() {
        return getCurves().size();
    }

    /**
     * Returns the first fit curve whose model equals source, or null if none matches.
     */
    public FitCurve findCurve(CurveSource source) {
        for (Iterator iter = getCurves().iterator(); iter.hasNext();) {
            FitCurve curve = (FitCurve) iter.next();
            if (curve.getModel().equals(source)) {
                return curve;
            }
        }
        return null;
    }

    public void addListener(FitPlotListener listener) {
        if ((listener != null) && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FitPlotListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each notify method calls the listeners in registration order.
     */
    private void notifyCurvesAdded(List curves) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            ((FitPlotListener) iter.next()).curvesAdded(this, curves);
        }
    }

    private void notifyCurvesRemoved(List curves) {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            ((FitPlotListener) iter.next()).curvesRemoved(this, curves);
        }
    }

    private void notifyFitReset() {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            ((FitPlotListener) iter.next()).fitReset(this);
        }
    }

    private void notifyDataChanged() {
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            ((FitPlotListener) iter.next()).dataChanged();
        }
    }

    /**
     * Fits only this curve's own fit on a worker thread.
     */
    public Thread startFitOfCurve(FitCurve curve, FitCallback callback) {
        FitTask task = new FitTask(this, curve);
        return startFitThread(task, curve.getModel().getFit(), callback);
    }

    /**
     * Fits all curves together against the sum fit's intervals.
     */
    public Thread startFitAll(FitCallback callback) {
        FitTask task = new FitTask(this, getCurves());
        return startFitThread(task, sumCurveGroup.getFit(), callback);
    }

    /**
     * A new fitter is created for each run, and the task's stop flag is cleared before the thread
     * starts. Anything escaping the thread goes to FitErrorHandler with the same task and
     * callback, and the started thread is returned to the caller.
     */
    private Thread startFitThread(
        FitTask task,
        Fit fit,
        FitCallback callback) {

        CurveFitter fitter = environment.getFitters().createFitter(this);

        task.setStopped(false);
        Thread thread = new FitWorker(this, fitter, fit, task, callback, this);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setName("Fit Thread");
        thread.setUncaughtExceptionHandler(
            new FitErrorHandler(
                this,
                task,
                callback));
        thread.start();
        return thread;
    }

    /**
     * Posts a FitUpdateTask to the Swing event thread and waits for it, but only after more than
     * 500 ms plus four times the previous update's duration have passed; after a 50 ms update, the
     * next one waits for 700 ms. Exceptions from the wait are dropped, and the timestamps still
     * advance.
     */
    void throttleUpdate(FitTask task) {
        long now = System.currentTimeMillis();
        if (now - lastUpdateTime > 500 + lastFitDuration * 4) {
            try {
                SwingUtilities.invokeAndWait(new FitUpdateTask(
                    this,
                    task));
            }
            catch (Exception e) {
            }
            lastUpdateTime = now;
            lastFitDuration = System.currentTimeMillis() - now;
        }
    }

    /**
     * Builds a fresh plot from this plot's measured columns with a null baseline, so the copy gets
     * its own new baseline column. It then carries over the name, properties, sum fit, graph
     * settings, curve labels, visibility, normalization and styles, and the normalization setters
     * recompute the copy's statistics.
     */
    @Override
    public FitPlot copy() {
        FitPlot fitPlot = new FitPlot();
        fitPlot.setup(
            environment,
            getDataSet().getX(),
            getDataSet().getY(),
            null,
            getDataSet().getError1(),
            getDataSet().getError2(),
            getDataSet().getError3(),
            getDataSet().getError4(),
            getDataSet().getStartSample(),
            getDataSet().getNumSamples(),
            getDataSet().getMinX(),
            getDataSet().getMaxX());

        fitPlot.setName(getName());

        super.copyPropertiesTo(fitPlot);

        fitPlot.setSumFit(getSumFit().copy());

        getPlot().copySettingsTo(fitPlot.getPlot());

        fitPlot.getDataCurve().setLabel(getDataCurve().getLabel());
        fitPlot.getSumCurve().setLabel(getSumCurve().getLabel());

        fitPlot.getDataCurve().setShown(getDataCurve().isShown());
        fitPlot.getSumCurve().setShown(getSumCurve().isShown());

        fitPlot.setNormalized(isNormalized());
        fitPlot.setNormalizeScale(getNormalizeScale());
        fitPlot.setShowIntegrals(isShowIntegrals());
        fitPlot.setShowMeanAndStdDev(isShowMeanAndStdDev());

        fitPlot.getDataCurve().getStyle().copyFrom(getDataCurve().getStyle());
        fitPlot.getSumCurve().getStyle().copyFrom(getSumCurve().getStyle());

        return fitPlot;
    }

    /**
     * The range spans the data set's x limits, whatever the sum fit's intervals are.
     */
    @Override
    public XRange createRange(Graph parent) {
        return new XRange(getFitMinX(), getFitMaxX());
    }

    /**
     * Routed through addPlotItem so the baseline reference is checked too.
     */
    @Override
    public void addComponent(Curve curve) {
        addPlotItem(curve);
    }

    /**
     * Arrow lines that are not graphs get a handle on this plot, and fit curves other than the sum
     * curve get one placed at the sum curve's index; every other curve gets none.
     */
    @Override
    public ComponentHandle createHandle(Curve curve) {

        if (curve instanceof ArrowLine && !(curve instanceof Graph)) {
            return new ComponentHandle(this);
        }
        else if (curve instanceof FitCurve && !(((FitCurve) curve).getModel() instanceof SumCurveGroup)) {
            return new ComponentHandle(getPlot(), getSumCurveIndex());
        }
        return null;
    }

}
