package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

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
