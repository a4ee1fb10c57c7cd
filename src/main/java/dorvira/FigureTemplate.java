/*
 * Captures a figure's page settings, per-graph axis styles and per-curve styles (with legend texts
 * and palettes) so they can be stored and later laid onto another figure. A template is built
 * either empty from a file handle, to be filled by TemplateReader through getAxesTemplates and
 * addAxesTemplate, or by walking a live Figure. applyToFigure changes the figure directly and adds
 * preview curves with made-up sample data taken from each template's axis ranges. applyWithOptions
 * instead queues edits into one CompoundCommand and runs it once at the end. Axes templates are
 * matched to the figure's graphs purely by list position.
 */
package dorvira;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FigureTemplate {

    /**
     * Source file of a template read from disk; stays null for a template captured from a live
     * figure.
     */
    private File file = null;
    /**
     * Page settings that both apply methods put onto the target figure's page properties.
     */
    private Units canvas;
    /**
     * Raw list of AxesTemplate, one per graph, matched to graphs by index; the list object itself
     * is handed out by getAxesTemplates and changed by callers.
     */
    private ArrayList axesTemplates;

    /**
     * Starts with one default axes template that has no curves; TemplateReader clears this list
     * before adding the templates read from XML.
     */
    public FigureTemplate(File file) {
        this.file = file;
        canvas = new Units();
        axesTemplates = new ArrayList(1);
        axesTemplates.add(
                new AxesTemplate(new PlotProperties(), new ArrayList(0)));
    }

    /**
     * Graphs and their series are walked in order, so template indices line up with the graph and
     * series positions both apply methods use.
     */
    public FigureTemplate(Figure figure) {
        canvas = figure.getPageProperties().copy();

        axesTemplates = new ArrayList(figure.getGraphCount());


        for (Iterator i = figure.getGraphs().iterator(); i.hasNext();) {
            Graph graph = (Graph) i.next();
            AxesTemplate aTemplate = new AxesTemplate();
            aTemplate.setAxesStyle(graph.getProperties().copy());

            for (Iterator j = graph.getSeries().iterator(); j.hasNext();) {
                CurveEvent curve = (CurveEvent) j.next();
                ElementStyle curveStyle = curve.getStyle().copy();

                // Shifts are zeroed so a curve's offset in the source figure is not carried into
                // the template.
                curveStyle.setDouble("xshift", 0.0);
                curveStyle.setDouble("yshift", 0.0);

                // Legend text and format are stored in the style under template_ keys so they
                // travel with it into XML; both apply methods read them back from these keys.
                curveStyle.setString("template_legend", curve.getLegend());
                curveStyle.setString("template_legend_format", curve.getLegendFormat());

                // Only PlotItem series carry a palette; for every other series null marks a plain
                // line curve, which applyToFigure uses to choose the curve type.
                ColorMap palette = null;
                if (curve instanceof PlotItem) {
                    palette = ((PlotItem) curve).getPalette();
                }
                aTemplate.addCurve(new CurveTemplate(curveStyle, palette));
            }

            axesTemplates.add(aTemplate);
        }

    }

    /**
     * Order matters: the page is set, the graph count is grown, then each graph gets its
     * template's axis style followed by newly appended sample curves built from that style's
     * ranges.
     */
    public void applyToFigure(Figure figure) {

        figure.getPageProperties().copyFrom(canvas);
        // Adds default plots until the figure has at least as many graphs as templates; graphs
        // beyond the template count are left untouched by the loop below.
        while (axesTemplates.size() > figure.getGraphCount()) {
            figure.addDefaultPlot();
        }

        for (int i = 0; i < axesTemplates.size() && i < figure.getGraphCount(); i++) {
            AxesTemplate aTemplate = (AxesTemplate) axesTemplates.get(i);
            Graph graph = (Graph) figure.getGraphs().get(i);
            PlotProperties properties = graph.getProperties();
            properties.copyFrom(aTemplate.getAxesStyle());

            // One x column per graph, shared by all its line curves, computed from the template's
            // stored x range, which the copy above also put on the graph.
            Column xCol = xValues(i);

            // With no curve templates, a single invisible placeholder curve is added instead, in
            // the else branch.
            if (aTemplate.curves.size() > 0) {
                for (int j = 0; j < aTemplate.getCurveCount(); j++) {
                    ElementStyle curveStyle = aTemplate.getCurve(j).getCurveStyle();
                    ColorMap palette = aTemplate.getCurve(j).getPalette();
                    CurveEvent newCurve;
                    if (palette != null) {
                        ValueRange dataRange;
                        // A missing flag counts as true, so the grid spans 0..1 unless the style
                        // turns full range off; otherwise grid values are scaled into
                        // color_data_range_min..max.
                        if (curveStyle.getBoolean("color_data_range_full", true)) {
                            dataRange = new ValueRange(0.0, 1.0);
                        } else {
                            dataRange = new ValueRange(
                                    curveStyle.getDouble("color_data_range_min"),
                                    curveStyle.getDouble("color_data_range_max"));
                        }
                        Table colorGrid = createColorGrid(dataRange);
                        DataSet2 model = new DataSet2(colorGrid);
                        newCurve = new PlotItem(model);
                        // The grid is stretched over the graph's x and y limits, just copied from
                        // the template, so the color map covers the whole plot area.
                        model.setXRange(
                                new ValueRange(
                                properties.getDouble("x_min"),
                                properties.getDouble("x_max")));
                        model.setYRange(
                                new ValueRange(
                                properties.getDouble("y_min"),
                                properties.getDouble("y_max")));
                        ((PlotItem) newCurve).setPalette(palette);

                    } else {

                        // Name and y data depend on j, so curves get the names "Curve 1", "Curve
                        // 2", ... and sines that are shifted further for each index.
                        newCurve = new DataCurve(
                                new DataSet("Curve " + (j + 1), xCol, yValues(i, j)));

                    }
                    // Falls back to "Curve n" when the style holds no stored legend.
                    newCurve.setLegend(curveStyle.getString(
                            "template_legend", "Curve " + (j + 1)));
                    newCurve.setLegendFormat(curveStyle.getString(
                            "template_legend_format", ""));
                    graph.addCurve(newCurve);
                    newCurve.getStyle().copyFrom(curveStyle);
                    // The two template-only legend keys are removed after the full style copy
                    // because the legend was already set from them above.
                    newCurve.getStyle().remove("template_legend");
                    newCurve.getStyle().remove("template_legend_format");
                    newCurve.getStyle().retainKeys(newCurve.getStyle().keySet());
                }
            } else {
                // Placeholder with an empty name and legend; switching off both line and marks
                // keeps it invisible while still giving the graph data.
                DataCurve curve = new DataCurve(
                        new DataSet("", xCol, yValues(i, 0)));
                curve.setLegend("");
                curve.setLegendFormat("");
                graph.addCurve(curve);
                curve.getStyle().setBoolean("line", false);
                curve.getStyle().setBoolean("mark", false);
            }
        }
    }

    // Sample x values spread over the middle 80% of the axis range
    private Column xValues(int graphIndex) {

        // Example: x_min 0 and x_max 10 give 1.0, 1.267, ..., up to 1 + 8*29/30 ≈ 8.73, one step
        // short of 9 because i stops at 29.
        double xMin = ((AxesTemplate) axesTemplates.get(graphIndex)).getAxesStyle().getDouble("x_min");
        double xMax = ((AxesTemplate) axesTemplates.get(graphIndex)).getAxesStyle().getDouble("x_max");
        Column xCol = new Column();
        // The row count is set first so setValue can fill indices 0..29.
        xCol.setRowCountQuiet(30);
        for (int i = 0; i < 30; i++) {
            xCol.setValue(i, xMin + 0.1 * (xMax - xMin) + 0.8 * (xMax - xMin) * i / 30);
        }
        return xCol;
    }

    // Sample sine curve, phase-shifted per curve index
    private Column yValues(int graphIndex, int curveIndex) {

        double yMin = ((AxesTemplate) axesTemplates.get(graphIndex)).getAxesStyle().getDouble("y_min");
        double yMax = ((AxesTemplate) axesTemplates.get(graphIndex)).getAxesStyle().getDouble("y_max");
        Column yCol = new Column();
        yCol.setRowCountQuiet(30);
        for (int i = 0; i < 30; i++) {
            // Centered on the middle of the y range with amplitude 0.4 of its span: y_min 0 and
            // y_max 10 give values from 1 to 9 around 5. Each curve index adds a shift of π/10,
            // which is 1.5 of the 2π/30 sample steps.
            yCol.setValue(i, Math.sin(2 * Math.PI * i / 30 - Math.PI * curveIndex / 10) * (yMax - yMin) * 0.4 + 0.5 * (yMin + yMax));
        }
        return yCol;
    }

    /**
     * Fills a 20 by 20 table with concentric ripples: each cell maps to a point in [-2π, 2π] on
     * both axes, the sine of its distance from the center is lifted from [-1, 1] to [0, 1], then
     * scaled into dataRange. Example: corner (0, 0) lies 2π√2 ≈ 8.89 away, sin ≈ 0.51, giving ≈
     * 0.76 for range 0..1.
     */
    private Table createColorGrid(ValueRange dataRange) {

        int xCount = 20;
        int yCount = 20;

        Table grid = new Table(xCount, yCount);

        for (int x = 0; x < xCount; x++) {
            for (int y = 0; y < yCount; y++) {
                grid.setValue(x, y,
                        (java.lang.Math.sin(
                        java.lang.Math.hypot(
                        (((double) x / (xCount - 1)) - 0.5) * java.lang.Math.PI * 4,
                        (((double) y / (yCount - 1)) - 0.5) * java.lang.Math.PI * 4))
                        + 1) / 2 * (dataRange.getMax() - dataRange.getMin()) + dataRange.getMin());
            }
        }

        return grid;
    }

    /**
     * Every edit is queued into one CompoundCommand and nothing changes until execute at the end;
     * with every option off nothing runs.
     */
    public void applyWithOptions(Figure figure, ApplyOptions applyOptions) {
        CompoundCommand command = new CompoundCommand("Apply Figure Template");

        if (applyOptions.canvas) {
            command.add(new PropertiesCommand(figure.getPageProperties(), canvas));

            // The figure's current page size is read because the page PropertiesCommand above is
            // only queued. Example: template canvas 20×10 on a 10×10 page gives min(2, 1) = 1; a
            // 20×20 page gives min(1, 0.5) = 0.5. Arrow lines are scaled by this smaller ratio.
            double factor = java.lang.Math.min(
                    canvas.getWidth() / figure.getPageProperties().getWidth(),
                    canvas.getHeight() / figure.getPageProperties().getHeight());
            FigureElement curve;
            ArrowLine line;
            for (Iterator i = figure.getCurveIterator(); i.hasNext();) {
                curve = (FigureElement) i.next();
                if (curve instanceof ArrowLine) {

                    line = (ArrowLine) curve;
                    line.scale(command, line, "", factor, true, true);

                }
            }

        }


        // Working list of graphs, extended below with graphs whose creation is only queued and so
        // are not yet in the figure.
        ArrayList graphs = new ArrayList(axesTemplates.size());
        graphs.addAll(figure.getGraphs());

        if (applyOptions.layout) {
            // Create graphs if not sufficient
            for (int i = 0; i < axesTemplates.size() - figure.getGraphCount(); i++) {
                Graph g = new Graph();
                graphs.add(g);
                command.add(new ColumnCommand(figure, g));
            }

            // Set sizes and positions
            for (int i = 0; i < axesTemplates.size(); i++) {
                // The loop above ensures graphs has an entry for every template index here.
                PlotProperties properties = ((Graph) graphs.get(i)).getProperties();
                PlotProperties templateProperties = ((AxesTemplate) axesTemplates.get(i)).axesStyle;
                if (!applyOptions.keepPositions) {
                    command.add(new PropertyChangeEdit(
                            properties, "relative", templateProperties.get("relative")));
                    command.add(new PropertyChangeEdit(
                            properties, "posx", templateProperties.get("posx")));
                    command.add(new PropertyChangeEdit(
                            properties, "posy", templateProperties.get("posy")));
                    command.add(new PropertyChangeEdit(
                            properties, "width", templateProperties.get("width")));
                    command.add(new PropertyChangeEdit(
                            properties, "height", templateProperties.get("height")));
                }
            }
        }

        // Each group of names added below belongs to an option that is off, or to positions when
        // they are kept or layout is off; the set is passed with each graph's template style. With
        // keepPositions, axes and titles all off, no axis style is applied.
        if (applyOptions.keepPositions || applyOptions.axes || applyOptions.titles) {
            // Adopt some axes properties
            HashSet keys = new HashSet();
            if (!applyOptions.axes) {
                keys.add("x_type");
                keys.add("x_min");
                keys.add("x_max");
                keys.add("x_break");
                keys.add("x_break_from");
                keys.add("x_break_to");
                keys.add("x_break_pos");
                keys.add("x_break_pos_val");
                keys.add("y_type");
                keys.add("y_min");
                keys.add("y_max");
                keys.add("y_break");
                keys.add("y_break_from");
                keys.add("y_break_to");
                keys.add("y_break_pos");
                keys.add("y_break_pos_val");
                keys.add("h_repers_count");
                keys.add("v_repers_count");
            }
            if (!applyOptions.titles) {
                keys.add("title_text");
                keys.add("title_format");
                keys.add("b_title_text");
                keys.add("b_title_format");
                keys.add("t_title_text");
                keys.add("t_title_format");
                keys.add("l_title_text");
                keys.add("l_title_format");
                keys.add("r_title_text");
                keys.add("r_title_format");
            }
            if (!applyOptions.layout || applyOptions.keepPositions) {
                keys.add("relative");
                keys.add("posx");
                keys.add("posy");
                keys.add("width");
                keys.add("height");
            }
            // Pairs by index up to the shorter list, so extra graphs or templates are skipped.
            for (int i = 0; i < graphs.size() && i < axesTemplates.size(); i++) {
                command.add(new PropertiesCommand(
                        ((Graph) graphs.get(i)).getProperties(),
                        ((AxesTemplate) axesTemplates.get(i)).axesStyle, keys));
            }
        }

        // Applies each series' template style with the two legend keys passed along, and for a
        // PlotItem whose template holds a palette also queues a change to that palette's colors.
        if (applyOptions.curveLegends) {
            HashSet keys = new HashSet();
            keys.add("template_legend");
            keys.add("template_legend_format");
            for (int i = 0; i < graphs.size() && i < axesTemplates.size(); i++) {
                // j is bounded by both the graph's series count and the template's curve count.
                for (int j = 0; j < ((Graph) graphs.get(i)).getSeries().size() && j < ((AxesTemplate) axesTemplates.get(i)).getCurveCount(); j++) {
                    CurveEvent curve = (CurveEvent) (((Graph) graphs.get(i)).getSeries().get(j));
                    CurveTemplate curveTemplate = ((AxesTemplate) axesTemplates.get(i)).getCurve(j);
                    command.add(new PropertiesCommand(curve.getStyle(),
                            curveTemplate.getCurveStyle(), keys));
                    if (curve instanceof PlotItem) {
                        if (curveTemplate.getPalette() != null) {
                            command.add(new PaletteCommand((PlotItem) curve,
                                    curveTemplate.getPalette().getColors()));
                        }
                    }
                }
            }

        }

        if (applyOptions.legendTexts) {
            for (int i = 0; i < graphs.size() && i < axesTemplates.size(); i++) {
                for (int j = 0; j < ((Graph) graphs.get(i)).getSeries().size() && j < ((AxesTemplate) axesTemplates.get(i)).getCurveCount(); j++) {

                    // Missing legend keys default to empty strings, so a template curve with no
                    // stored legend gives its target an empty legend.
                    String legend = ((AxesTemplate) axesTemplates.get(i)).getCurve(j).getCurveStyle().getString("template_legend", "");
                    String legendFormat = ((AxesTemplate) axesTemplates.get(i)).getCurve(j).getCurveStyle().getString("template_legend_format", "");

                    command.add(new LegendCommand((CurveEvent) ((Graph) graphs.get(i)).getSeries().get(j), legend, legendFormat));
                }
            }
        }

        // Executes only when at least one edit was queued.
        if (command.size() > 0) {
            command.execute();
        }


    }

    /**
     * Returns the live list; TemplateReader clears and fills it through this reference.
     */
    public ArrayList getAxesTemplates() {
        return axesTemplates;
    }

    public void addAxesTemplate(AxesTemplate axesTemplate) {
        axesTemplates.add(axesTemplate);
    }

    public Units getCanvas() {
        return canvas;
    }

    public File getFile() {
        return file;
    }
    
}
