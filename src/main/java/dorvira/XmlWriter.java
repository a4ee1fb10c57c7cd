/*
 * Writes a chart project as one UTF-8 XML document in a zip entry named project.xml. The
 * constructor does the preparation. It sorts the root folder's children into data-set groups and
 * loose figures, then numbers every group, table, fit plot, table column and figure, keeping the
 * numbers in maps shared by the whole writer. Writing walks the same grouped list depth first.
 * Wherever one object refers to another, it writes the other object's numbers through tableRef,
 * columnRef, graphRef and plotRef. The column evaluators and the open windows come after the
 * items, and both use numbers that only the constructor assigns.
 */
package dorvira;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The maps are built only in the constructor, so a project that changes after construction needs a
 * new writer for its new numbering.
 */
class XmlWriter {

    /**
     * Source of the root folder, the collapsed state of folders and the list of open windows.
     */
    private Environment chart;
    private RootFolder rootFolder;
    /**
     * Top-level write order, made of ItemGroup entries and Figures that sit outside any group.
     */
    private List items = new ArrayList();
    /**
     * Maps each Table and FitPlot to an IndexPair of its data set number and its position among
     * items of the same kind in that set; tableRef and graphRef read it.
     */
    private Map itemIndex = new HashMap();
    /**
     * Maps each Figure to a running plot number shared by the whole project, whether the figure is
     * top level or inside a data set; plotRef reads it for windows.
     */
    private Map plotIndex = new HashMap();
    /**
     * Numbers data-set groups only, so top-level figures take no data set number.
     */
    private int dataSetCounter;
    private int plotCounter;
    /**
     * Reset for each data set, so tables and graphs are each numbered from 0 inside every set.
     */
    private int tableCounter;
    private int graphCounter;
    private Map columnIndex = new HashMap();
    /**
     * Maps each curve of a fit plot to its position in that plot.
     */
    private Map curveIndex = new HashMap();
    /**
     * Tables in the order they were indexed; writeEvaluators scans their columns in this order.
     */
    private List orderedTables;

    XmlWriter(Environment chart) {
        this.chart = chart;
        this.rootFolder = chart.getRootFolder();
        // Grouping must come first, because indexItems walks the grouped list it builds.
        groupItems();
        indexItems();
    }

    // Top-level folders become data sets; loose items are gathered into a group of the root folder.
    private void groupItems() {
        // The open root group collecting loose items. Resetting it after each folder makes loose
        // items after a folder start a new group: children [Table A, Folder F, Table B, Figure P]
        // give [root group {A}, group F, root group {B, P}].
        ItemGroup group = null;
        for (Item child : (List<Item>) rootFolder.getChildren()) {
            if (child instanceof ImportOptions) {
                group = null;
                ItemGroup newGroup = new ItemGroup((ImportOptions) child);
                items.add(newGroup);
                // Only the folder's direct children are copied. Nested folders stay children and
                // are later written as FolderBegin/FolderEnd pairs.
                for (Item item : (List<Item>) ((ImportOptions) child).getChildren())
                        newGroup.add(item);
            } else if (child instanceof Figure) {
                // A figure joins the open root group if there is one. Otherwise it stands alone at
                // the top level and is written as a Plot outside any DataSet.
                if (group != null) {
                    group.add(child);
                } else
                    items.add(child);
            } else {
                if (group == null) {
                    group = new ItemGroup(rootFolder);
                    items.add(group);
                }
                group.add(child);
            }
        }
    }

    private void indexItems() {
        dataSetCounter = 0;
        plotCounter = 0;
        orderedTables = new ArrayList();

        for (Node item : (List<Node>) items) {
            if (item instanceof ItemGroup) {
                // Items [group, figure, group] give data sets 0 and 1, and the figure gets plot
                // number 0.
                indexDataSet((ItemGroup) item, dataSetCounter++);
            } else if (item instanceof Figure) {
                plotIndex.put(item, plotCounter++);
            }
        }
    }

    private void indexDataSet(ItemGroup group, int number) {
        tableCounter = 0;
        graphCounter = 0;
        indexChildren(group, number);
    }

    private void indexChildren(Node container, int number) {
        for (Item item : (List<Item>) container.getChildren()) {
            if (item instanceof ImportOptions) {
                // Nested folders are walked with the same data set number and the same counters. A
                // set holding Table, Folder{Table, FitPlot}, FitPlot therefore numbers its tables
                // 0 and 1 and its graphs 0 and 1.
                indexChildren(item, number);
            } else if (item instanceof Table) {
                // Tables and fit plots use separate counters, so a table and a graph in one set
                // can share an item number.
                itemIndex.put(item, new IndexPair(number, tableCounter++));
                Table table = (Table) item;
                for (int i = 0; i < table.getColumnCount(); i++) {
                    // Every column is recorded with its position, which columnRef writes as its
                    // column number. Only a column of a table outside the project has no entry.
                    columnIndex.put(table.getColumn(i), i);
                }
                orderedTables.add(table);
            } else if (item instanceof FitPlot) {
                // FitPlot is tested before Figure, so an item that is both is indexed as a graph
                // and not given a plot number.
                itemIndex.put(item, new IndexPair(number, graphCounter++));
                FitPlot graph = (FitPlot) item;
                for (int i = 0; i < graph.getCurveCount(); i++) {
                    curveIndex.put(graph.getCurve(i), i);
                }
            } else if (item instanceof Figure) {
                // Figures inside a data set continue the plot numbering that top-level figures
                // also use.
                plotIndex.put(item, plotCounter++);
            }
        }
    }

    List getTables() {
        // A read-only view, so callers cannot change the order that evaluators are collected in.
        return Collections.unmodifiableList(orderedTables);
    }

    void writeZipEntry(ZipOutputStream zip) throws IOException {
        ZipEntry entry = new ZipEntry("project.xml");
        entry.setMethod(ZipEntry.DEFLATED);
        zip.putNextEntry(entry);
        // The writer is flushed and not closed. Closing an OutputStreamWriter closes the zip
        // stream beneath it, while the flush pushes the buffered, encoded characters into this
        // entry before closeEntry ends it.
        Writer writer = new OutputStreamWriter(zip, Charset.forName("UTF-8"));
        writeProject(writer);
        writer.flush();
        zip.closeEntry();
    }

    private void writeProject(Writer writer) throws IOException {
        writeXmlHeader(writer, "project file");
        writer.write("<Project name=\"" + XmlEscaper.escape(rootFolder.getName()) +
            "\" appVersion=\"" + XmlEscaper.escape(Application.getProgramVersion()) + "\" pro=\"true\">\n");
        // Both properties are set on the root folder itself before the loop. They are written
        // among the Property elements and stay on the folder afterwards.
        rootFolder.setString("s", Long.toString(System.currentTimeMillis()));
        rootFolder.setString("projectVersion", Double.toString(2.8));
        for (String s : (Set<String>) rootFolder.keySet()) {
            writer.write("  <Property name=\"" + s + "\" val=\"" + XmlEscaper.escape(rootFolder.getProperty(s)) + "\"/>\n");
        }
        for (Node node : (List<Node>) items) {
            writeItem(writer, node);
        }
        // Evaluators come after all items and refer back to tables, columns and graphs only by the
        // numbers assigned at construction.
        writeEvaluators(writer);

        ArrayList windows = chart.getWindows();
        // Windows are written from the last in the list to the first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            Fitter window = (Fitter) windows.get(i);
            writeWindow(writer, window);
        }
        writer.write("</Project>\n");
    }

    private void writeDataSet(Writer writer, ItemGroup group) throws IOException {
        ImportOptions folder = group.getContainer();
        // The group that collects loose root items gets a fixed name and type="root" and has no
        // collapsed state.
        if (folder instanceof RootFolder) {
            writer.write("  <DataSet name=\"&lt;From project root (update DorviRa to 2.8 or later)&gt;\" collapsed=\"false\" type=\"root\">\n");
        } else
            writer.write("  <DataSet name=\"" + XmlEscaper.escape(folder.getName()) + "\" collapsed=\"" +
                    chart.isCollapsed(folder) + "\">\n");
        writeChildren(writer, group);
        writer.write("  </DataSet>\n");
    }

    private void writeChildren(Writer writer, Node container) throws IOException {
        for (Node item : (List<Node>) container.getChildren()) {
            writeItem(writer, item);
        }
    }

    private void writeItem(Writer writer, Node node) throws IOException {
        // The order of the tests decides which branch an object matching several types takes:
        // groups before folders, and FitPlot before Figure. Nodes of any other type write nothing.
        if (node instanceof ItemGroup) {
            writeDataSet(writer, (ItemGroup) node);
        } else if (node instanceof ImportOptions) {
            writeFolder(writer, (ImportOptions) node);
        } else if (node instanceof Table) {
            writeDataTable(writer, (Table) node);
        } else if (node instanceof Column) {
            writeColumn(writer, (Column) node);
        } else if (node instanceof FitPlot) {
            writeGraph(writer, (FitPlot) node);
        } else if (node instanceof Figure) {
            writePlot(writer, (Figure) node);
        } else if (node instanceof Graph) {
            writeAxesSet(writer, (Graph) node);
        } else if (node instanceof ArrowLine) {
            writeDrawing(writer, (ArrowLine) node);
        }
    }

    private void writeFolder(Writer writer, ImportOptions folder) throws IOException {
        // Folders are written flat, as a self-closed begin marker, their children, then an end
        // marker, not as one enclosing element.
        writer.write("  <FolderBegin name=\"" + XmlEscaper.escape(folder.getName()) + "\" collapsed=\"" +
                chart.isCollapsed(folder) + "\"/>\n");
        writeChildren(writer, folder);
        writer.write("  <FolderEnd/>\n");
    }

    private void writeGraphData(Writer writer, DataCurve curve, int axesNum) throws IOException {
        DataSet data = curve.getDataSet();
        FitPlot plot = data.getLinked();
        if (plot != null) {
            // A curve whose data set is linked to a fit plot refers to that graph. It is typed
            // DATA when the data set is named "<Data>" and SUBTRACT otherwise, and its colour is
            // written as the packed RGB integer.
            if ("<Data>".equals(data.getName()))
                writer.write("    <GraphData type=\"DATA\" " + graphRef(plot) + " axesNum=\"" + axesNum + "\" color=\"" + curve.getColor().getRGB() + "\" name=\"" + XmlEscaper.escape(curve.getLegend()) + "\" format=\"" + XmlEscaper.escape(curve.getLegendFormat()) + "\">\n");
            else
                writer.write("    <GraphData type=\"SUBTRACT\" " + graphRef(plot) + " axesNum=\"" + axesNum + "\" color=\"" + curve.getColor().getRGB() + "\" name=\"" + XmlEscaper.escape(curve.getLegend()) + "\" format=\"" + XmlEscaper.escape(curve.getLegendFormat()) + "\">\n");
        } else {
            // An unlinked data set is written as TABLE with its error settings and six column
            // references. Any column left unset comes out as the all -1 reference.
            writer.write("    <GraphData type=\"TABLE\" name=\"" + XmlEscaper.escape(curve.getLegend()) + "\" format=\"" + XmlEscaper.escape(curve.getLegendFormat()) +
                    "\" axesNum=\"" + axesNum + "\" xErrType=\"" + data.getXErrType() + "\" yErrType=\"" + data.getYErrType() +
                    "\" xErrVal=\"" + data.getXErrVal() + "\" yErrVal=\"" + data.getYErrVal() + "\">\n");
            writer.write("      <Column name=\"x\" " + columnRef(data.getX()) + "/>\n");
            writer.write("      <Column name=\"y\" " + columnRef(data.getY()) + "/>\n");
            writer.write("      <Column name=\"xErr\" " + columnRef(data.getError1()) + "/>\n");
            writer.write("      <Column name=\"yErr\" " + columnRef(data.getError2()) + "/>\n");
            writer.write("      <Column name=\"xErrN\" " + columnRef(data.getError3()) + "/>\n");
            writer.write("      <Column name=\"yErrN\" " + columnRef(data.getError4()) + "/>\n");
        }

        // All three curve kinds end with the same Style element before the closing tag.
        writeAttributes(writer, "Style", curve.getStyle());
        writer.write("    </GraphData>\n");
    }

    private void writeIntervals(Writer writer, Fit fit) throws IOException {
        for (DataPoint range : (List<DataPoint>) fit.getRanges()) {
            writer.write("        <Interval b1=\"" + range.getStart() + "\" b2=\"" + range.getEnd() + "\"/>\n");
        }
    }

    private void writeAxesSet(Writer writer, Graph axes) throws IOException {
        // Reads the axes_number tag that writeGraph and writePlot place on axes only while their
        // children are being written. The Drawing attributes are built from that index before the
        // Axes properties.
        writeAttributes(writer, "Drawing", ArrowLine.createAttributes(axes.get("axes_number")));
        writeAttributes(writer, "Axes", axes.getProperties());
    }

    private void writeDataTable(Writer writer, Table table) throws IOException {
        // The column and row counts are written as attributes, and writeChildren then sends each
        // child Column to writeColumn.
        writer.write("    <DataTable name=\"" + XmlEscaper.escape(table.getName()) +
                "\" cols=\"" + table.getColumnCount() + "\" rows=\"" + table.getRowCount() + "\">\n");
        writeChildren(writer, table);
        writer.write("    </DataTable>\n");
    }

    private void writeColumn(Writer writer, Column column) throws IOException {
        writer.write("      <Column name=\"" + XmlEscaper.escape(column.getName()) + "\" width=\"" +
            column.getWidth() + "\" text=\"" + column.isText() + "\"/>\n");
    }

    private void writeColumnRefs(Writer writer, Column column, String tag) throws IOException {
        // Writes each row's value of the column as an index attribute; writeFitEvaluator uses it
        // for the output column's Data entries.
        for (int i = 0; i < column.getRowCount(); i++)
            writer.write("        <" + tag + " index=\"" + column.getValue(i) + "\"/>\n");
    }

    private void writeFitCurve(Writer writer, FitCurve curve, int axesNum) throws IOException {
        FitPlot plot = curve.getModel().getLinked();
        // Find the curve's position among the fit plot's curves.
        int num = 0;
        // The curve's number is its position in the fit plot, matched by model equality. num equal
        // to the list size, or no fit plot, means no match.
        while (plot != null && num < plot.getCurves().size() && !((FitCurve) plot.getCurves().get(num)).getModel().equals(curve.getModel()))
            num++;
        // There are three outcomes. A matched curve is written as Curve with its curveNum. An
        // unmatched SumCurveGroup model is written as SumCurve with only the graph reference. Any
        // other case prints a message and writes nothing, so that curve is absent from the file.
        if (plot != null && num < plot.getCurves().size()) {
            writer.write("    <Curve " + graphRef(plot) + " axesNum=\"" + axesNum + "\" curveNum=\"" + num + "\" name=\"" + XmlEscaper.escape(curve.getLegend()) + "\" format=\"" + XmlEscaper.escape(curve.getLegendFormat()) + "\">\n");
            writeAttributes(writer, "Style", curve.getStyle());
            writer.write("    </Curve>\n");
        } else if (plot != null && curve.getModel() instanceof SumCurveGroup) {
            writer.write("    <SumCurve " + graphRef(plot) + " axesNum=\"" + axesNum + "\" name=\"" + XmlEscaper.escape(curve.getLegend()) +
                    "\" format=\"" + XmlEscaper.escape(curve.getLegendFormat()) + "\">\n");
            writeAttributes(writer, "Style", curve.getStyle());
            writer.write("    </SumCurve>\n");
        } else System.out.println("Saving Error: Curve on Figure is not linked to alive FitPlot!");
    }

    private void writeGraph(Writer writer, FitPlot graph) throws IOException {
        DataSet data = graph.getDataSet();
        writer.write("    <Graph name=\"" + XmlEscaper.escape(graph.getName()) + "\" dataLeg=\"" + XmlEscaper.escape(graph.getDataCurve().getLegend()) +
                "\" sumLeg=\"" + XmlEscaper.escape(graph.getSumCurve().getLegend()) + "\" dataLegFormat=\"" + XmlEscaper.escape(graph.getDataCurve().getLegendFormat()) +
                "\" sumLegFormat=\"" + XmlEscaper.escape(graph.getSumCurve().getLegendFormat()) +
                "\" xErrType=\"" + data.getXErrType() + "\" yErrType=\"" + data.getYErrType() +
                "\" xErrVal=\"" + data.getXErrVal() + "\" yErrVal=\"" + data.getYErrVal() +
                "\" showData=\"" + graph.getDataCurve().isShown() +
                "\" showFitSum=\"" + graph.getSumCurve().isShown() +
                "\" integralRelative=\"" + graph.isNormalized() +
                "\" minIntegralValue=\"" + graph.getNormalizeScale() +
                "\" showIntegrals=\"" + graph.isShowIntegrals() +
                "\" showMeanAndStdDev=\"" + graph.isShowMeanAndStdDev() + "\">\n");
        // The data columns come from the graph itself, plus ySubtr for the baseline, while the
        // error columns come from its data set.
        writer.write("      <Column name=\"x\" " + columnRef(graph.getDataX()) + "/>\n");
        writer.write("      <Column name=\"y\" " + columnRef(graph.getDataY()) + "/>\n");
        writer.write("      <Column name=\"ySubtr\" " + columnRef(graph.getBaselineY()) + "/>\n");
        writer.write("      <Column name=\"xErr\" " + columnRef(data.getError1()) + "/>\n");
        writer.write("      <Column name=\"yErr\" " + columnRef(data.getError2()) + "/>\n");
        writer.write("      <Column name=\"xErrN\" " + columnRef(data.getError3()) + "/>\n");
        writer.write("      <Column name=\"yErrN\" " + columnRef(data.getError4()) + "/>\n");
        writeAttributes(writer, "Canvas", graph.getPageProperties());
        // The two Style elements carry the same tag and differ only by order: data curve first,
        // then sum curve.
        writeAttributes(writer, "Style", graph.getDataCurve().getStyle());
        writeAttributes(writer, "Style", graph.getSumCurve().getStyle());
        writeIntervals(writer, graph.getSumFit());
        // Maps each Variable to its position in getAllVariables while the Parameter elements are
        // written, so the k-th Parameter in the file is index k. writeGraphCurve looks parameters
        // up here, so the map must be filled before the series loop.
        Map variables = new HashMap();
        for (int i = 0; i < graph.getAllVariables().size(); i++) {
            Variable variable = (Variable) graph.getAllVariables().get(i);
            writeParameter(writer, variable);
            variables.put(variable, i);
        }

        // The data curve and sum curve appear as empty markers at their place in the series order.
        // Other fit curves are written in full, and any other series is skipped.
        for (CurveEvent series : (List<CurveEvent>) graph.getPlot().getSeries()) {
            if (series.equals(graph.getDataCurve())) writer.write("      <DataCurve/>\n");
            else if (series.equals(graph.getSumCurve())) writer.write("      <SumCurve/>\n");
            else if (series instanceof FitCurve) writeGraphCurve(writer, (FitCurve) series, variables);
        }

        // Tag each axes with its index while the children are written, so drawings can refer to it.
        for (int i = 0; i < graph.getGraphs().size(); i++)
            ((Graph) graph.getGraphs().get(i)).setString("axes_number", Integer.toString(i));

        writeChildren(writer, graph);

        for (int i = 0; i < graph.getGraphs().size(); i++)
            ((Graph) graph.getGraphs().get(i)).remove("axes_number");

        writer.write("    </Graph>\n");
    }

    private void writeParameter(Writer writer, Variable variable) throws IOException {
        writer.write("      <Parameter name=\"" + XmlEscaper.escape(variable.getName()) +
                "\" val=\"" + variable.getValue() +
                "\" min=\"" + variable.getMin() + "\" max=\"" + variable.getMax() +
                "\" stdDev=\"" + variable.getStdDev() + "\" lock=\"" + variable.isLocked() + "\"/>\n");
    }

    private void writeGraphCurve(Writer writer, FitCurve curve, Map variables) throws IOException {
        CurveSource model = curve.getModel();
        // The type attribute is left open so that the formula, when there is one, can be appended
        // before show closes the attribute list.
        writer.write("      <Curve name=\"" + XmlEscaper.escape(curve.getLegend()) + "\" format=\"" + XmlEscaper.escape(curve.getLegendFormat()) + "\" type=\"" + model.getTypeName());
        if (model instanceof FormulaModel)
            writer.write("\" formula=\"" + XmlEscaper.escape(((FormulaModel)model).getFormula().replace('\n', '$').replaceAll("\r", "")));
        // subtract and sum are always complements, both taken from isActive.
        writer.write("\" show=\"" + curve.isShown() + "\" subtract=\"" + curve.isActive() + "\" sum=\"" + !curve.isActive() +
            "\" color=\"" + curve.getColor().getRGB() + "\">\n");
        writeAttributes(writer, "Style", curve.getStyle());
        writeIntervals(writer, model.getFit());
        // Each model parameter is written with its multiplier and constant, and its text is the
        // graph-wide index from variables. Every parameter must therefore be one of the graph's
        // variables for the lookup to give a number.
        for (int i = 0; i < model.getParameters().length; i++) {
            Variable variable = model.getParameters()[i];
            writer.write("        <Parameter mult=\"" + model.getX(i) +
                    "\" const=\"" + model.getY(i) + "\">" + ((Integer) variables.get(variable)).intValue() +
                    "</Parameter>\n");
        }
        writer.write("      </Curve>\n");
    }

    private void writePlot(Writer writer, Figure plot) throws IOException {
        writer.write("  <Plot name=\"" + XmlEscaper.escape(plot.getName()) +
                "\" currAxes=\"" + plot.getCurrentAxes() + "\">\n");
        writeAttributes(writer, "Canvas", plot.getPageProperties());
        // The series of each axes are written with that axes' index as axesNum, before any child
        // drawings.
        for (int i = 0; i < plot.getGraphs().size(); i++) {
            for (CurveEvent series : (List<CurveEvent>) ((Graph) plot.getGraphs().get(i)).getSeries()) {
                writeSeries(writer, series, i);
            }
        }
        // Tag each axes with its index while the children are written, so drawings can refer to it.
        for (int i = 0; i < plot.getGraphs().size(); i++)
            ((Graph) plot.getGraphs().get(i)).setString("axes_number", Integer.toString(i));

        writeChildren(writer, plot);

        for (int i = 0; i < plot.getGraphs().size(); i++)
            ((Graph) plot.getGraphs().get(i)).remove("axes_number");

        writer.write("  </Plot>\n");
    }

    private void writeSeries(Writer writer, CurveEvent series, int axesNum) throws IOException {
        // Only data curves, fit curves and plot items write anything; other series types are
        // skipped.
        if (series instanceof DataCurve)
            writeGraphData(writer, (DataCurve)series, axesNum);
        else if (series instanceof FitCurve)
            writeFitCurve(writer, (FitCurve)series, axesNum);
        else if (series instanceof PlotItem)
            writeColorMap(writer, (PlotItem)series, axesNum);
    }

    private void writeCurveRef(Writer writer, FitCurve curve, boolean writeGraph) throws IOException {
        // A null, invalid or unlinked curve is written as curveNum -1 with no graph reference.
        if (curve == null || !curve.isValid() || curve.getModel().getLinked() == null)
            writer.write("          <Curve curveNum=\"-1\"/>\n");
        else {
            FitPlot plot = curve.getModel().getLinked();
            // Find the curve's position among the fit plot's curves.
            int num = 0;
            // Matches by model equality in the same way as writeFitCurve; running off the end of
            // the list also yields the -1 form.
            while (num < plot.getCurves().size() && !((FitCurve) plot.getCurves().get(num)).getModel().equals(curve.getModel()))
                num++;
            if (num < plot.getCurves().size())
                writer.write("          <Curve " + (writeGraph ? (graphRef(plot) + " ") : "") + "curveNum=\"" + num + "\"/>\n");
            else writer.write("          <Curve curveNum=\"-1\"/>\n");
        }
    }

    private void writeColorMap(Writer writer, PlotItem plotItem, int axesNum) throws IOException {
        // The plot item's model must be a DataSet2 for this cast.
        DataSet2 dataSet = (DataSet2)plotItem.getModel();
        writer.write("    <ColorMap axesNum=\"" + axesNum + "\" typeX=\"" + dataSet.getTypeX() + "\" typeY=\"" + dataSet.getTypeY() +
                "\" typeZ=\"matrix\" minX=\"" + Double.toString(dataSet.getXRange().getMin()) +
                "\" maxX=\"" + Double.toString(dataSet.getXRange().getMax()) +
                "\" minY=\"" + Double.toString(dataSet.getYRange().getMin()) +
                "\" maxY=\"" + Double.toString(dataSet.getYRange().getMax()) +
                "\">\n");
        writer.write("      <Column name=\"x\" " + columnRef(dataSet.getXColumn()) + "/>\n");
        writer.write("      <Column name=\"y\" " + columnRef(dataSet.getYColumn()) + "/>\n");
        // The z column is always written as the -1 reference. The z values are referred to through
        // the grid table on the next line.
        writer.write("      <Column name=\"z\" " + columnRef(null) + "/>\n");
        writer.write("      <Table name=\"z\" " + tableRef(dataSet.getGrid()) + "/>\n");
        writeAttributes(writer, "Style", plotItem.getStyle());
        writePalette(writer, plotItem.getPalette());
        writer.write("    </ColorMap>\n");
    }

    private void writeDrawing(Writer writer, ArrowLine drawing) throws IOException {
        // Unlike writeAttributes, this leaves the element open so the drawing's children nest
        // inside it before the close tag.
        writeElement(writer, "Drawing", drawing, false);
        writeChildren(writer, drawing);
        writer.write("    </Drawing>\n");
    }

    private void writeEvaluators(Writer writer) throws IOException {
        List tables = getTables();
        ArrayList evaluators = new ArrayList();
        // An evaluator shared by several columns is written once, at the first column that uses
        // it. Tables are scanned in index order and their columns from left to right.
        Set checking = new HashSet();
        for (Object table1 : tables) {
            Table table = (Table) table1;
            for (int col = 0; col < table.getColumnCount(); col++) {
                DataItem source = table.getColumn(col).getEvaluator();
                if (source != null && !checking.contains(source)) {
                    evaluators.add(source);
                    checking.add(source);
                }
            }
        }
        for (Object evaluator : evaluators) {
            writeEvaluator(writer, (DataItem) evaluator);
        }
    }

    private void writeEvaluator(Writer writer, DataItem dataItem) throws IOException {
        // PlotReference sources write nothing. Any source that is neither a formula nor a fit
        // evaluator is cast to Evaluator.
        if (dataItem instanceof FormulaEvaluator)
            writeFormulaEvaluator(writer, (FormulaEvaluator) dataItem);
        else if (dataItem instanceof FitEvaluator)
            writeFitEvaluator(writer, (FitEvaluator) dataItem);
        else if (dataItem instanceof PlotReference)
            return;
        else
            writeGenericEvaluator(writer, (Evaluator) dataItem);
    }

    private void writeFormulaEvaluator(Writer writer, FormulaEvaluator dataItem) throws IOException {
        // The expression gets the same line-break flattening as formula models, followed by a
        // reference to the evaluator's table.
        writer.write("      <Evaluator type=\"" + dataItem.getType() +
                "\" auto=\"" + dataItem.isAutoRecalculate() +
                "\" formula=\"" + XmlEscaper.escape(dataItem.getExpressionText().replace('\n', '$').replaceAll("\r", "")) +
                "\" " +
                tableRef(dataItem.getTable()) + ">\n");
        writer.write("      </Evaluator>\n");
    }

    private void writeGenericEvaluator(Writer writer, Evaluator dataItem) throws IOException {
        writer.write("      <Evaluator type=\"" + dataItem.getType() +
                "\" auto=\"" + dataItem.isAutoRecalculate() + "\"");
        // Each named setting becomes an attribute holding the evaluator's value for that name.
        for (Object o : dataItem.getNames()) {
            String attr = (String) o;
            writer.write(" " + attr + "=\"" + dataItem.getValue(attr) + "\"");
        }
        writer.write(">\n");
        // Each column name is used directly as the tag of a child element carrying that column's
        // reference.
        for (Object o : dataItem.getColumnNames()) {
            String name = (String) o;
            writer.write("        <" + name + " " + columnRef(dataItem.getColumn(name)) + "/>\n");
        }
        for (Object o : dataItem.getOtherColumnNames()) {
            String name = (String) o;
            Column column = dataItem.getColumn(name);
            // An extra column is kept only if this evaluator computes it. Otherwise it is written
            // as the -1 reference.
            if (column != null && !dataItem.equals(column.getEvaluator())) column = null;
            writer.write("        <" + name + " " + columnRef(column) + "/>\n");
        }
        writer.write("      </Evaluator>\n");
    }

    private void writeFitEvaluator(Writer writer, FitEvaluator dataItem) throws IOException {
        writer.write("      <Evaluator type=\"" + dataItem.getType() +
                "\" auto=\"" + dataItem.isAutoRecalculate() + "\" fitsCount=\"" + dataItem.getCurves().length + "\">\n");
        for (int i = 0; i < dataItem.getCurves().length; i++)
            writer.write("        <Fit " + graphRef(dataItem.getCurves()[i]) + "/>\n");
        writeColumnRefs(writer, dataItem.getOutputColumn(), "Data");

        for (int param = 0; param < dataItem.getParameters().size(); param++) {
            FitParameter fitParam = (FitParameter) dataItem.getParameters().get(param);
            writer.write("        <Parameter index=\"" + fitParam.getFlag() + "\">\n");
            Column column = fitParam.getXColumn();
            // The same ownership filter as in generic evaluators applies to the value and stdDev
            // columns.
            if (column != null && !dataItem.equals(column.getEvaluator())) column = null;
            writer.write("          <value " + columnRef(column) + "/>\n");
            column = fitParam.getYColumn();
            if (column != null && !dataItem.equals(column.getEvaluator())) column = null;
            writer.write("          <stdDev " + columnRef(column) + "/>\n");
            // The loop runs over the evaluator's fit count, so each parameter's curve list must
            // hold at least that many entries.
            for (int fit = 0; fit < dataItem.getCurves().length; fit++)
                writeCurveRef(writer, (FitCurve) fitParam.getCurves().get(fit), false);
            writer.write("        </Parameter>\n");
        }
        writer.write("      </Evaluator>\n");
    }

    private String tableRef(Table table) {
        // The table must have been indexed at construction for the lookup to give a pair.
        IndexPair index = (IndexPair)itemIndex.get(table);
        return "dataSetNum =\"" + index.getDataSetNum() + "\" tableNum=\"" + index.getItemNum() + "\"";
    }

    private String columnRef(Column column) {
        // A missing or invalid column becomes -1 for the data set, the table and the column.
        if (column == null || !column.isValid())
            return "dataSetNum=\"-1\" tableNum=\"-1\" columnNum=\"-1\"";

        int num;
        // An IndexColumn keeps its table reference but gets column number -1.
        if (column instanceof IndexColumn)
            num = -1;
        else
            num = (Integer)columnIndex.get(column);
        return tableRef(column.getTable()) + " columnNum=\"" + num + "\"";
    }

    private String graphRef(FitPlot graph) {
        // The empty string lets callers concatenate the result unchanged, leaving the element
        // without graph attributes.
        if (graph == null)
            return "";

        IndexPair index = (IndexPair)itemIndex.get(graph);
        return "dataSetNum =\"" + index.getDataSetNum() + "\" graphNum=\"" + index.getItemNum() + "\"";
    }

    private String plotRef(Figure plot) {
        return "plotNum=\"" + ((Integer) plotIndex.get(plot)).intValue() + "\"";
    }

    protected static void writeAttributes(Writer writer, String tagName, PlotCopy properties) throws IOException {
        // Shorthand for writeElement with a self-closed tag.
        writeElement(writer, tagName, properties, true);
    }

    protected static void writeElement(Writer writer, String tagName, PlotCopy properties, boolean empty) throws IOException {
        // The indent is fixed at four spaces whatever the nesting, and every property value is
        // escaped.
        writer.write("    <" + tagName);
        for (String name : (Set<String>) properties.keySet()) {
            writer.write(" " + name + "=\"" + XmlEscaper.escape(properties.getProperty(name)) + "\"");
        }
        writer.write(empty? "/>\n" : ">\n");
    }

    protected static void writePalette(Writer writer, ColorMap palette) throws IOException {
        // The palette name fills both name and presetName.
        writer.write("        <Palette name=\"" + XmlEscaper.escape(palette.getName()) + "\" presetName=\"" + XmlEscaper.escape(palette.getName()) +
                "\" points=\"" + palette.getPointCount() + "\" useOutOfRangeColors=\"" + palette.isUseOutOfRangeColors() + "\">\n");
        // The points are written with their values as level, followed by the three special colours
        // labelled Lower, Upper and NaN.
        for (int i = 0; i < palette.getPointCount(); i++)
            writePaletteColor(writer, palette.getPoint(i), Double.toString(palette.getPointValue(i)));
        writePaletteColor(writer, palette.getLower(), "Lower");
        writePaletteColor(writer, palette.getUpper(), "Upper");
        writePaletteColor(writer, palette.getNaN(), "NaN");
        writer.write("        </Palette>\n");
    }

    private static void writePaletteColor(Writer writer, PaletteColor color, String level) throws IOException {
        writer.write("          <Color level=\"" + level + "\" r=\"" + Double.toString(color.getRed()) +
                "\" g=\"" + Double.toString(color.getGreen()) + "\" b=\"" + Double.toString(color.getBlue()) +
                "\" a=\"" + Double.toString(color.getAlpha()) + "\"/>\n");
    }

    protected static void writeXmlHeader(Writer writer, String comment) throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // The program name, its version and the caller's comment are each escaped into a single
        // XML comment line.
        writer.write("<!-- " + XmlEscaper.escape(Application.getProgramName()) +
            " version " + XmlEscaper.escape(Application.getProgramVersion()) +
            " " + XmlEscaper.escape(comment) + " -->\n");
    }

    private void writeWindow(Writer writer, Fitter window) throws IOException {
        Curve curve = window.getCurve();
        writer.write("<Window type=\"");
        // The window type is chosen by the kind of object the window shows, and each kind uses its
        // own reference form.
        if (curve instanceof Table)
            writer.write("TABLE\" " + tableRef((Table)curve));
        else if (curve instanceof FitPlot)
            writer.write("GRAPH\" " + graphRef((FitPlot)curve));
        else if (curve instanceof Figure)
            writer.write("PLOT\" " + plotRef((Figure)curve));
        // Position, size and the maximized and minimized states follow the reference.
        writer.write(" x=\"" + window.getLocation().x + "\" y=\"" + window.getLocation().y +
            "\" w=\"" + window.getSize().width + "\" h=\"" + window.getSize().height +
            "\" max=\"" + window.isMaximized() + "\" min=\"" + window.isMinimized() + "\"");
        writer.write("/>\n");
    }

}
