/*
 * Tests that the active figure, a red and a blue curve, leaves the program as PNG and EPS files,
 * as a clipboard image, as a preview, and as PostScript printed to a file. The first call to
 * open() builds the window, table, figure and temporary directory and keeps them in static fields.
 * Every test calls open() first, so all tests share one window and figure whatever their order.
 * Menu items and the Ctrl+E action are queued with invokeLater so that a modal dialog they open
 * does not block the test thread. approve, dialog and waitPrinted then answer those dialogs or
 * poll for what they produce.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A figure of two curves leaves the program as image files, on the clipboard, in a preview and printed. */
class ExportPrintTest {

    /**
     * Shared by every test; set only when w is still null, so they live for the whole run.
     */
    static MainWindow w;
    static Figure fig;
    static Table t;
    static File dir;

    /** The main window with a figure of a red and a blue curve open and active. */
    static ExportTool open() throws Exception {
        // Only the first call builds anything; later calls just check for an active plot and
        // return it.
        if (w == null) {
            Running.start();
            dir = Files.createTempDirectory("export").toFile();
            w = WindowManager.getInstance().getActiveWindow();
            WorkspaceTest.edt(() -> {
                w.frame.setVisible(true);
                // Three columns of 20 rows: x = r, r²/10 and 20 - r, so row 5 holds 5, 2.5 and 15.
                t = new Table(3, 20);
                for (int r = 0; r < 20; r++) {
                    t.setValue(0, r, r);
                    t.setValue(1, r, r * r / 10.0);
                    t.setValue(2, r, 20 - r);
                }
                fig = new Figure();
                // The table and figure enter the root folder through the history, as one undoable
                // command.
                w.environment.getHistory().execute(new ColumnCommand(w.environment.getRootFolder(), Arrays.asList(t, fig)));
                // One pass per column 1 and 2, giving the figure the two curves read back below as
                // series 0.
                for (int y = 1; y < 3; y++) new ComponentPasteDialog(w.environment, Arrays.asList(t), null, fig, 0).plot(0, y, -1, 0);
                List curves = fig.getSeries(0);
                ((CurveEvent) curves.get(0)).getStyle().setLineColor(Color.RED);
                ((CurveEvent) curves.get(1)).getStyle().setLineColor(Color.BLUE);
                ((CurveEvent) curves.get(1)).getStyle().setBoolean("mark", true);
                // Redraws after the style changes so the colours and marks are in place before the
                // view opens.
                fig.refreshPlot(0);
                w.browser.openItem(fig);
            });
        }
        assertNotNull(w.toolbar.getActivePlot());
        return w.toolbar.getActivePlot();
    }

    /**
     * Only an exact text match on a JMenuItem is clicked; an unmatched text does nothing and
     * raises no error.
     */
    static void menu(String text) throws Exception {
        for (java.awt.Component c : w.fileMenu.getMenuComponents())
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) SwingUtilities.invokeLater(((JMenuItem) c)::doClick);
    }

    /** Ctrl+E chooses the file; the name's extension gives the format. */
    static File export(String name) throws Exception {
        File file = new File(dir, name);
        // The action bound to E with the platform's menu shortcut key, run later on the event
        // thread; its file chooser is answered by approve.
        SwingUtilities.invokeLater(() -> w.frame.getRootPane().getActionForKeyStroke(
            KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx())).actionPerformed(null));
        SeriesTest.approve(new File[] {file});
        // An empty task on the event thread returns only after the export's queued work, so the
        // file exists before it is read.
        WorkspaceTest.edt(() -> { });
        return file;
    }

    @Test
    void exportsPngAndEps() throws Exception {
        ExportTool tool = open();
        BufferedImage png = ImageIO.read(export("figure.png"));
        PlotViewTest.save(png, "export");
        // 300 dpi: the page's points times 300/72
        assertEquals(Math.round(fig.getUnits().getWidth() * 300 / 72), png.getWidth());
        // More than 500 red and 500 blue pixels anywhere in the image show that both curves were
        // drawn.
        assertTrue(PlotViewTest.within(png, new java.awt.Rectangle(png.getWidth(), png.getHeight()), PlotViewTest.red) > 500);
        assertTrue(PlotViewTest.within(png, new java.awt.Rectangle(png.getWidth(), png.getHeight()), PlotViewTest.blue) > 500);
        // ISO-8859-1 maps each byte to one char, so the PostScript text is read as written.
        String eps = new String(Files.readAllBytes(export("figure.eps").toPath()), "ISO-8859-1");
        assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0"), eps.substring(0, 40));
        // A page of 680.31 by 510.24 points gives the whole-number box 0 0 680 510.
        assertTrue(eps.contains("%%BoundingBox: 0 0 680 510"));
        assertTrue(eps.contains("Drawing entities") && eps.contains("End of drawing") && eps.trim().endsWith("%%EOF"));
        // a change that waits for the screen still shows after an export
        WorkspaceTest.edt(() -> {
            // The blue curve's point at x = 5 goes from 15 to 30; an export image is rendered
            // before the view repaints.
            t.setValue(2, 5, 30);
            tool.getImage(72, BufferedImage.TYPE_INT_RGB);
        });
        assertTrue(PlotViewTest.at(PlotViewTest.paint(w.frame, tool, "after-export"), tool, 5, 30, PlotViewTest.blue));
    }

    /** A colour map is exported whole, not only the part the screen shows. */
    @Test
    void colourMapExportsWhole() throws Exception {
        open();
        // A 20 by 20 grid of values i + j, from 0 to 38, drawn as a colour map by a DataSet2
        // curve.
        Table grid = new Table(20, 20);
        for (int i = 0; i < 20; i++) for (int j = 0; j < 20; j++) grid.setValue(i, j, i + j);
        Figure map = new Figure();
        map.getGraph(0).addCurve(new PlotItem(new DataSet2(grid)));
        // A one-element array lets the lambda on the event thread hand the sampled pixel back.
        int[] rgb = new int[1];
        WorkspaceTest.edt(() -> {
            w.environment.getHistory().execute(new ColumnCommand(w.environment.getRootFolder(), Arrays.asList(grid, map)));
            w.browser.openItem(map);
            BufferedImage image = w.toolbar.getActivePlot().getImage(72, BufferedImage.TYPE_INT_RGB);
            // the bottom right of the axes, from the screen's pixels to the page's points
            PlotCanvas canvas = w.toolbar.getActivePlot().getCanvas();
            double f = map.getUnits().getWidth() / canvas.viewSize.width;
            Bounds axes = canvas.getActiveCanvas().getViewBounds();
            // The sample is taken 5 pixels inside the bottom right corner of the axes, in a 72 dpi
            // image where one page point is one pixel.
            rgb[0] = image.getRGB((int) (axes.getMaxX() * f) - 5, (int) (axes.getMaxY() * f) - 5);
            // Reopens the shared figure so later tests find it active again.
            w.browser.openItem(fig);
        });
        // The blue channel lies strictly between 50 and 200, so a map colour is there rather than
        // white or black.
        assertTrue((rgb[0] & 255) > 50 && (rgb[0] & 255) < 200, Integer.toHexString(rgb[0]));
    }

    @Test
    void copiesAndPreviews() throws Exception {
        open();
        menu("Copy Image");
        WorkspaceTest.edt(() -> { });
        Image image = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        // The clipboard image's size is the page's size in points, rounded.
        assertEquals(Math.round(fig.getUnits().getWidth()), image.getWidth(null));
        assertEquals(Math.round(fig.getUnits().getHeight()), image.getHeight(null));
        menu("Image Preview");
        JDialog preview = dialog("Image preview");
        // The preview label's icon must have the same width as the copied image.
        assertEquals(image.getWidth(null), Running.find(preview.getContentPane(), JLabel.class).getIcon().getIconWidth());
        SwingUtilities.invokeAndWait(preview::dispose);
    }

    /** With no printer, Print writes PostScript to a file; a page larger than the paper asks first. */
    @Test
    void printsToFile() throws Exception {
        ExportTool tool = open();
        // Runs only where the platform has no print service, since only then does Print write to a
        // file.
        assumeTrue(PrinterJob.getPrinterJob().getPrintService() == null);
        File file = new File(dir, "wide.ps");
        menu("Print...");
        SeriesTest.approve(new File[] {file});
        // At 680 points the page is wider than the 612-point paper, so a Print dialog asks first;
        // Scale Image is chosen.
        Running.click(dialog("Print").getContentPane(), "Scale Image");
        assertTrue(waitPrinted(file).contains("%%Page: 1 1"));
        // Scale Image draws within the printable area of the paper only
        BufferedImage paper = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        PageFormat format = new PageFormat();
        WorkspaceTest.edt(() -> {
            // printChoice is 0 for this single print call only and goes back to -1 afterwards.
            PlotCanvas.printChoice = 0;
            tool.getCanvas().print(paper.createGraphics(), format, 0);
            PlotCanvas.printChoice = -1;
        });
        java.awt.Rectangle area = new java.awt.Rectangle((int) format.getImageableX(), (int) format.getImageableY(), (int) format.getImageableWidth(), (int) format.getImageableHeight());
        // Non-black pixels on the whole sheet minus those in the imageable area: zero means
        // nothing was drawn outside the printable area.
        assertEquals(0, PlotViewTest.within(paper, new java.awt.Rectangle(612, 792), rgb -> rgb != 0xff000000) - PlotViewTest.within(paper, area, rgb -> rgb != 0xff000000));
        assertTrue(PlotViewTest.within(paper, area, PlotViewTest.blue) > 50);
        // At 400 points wide the page fits the paper, so this print is not answered through a
        // dialog; finally puts the old width back for the other tests.
        WorkspaceTest.edt(() -> fig.getUnits().setDouble("width", 400));
        try {
            file = new File(dir, "page.ps");
            menu("Print...");
            SeriesTest.approve(new File[] {file});
            assertTrue(waitPrinted(file).contains("%%Page: 1 1"));
        } finally {
            WorkspaceTest.edt(() -> fig.getUnits().setDouble("width", 680.3149606299213));
        }
    }

    /** The showing dialog of the title, waited for. */
    static JDialog dialog(String title) throws Exception {
        // Polls 200 times at 50 ms intervals, about 10 seconds, for a showing JDialog with exactly
        // this title.
        for (int i = 0; i < 200; i++) {
            for (Window d : Window.getWindows())
                if (d instanceof JDialog && d.isShowing() && title.equals(((JDialog) d).getTitle())) return (JDialog) d;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + title);
    }

    static String waitPrinted(File file) throws Exception {
        for (int i = 0; i < 200; i++) {
            // A missing file reads as empty, so polling simply goes on.
            String ps = file.exists() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : "";
            // Waiting for %%EOF keeps a partly written file from being returned.
            if (ps.contains("%%EOF")) return ps;
            Thread.sleep(50);
        }
        fail("nothing printed");
        // Never reached, since fail throws; the method still needs a return.
        return null;
    }
}
