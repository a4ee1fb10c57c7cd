package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.IntPredicate;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Plot drawing: pixels of what the data put where. */
class PlotViewTest {

    static void save(BufferedImage image, String name) {
        String dir = System.getProperty("dorvira.png");
        if (dir != null) try {
            javax.imageio.ImageIO.write(image, "png", new java.io.File(dir, name + ".png"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints the plot panel of an editor window the way its frame does. */
    static BufferedImage paint(JFrame frame, ExportTool tool, String name) throws Exception {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            if (!frame.isShowing()) {
                frame.add(tool);
                frame.setSize(640, 480);
                frame.setVisible(true);
                frame.validate();
            }
            Graphics2D g = image.createGraphics();
            tool.paint(g);
            g.dispose();
        });
        save(image, name);
        return image;
    }

    /** True when a pixel within 2 of the page pixel of data (x, y) in the active axes passes test. */
    static boolean at(BufferedImage image, ExportTool tool, double x, double y, IntPredicate test) {
        AxesCanvas axes = tool.getCanvas().getActiveCanvas();
        return within(image, new Rectangle((int) Math.round(axes.xToPixel(x)) - 2, (int) Math.round(axes.yToPixel(y)) - 2, 5, 5), test) > 0;
    }

    /** The pixels in r that pass test. */
    static int within(BufferedImage image, Rectangle r, IntPredicate test) {
        int n = 0;
        for (int x = r.x; x < r.x + r.width; x++) for (int y = r.y; y < r.y + r.height; y++) if (test.test(image.getRGB(x, y))) n++;
        return n;
    }

    static IntPredicate red = rgb -> (rgb >> 16 & 255) > 150 && (rgb >> 16 & 255) - (rgb >> 8 & 255) > 60 && (rgb >> 16 & 255) - (rgb & 255) > 60;
    static IntPredicate blue = rgb -> (rgb & 255) > 150 && (rgb & 255) - (rgb >> 16 & 255) > 60 && (rgb & 255) - (rgb >> 8 & 255) > 60;

    static List texts(ExportTool tool) {
        List texts = new ArrayList();
        for (Iterator i = tool.getCanvas().entities.iterator(); i.hasNext();) {
            Object e = i.next();
            if (e instanceof PlotController) texts.add(((PlotController) e).getDrawing().getString("text"));
        }
        return texts;
    }

    /** A figure of two curves from a table shows axes, ticks, labels, the curves in their colours and a legend, and follows the table. */
    @Test
    void figureShowsCurvesAndFollowsTable() throws Exception {
        Running.start();
        Environment env = new Environment();
        Table t = new Table(3, 20);
        t.setTitle("T");
        for (int r = 0; r < 20; r++) {
            t.setValue(0, r, r);
            t.setValue(1, r, r * r / 10.0);
            t.setValue(2, r, 20 - r);
        }
        Figure fig = new Figure();
        env.getHistory().execute(new ColumnCommand(env.getRootFolder(), java.util.Arrays.asList(t, fig)));
        for (int y = 1; y < 3; y++) new ComponentPasteDialog(env, java.util.Arrays.asList(t), null, fig, 0).plot(0, y, -1, 0);
        List curves = fig.getSeries(0);
        ((CurveEvent) curves.get(0)).getStyle().setLineColor(Color.RED);
        ((CurveEvent) curves.get(1)).getStyle().setLineColor(Color.BLUE);
        ((CurveEvent) curves.get(1)).getStyle().setBoolean("mark", true);
        fig.refreshPlot(0);
        JFrame frame = new JFrame();
        try {
            ExportTool tool = new FigureView(env, fig).getPlot();
            BufferedImage image = paint(frame, tool, "figure");
            assertTrue(at(image, tool, 15, 22.5, red));
            assertTrue(at(image, tool, 5, 15, blue));
            // the frame of the axes, tick labels, the titles and a legend with both swatches
            AxesCanvas axes = tool.getCanvas().getActiveCanvas();
            assertTrue(within(image, new Rectangle((int) axes.getViewBounds().getMinX() - 1, 200, 3, 1), rgb -> (rgb & 255) < 160) > 0);
            assertTrue(texts(tool).containsAll(java.util.Arrays.asList("0", "5", "10", "15", "20", "20 values")), texts(tool).toString());
            Rectangle legend = null;
            for (Iterator i = tool.getCanvas().entities.iterator(); i.hasNext();) {
                Object e = i.next();
                if (e instanceof ShapeDrawing) legend = ((ShapeDrawing) e).getBoundsShape().getBounds();
            }
            assertTrue(within(image, legend, red) > 3 && within(image, legend, blue) > 3);
            // an edited value of the table shows at once
            SwingUtilities.invokeAndWait(() -> t.setValue(2, 5, 30));
            image = paint(frame, tool, "figure-edited");
            assertTrue(at(image, tool, 5, 30, blue));
            assertFalse(at(image, tool, 5, 15, blue));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** A fit plot shows its data, the sum of its curves and its interval shaded. */
    @Test
    void fitPlotShowsSumAndInterval() throws Exception {
        Running.start();
        Environment env = new Environment();
        Table t = new Table(2, 20);
        for (int r = 0; r < 20; r++) {
            t.setValue(0, r, r);
            t.setValue(1, r, r * r / 10.0);
        }
        FitPlot plot = new FitPlot(env, t.getColumn(0), t.getColumn(1));
        env.getHistory().execute(new ColumnCommand(env.getRootFolder(), t));
        env.getHistory().execute(new ColumnCommand(env.getRootFolder(), plot));
        plot.addComponent(new FitCurve(new FormulaModel("10")));
        plot.addComponent(new FitCurve(new FormulaModel("10")));
        JFrame frame = new JFrame();
        try {
            ExportTool tool = new XYPlotView(env, plot).getPlot();
            BufferedImage image = paint(frame, tool, "fitplot");
            assertTrue(at(image, tool, 10, 10, blue));
            // the dotted red sum of the curves along y = 20
            AxesCanvas axes = tool.getCanvas().getActiveCanvas();
            Bounds area = axes.getViewBounds();
            int y = (int) Math.round(axes.yToPixel(20));
            IntPredicate reddish = rgb -> (rgb >> 16 & 255) - (rgb >> 8 & 255) > 40 && (rgb >> 16 & 255) - (rgb & 255) > 30;
            assertTrue(within(image, new Rectangle((int) area.getMinX() + 5, y - 1, (int) area.getWidth() - 10, 3), reddish) > area.getWidth() / 4);
            // the interval: shaded inside the axes, white outside
            int inside = image.getRGB((int) area.getCenterX(), (int) axes.yToPixel(30)), outside = image.getRGB(5, 5);
            assertEquals(0xffffffff, outside);
            assertTrue((inside & 255) > (inside >> 16 & 255) + 10, Integer.toHexString(inside));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** A 20×20 grid over 0..1 drawn on 200×200 pixels: smooth with interpolation, 20 bands without. */
    @Test
    void colourMapInterpolates() {
        Table grid = new Table(20, 20);
        for (int i = 0; i < 20; i++) for (int j = 0; j < 20; j++) grid.setValue(i, j, i + j);
        PlotItem item = new PlotItem(new DataSet2(grid));
        PlotSettings frame = new PlotSettings() {
            public double mapX(double x) { return x * 190 + 5; }
            public double mapY(double y) { return 195 - y * 190; }
            public Bounds getPlotBounds() { return new Bounds(0, 0, 200, 200); }
            public Bounds getInnerBounds() { return new Bounds(0, 0, 1, 1); }
        };
        PlotContext page = new PlotContext() {
            public double getScaleX() { return 1; }
            public double getScaleY() { return 1; }
            public double getScale() { return 1; }
            public Bounds getTransform() { return new Bounds(0, 0, 200, 200); }
            public PixelOffset toPlotOffset(Point p) { return new PixelOffset(p.x, p.y); }
        };
        ColorMapRendererCache cache = new ColorMapRendererCache(page, frame, new ViewState());
        int smooth = colours(cache.get(item), "colormap");
        assertTrue(smooth > 60, "distinct greys along the middle row: " + smooth);
        item.getConfig().setBoolean("image_interpolation", false);
        assertEquals(20, colours(cache.get(item), "colormap-cells"));
        // an edited grid value shows at once: the cell (0, 19) at the top left turns from grey to white
        grid.setValue(0, 19, 38);
        BufferedImage image = paint(cache.get(item));
        assertEquals(0xffffffff, image.getRGB(8, 8));
    }

    /** Curve choosers and style lists show each curve's line and marker in its colour. */
    @Test
    void swatchesShowStyles() {
        Table t = new Table(2, 3);
        DataCurve curve = new DataCurve(new DataSet("d", t.getColumn(0), t.getColumn(1)));
        curve.getStyle().setLineColor(java.awt.Color.RED);
        curve.getStyle().setBoolean("mark", true);
        curve.getStyle().setInt("mark_type", 1);
        curve.getStyle().setDouble("mark_size", 8);
        BufferedImage icon = (BufferedImage) StyleComboBox.createIcon(curve).getImage();
        assertEquals(0xffff0000, icon.getRGB(3, 8) | 0xff000000);   // line
        assertEquals(0xffff0000, icon.getRGB(17, 5));                // filled square marker
        assertEquals(0, icon.getRGB(3, 3) >>> 24);                   // nothing above the line
        // a list of styles shows each as a preview in its current colour
        javax.swing.JList list = new javax.swing.JList(new Object[] {curve.getStyle()});
        list.setCellRenderer(new RendererList().getRenderer());
        list.setFixedCellWidth(40);
        list.setFixedCellHeight(16);
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.add(list);
        frame.pack();
        curve.getStyle().setLineColor(java.awt.Color.BLUE);
        BufferedImage image = new BufferedImage(40, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        list.paint(g);
        g.dispose();
        frame.dispose();
        save(image, "swatch");
        assertEquals(0xff0000ff, image.getRGB(20, 8));
    }

    static BufferedImage paint(ColorMapImageRenderer r) {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        r.paint(g);
        g.dispose();
        return image;
    }

    /** The distinct colours along the middle row; black at the bottom left, white at the top right. */
    static int colours(ColorMapImageRenderer r, String name) {
        BufferedImage image = paint(r);
        save(image, name);
        assertEquals(0xff000000, image.getRGB(2, 197));
        assertEquals(0xffffffff, image.getRGB(197, 2));
        Set set = new HashSet();
        for (int x = 0; x < 200; x++) set.add(image.getRGB(x, 100));
        return set.size();
    }
}
