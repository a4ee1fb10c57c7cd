/*
 * Builds the main toolbar and keeps its buttons' enabled states and tooltips in step with the
 * active object, the active plot and the undo history. setActiveObject decides which plot is
 * active. setActivePlot then moves this toolbar's controller listener from the old plot to the new
 * one and pushes the selected tool's mode with applyTool. The scale zoom, selection and hand
 * toggles map to controller modes 0, 2 and 3, and drawing tools go through selectToolFromEvent
 * with mode 4. onToolReset returns to defaultTool after a single-use drawing. Each button's
 * listener object holds this toolbar and reads its package fields host and activePlot.
 */
package dorvira;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Основная панель инструментов
 *
 * Содержит кнопки для создания новых объектов (проекты, таблицы, графики),
 * действия с проектом, управления масштабом, выбора инструментов рисования,
 * отмены/повтора действий и манипуляции с активным графиком.
 */
public final class MainToolBar extends ToolBarBase implements ToolBarListener {

    private static final int[] sizes = new int[] { -1, 50, 200, 50 };
    private int currentTool = 0;

    /**
     * Supplies the frame, window, root folder and undo history that the buttons act on.
     */
    Environment host;
    // Инструмент, к которому возвращаемся после рисования (2 — выбор)
    private int defaultTool = 2;
    /**
     * True after a drawing tool is chosen without Shift. onToolReset then switches back to
     * defaultTool; with Shift held it stays false and the drawing tool is kept.
     */
    boolean revertToolAfterUse = true;
    /**
     * The object last given to setActiveObject, which may be null.
     */
    Fitter activeObject = null;
    /**
     * Null whenever the active object is neither an XYPlotView nor a FigureView. Every zoom
     * listener checks it before use.
     */
    ExportTool activePlot = null;

    private JButton newProjectButton = new JButton();
    private JButton createTableButton = new JButton();
    JButton createFigureButton = new JButton();
    JButton fitPlotButton = new JButton();
    private JButton importButton = new JButton();
    private JButton openButton = new JButton();
    private JButton saveButton = new JButton();
    private JButton exportButton = new JButton();
    private JButton previewButton = new JButton();
    private JButton undoButton = new JButton();
    private JButton redoButton = new JButton();

    /**
     * The first three toggles are the view tools that applyTool maps to controller modes. The
     * scale zoom toggle starts selected.
     */
    private final JToggleButton scaleZoomToggle = new ToolToggleButton();
    private final JToggleButton selectionToggle = new ToolToggleButton();
    private final JToggleButton handToggle = new ToolToggleButton();

    private JButton zoomInButton = new JButton();
    private JButton zoomOutButton = new JButton();
    private JButton bestViewButton = new JButton();

    private JButton xZoomInButton = new JButton();
    private JButton xZoomOutButton = new JButton();
    private JButton yZoomInButton = new JButton();
    private JButton yZoomOutButton = new JButton();

    private JButton arrangeAxesButton = new JButton();
    private JButton addFunctionButton = new JButton();

    /**
     * These drawing toggles share the button group with the view tools, so choosing one deselects
     * the view tool.
     */
    private JToggleButton textLabelToggle = new ToolToggleButton();
    private JToggleButton lineToggle = new ToolToggleButton();
    private JToggleButton arrowToggle = new ToolToggleButton();
    private JToggleButton rectangleToggle = new ToolToggleButton();
    private JToggleButton ellipseToggle = new ToolToggleButton();
    private JButton insertImageButton = new JButton();

    /**
     * Package-visible and kept in step by setDimensionsVisible.
     */
    JToggleButton dimensionsToggle = new JToggleButton();
    // Эти кнопки не добавляются на панель, только включаются вместе с инструментами рисования
    private JButton spareDrawButton = new JButton();
    private JButton spareDrawButtonAlt = new JButton();

    /**
     * Order matters at the end: the history listener is added before updateUndoRedo, and
     * setActiveObject(null) runs last so that every plot-dependent control starts disabled.
     */
    public MainToolBar(final Environment host) {
        this.host = host;

        setRollover(true);
        setFocusable(false);
        setFloatable(false);

        // The platform's menu and Shift key names are built into each shortcut tooltip, for
        // example "Save Project (" + ctrl + "+S)".
        String ctrl = OsUtil.getMenuKeyName();
        String shift = OsUtil.getShiftKeyName();

        // Настраиваем иконки и подсказки кнопок
        newProjectButton.setIcon(R.newProjectIcon);
        newProjectButton.setToolTipText("New Project");
        createTableButton.setIcon(R.newTableIcon);
        createTableButton.setToolTipText("Create new Table (" + ctrl + "+T)");
        importButton.setIcon(R.importIcon);
        importButton.setToolTipText("Import text table... (" + ctrl + "+I)");
        openButton.setIcon(R.openIcon);
        openButton.setToolTipText("Open Project... (" + ctrl + "+O)");
        saveButton.setIcon(R.saveIcon);
        saveButton.setToolTipText("Save Project (" + ctrl + "+S)");
        previewButton.setIcon(R.previewIcon);
        previewButton.setToolTipText("Image preview (" + ctrl + "+" + shift + "+P)");
        exportButton.setIcon(R.exportIcon);
        exportButton.setToolTipText("Export... (" + ctrl + "+E)");
        undoButton.setIcon(R.undoIcon);
        undoButton.setToolTipText("Undo (" + ctrl + "+Z)");
        redoButton.setIcon(R.redoIcon);
        redoButton.setToolTipText("Redo (" + ctrl + "+" + shift + "+Z)");
        fitPlotButton.setIcon(R.fitPlotIcon);
        fitPlotButton.setToolTipText("Create Fit Plot");
        createFigureButton.setIcon(R.figureIcon);
        createFigureButton.setToolTipText("Create Figure");

        // Переключатели выбора инструментов
        selectionToggle.setIcon(R.selectionIcon);
        selectionToggle.setToolTipText("Selection tool");
        scaleZoomToggle.setIcon(R.scaleZoomIcon);
        scaleZoomToggle.setToolTipText("Scale zooming tool");
        handToggle.setIcon(R.handIcon);
        handToggle.setToolTipText("Hand tool");

        // Кнопки масштабирования
        zoomInButton.setIcon(R.zoomInIcon);
        zoomInButton.setToolTipText("Scale zoom in (Mouse Left+Scroll)");
        zoomOutButton.setIcon(R.zoomOutIcon);
        zoomOutButton.setToolTipText("Scale zoom out (Mouse Left+Scroll)");
        bestViewButton.setIcon(R.bestViewIcon);
        bestViewButton.setToolTipText("Scale: Best view");
        xZoomInButton.setIcon(R.xZoomInIcon);
        xZoomInButton.setToolTipText("X scale zoom in (" + ctrl + "+" + shift + "+Scroll)");
        xZoomOutButton.setIcon(R.xZoomOutIcon);
        xZoomOutButton.setToolTipText("X scale zoom out (" + ctrl + "+" + shift + "+Scroll)");
        yZoomInButton.setIcon(R.yZoomInIcon);
        yZoomInButton.setToolTipText("Y scale zoom in (" + ctrl + "+Scroll)");
        yZoomOutButton.setIcon(R.yZoomOutIcon);
        yZoomOutButton.setToolTipText("Y scale zoom out (" + ctrl + "+Scroll)");
        arrangeAxesButton.setIcon(R.arrangeAxesIcon);
        arrangeAxesButton.setToolTipText("Arrange Axes");
        addFunctionButton.setIcon(R.addFunctionIcon);
        addFunctionButton.setToolTipText("Add function");

        // Кнопки рисования
        textLabelToggle.setIcon(R.textLabelIcon);
        textLabelToggle.setToolTipText("<html>Add text label<br><i>Hold Shift and click to add multiple labels</i>");
        lineToggle.setIcon(R.lineIcon);
        lineToggle.setToolTipText("<html>Draw line<br><i>Hold Shift and click to draw multiple lines</i>");
        arrowToggle.setIcon(R.arrowIcon);
        arrowToggle.setToolTipText("<html>Draw arrow<br><i>Hold Shift and click to draw multiple arrows</i>");
        rectangleToggle.setIcon(R.rectangleIcon);
        rectangleToggle.setToolTipText("<html>Draw rectangle<br><i>Hold Shift and click to draw multiple rectangles</i>");
        ellipseToggle.setIcon(R.ellipseIcon);
        ellipseToggle.setToolTipText("<html>Draw ellipse<br><i>Hold Shift and click to draw multiple ellipses</i>");
        insertImageButton.setIcon(R.insertImageIcon);
        insertImageButton.setToolTipText("Insert image...");
        spareDrawButton.setIcon(R.spareDrawIcon);
        spareDrawButtonAlt.setIcon(R.spareDrawIconAlt);
        dimensionsToggle.setIcon(R.dimensionsIcon);
        dimensionsToggle.setToolTipText("<html>Show Drawing Dimensions toolbar<br><i>For editing objects size and position</i>");

        // Объединяем переключатели в группу (только один активен одновременно)
        ButtonGroup group = new ButtonGroup();
        group.add(selectionToggle);
        group.add(scaleZoomToggle);
        group.add(handToggle);
        group.add(textLabelToggle);
        group.add(lineToggle);
        group.add(arrowToggle);
        group.add(rectangleToggle);
        group.add(ellipseToggle);

        // Selecting the toggle directly fires no action, so no plot mode is set here; applyTool
        // applies it once a plot becomes active.
        scaleZoomToggle.setSelected(true);

        // Компонуем панель
        add(newProjectButton);
        add(openButton);
        add(saveButton);
        add(importButton);
        addSeparator();
        add(createTableButton);
        add(createFigureButton);
        add(fitPlotButton);
        addSeparator();
        add(previewButton);
        add(exportButton);
        addSeparator();
        add(undoButton);
        add(redoButton);
        addSeparator();
        add(selectionToggle);
        add(scaleZoomToggle);
        add(handToggle);
        addSeparator();
        add(bestViewButton);
        add(zoomInButton);
        add(zoomOutButton);
        addSeparator();
        add(xZoomInButton);
        add(xZoomOutButton);
        add(yZoomInButton);
        add(yZoomOutButton);
        addSeparator();
        add(textLabelToggle);
        add(lineToggle);
        add(arrowToggle);
        add(rectangleToggle);
        add(ellipseToggle);
        add(insertImageButton);
        addSeparator();
        add(dimensionsToggle);

        // Кнопки не получают фокус
        Component[] components = getComponents();

        // getComponents returns only what was added to the bar, separators included. The two spare
        // draw buttons are not children and keep their own focus setting.
        for (Component component : components) {
            component.setFocusable(false);
        }

        // Применяем слушателей
        newProjectButton.addActionListener(new NewProjectListener(this));
        createTableButton.addActionListener(new NewTableListener(this));
        openButton.addActionListener(new OpenListener(this));
        saveButton.addActionListener(new SaveListener(this));
        importButton.addActionListener(new ImportListener(this));
        undoButton.addActionListener(new UndoListener(this));
        redoButton.addActionListener(new RedoListener(this));
        exportButton.addActionListener(new ExportFileListener(this));
        previewButton.addActionListener(new PreviewListener(this));
        zoomInButton.addActionListener(new ZoomInListener(this));
        zoomOutButton.addActionListener(new ZoomOutListener(this));
        bestViewButton.addActionListener(new BestViewListener(this));
        xZoomInButton.addActionListener(new XZoomInListener(this));
        xZoomOutButton.addActionListener(new XZoomOutListener(this));
        yZoomInButton.addActionListener(new YZoomInListener(this));
        yZoomOutButton.addActionListener(new YZoomOutListener(this));
        scaleZoomToggle.addActionListener(new ToolSelectListener(this));
        selectionToggle.addActionListener(new SelectionToolListener(this));
        handToggle.addActionListener(new HandListener(this));
        fitPlotButton.addActionListener(new NewFitPlotListener(this));
        createFigureButton.addActionListener(new NewFigureListener(this));
        textLabelToggle.addActionListener(new TextLabelListener(this));
        lineToggle.addActionListener(new LineListener(this));
        arrowToggle.addActionListener(new ArrowListener(this));
        rectangleToggle.addActionListener(new RectangleListener(this));
        ellipseToggle.addActionListener(new EllipseListener(this));
        insertImageButton.addActionListener(new InsertImageListener(this));
        dimensionsToggle.addActionListener(new DimensionsListener(this));

        // Подписываемся на изменения истории
        this.host.getHistory().addListener(new HistoryListener(this));

        // Sets undo, redo and save from the history's current state, before any change has been
        // recorded.
        updateUndoRedo();

        // With a null object there is no active plot, so plot controls, drawing tools, export and
        // fit plot all start disabled.
        setActiveObject(null);
    }

    /**
     * Each chosen file goes into the image store and then onto the active plot by its store index.
     * A cancelled chooser (null) does nothing. A file that throws IOException is skipped and the
     * rest are still inserted; the skipped files are named in one message afterwards.
     */
    void insertImages() {
        File[] files = FileNames.chooseFiles(host.getFrame(), "Insert Image(s)", null, "insert_image");

        if (files != null) {
            ArrayList failedFiles = new ArrayList();

            for (File file : files) {
                try {
                    // The store returns the image's index, and the plot's controller adds the
                    // image by that index.
                    int index = host.getRootFolder().getImageStore().addImage(file);
                    activePlot.getController().addImage(index);
                } catch (IOException exc) {
                    failedFiles.add(file);
                }
            }
            if (!failedFiles.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (File file : (ArrayList<File>) failedFiles) sb.append("- " + file.getName() + "\n");
                // The message lists each failed file's name on its own "- name" line.
                WindowManager.showErrorDialog("<html><b>Cannot read images:</b><br>\n" + sb);
            }
        }
    }

    /**
     * Passes the tool number to the active plot's controller and sets mode 4. The Shift bit of the
     * event's modifiers decides whether the tool is used once or kept. With no active plot nothing
     * changes, revertToolAfterUse included.
     */
    public void selectToolFromEvent(int tool, ActionEvent event) {
        if (activePlot != null) {
            activePlot.getController().setTool(tool);
            activePlot.getController().setMode(4);
            // Без Shift - одиночный режим, с Shift - постоянный
            revertToolAfterUse = (event.getModifiers() & ActionEvent.SHIFT_MASK) == 0;
        }
    }

    /**
     * Called at start-up and by the history listener. Save is enabled only while the history is
     * not saved, and each tooltip puts the next undo or redo entry's name before the shortcut.
     */
    public final void updateUndoRedo() {
        undoButton.setEnabled(host.getHistory().canUndo());
        redoButton.setEnabled(host.getHistory().canRedo());
        saveButton.setEnabled(!host.getHistory().isSaved());

        String ctrl = OsUtil.getMenuKeyName();
        String shift = OsUtil.getShiftKeyName();

        if (host.getHistory().canUndo()) {
            undoButton.setToolTipText("Undo " + host.getHistory().peekUndo().getName() + " (" + ctrl + "+Z)");
        } else {
            undoButton.setToolTipText("Nothing to Undo (" + ctrl + "+Z)");
        }

        if (host.getHistory().canRedo()) {
            redoButton.setToolTipText("Redo " + host.getHistory().peekRedo().getName() + " (" + ctrl + "+" + shift + "+Z)");
        } else {
            redoButton.setToolTipText("Nothing to Redo (" + ctrl + "+" + shift + "+Z)");
        }
    }

    /**
     * Covers preview, the zoom buttons and the three view-tool toggles; the drawing tools are
     * switched separately in setActiveObject.
     */
    private void setPlotControlsEnabled(boolean enabled) {
        previewButton.setEnabled(enabled);
        zoomInButton.setEnabled(enabled);
        zoomOutButton.setEnabled(enabled);
        bestViewButton.setEnabled(enabled);
        xZoomInButton.setEnabled(enabled);
        xZoomOutButton.setEnabled(enabled);
        yZoomInButton.setEnabled(enabled);
        yZoomOutButton.setEnabled(enabled);
        scaleZoomToggle.setEnabled(enabled);
        selectionToggle.setEnabled(enabled);
        handToggle.setEnabled(enabled);
    }

    /**
     * The old controller stops notifying this toolbar before the reference is replaced. applyTool
     * pushes the selected view tool's mode to the new plot before this toolbar is registered
     * there. A null plot disables the plot controls.
     */
    private void setActivePlot(ExportTool plot) {
        if (activePlot != null) {
            activePlot.getController().removeListener(this);
        }

        activePlot = plot;
        applyTool();

        if (activePlot != null) {
            activePlot.getController().addListener(this);
        }

        setPlotControlsEnabled(activePlot != null);
    }

    /**
     * Plot-change callback that makes the given plot active, and null clears it.
     */
    public void onPlotChanged(ExportTool plot) {
        setActivePlot(plot);
    }

    /**
     * Repaint is suppressed while many enabled states change. XYPlotView and FigureView supply a
     * plot; any other object, null included, clears the active plot.
     */
    public void setActiveObject(Fitter object) {
        setIgnoreRepaint(true);
        activeObject = object;

        if (object instanceof XYPlotView) {
            setActivePlot(((XYPlotView) object).getPlot());
        } else if (object instanceof FigureView) {
            setActivePlot(((FigureView) object).getPlot());
        } else {
            setActivePlot(null);
        }

        // Fit plots need a DataLabels object, and the tooltip then explains why the button is off.
        setFitPlotEnabled(object != null && object instanceof DataLabels);
        exportButton.setEnabled(object != null);
        // DataLabels objects export a table and everything else an image; with a null object the
        // button is disabled but still reads "Export Image".
        exportButton.setToolTipText("Export " + (object instanceof DataLabels ? "Table" :
            "Image") + "... (" + OsUtil.getMenuKeyName() + "+E)");

        // Drawing tools need both an active object and a plot taken from it.
        boolean enabled = object != null && activePlot != null;

        textLabelToggle.setEnabled(enabled);
        lineToggle.setEnabled(enabled);
        arrowToggle.setEnabled(enabled);
        rectangleToggle.setEnabled(enabled);
        ellipseToggle.setEnabled(enabled);
        insertImageButton.setEnabled(enabled);
        spareDrawButton.setEnabled(enabled);
        spareDrawButtonAlt.setEnabled(enabled);

        setIgnoreRepaint(false);
    }

    /**
     * The button group lets at most one view toggle be selected, so at most one mode is set. If a
     * drawing toggle is selected, the controller's mode is left as it is.
     */
    void applyTool() {
        if (activePlot != null) {
            if (scaleZoomToggle.isSelected()) {
                activePlot.getController().setMode(0);
            }
            if (selectionToggle.isSelected()) {
                activePlot.getController().setMode(2);
            }
            if (handToggle.isSelected()) {
                activePlot.getController().setMode(3);
            }
        }
    }

    public ExportTool getActivePlot() {
        return activePlot;
    }

    private void setFitPlotEnabled(boolean enabled) {
        fitPlotButton.setEnabled(enabled);
        fitPlotButton.setToolTipText("<html>Create Fit Plot" + (enabled ? "" :
            " <br>(Open table with data first)"));
    }

    // 0 - масштабирование, 2 - выбор, 3 - рука
    public int getTool() {
        // -1 means none of the three view toggles is selected, for example while a drawing toggle
        // is on.
        if (scaleZoomToggle.isSelected()) {
            return 0;
        } else if (selectionToggle.isSelected()) {
            return 2;
        } else if (handToggle.isSelected()) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * getTool returns only 0, 2, 3 or -1, so this gives the same value.
     */
    public int getCurrentTool() {
        int tool = getTool();

        return tool >= 0 ? tool : -1;
    }

    /**
     * Any value other than 0, 2 or 3 changes nothing. setSelected fires no action, so callers must
     * call applyTool themselves, as onToolReset does.
     */
    public void setTool(int tool) {
        if (tool == 0) {
            scaleZoomToggle.setSelected(true);
        }

        if (tool == 2) {
            selectionToggle.setSelected(true);
        }

        if (tool == 3) {
            handToggle.setSelected(true);
        }
    }

    /**
     * The toolbar ignores this notification.
     */
    @Override
    public void onObjectSelected(Graph obj) {
    }

    @Override
    public void onPlotClosed() {
    }

    /**
     * Sets only the toggle's state; its DimensionsListener is not fired.
     */
    public void setDimensionsVisible(boolean visible) {
        dimensionsToggle.setSelected(visible);
    }

    /**
     * Reverts when the last drawing was single-use or the controller is already in mode 2. For
     * example, after a Shift-chosen drawing in mode 4 the tool is kept.
     */
    @Override
    public void onToolReset() {
        // Возвращаем инструмент по умолчанию, если нужно
        if (revertToolAfterUse || (activePlot != null && activePlot.getController().getMode() ==
            2)) {
            setTool(defaultTool);
            applyTool();
        }
    }

    /**
     * The toolbar ignores this notification, and the following repaint one as well.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void onRepaint() {
    }
}
