package dorvira;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.freehep.graphicsio.ps.AbstractPSGraphics2D;
import org.freehep.graphicsio.ps.EPSGraphics2D;
import org.freehep.graphicsbase.util.UserProperties;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The plot panel of a figure or fit plot view: the plot's page (a PlotCanvas, graph) with
 * scrollbars and a status bar. It redraws the page as the plot changes; a fit plot's page shows
 * the intervals of its sum fit. It is also the controller of its tool and mode (getController),
 * which the main toolbar sets: 0 zoom, 2 selection, 3 hand, 4 drawing with the tool. Zooming
 * changes the ranges of the active axes; Ctrl+wheel away from them zooms the page, which the
 * scrollbars, the wheel and the hand then scroll. The status bar reads what is under the pointer.
 */
public class ExportTool extends JPanel implements ContainerListener, PropertyListener, ChangeListener3, ModeListener, CanvasRepaintListener, ViewListener {
    final Environment env;
    final PlotBase plot;
    final PlotCanvas graph;
    final JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
    final JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
    final StatusBar statusBar = new StatusBar();
    private final List listeners = new ArrayList();
    private int tool;

    public ExportTool(Environment env, PlotBase plot) {
        super(new BorderLayout());
        this.env = env;
        this.plot = plot;
        graph = new PlotCanvas(env, plot);
        JPanel south = new JPanel(new BorderLayout());
        south.add(horizontalScrollBar, BorderLayout.NORTH);
        south.add(statusBar, BorderLayout.SOUTH);
        add(graph, BorderLayout.CENTER);
        add(verticalScrollBar, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);
        if (plot instanceof FitPlot) {
            graph.setHighlightColor(graph.highlightColor);
            ((FitPlot) plot).getSumFit().addFitListener(this);
        }
        plot.addListener((ContainerListener) this);
        plot.getUnits().addPropertyListener(this);
        rebuild();
        listenToPointer();
    }

    /** Builds the page's elements again from the plot, and follows its drawings. */
    private void rebuild() {
        for (Object child : plot.getChildren()) {
            if (child instanceof ArrowLine && !(child instanceof Graph)) ((ArrowLine) child).addPropertyListener(this);
        }
        graph.forceRebuild();
        int axes = plot.getCurrentAxes();
        if (graph.getCanvasCount() > 0) graph.setActiveCanvas(axes >= 0 && axes < graph.getCanvasCount() ? axes : 0);
        if (plot instanceof FitPlot && graph.getCanvasCount() > 0) {
            FitPlot fitPlot = (FitPlot) plot;
            graph.setFit(fitPlot.getSumFit());
            // the intervals of a fit plot's view can be edited; their integrals, means and spreads show as the plot says
            graph.setIntervalsVisible(true);
            graph.getActiveCanvas().setIntegralsVisible(fitPlot.isShowIntegrals());
            graph.getActiveCanvas().setMeansVisible(fitPlot.isShowMeanAndStdDev());
        }
    }

    /** Stops following the plot. */
    public void release() {
        plot.removeListener((ContainerListener) this);
        plot.getUnits().removePropertyListener(this);
        graph.releaseBuffers();
    }

    /** The page the panel shows. */
    public PlotCanvas getCanvas() {
        return graph;
    }

    public ExportTool getController() {
        return this;
    }

    public int getMode() {
        return graph.getEditMode();
    }

    public void setMode(int mode) {
        graph.setEditMode(mode);
    }

    public int getTool() {
        return tool;
    }

    public void setTool(int tool) {
        this.tool = tool;
    }

    /** Puts image index of the project's store on the page. */
    public void addImage(int index) {
        graph.addShape(ImageStore.FIRST + index);
    }

    /** Puts a drawing of the tool centred at p (page pixels), undoably; the toolbar hears a drawing is done. */
    public void draw(Point p) {
        graph.addShape(tool, graph.getViewportBridge().toPlotOffset(p));
        for (Object l : new ArrayList(listeners)) ((ToolBarListener) l).onToolReset();
    }

    public void addListener(ToolBarListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void removeListener(ToolBarListener l) {
        listeners.remove(l);
    }

    //- Following the plot -----------------------------------------------------

    @Override
    public void onComponentAdded(Component2 component) {
    }

    /** Axes, drawings or curves came. */
    @Override
    public void onInserted(ContainerEvent e) {
        rebuild();
    }

    @Override
    public void onRemoved(ContainerEvent e) {
        rebuild();
    }

    @Override
    public void onChanged(ContainerEvent e) {
        rebuild();
    }

    @Override
    public void onOther(OtherEvent e) {
    }

    /** The settings of the page or of a drawing changed. */
    @Override
    public void propertiesChanged(Set keys) {
        graph.repaintIfNeeded();
    }

    /** The fit intervals, or what the view shows of them, changed. */
    @Override
    public void notifyChanged() {
        rebuild();
    }

    //- Zoom -------------------------------------------------------------------

    public void zoomIn() {
        graph.getActiveCanvas().zoomIn(2);
    }

    public void zoomOut() {
        graph.getActiveCanvas().zoomIn(0.5);
    }

    public void xZoomIn() {
        graph.getActiveCanvas().zoomX(2);
    }

    public void xZoomOut() {
        graph.getActiveCanvas().zoomX(0.5);
    }

    public void yZoomIn() {
        graph.getActiveCanvas().zoomYCentered(2);
    }

    public void yZoomOut() {
        graph.getActiveCanvas().zoomYCentered(0.5);
    }

    /** The active axes' ranges become those of their data. */
    public void bestView() {
        graph.getActiveCanvas().resetView();
    }

    //- Export, copy and print the page ----------------------------------------

    /**
     * Asks for a file and a resolution and writes the page there: PNG or JPEG at the resolution,
     * or EPS through FreeHEP (whose PostScript pages end without showpage, so EPS only). The
     * format goes by the chosen filter.
     */
    public void saveToFile() {
        JSpinner dpi = new JSpinner(new SpinnerNumberModel(plot.getUnits().getResolution(), 10, 2400, 10));
        JPanel accessory = new JPanel(new BorderLayout());
        accessory.add(new JLabel("Resolution (dpi):"), BorderLayout.NORTH);
        accessory.add(dpi, BorderLayout.SOUTH);
        File file = chooseFile("Export Image", accessory, "PNG image", "png", "JPEG image", "jpg", "Encapsulated PostScript", "eps");
        if (file == null) return;
        try {
            writeImage(file, ((Number) dpi.getValue()).doubleValue());
        } catch (IOException | RuntimeException e) {
            WindowManager.showErrorDialog("<html><b>Cannot export image:</b><br>\n" + file.getName() + ": " + e.getMessage());
        }
    }

    /**
     * The file chosen to save to; a name without one of the formats' extensions gets the chosen
     * filter's. Null when cancelled.
     */
    private File chooseFile(String title, JComponent accessory, String... formats) {
        String last = Application.getPreferences().getString("export_image_dir", null);
        JFileChooser chooser = new JFileChooser(last != null ? new File(last) : null);
        chooser.setDialogTitle(title);
        chooser.setAccessory(accessory);
        chooser.setAcceptAllFileFilterUsed(false);
        for (int i = 0; i < formats.length; i += 2)
            chooser.addChoosableFileFilter(new FileNameExtensionFilter(formats[i] + " (*." + formats[i + 1] + ")", formats[i + 1]));
        chooser.setFileFilter(chooser.getChoosableFileFilters()[0]);
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return null;
        Application.getPreferences().setString("export_image_dir", chooser.getCurrentDirectory().getPath());
        File file = chooser.getSelectedFile();
        for (int i = 1; i < formats.length; i += 2)
            if (file.getName().toLowerCase().endsWith("." + formats[i])) return file;
        return new File(file.getPath() + "." + ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions()[0]);
    }

    /** Writes the page to file in the format of its extension (png, jpg, eps); images at dpi. */
    void writeImage(File file, double dpi) throws IOException {
        String name = file.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("eps")) {
            Dimension size = new Dimension((int) Math.round(plot.getUnits().getWidth()), (int) Math.round(plot.getUnits().getHeight()));
            EPSGraphics2D g = new EPSGraphics2D(file, size);
            // a paper of the page's size without margins, not scaled
            UserProperties paper = new UserProperties();
            paper.setProperty(AbstractPSGraphics2D.PAGE_SIZE, AbstractPSGraphics2D.CUSTOM_PAGE_SIZE);
            paper.setProperty(AbstractPSGraphics2D.CUSTOM_PAGE_SIZE, size);
            paper.setProperty(AbstractPSGraphics2D.PAGE_MARGINS, new Insets(0, 0, 0, 0));
            paper.setProperty(AbstractPSGraphics2D.FIT_TO_PAGE, false);
            g.setProperties(paper);
            g.startExport();
            graph.paintPageScaled(g, size, false, dpi);
            g.endExport();
        } else if (!ImageIO.write(getImage(dpi, ext.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB), ext, file)) {
            throw new IOException("no writer for " + ext);
        }
    }

    /** The page painted for export at dpi (72 is a pixel a point); an opaque type starts white. */
    BufferedImage getImage(double dpi, int type) {
        BufferedImage image = new BufferedImage((int) Math.round(plot.getUnits().getWidth() * dpi / 72),
            (int) Math.round(plot.getUnits().getHeight() * dpi / 72), type);
        Graphics2D g = image.createGraphics();
        if (type == BufferedImage.TYPE_INT_RGB) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        // the page is painted in points, as on paper
        g.scale(dpi / 72, dpi / 72);
        graph.paintPageScaled(g, new Dimension((int) Math.round(plot.getUnits().getWidth()), (int) Math.round(plot.getUnits().getHeight())), false, dpi);
        g.dispose();
        return image;
    }

    /** Puts the page on the system clipboard as an image, a pixel a point. */
    public void copyToClipboard() {
        final Image image = getImage(72, BufferedImage.TYPE_INT_RGB);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.imageFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
                return image;
            }
        }, null);
    }

    /**
     * Prints the page (PlotCanvas is the Printable) on a printer chosen in the print dialog. With
     * no printer installed, the page goes to a PostScript file asked for. The job runs on its own
     * thread, as PlotCanvas.print asks its questions on the event thread.
     */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(graph);
        OutputStream out = null;
        try {
            if (job.getPrintService() == null) {
                File file = chooseFile("Print to File", null, "PostScript", "ps");
                StreamPrintServiceFactory[] services = PrinterJob.lookupStreamPrintServices("application/postscript");
                if (file == null || services.length == 0) return;
                out = new FileOutputStream(file);
                job.setPrintService(services[0].getPrintService(out));
            } else if (!job.printDialog()) {
                return;
            }
        } catch (IOException | PrinterException e) {
            WindowManager.showErrorDialog("<html><b>Cannot print:</b><br>\n" + e.getMessage());
            return;
        }
        OutputStream stream = out;
        Thread thread = new Thread(() -> {
            try {
                job.print();
                if (stream != null) stream.close();
            } catch (IOException | PrinterException e) {
                WindowManager.showErrorDialogLater("<html><b>Cannot print:</b><br>\n" + e.getMessage());
            }
        }, "Print");
        thread.start();
    }

    //- The pointer, the wheel, scrolling and the page's zoom -----------------

    /** The page's zoom per notch of Ctrl+wheel. */
    static final double ZOOM_STEP = 1.2;
    /** True while the page is larger than the view, so the wheel scrolls it. */
    boolean scrollMode;
    /** Set by an Alt-click, cleared when Alt is released. */
    boolean altPressed;

    /** The page's listeners: readout, hand, wheel, keys, scrollbars, sizes, mode and range. */
    private void listenToPointer() {
        graph.addMouseMotionListener(new CoordinateMouseMotionListener(this));
        graph.addMouseListener(new MouseExitListener(this));
        PanMouseListener pan = new PanMouseListener(this);
        graph.addMouseListener(pan);
        graph.addMouseMotionListener(pan);
        graph.addKeyListener(new AltKeyListener(this));
        graph.addMouseWheelListener(new WheelZoomListener(this, true));
        // the page starts fitted to the view, with nothing to scroll
        horizontalScrollBar.setVisible(false);
        verticalScrollBar.setVisible(false);
        horizontalScrollBar.addAdjustmentListener(new HorizontalScrollListener(this));
        verticalScrollBar.addAdjustmentListener(new VerticalScrollListener(this));
        addComponentListener(new ResizeListener(this));
        graph.addViewListener(this);
        // "+" zooms the axes in, as the toolbar's Zoom In
        graph.registerKeyboardAction(new ZoomInKeyListener(this), KeyStroke.getKeyStroke('+'), WHEN_FOCUSED);
        graph.addModeListener(this);
        graph.addRepaintListener(this);
        modeChanged();
    }

    /** Fits the scrollbars to the zoomed page and the part of it shown; they show while it is larger. */
    public void updateLayout() {
        if (!graph.isDisplayable()) return;
        graph.updateTransform();
        Dimension view = graph.getViewSize(), visible = graph.getVisibleSize();
        Point origin = graph.getOrigin();
        horizontalScrollBar.setValues(origin.x, visible.width, 0, view.width);
        verticalScrollBar.setValues(origin.y, visible.height, 0, view.height);
        horizontalScrollBar.setVisible(view.width > visible.width);
        verticalScrollBar.setVisible(view.height > visible.height);
        scrollMode = horizontalScrollBar.isVisible() || verticalScrollBar.isVisible();
        revalidate();
    }

    public void onHorizontalScroll() {
        graph.setOrigin(new Point(horizontalScrollBar.getValue(), graph.getOrigin().y));
        graph.repaintIfNeeded();
    }

    public void onVerticalScroll() {
        graph.setOrigin(new Point(graph.getOrigin().x, verticalScrollBar.getValue()));
        graph.repaintIfNeeded();
    }

    /** Zooms the page by k, not below its fitted size, keeping the place under the pointer (else the middle of the view) where it is. */
    public void zoomBy(double k) {
        Dimension view = graph.getViewSize(), visible = graph.getVisibleSize();
        Point origin = graph.getOrigin();
        Point p = graph.mousePoint != null ? graph.mousePoint : new Point(origin.x + visible.width / 2, origin.y + visible.height / 2);
        graph.setScale(Math.max(1, graph.getScale() * k));
        double kx = graph.getViewSize().getWidth() / view.width, ky = graph.getViewSize().getHeight() / view.height;
        graph.setOrigin(new Point((int) Math.round(p.x * kx) - (p.x - origin.x), (int) Math.round(p.y * ky) - (p.y - origin.y)));
        updateLayout();
        graph.repaintIfNeeded();
    }

    /** Builds the page again from the plot. */
    public void refreshPlot() {
        rebuild();
    }

    /** The page follows the mouse of an event it did not get itself. */
    public void handleMouse(MouseEvent e) {
        graph.forwardMouse(e);
    }

    /** A name as the readout shows it: an item by its name. */
    public String describe(Object o) {
        return o instanceof Item ? ((Item) o).getName() : o == null ? "" : o.toString();
    }

    /** The pointer shows the tool: a cross to zoom (with the crosshair, when the settings want it), a hand to pan. */
    @Override
    public void modeChanged() {
        graph.setCursor(MouseHandler.toolCursor(graph.getEditMode()));
        graph.setCrosshair(graph.getEditMode() == 0);
    }

    /** The page's view changed size: the scrollbars follow, once it is painted. */
    @Override
    public void viewChanged(PlotCanvas canvas) {
        SwingUtilities.invokeLater(this::updateLayout);
    }

    /** An axes' range changed: the toolbar hears of it. */
    @Override
    public void repaintRequested() {
        for (Object l : new ArrayList(listeners)) ((ToolBarListener) l).onRepaint();
    }
}
