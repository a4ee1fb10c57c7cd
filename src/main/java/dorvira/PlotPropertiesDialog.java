/*
 * Builds and runs the figure properties dialog: a Canvas tab, a Templates tab and an Axes
 * Properties tab. That tab holds the axes list, the curve tree, the table of curves in the
 * selected axes and the axis settings tabs. The dialog registers itself on the figure and every
 * component in its tree, and item, structure, property and curve events flow back into
 * refreshAxesList, refreshCurveTable and syncCurveSelection. Small listener classes call its
 * package-private methods and read its shared fields, and the updating flags tell them when a
 * change came from the dialog itself. dispose must run to detach those registrations and save the
 * window bounds.
 */
package dorvira;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeSelectionModel;

public class PlotPropertiesDialog
    extends ContextDialog
    implements AxesTabListener, FigureListener, CurveListener
{
    /**
     * Package-private so the listener classes can reach the figure; only the constructor assigns
     * it.
     */
    Figure figure;
    private JTabbedPane mainTabs = new JTabbedPane();
    private JTabbedPane propertyTabs = new JTabbedPane();
    private CanvasPanel canvasPanel;
    private AxesPropertiesPanel axesPropertiesPanel;
    private TemplatesPanel templatesPanel;
    /**
     * Read by AxesSelectionListener; refreshAxesList rebuilds it with one entry per graph.
     */
    JList axesList = new JList();
    private DefaultListModel axesListModel;
    /**
     * The tree is read by the double-click adapter and pasteCurves, and the table is the target of
     * the cut and copy actions, so both stay package-private.
     */
    CurveTree curveTree;
    CurveTable curveTable;
    private CurveTableModel curveTableModel;
    private JButton addToAxesButton = new JButton("Add to Axes >");
    private JButton addFunctionButton = new JButton("Add Function");
    private JButton removeButton = new JButton("< Remove");
    private JButton upButton = new JButton("Up");
    private JButton downButton = new JButton("Down");
    /**
     * AddMenuListener positions its menu from addButton's screen location, so these buttons stay
     * package-private.
     */
    JButton waterfallButton = new JButton("Waterfall \u25bc");
    JButton addButton = new JButton("Add \u25bc");
    private JButton deleteButton = new JButton("Delete");
    private JButton closeButton = new JButton("Close");
    JPopupMenu waterfallMenu = new JPopupMenu();
    private JMenuItem moveUpItem = new JMenuItem("Move Up");
    private JMenuItem moveDownItem = new JMenuItem("Move Down");
    private JMenuItem resetShiftsItem = new JMenuItem("Reset Shifts");
    private JMenuItem makeWaterfallItem = new JMenuItem("Make Waterfall...");
    private JMenuItem reverseOrderItem = new JMenuItem("Reverse Components Order");
    private JPopupMenu curveTablePopup = new JPopupMenu();
    private JMenuItem cutItem = new JMenuItem("Cut");
    private JMenuItem copyItem = new JMenuItem("Copy");
    private JMenuItem pasteItem = new JMenuItem("Paste");
    private JMenuItem deleteItem = new JMenuItem("Delete");
    private JMenuItem curvePropertiesItem = new JMenuItem("Curve Properties");
    /**
     * Index of the axes whose settings and curves the dialog shows. It is set by selectAxes and by
     * AxesSelectionListener.
     */
    int selectedAxesIndex = 0;
    /**
     * True while the dialog changes the list's contents or selection itself; AxesSelectionListener
     * ignores selection events while it is set.
     */
    boolean updatingAxesList = false;
    /**
     * True while the dialog rewrites the curve table's data or selection.
     */
    boolean updatingCurveTable = false;
    /**
     * When true, curveChanged still rebuilds the table but skips the extra selection sync.
     */
    boolean ignoreCurveEvents = false;
    /**
     * Set by markDirty during an item event and cleared by flushPendingUpdates. One event touching
     * many components therefore refreshes each view at most once.
     */
    private boolean tableDirty = false;
    private boolean axesDirty = false;

    public PlotPropertiesDialog(Environment env, Figure fig)
    {
        super(env);
        this.figure = fig;
        setIconImage(R.r.getImage());
        updateTitle();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The dialog starts on the figure's active axes, and the settings panel below is created
        // for that same index.
        selectedAxesIndex = fig.getActiveAxesIndex();
        canvasPanel = new CanvasPanel(env, fig.getPageProperties(), fig);
        axesPropertiesPanel = new AxesPropertiesPanel(env, fig.getPlotSettings(selectedAxesIndex), fig);
        curveTree = new CurveTree(env, 1);
        curveTree.setEditable(false);
        curveTree.init();
        curveTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        curveTree.setDragEnabled(true);
        curveTree.addMouseListener(new CurveTreeDoubleClickAdapter(this));
        addToAxesButton.addActionListener(new PasteCurveListener(this));
        removeButton.addActionListener(new RemoveCurvesListener(this));
        closeButton.addActionListener(new CloseDialogListener(this));
        upButton.addActionListener(new MoveUpListener(this));
        downButton.addActionListener(new MoveDownListener(this));
        waterfallButton.addActionListener(new WaterfallListener(this));
        waterfallMenu.setInvoker(waterfallButton);
        waterfallMenu.add(makeWaterfallItem);
        waterfallMenu.add(resetShiftsItem);
        waterfallMenu.addSeparator();
        waterfallMenu.add(reverseOrderItem);
        resetShiftsItem.addActionListener(new ResetShiftsListener(this, fig));
        makeWaterfallItem.addActionListener(new MakeWaterfallListener(this, fig, env));
        reverseOrderItem.addActionListener(new ReverseCurvesOrderListener(this, fig));
        addButton.addActionListener(new AddMenuListener(this, fig));
        deleteButton.addActionListener(new DeleteAxesListener(this, fig));
        moveUpItem.addActionListener(new MoveCurvesUpListener(this));
        moveDownItem.addActionListener(new MoveCurvesDownListener(this));
        // A prototype value lets the list size its cells from one string instead of measuring
        // every entry.
        axesList.setPrototypeCellValue("Axes 88");
        axesList.addKeyListener(new DeleteKeyListener(this, fig));
        axesList.addListSelectionListener(new AxesSelectionListener(this, fig));
        curveTableModel = new CurveTableModel(this);
        curveTable = new CurveTable(this, curveTableModel);
        // Uses the platform's menu shortcut modifier, so the cut, copy and paste accelerators
        // follow the system convention.
        int modifier = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, modifier));
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, modifier));
        pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, modifier));
        curveTablePopup.setInvoker(curveTable);
        // Mouse gestures on the table reach showTablePopup through this adapter.
        curveTable.addMouseListener(new CurveTablePopupAdapter(this));
        cutItem.addActionListener(new CutCurveListener(this));
        copyItem.addActionListener(new CopyCurveListener(this));
        pasteItem.addActionListener(new PasteMenuItemListener(this));
        curvePropertiesItem.setIcon(R.k);
        curvePropertiesItem.addActionListener(new CurvePropertiesListener(this));
        deleteItem.addActionListener(new DeleteItemListener(this));
        // The list model must exist before refreshAxesList fills it at the end of the constructor.
        axesListModel = new DefaultListModel();
        axesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        axesList.setModel(axesListModel);
        // Registers on the figure and on every component from its tree iterator, so later edits
        // reach this dialog.
        registerListeners();
        // Marks the table rows whose curves are already flagged selected in the model.
        syncCurveSelection();
        curveTable.addMouseListener(new CurveTableMouseListener(this));
        curveTable.addKeyListener(new CurveTableKeyListener(this));
        addButton.setToolTipText("Add new Axes");
        deleteButton.setToolTipText("Delete current Axes");
        addToAxesButton.setToolTipText("Add selected components to Axes");
        removeButton.setToolTipText("Remove selected from Axes");
        upButton.setToolTipText("Send selected to back");
        downButton.setToolTipText("Bring selected to front");
        waterfallButton.setToolTipText("Set shifts for components");
        resetShiftsItem.setToolTipText("Set all x and y shifts to zero");
        makeWaterfallItem.setToolTipText("Set incremental shifts for components");
        reverseOrderItem.setToolTipText("Reverse components drawing order");
        Box availableCurvesPanel = Box.createVerticalBox();
        availableCurvesPanel.add(Box.createVerticalStrut(5));
        LayoutUtils.alignComponents(availableCurvesPanel,
            -1, new Component[]
            {
                addToAxesButton
            });
        availableCurvesPanel.add(Box.createVerticalStrut(5));
        JPanel curveTreePanel = new JPanel(new BorderLayout());
        curveTreePanel.setBorder(new SectionBorder("All Data & Fit Curves", new Insets(0, 5, 0, 5)));
        curveTreePanel.add(new JScrollPane(curveTree), BorderLayout.CENTER);
        curveTreePanel.add(availableCurvesPanel, BorderLayout.SOUTH);
        curveTreePanel.setPreferredSize(new Dimension(150, 150));
        addFunctionButton.setToolTipText("Add custom function to Axes");
        upButton.setFocusable(false);
        downButton.setFocusable(false);
        Box upDownBox = Box.createHorizontalBox();
        upDownBox.add(upButton);
        upDownBox.add(Box.createHorizontalStrut(5));
        upDownBox.add(downButton);
        upDownBox.add(Box.createHorizontalGlue());
        upDownBox.add(Box.createHorizontalStrut(5));
        upDownBox.add(waterfallButton);
        Box currentCurvesButtonsPanel = Box.createVerticalBox();
        currentCurvesButtonsPanel.add(Box.createVerticalStrut(5));
            currentCurvesButtonsPanel.add(upDownBox);
        currentCurvesButtonsPanel.add(Box.createVerticalStrut(5));
        JPanel currentCurvesPanel = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane(curveTable);
        scroll.setPreferredSize(new Dimension(250, 150));
        currentCurvesPanel.add(scroll, BorderLayout.CENTER);
        currentCurvesPanel.add(currentCurvesButtonsPanel, BorderLayout.SOUTH);
        Box currentCurvesBox = Box.createHorizontalBox();
        currentCurvesBox.setBorder(new SectionBorder("Curves in Axes"));
        currentCurvesBox.add(currentCurvesPanel);
        currentCurvesBox.add(Box.createHorizontalStrut(5));
        JSplitPane curvesPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                                true,
                                                curveTreePanel,
                                                currentCurvesBox);
        curvesPanel.setResizeWeight(0.1);
        curvesPanel.setOneTouchExpandable(true);
        propertyTabs.addTab("Curves", curvesPanel);
        propertyTabs.addTab("Axes General", axesPropertiesPanel.getGeneralTab());
        propertyTabs.addTab("Ticks & Grid", axesPropertiesPanel.getTicksTab());
        propertyTabs.addTab("Axis Style", axesPropertiesPanel.getStyleTab());
        JScrollPane axesListScroll = new JScrollPane(axesList);
        axesList.setCellRenderer(new AxesListCellRenderer(this));
        JPanel axesPanel = new JPanel(new BorderLayout());
        axesPanel.setBorder(new SectionBorder("Axes", new Insets(0, 5, 0, 5)));
        axesPanel.add(axesListScroll, BorderLayout.CENTER);
        JPanel axesButtonsPanel = new JPanel(new GridBagLayout());
        int buttonRow = 0;
        axesButtonsPanel.add(addButton, new GridBagConstraints(0, buttonRow++, 1, 1,
            0, 0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
            new Insets(5, 0, 5, 0), 0, 0));
        axesButtonsPanel.add(deleteButton, new GridBagConstraints(0, buttonRow++, 1, 1,
            0, 0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));
        axesPanel.add(axesButtonsPanel, BorderLayout.SOUTH);
        JPanel axesPropertiesTab = new JPanel(new BorderLayout());
        axesPropertiesTab.add(axesPanel, BorderLayout.WEST);
        axesPropertiesTab.add(propertyTabs, BorderLayout.CENTER);
        mainTabs.addTab("Canvas", canvasPanel);
        mainTabs.addTab("Axes Properties", axesPropertiesTab);
        mainTabs.addTab("Templates", templatesPanel = new TemplatesPanel(env, fig));
        // Opens on Axes Properties. selectAxesTab and showAxesGeneralTab rely on that tab being
        // index 1 after Canvas.
        mainTabs.setSelectedIndex(1);
        Box dialogButtonsPanel = Box.createHorizontalBox();
        dialogButtonsPanel.add(Box.createHorizontalStrut(5));
        dialogButtonsPanel.add(Box.createHorizontalGlue());
        dialogButtonsPanel.add(closeButton);
        dialogButtonsPanel.add(Box.createHorizontalStrut(5));
        // Caps the button row's height at its preferred height, so the vertical box gives extra
        // space to the tabs.
        dialogButtonsPanel.setMaximumSize(new Dimension(10000,
            dialogButtonsPanel.getPreferredSize().height));
        Box mainTabsBox = Box.createHorizontalBox();
        mainTabsBox.add(mainTabs);
        Box mainBox = Box.createVerticalBox();
        mainBox.add(mainTabsBox);
        mainBox.add(Box.createVerticalStrut(5));
        mainBox.add(dialogButtonsPanel);
        mainBox.add(Box.createVerticalStrut(5));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainBox, BorderLayout.CENTER);
        pack();
        setSize(getPreferredSize());
        setMinimumSize(getMinimumSize());
        // Applies window bounds saved under the same key that dispose writes.
        WindowState.restore(this, "plot_properties_dialog");
        // Filling the list also selects the active axes and sets which controls are enabled.
        refreshAxesList();
    }

    /**
     * Maps the selected table row straight to the curve at that position in the shown axes' series
     * and makes it the controller's selection. A row must be selected, because -1 cannot index the
     * list.
     */
    void editSelectedCurve()
    {
        List curves = figure.getSeries(selectedAxesIndex);
        CurveEvent curve = (CurveEvent) curves.get(curveTable.getSelectedRow());
        getController().getSelection().select(curve);
    }

    /**
     * Rebuilds the popup on each trigger from the current selection. Cut, Copy and Delete need at
     * least one selected row, Paste is always offered, and Curve Properties needs exactly one row.
     * With two rows selected the menu is Cut, Copy, Paste, a separator and Delete. Consuming the
     * event keeps the other mouse callbacks for the same gesture from opening it again.
     */
    void showTablePopup(MouseEvent e)
    {
        // A disabled table, as when the figure has no axes, gets no menu.
        if (!curveTable.isEnabled())
            return;
        if (!e.isConsumed() && e.isPopupTrigger())
        {
            int idx = curveTable.getSelectedRow();
            curveTablePopup.removeAll();
            if (idx >= 0)
            {
                curveTablePopup.add(cutItem);
                curveTablePopup.add(copyItem);
            }
            curveTablePopup.add(pasteItem);
            if (idx >= 0)
            {
                curveTablePopup.addSeparator();
                curveTablePopup.add(deleteItem);
            }
            if (curveTable.getSelectedRowCount() == 1)
            {
                curveTablePopup.addSeparator();
                curveTablePopup.add(curvePropertiesItem);
            }
            curveTablePopup.setLocation(e.getLocationOnScreen());
            curveTablePopup.setVisible(true);
            e.consume();
        }
    }

    /**
     * Brings the Axes Properties tab and its Axis Style tab to the front, then lets the settings
     * panel pick the inner tab for axesIndex.
     */
    @Override
    public void selectAxesTab(int axesIndex)
    {
        mainTabs.setSelectedIndex(1);
        propertyTabs.setSelectedComponent(axesPropertiesPanel.getStyleTab());
        axesPropertiesPanel.selectTab(axesIndex);
    }

    @Override
    public void showAxesGeneralTab()
    {
        mainTabs.setSelectedIndex(1);
        propertyTabs.setSelectedComponent(axesPropertiesPanel.getGeneralTab());
    }

    /**
     * Works on the figure's current graph and needs the first selected row above row 0, so a block
     * already at the top stays put. After the command, the same curves are reselected one row
     * higher: rows 2 and 3 become 1 and 2.
     */
    void moveCurvesUp()
    {
        int[] idx = curveTable.getSelectedRows();
        if (idx.length > 0 && idx[0] > 0)
        {
            MoveCurvesCommand cmd = new MoveCurvesCommand(figure.getGraph(),
                idx, true);
            cmd.execute();
            curveTable.clearSelection();
            for (int i : idx)
                curveTable.addRowSelectionInterval(i - 1, i - 1);
        }
    }

    /**
     * The last selected row must be below the last index of the shown series. With five curves, a
     * selection ending at row 4 is left alone, while rows 2 and 3 move to 3 and 4 and are
     * reselected there.
     */
    void moveCurvesDown()
    {
        int[] idx = curveTable.getSelectedRows();
        if (idx.length > 0 && idx[idx.length - 1] < figure.getSeries(selectedAxesIndex).size() - 1)
        {
            MoveCurvesCommand cmd = new MoveCurvesCommand(figure.getGraph(),
                idx, false);
            cmd.execute();
            curveTable.clearSelection();
            for (int i : idx)
                curveTable.addRowSelectionInterval(i + 1, i + 1);
        }
    }

    /**
     * Exports the tree's current selection with the tree's own transfer handler and imports it
     * through the table's handler into the figure's current graph. Adding from the tree therefore
     * follows the same path as a clipboard paste. Both handlers must be ComponentTransferHandler
     * instances or the casts fail.
     */
    void pasteCurves()
    {
        ComponentTransferHandler treeHandler = (ComponentTransferHandler) curveTree.getTransferHandler();
        ComponentTransferHandler tableHandler = (ComponentTransferHandler) curveTable.getTransferHandler();
        ClipboardTransferable data = treeHandler.buildTransferable(curveTree, false);
        tableHandler.paste(data.getTransferObject(),
            Collections.singletonList(new ComponentHandle(figure.getGraph())));
    }

    /**
     * Prefers the curve's name and falls back to its label text when the name has length zero.
     */
    static String curveName(DataSet data)
    {
        String name = data.getCurve().getName();
        if (name.length() == 0)
            name = data.getCurve().getLabel().toString();
        return name;
    }

    private void updateTitle()
    {
        setTitle("Figure Properties: " + figure.getTitle());
    }

    /**
     * Removes every selected row from the shown axes in one DeleteCommand; with no selection
     * nothing happens.
     */
    void deleteCurves()
    {
        int[] idx = curveTable.getSelectedRows();
        if (idx.length > 0)
        {
            DeleteCommand cmd = new DeleteCommand(figure.getGraph(selectedAxesIndex), idx);
            cmd.execute();
        }
    }

    /**
     * Cancels any open cell edit before the data-changed event, so a half-typed value is discarded
     * rather than committed. A full data-changed event clears the table's selection, which is why
     * syncCurveSelection runs afterwards.
     */
    private void refreshCurveTable()
    {
        updatingCurveTable = true;
        TableCellEditor editor = curveTable.getCellEditor();
        if (editor != null)
            editor.cancelCellEditing();
        curveTableModel.fireTableDataChanged();
        updatingCurveTable = false;
        syncCurveSelection();
    }

    /**
     * Makes the table's selection mirror each curve's selected flag in the figure's current graph.
     * The loop stops at the shorter of the row count and the active axes' series, so extra table
     * rows are never looked up in the series.
     */
    private void syncCurveSelection()
    {
        updatingCurveTable = true;
        curveTable.clearSelection();
        for (int i = 0; i < curveTable.getRowCount(); i++)
        {
            if (i >= figure.getSeries(figure.getActiveAxesIndex()).size())
                break;
            CurveEvent curve = (CurveEvent) figure.getGraph().getSeries().get(i);
            if (curve.isSelected())
                curveTable.addRowSelectionInterval(i, i);
        }
        updatingCurveTable = false;
    }

    /**
     * Every change kind except 4 rebuilds the table, which also restores selection. The second
     * sync then runs unless ignoreCurveEvents is set.
     */
    @Override
    public void curveChanged(CurveEvent event, int kind)
    {
        if (kind != 4)
            refreshCurveTable();
        if (!ignoreCurveEvents)
            syncCurveSelection();
    }

    /**
     * Detaches from the figure tree first, then saves the window bounds under the key the
     * constructor restores. It releases the child panels and ends with the JDialog disposal.
     */
    @Override
    public void dispose()
    {
        unregisterListeners();
        WindowState.save(this, "plot_properties_dialog");
        curveTree.cleanup();
        canvasPanel.cleanup();
        axesPropertiesPanel.cleanup();
        templatesPanel.cleanup();
        super.dispose();
    }

    @Override
    public Curve getFigure()
    {
        return figure;
    }

    /**
     * Lists one entry per graph, numbered from 1, so three graphs give Axes 1, Axes 2 and Axes 3.
     * The flag keeps the clear and re-add from reaching AxesSelectionListener. Afterwards the
     * active axes is selected and the controls are enabled or disabled to match.
     */
    private void refreshAxesList()
    {
        updatingAxesList = true;
        axesListModel.clear();
        for (int i = 0; i < figure.getGraphCount(); i++)
            axesListModel.addElement("Axes " + (i + 1));
        updatingAxesList = false;
        selectAxes(figure.getActiveAxesIndex());
        updateEnabledState();
    }

    /**
     * With no axes, the Curves tab is selected before tabs 1 to 3 are disabled, so a disabled tab
     * is not left showing. The curve table and its buttons are disabled at the same time.
     */
    private void updateEnabledState()
    {
        boolean axesExist = figure.getGraphCount() > 0;
        deleteButton.setEnabled(axesExist);
        if (!axesExist)
            propertyTabs.setSelectedIndex(0);
        propertyTabs.setEnabledAt(1, axesExist);
        propertyTabs.setEnabledAt(2, axesExist);
        propertyTabs.setEnabledAt(3, axesExist);
        curveTable.setEnabled(axesExist);
        addFunctionButton.setEnabled(axesExist);
        addToAxesButton.setEnabled(axesExist);
        removeButton.setEnabled(axesExist);
        upButton.setEnabled(axesExist);
        downButton.setEnabled(axesExist);
        waterfallButton.setEnabled(axesExist);
    }

    /**
     * Clears the selected flag on every curve in every graph, not only the shown one.
     */
    void deselectAllCurves()
    {
        for (Iterator it = figure.getGraphs().iterator(); it.hasNext();)
        {
            Graph graph = (Graph) it.next();
            for (CurveEvent info : (List<CurveEvent>) graph.getSeries())
                info.setSelected(false);
        }
    }

    /**
     * Updates the index, the list highlight, the settings panel and the table together. The list
     * change is fenced by updatingAxesList, so AxesSelectionListener does not react to it and
     * deselect curves.
     */
    @Override
    public void selectAxes(int idx)
    {
        selectedAxesIndex = idx;
        updatingAxesList = true;
        axesList.setSelectedIndex(selectedAxesIndex);
        updatingAxesList = false;
        axesPropertiesPanel.setSettings(figure.getPlotSettings(selectedAxesIndex));
        updatingCurveTable = true;
        curveTableModel.fireTableDataChanged();
        updatingCurveTable = false;
        syncCurveSelection();
    }

    /**
     * unregisterListeners must visit the same components from treeIterator, or the dialog
     * stays registered on some of them.
     */
    private void registerListeners()
    {
        figure.addFigureListener(this);
        for (Iterator it = figure.treeIterator(); it.hasNext();)
            attachListeners((Curve) it.next());
    }

    private void unregisterListeners()
    {
        figure.removeFigureListener(this);
        for (Iterator it = figure.treeIterator(); it.hasNext();)
            detachListeners((Curve) it.next());
    }

    /**
     * Attaches to a newly added component and records which views need refreshing. The refresh
     * itself waits for flushPendingUpdates.
     */
    private void onItemAdded(Component2 item)
    {
        attachListeners((Curve) item);
        markDirty(item);
    }

    private void onItemRemoved(Component2 item)
    {
        detachListeners((Curve) item);
        markDirty(item);
    }

    /**
     * Marks the axes list and/or the curve table for refresh.
     */
    private void markDirty(Component2 item)
    {
        // A graph affects both the axes list and the curve table, while a curve affects only the
        // table. Adding a graph that holds two curves visits three components and sets both flags.
        // A component of neither type leaves the flags unchanged.
        if (item instanceof Graph)
        {
            axesDirty = true;
            tableDirty = true;
        }
        if (item instanceof CurveEvent)
        {
            tableDirty = true;
        }
    }

    /**
     * Refreshes the axes list before the table, because refreshAxesList calls selectAxes, which
     * resets selectedAxesIndex and the table contents. Each flag is cleared after its refresh.
     */
    private void flushPendingUpdates()
    {
        if (axesDirty)
        {
            refreshAxesList();
            axesDirty = false;
        }
        if (tableDirty)
        {
            refreshCurveTable();
            tableDirty = false;
        }
    }

    /**
     * Every component gets the general listener; figures also get the figure listener, and curves
     * the curve listener. For a LinkedCurve the underlying FitCurve is registered as well, so its
     * changes reach curveChanged. detachListeners must stay an exact mirror of this method.
     */
    private void attachListeners(Curve item)
    {
        item.addListener(this);
        if (item instanceof Figure)
            ((Figure) item).addFigureListener(this);
        if (item instanceof CurveEvent)
        {
            CurveEvent info = (CurveEvent) item;
            info.addCurveListener(this);
            if (info instanceof LinkedCurve)
            {
                FitCurve curve = ((LinkedCurve) info).getCurve();
                curve.addCurveListener(this);
            }
        }
    }

    private void detachListeners(Curve item)
    {
        item.removeListener(this);
        if (item instanceof Figure)
            ((Figure) item).removeFigureListener(this);
        if (item instanceof CurveEvent)
        {
            CurveEvent info = (CurveEvent) item;
            info.removeCurveListener(this);
            if (info instanceof LinkedCurve)
            {
                FitCurve curve = ((LinkedCurve) info).getCurve();
                curve.removeCurveListener(this);
            }
        }
    }

    @Override
    public void onFigureChanged(Curve fig)
    {
        // Any figure-level change rebuilds only the curve table.
        refreshCurveTable();
    }

    @Override
    public void onItemsAdded(ItemsEvent e)
    {
        // Each item in the event is treated as a parent, and every component from its
        // treeIterator is attached. The refresh runs once after the loop.
        for (Curve parent : (List<Curve>) e.getItems())
        {
            Iterator itr = parent.treeIterator();
            while (itr.hasNext())
                onItemAdded((Component2) itr.next());
        }
        flushPendingUpdates();
    }

    @Override
    public void onItemsRemoved(ItemsEvent e)
    {
        // Mirrors onItemsAdded: every component under each removed item is detached before the
        // single refresh.
        for (Curve parent : (List<Curve>) e.getItems())
        {
            Iterator itr = parent.treeIterator();
            while (itr.hasNext())
                onItemRemoved((Component2) itr.next());
        }
        flushPendingUpdates();
    }

    /**
     * Forces a full refresh.
     */
    @Override
    public void onStructureChanged(ItemsEvent e)
    {
        // Unlike the item events, no listeners are attached or detached here; both views are
        // simply rebuilt.
        refreshAxesList();
        refreshCurveTable();
    }

    /**
     * Refreshes the title or the curve table when a component's name changes.
     */
    @Override
    public void onPropertyChanged(PropertyEvent e)
    {
        // Other property changes are ignored. Renaming the figure updates the title, and renaming
        // anything else redraws the table rows without rebuilding the selection.
        if ("Name".equals(e.getPropertyName()))
        {
            if (figure.equals(e.getSource()))
                updateTitle();
            else
                curveTableModel.fireTableDataChanged();
        }
    }
}
