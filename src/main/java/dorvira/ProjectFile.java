/*
 * Saves a project into a zip and rebuilds it from one. Saving writes the XML description through
 * XmlWriter, then each table's cells and evaluator marks as binary records, then each stored image
 * as PNG. Opening walks project.xml, creating folders, tables, fit plots and figures in document
 * order while reading each table's cells from its zip entry. Fit plots and figures are placed in
 * the tree at once but filled in later, when every table exists, since they refer to tables, fit
 * plots and curves by index. Evaluators are then matched to the marked columns by position, and
 * windows are rebuilt last.
 */
package dorvira;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A project file (.mppz): a zip of project.xml (XmlWriter) and one entry "table<i>" of cells for
 * each table, in XmlWriter.getTables() order. A table entry holds, for each column: text flag, row
 * count, cell count, the numbers, the texts (flag, then text), then its evaluator: 0 none, 1 a
 * formula (variable count, then name and column index of each), 2 another kind. An entry
 * "image<i>" holds image i of the image store as PNG.
 */
public class ProjectFile {

    private final Environment env;
    private final ZipFile zip;
    /** Per data set: its tables and its fit plots, by number. */
    private final List tables = new ArrayList(), graphs = new ArrayList();
    /**
     * Every figure in the order its Plot element is met, at top level or inside any data set; a
     * window's plotNum indexes this list.
     */
    private final List plots = new ArrayList();
    /** Elements to read once every table is in: fit plots, then figures. */
    private final Map graphElements = new HashMap(), plotElements = new HashMap();
    /** Columns with an evaluator, and the variables of those with a formula (else null). */
    private final List evaluatorColumns = new ArrayList(), formulaMaps = new ArrayList();
    /**
     * Counts DataTable elements over all data sets and names the next table entry to read, so it
     * must follow the order XmlWriter.getTables gives on save.
     */
    private int tableCount;

    private ProjectFile(Environment env, ZipFile zip) {
        this.env = env;
        this.zip = zip;
    }

    public static void save(Environment env, File file) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            XmlWriter writer = new XmlWriter(env);
            writer.writeZipEntry(zip);
            // One set for all tables, so an evaluator shared by columns of different tables is
            // still written once.
            Set seen = new HashSet();
            for (int i = 0; i < writer.getTables().size(); i++) {
                zip.putNextEntry(new ZipEntry("table" + i));
                // Flushed but not closed, since closing the DataOutputStream would close the zip
                // stream beneath it.
                DataOutputStream out = new DataOutputStream(zip);
                writeTable(out, (Table) writer.getTables().get(i), seen);
                out.flush();
                zip.closeEntry();
            }
            ImageStore images = env.getWorkspace().getImageStore();
            for (int i = 0; i < images.getImageCount(); i++) {
                zip.putNextEntry(new ZipEntry("image" + i));
                Image image = images.getImage(i);
                // ImageIO writes rendered images, so each stored Image is first drawn into an ARGB
                // buffer, which keeps transparency.
                BufferedImage png = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                png.getGraphics().drawImage(image, 0, 0, null);
                ImageIO.write(png, "png", zip);
                zip.closeEntry();
            }
        }
        finally {
            zip.close();
        }
        // Reached only when every entry was written; an exception skips it and leaves the history
        // as it was.
        env.getHistory().setSaved();
    }

    /**
     * Columns are written in table order with no count of their own, so reading relies on the XML
     * listing the same Column elements in the same order.
     */
    private static void writeTable(DataOutputStream out, Table table, Set seen) throws IOException {
        for (int c = 0; c < table.getColumnCount(); c++) {
            Column column = table.getColumn(c);
            out.writeBoolean(column.isText());
            out.writeInt(column.getRowCount());
            // Both the row count and the number of cells held are stored; each cell then adds a
            // double and a text flag, followed by the text when there is one.
            out.writeInt(column.getSize());
            for (int i = 0; i < column.getSize(); i++) out.writeDouble(column.getValue(i));
            for (int i = 0; i < column.getSize(); i++) {
                out.writeBoolean(column.getChars(i) != null);
                // writeUTF throws UTFDataFormatException for a text longer than 65535 encoded
                // bytes.
                if (column.getChars(i) != null) out.writeUTF(column.getText(i));
            }
            // An evaluator is marked at its first column only, as XmlWriter writes it once.
            Evaluator evaluator = column.getEvaluator();
            // Set.add is false the second time an evaluator comes up, which turns the mark of its
            // later columns into 0.
            if (evaluator == null || !seen.add(evaluator)) out.writeByte(0);
            else if (evaluator instanceof FormulaEvaluator) {
                out.writeByte(1);
                // Each formula variable name is paired with a column index; read back, these
                // rebuild the FormulaEvaluator together with the formula text from project.xml.
                Map names = ((FormulaEvaluator) evaluator).getNameMap();
                out.writeInt(names.size());
                for (Iterator i = names.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    out.writeUTF((String) e.getKey());
                    out.writeInt((Integer) e.getValue());
                }
            }
            else out.writeByte(2);
        }
    }

    /** Reads the file into the environment's empty root folder, and its windows into getWindows. */
    public static void open(Environment env, File file) throws IOException {
        // The zip stays open for the whole of read, which pulls table and image entries as it
        // goes, and is closed in the finally block.
        ZipFile zip = new ZipFile(file);
        try {
            // Without project.xml the file is refused before anything is added to the environment.
            ZipEntry entry = zip.getEntry("project.xml");
            if (entry == null) throw new IOException("Not a project file: " + file.getName());
            Element root = TemplateIO.parseDocument(zip.getInputStream(entry)).getDocumentElement();
            new ProjectFile(env, zip).read(root);
        }
        catch (IOException e) {
            // IOExceptions pass through unchanged; any other failure, such as a bad number or an
            // index out of range, is wrapped with the file name.
            throw e;
        }
        catch (Exception e) {
            throw new IOException("Cannot read " + file.getName() + ": " + e.getMessage(), e);
        }
        finally {
            zip.close();
        }
        // Only a complete read marks the history saved.
        env.getHistory().setSaved();
    }

    /**
     * Works in passes: images, then top-level elements, then the deferred fit plots and figures,
     * then evaluators, then windows; each pass needs the items the earlier ones created.
     */
    private void read(Element project) throws IOException {
        RootFolder root = env.getRootFolder();
        root.setTitle(project.getAttribute("name"));
        List evaluators = new ArrayList(), windows = new ArrayList();
        // Images load as image0, image1 and so on, stopping at the first missing number, and go
        // into the store in saved order.
        for (int i = 0; zip.getEntry("image" + i) != null; i++) {
            env.getWorkspace().getImageStore().addImage(ImageIO.read(zip.getInputStream(zip.getEntry("image" + i))));
        }
        for (Iterator i = children(project, null).iterator(); i.hasNext();) {
            Element e = (Element) i.next();
            String tag = e.getTagName();
            // Property settings go to the root folder; tags other than the five checked here are
            // ignored.
            if (tag.equals("Property")) root.setString(e.getAttribute("name"), e.getAttribute("val"));
            else if (tag.equals("DataSet")) readDataSet(e);
            else if (tag.equals("Plot")) addPlot(e, root);
            else if (tag.equals("Evaluator")) evaluators.add(e);
            else if (tag.equals("Window")) windows.add(e);
        }
        // Fit plots are read only now, since their columns may lie in a data set that comes after
        // them; they go data set by data set in document order.
        for (int d = 0; d < graphs.size(); d++) {
            for (Iterator i = ((List) graphs.get(d)).iterator(); i.hasNext();) {
                FitPlot plot = (FitPlot) i.next();
                readGraph((Element) graphElements.get(plot), plot);
            }
        }
        // Figures come after all fit plots, because their GraphData, Curve and SumCurve elements
        // link to fit plots' data sets and curves.
        for (Iterator i = plots.iterator(); i.hasNext();) {
            Figure figure = (Figure) i.next();
            readPlot((Element) plotElements.get(figure), figure);
        }
        // Evaluator elements and marked columns are paired by position, the k-th with the k-th,
        // and extras on either side are dropped; only a formula evaluator whose column stored a
        // name map is rebuilt, with each '$' in the formula read as a line break.
        for (int k = 0; k < evaluators.size() && k < evaluatorColumns.size(); k++) {
            Element e = (Element) evaluators.get(k);
            Column column = (Column) evaluatorColumns.get(k);
            if (formulaMaps.get(k) != null && e.getAttribute("type").equals("FormulaEvaluator")) {
                FormulaEvaluator f = new FormulaEvaluator(column,
                        new Expression(e.getAttribute("formula").replace('$', '\n')), (Map) formulaMaps.get(k));
                column.setEvaluator(f);
                f.detach();
                // Anything but true in auto turns automatic recalculation off.
                column.setAutoRecalculate(Boolean.parseBoolean(e.getAttribute("auto")));
            }
        }
        // Windows were written last first.
        for (Iterator i = windows.iterator(); i.hasNext();) {
            Element e = (Element) i.next();
            String type = e.getAttribute("type");
            // TABLE and GRAPH windows name their item by data set and table or graph number, PLOT
            // windows by position in plots; any other type, or a negative table index, gives null
            // and the window is skipped.
            final Item item = type.equals("TABLE") ? (Item) table(e) : type.equals("GRAPH") ? (Item) graph(e)
                    : type.equals("PLOT") ? (Item) plots.get(integer(e, "plotNum")) : null;
            if (item == null) continue;
            // Each window is a Fitter whose getCurve is overridden to return the restored item.
            Fitter window = new Fitter(env) {
                public Item getCurve() {
                    return item;
                }
            };
            window.setWindowState(new Rectangle(integer(e, "x"), integer(e, "y"), integer(e, "w"), integer(e, "h")),
                    bool(e, "max"), bool(e, "min"));
            // Inserting each window at the front reverses them: read as A, B, C, they end up as C,
            // B, A.
            env.getWindows().add(0, window);
        }
    }

    /** A data set's items; FolderBegin and FolderEnd enclose the items of a nested folder. */
    private void readDataSet(Element dataSet) throws IOException {
        Item container = env.getRootFolder();
        // A data set of type root puts its items straight into the root folder; any other type
        // gets a folder of its own.
        if (!dataSet.getAttribute("type").equals("root")) container = addFolder(container, dataSet);
        // Each data set adds one new list to tables and one to graphs, so a later dataSetNum
        // indexes both in DataSet order.
        tables.add(new ArrayList());
        graphs.add(new ArrayList());
        List stack = new ArrayList();
        for (Iterator i = children(dataSet, null).iterator(); i.hasNext();) {
            Element e = (Element) i.next();
            String tag = e.getTagName();
            if (tag.equals("FolderBegin")) {
                // FolderBegin pushes the enclosing container and FolderEnd pops it; a FolderEnd
                // with nothing pushed throws, and open reports the file as unreadable.
                stack.add(container);
                container = addFolder(container, e);
            }
            else if (tag.equals("FolderEnd")) container = (Item) stack.remove(stack.size() - 1);
            else if (tag.equals("DataTable")) readTable(e, container);
            else if (tag.equals("Plot")) addPlot(e, container);
            else if (tag.equals("Graph")) {
                // The fit plot goes into the tree now but stays empty; its element waits in
                // graphElements for readGraph.
                FitPlot plot = new FitPlot();
                graphElements.put(plot, e);
                ((List) graphs.get(graphs.size() - 1)).add(plot);
                container.addChild(plot);
            }
        }
    }

    private Item addFolder(Item container, Element e) {
        ContainerComponent folder = new ContainerComponent();
        folder.setTitle(e.getAttribute("name"));
        container.addChild(folder);
        // The collapsed state is kept by the environment, not the folder; any value but true
        // leaves the folder not collapsed.
        env.setCollapsed(folder, bool(e, "collapsed"));
        return folder;
    }

    /**
     * The figure joins its container and plots in element order; readPlot fills in its contents
     * later.
     */
    private void addPlot(Element e, Item container) {
        Figure figure = new Figure();
        plotElements.put(figure, e);
        plots.add(figure);
        container.addChild(figure);
    }

    private void readTable(Element e, Item container) throws IOException {
        // Entries are taken as table0, table1 and so on in the order DataTable elements appear
        // across all data sets; a missing entry stops the whole open.
        ZipEntry entry = zip.getEntry("table" + tableCount++);
        if (entry == null) throw new IOException("No cells for table " + e.getAttribute("name"));
        DataInputStream in = new DataInputStream(zip.getInputStream(entry));
        Table table = new Table();
        table.setTitle(e.getAttribute("name"));
        List columns = new ArrayList();
        // Each Column element is paired with the next column record in the entry, so their count
        // and order must match what writeTable wrote.
        for (Iterator i = children(e, "Column").iterator(); i.hasNext();) {
            Element c = (Element) i.next();
            Column column = new Column();
            column.setTitle(c.getAttribute("name"));
            column.setWidth(integer(c, "width"));
            column.setTextMode(in.readBoolean());
            int rows = in.readInt(), size = in.readInt();
            // All stored cells are read first, then the cell count minus the row count goes to
            // removeRowsQuiet: for 10 cells and 8 rows, that is removeRowsQuiet(0, 2).
            column.setRowCountQuiet(size);
            for (int r = 0; r < size; r++) column.getValues().set(r, in.readDouble());
            // A false flag leaves the cell's text null.
            for (int r = 0; r < size; r++) column.getTexts().set(r, in.readBoolean() ? in.readUTF().toCharArray() : null);
            column.removeRowsQuiet(0, size - rows);
            byte evaluator = in.readByte();
            // A nonzero mark adds the column to evaluatorColumns and its name map to formulaMaps,
            // null for kind 2, so the two lists stay the same length.
            if (evaluator != 0) {
                Map names = null;
                if (evaluator == 1) {
                    names = new HashMap();
                    // The count comes first, then that many name and column-index pairs, in the
                    // order writeTable wrote them.
                    for (int n = in.readInt(); n > 0; n--) names.put(in.readUTF(), in.readInt());
                }
                evaluatorColumns.add(column);
                formulaMaps.add(names);
            }
            columns.add(column);
        }
        table.setChildren(columns);
        ((List) tables.get(tables.size() - 1)).add(table);
        container.addChild(table);
    }

    private void readGraph(Element g, FitPlot plot) {
        // Each role's column comes from the graph's own Column children, resolved through the
        // tables already read; a role with no Column child gets null.
        plot.setup(env, column(g, "x"), column(g, "y"), column(g, "ySubtr"), column(g, "xErr"), column(g, "yErr"),
                column(g, "xErrN"), column(g, "yErrN"), 0, 0, 1.0, 1.0);
        plot.setTitle(g.getAttribute("name"));
        // The data curve keeps the name a new plot gives it: its baseline column's, named before
        // the column went into its table
        plot.getDataCurve().setTitle(plot.getBaselineY().getTitle());
        readErrors(g, plot.getDataSet());
        readLegend(plot.getDataCurve(), g.getAttribute("dataLeg"), g.getAttribute("dataLegFormat"));
        readLegend(plot.getSumCurve(), g.getAttribute("sumLeg"), g.getAttribute("sumLegFormat"));
        plot.getDataCurve().setShown(bool(g, "showData"));
        plot.getSumCurve().setShown(bool(g, "showFitSum"));
        plot.setNormalized(bool(g, "integralRelative"));
        plot.setNormalizeScale(Double.parseDouble(g.getAttribute("minIntegralValue")));
        plot.setShowIntegrals(bool(g, "showIntegrals"));
        plot.setShowMeanAndStdDev(bool(g, "showMeanAndStdDev"));
        // The page units come from the first Canvas child.
        TemplateXml.readUnits((Element) children(g, "Canvas").get(0), plot.getPageProperties());
        List styles = children(g, "Style");
        // The first two Style children are, in this order, the data curve's style and the sum
        // curve's style.
        TemplateXml.readCurveStyle((Element) styles.get(0), plot.getDataCurve().getStyle());
        TemplateXml.readCurveStyle((Element) styles.get(1), plot.getSumCurve().getStyle());
        // Parameters become Variables in document order, and Curve parameters refer to them by
        // this position.
        List variables = new ArrayList();
        for (Iterator i = children(g, "Parameter").iterator(); i.hasNext();) {
            Element p = (Element) i.next();
            Variable v = new Variable(p.getAttribute("name"), Double.parseDouble(p.getAttribute("val")));
            v.setMin(Double.parseDouble(p.getAttribute("min")));
            v.setMax(Double.parseDouble(p.getAttribute("max")));
            v.setStdDev(Double.parseDouble(p.getAttribute("stdDev")));
            v.setLocked(bool(p, "lock"));
            variables.add(v);
        }
        for (Iterator i = children(g, "Curve").iterator(); i.hasNext();) {
            Element c = (Element) i.next();
            // Only FormulaModel curves are rebuilt; Curve elements of any other type are skipped.
            if (!c.getAttribute("type").equals("FormulaModel")) continue;
            List parameters = children(c, "Parameter");
            String[] names = new String[parameters.size()];
            // Each curve Parameter's text is an index into variables, so text 2 means the third
            // Variable, and every curve naming it shares that one Variable object.
            for (int k = 0; k < names.length; k++) names[k] = ((Variable) variables.get(index((Element) parameters.get(k)))).getName();
            FormulaModel model = new FormulaModel(c.getAttribute("formula").replace('$', '\n'), names);
            for (int k = 0; k < names.length; k++) {
                Element p = (Element) parameters.get(k);
                model.setVariable(k, (Variable) variables.get(index(p)));
                model.setX(k, Double.parseDouble(p.getAttribute("mult")));
                model.setY(k, Double.parseDouble(p.getAttribute("const")));
            }
            // Interval children give a curve's fit ranges as b1 and b2 pairs; the graph's own
            // Intervals set the sum fit's ranges below.
            model.getFit().setRanges(readIntervals(c));
            FitCurve curve = new FitCurve(model);
            curve.setName(c.getAttribute("name"));
            readLegend(curve, c.getAttribute("name"), c.getAttribute("format"));
            TemplateXml.readCurveStyle((Element) children(c, "Style").get(0), curve.getStyle());
            curve.setShown(bool(c, "show"));
            plot.addComponent(curve);
            curve.setActive(bool(c, "subtract"));
        }
        plot.getSumFit().setRanges(readIntervals(g));
        // Each Axes child is read in turn into the fit plot's single set of plot properties.
        for (Iterator i = children(g, "Axes").iterator(); i.hasNext();) {
            TemplateXml.readAxes((Element) i.next(), plot.getPlotProperties());
        }
        for (Iterator i = children(g, "Drawing").iterator(); i.hasNext();) readDrawing((Element) i.next(), plot);
    }

    private void readPlot(Element p, Figure figure) {
        figure.setTitle(p.getAttribute("name"));
        // This is the index of the axes that later Axes elements apply to; an axes-type Drawing
        // sets it, so an Axes element takes the index of the nearest such Drawing before it.
        int axes = 0;
        for (Iterator i = children(p, null).iterator(); i.hasNext();) {
            Element e = (Element) i.next();
            String tag = e.getTagName();
            CurveEvent curve = null;
            if (tag.equals("Canvas")) TemplateXml.readUnits(e, figure.getPageProperties());
            else if (tag.equals("Drawing") && e.getAttribute("type").equals("axes")) axes = integer(e, "axes_number");
            else if (tag.equals("Drawing")) readDrawing(e, figure);
            else if (tag.equals("Axes")) TemplateXml.readAxes(e, graphOf(figure, axes).getProperties());
            else if (tag.equals("GraphData")) {
                // DATA and SUBTRACT reuse the fit plot's own data sets, so the figure shows that
                // same data; any other type builds a new DataSet from the element's columns.
                String type = e.getAttribute("type");
                DataSet data;
                if (type.equals("DATA")) data = graph(e).getDataSet();
                else if (type.equals("SUBTRACT")) data = graph(e).getBaselineDataSet();
                else {
                    data = new DataSet(e.getAttribute("name"), column(e, "x"), column(e, "y"), column(e, "xErr"),
                            column(e, "yErr"), column(e, "xErrN"), column(e, "yErrN"), 0, 0, 1.0, 1.0);
                    readErrors(e, data);
                }
                curve = new DataCurve(data);
            }
            else if (tag.equals("Curve")) curve = new LinkedCurve(graph(e).getCurve(integer(e, "curveNum")));
            else if (tag.equals("SumCurve")) curve = new LinkedCurve(graph(e).getSumCurve());
            else if (tag.equals("ColorMap")) {
                // A colour map takes its table from its first Table child, its x and y columns
                // from Column children, and its ranges and palette from attributes.
                DataSet2 data = new DataSet2(table((Element) children(e, "Table").get(0)));
                data.setXColumn(column(e, "x"));
                data.setYColumn(column(e, "y"));
                data.setXRange(new ValueRange(Double.parseDouble(e.getAttribute("minX")), Double.parseDouble(e.getAttribute("maxX"))));
                data.setYRange(new ValueRange(Double.parseDouble(e.getAttribute("minY")), Double.parseDouble(e.getAttribute("maxY"))));
                PlotItem item = new PlotItem(data);
                item.setPalette(TemplateXml.readPalette((Element) children(e, "Palette").get(0)));
                curve = item;
            }
            if (curve != null) {
                // Colour maps skip the legend; every curve reads its first Style child and joins
                // the axes named by axesNum, which are created if missing.
                if (!tag.equals("ColorMap")) readLegend(curve, e.getAttribute("name"), e.getAttribute("format"));
                TemplateXml.readCurveStyle((Element) children(e, "Style").get(0), curve.getStyle());
                graphOf(figure, integer(e, "axesNum")).addCurve(curve);
            }
        }
        // A currAxes out of range, such as -1, leaves the figure's current axes as they were.
        int current = integer(p, "currAxes");
        if (current >= 0 && current < figure.getGraphCount()) figure.setGraph(figure.getGraph(current));
    }

    /** A drawing with its settings (the attributes) and its own drawings, into parent; axes are read apart. */
    private static void readDrawing(Element d, Item parent) {
        // Axes drawings are handled in readPlot; here they are dropped together with anything
        // nested in them.
        if (d.getAttribute("type").equals("axes")) return;
        ArrowLine drawing = new ArrowLine("Drawing");
        NamedNodeMap attributes = d.getAttributes();
        // Every attribute, type included, is copied as a string setting.
        for (int k = 0; k < attributes.getLength(); k++) drawing.setString(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
        // Nested drawings are added to this drawing, recursively, before it joins parent.
        for (Iterator i = children(d, "Drawing").iterator(); i.hasNext();) readDrawing((Element) i.next(), drawing);
        parent.addChild(drawing);
    }

    private static Graph graphOf(Figure figure, int axes) {
        while (figure.getGraphCount() <= axes) figure.addDefaultPlot();
        return figure.getGraph(axes);
    }

    private static void readLegend(CurveEvent curve, String legend, String format) {
        curve.setLegend(legend);
        curve.setLegendFormat(format);
    }

    private static void readErrors(Element e, DataSet data) {
        data.xErrType = integer(e, "xErrType");
        data.yErrType = integer(e, "yErrType");
        data.xErrVal = Double.parseDouble(e.getAttribute("xErrVal"));
        data.yErrVal = Double.parseDouble(e.getAttribute("yErrVal"));
    }

    /**
     * Each Interval child becomes a DataPoint of b1 and b2; with none, the list is empty.
     */
    private static List readIntervals(Element e) {
        List ranges = new ArrayList();
        for (Iterator i = children(e, "Interval").iterator(); i.hasNext();) {
            Element r = (Element) i.next();
            ranges.add(new DataPoint(Double.parseDouble(r.getAttribute("b1")), Double.parseDouble(r.getAttribute("b2"))));
        }
        return ranges;
    }

    private Table table(Element e) {
        int d = integer(e, "dataSetNum"), t = integer(e, "tableNum");
        // A negative data set or table number means no table and gives null; a number past the end
        // throws.
        return d < 0 || t < 0 ? null : (Table) ((List) tables.get(d)).get(t);
    }

    private FitPlot graph(Element e) {
        // Both numbers must name an existing fit plot; one out of range throws.
        return (FitPlot) ((List) graphs.get(integer(e, "dataSetNum"))).get(integer(e, "graphNum"));
    }

    /** The column of the Column child named name; column -1 is the table's index column. */
    private Column column(Element e, String name) {
        // The first Column child with a matching name is used; its dataSetNum and tableNum pick
        // the table, and columnNum picks the column.
        for (Iterator i = children(e, "Column").iterator(); i.hasNext();) {
            Element c = (Element) i.next();
            if (c.getAttribute("name").equals(name)) {
                Table table = table(c);
                return table == null ? null : table.getColumn(integer(c, "columnNum"));
            }
        }
        return null;
    }

    /** The parameter's index into the fit plot's variables: the element's text. */
    private static int index(Element p) {
        // Whitespace around the number is trimmed before it is parsed.
        return Integer.parseInt(p.getTextContent().trim());
    }

    private static int integer(Element e, String name) {
        // A missing or non-numeric attribute throws NumberFormatException, which open wraps in an
        // IOException.
        return Integer.parseInt(e.getAttribute(name));
    }

    private static boolean bool(Element e, String name) {
        // Only true, in any letter case, gives true.
        return Boolean.parseBoolean(e.getAttribute(name));
    }

    /** The child elements of e, only those named tag unless it is null. */
    private static List children(Element e, String tag) {
        List list = new ArrayList();
        // Only direct children are looked at, in document order; text and comment nodes are left
        // out.
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) list.add(n);
        }
        return list;
    }
}
