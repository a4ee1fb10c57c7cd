package dorvira;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

// ----------------------------------------------------------------------------
//
// Class MainWindow
//
// ----------------------------------------------------------------------------

/**
 * A main window of the program, with its menus.
 */
public class MainWindow
{

  final JFrame frame = new JFrame();
  /** The window's project. */
  final Environment environment = new Environment();

  final JMenu fileMenu = new JMenu("File");
  final JMenuItem newProjectItem = new JMenuItem("New Project");
  final JMenuItem openItem = new JMenuItem("Open...");
  final JMenuItem saveItem = new JMenuItem("Save");
  final JMenuItem saveAsItem = new JMenuItem("Save As...");
  final JMenuItem closeItem = new JMenuItem("Close");
  final JMenuItem importItem = new JMenuItem("Import...");
  final JMenuItem exportTableItem = new JMenuItem("Export Table...");

  /** The table menu, filled on opening by ItemContextMenuListener. */
  final JMenu contextMenu = new JMenu("Table");
  final JMenu itemSubMenu = new JMenu();
  final JMenuItem gotoPlotItem = new JMenuItem();
  final JMenuItem itemDescriptionItem = new JMenuItem();
  final JMenuItem editItem = new JMenuItem("Edit...");
  final JCheckBoxMenuItem visibleItem = new JCheckBoxMenuItem("Visible");
  final JMenuItem removeItem = new JMenuItem("Remove");
  final JMenuItem noItemItem = new JMenuItem("Add Formula...");
  final JMenuItem cutItem = new JMenuItem("Cut");
  final JMenuItem copyItem = new JMenuItem("Copy");
  final JMenuItem pasteItem = new JMenuItem("Paste");
  final JMenuItem insertRowsItem = new JMenuItem("Insert Rows");
  final JMenuItem removeRowsItem = new JMenuItem("Remove Rows");
  final JMenuItem clearRowsItem = new JMenuItem("Clear Cells");
  final JMenuItem addColumnItem = new JMenuItem("Add Column");
  final JMenuItem removeColumnItem = new JMenuItem("Remove Column");
  /** Column properties and statistics: enabled with a selection; properties asks for the column's name, statistics opens its toolbar. */
  final JMenuItem propertiesItem = new JMenuItem("Properties...");
  final JMenuItem statisticsItem = new JMenuItem("Statistics...");

  final JMenu columnMenu = new JMenu("Column");
  final ButtonGroup typeGroup = new ButtonGroup();
  final JRadioButtonMenuItem numericItem = new JRadioButtonMenuItem("Numeric");
  final JRadioButtonMenuItem textItem = new JRadioButtonMenuItem("Text");
  final JMenuItem sortAscendingItem = new JMenuItem("Sort Ascending");
  final JMenuItem sortDescendingItem = new JMenuItem("Sort Descending");
  final JMenuItem transposeItem = new JMenuItem("Transpose Table");
  final JMenuItem resetSeriesItem = new JMenuItem("Reset Selection");

  /** The axis menu; the axis items act on the plot views, which come later. */
  final JMenu axisMenu = new JMenu("Axis");
  final JMenuItem axisScaleItem = new JMenuItem("Scale...");
  final JMenuItem axisLogItem = new JMenuItem("Logarithmic");
  final JMenuItem axisLinearItem = new JMenuItem("Linear");
  final JMenuItem axisAutoItem = new JMenuItem("Auto Scale");
  final JMenuItem axisGridItem = new JMenuItem("Grid");
  final JMenuItem axisRangeItem = new JMenuItem("Range...");
  final JMenuItem axisTitleItem = new JMenuItem("Title...");
  final JMenuItem axisLabelItem = new JMenuItem("Labels...");
  final JMenuItem axisMenuItem = new JMenuItem("Axis...");
  final JMenu xyEditItem = new JMenu("Data Columns");
  final JMenuItem xAxisItem = new JMenuItem("X...");
  final JMenuItem yAxisItem = new JMenuItem("Y...");

  final JMenu projectMenu = new JMenu("Project");
  final JMenuItem refreshItem = new JMenuItem("Refresh");
  final JMenuItem executeItem = new JMenuItem("Refit All");
  final JMenuItem selectItem = new JMenuItem();

  /** The project's tree and editor desktop. */
  final ProjectBrowser browser;
  final MainToolBar toolbar;
  final StatusBar statusBar = new StatusBar();
  /** The project's controller. */
  final ProjectController controller;
  /** The active editor window, or null. */
  Fitter activeView;
  /** The project file, null until saved or opened. */
  File file;

  final JMenu helpMenu = new JMenu("Help");
  final JMenuItem aboutItem = new JMenuItem("About");
  final JMenuItem buyOnlineItem = new JMenuItem("Buy Online");
  final JMenuItem featuresItem = new JMenuItem("Features");
  final JMenuItem wikiItem = new JMenuItem("Wiki");
  final JMenuItem upgradeItem = new JMenuItem("Upgrade");
  final JMenuItem updateItem = new JMenuItem("Check for Updates");

  JDialog welcomeDialog = null;
  final JMenuItem helpItem = new JMenuItem("Help");
  /** The help window, made on first use (OpenDialogAction). */
  HelpDialog helpDialog;
  /** The floating toolbars, open while their setting is on (showToolbars); they follow the active view. */
  DimensionsToolbar dimensionsToolbar;
  QuickViewToolbar quickViewToolbar;
  StatisticsToolbar statisticsToolbar;
  final JMenuItem quickViewItem = new JMenuItem("Quick View");

  /** The editor windows open in this window (the project browser opens them), the project's windows. */
  final ArrayList editors = environment.getWindows();

  MainWindow()
  {
    frame.setIconImage(R.n.getImage());
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          close();
        }
      });

    environment.window = this;
    controller = environment.getController();
    browser = new ProjectBrowser(environment);
    toolbar = new MainToolBar(environment);
    ChangeListener2 viewRefresh = new ViewRefreshListener(this);
    browser.addSelectionListener(editor -> {
      activeView = editor;
      toolbar.setActiveObject(editor);
      viewRefresh.onViewChanged();
    });
    environment.getHistory().addListener(viewRefresh::onDataChanged);
    // after DimensionsListener has kept the choice
    toolbar.dimensionsToggle.addActionListener(e -> SwingUtilities.invokeLater(this::showToolbars));
    frame.getContentPane().add(toolbar, BorderLayout.NORTH);
    frame.getContentPane().add(browser, BorderLayout.CENTER);
    frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
    frame.setTransferHandler(new FileDropHandler(this));
    environment.getHistory().addListener(this::updateLicense);

    JMenuBar menuBar = new JMenuBar();
    int menuKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    newProjectItem.addActionListener(e -> newProject());
    openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, menuKey));
    openItem.addActionListener(e -> open());
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, menuKey));
    saveItem.addActionListener(new SaveActionListener(this));
    saveAsItem.addActionListener(e -> saveAs());
    closeItem.addActionListener(new CloseActionListener(this));
    fileMenu.add(newProjectItem);
    fileMenu.add(openItem);
    fileMenu.add(saveItem);
    fileMenu.add(saveAsItem);
    importItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, menuKey));
    importItem.addActionListener(e -> CopyContext.importTextTable());
    exportTableItem.addActionListener(e -> controller.exportSelected());
    fileMenu.addSeparator();
    fileMenu.add(importItem);
    fileMenu.add(exportTableItem);
    addImageItems(menuKey);
    fileMenu.addSeparator();
    fileMenu.add(closeItem);
    addSeriesItems();
    menuBar.add(fileMenu);
    // The toolbar's Undo, Redo and New Table keys, as its tooltips name them
    frame.getRootPane().registerKeyboardAction(new UndoListener(toolbar), KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuKey),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    frame.getRootPane().registerKeyboardAction(new RedoListener(toolbar),
        KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuKey | KeyEvent.SHIFT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
    frame.getRootPane().registerKeyboardAction(new NewTableListener(toolbar), KeyStroke.getKeyStroke(KeyEvent.VK_T, menuKey),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    refreshItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    refreshItem.addActionListener(new ControllerRefreshListener(this));
    executeItem.addActionListener(new ExecuteActionListener(this));
    selectItem.setAction(new SelectItemAction(this, "Select Active Item"));
    projectMenu.add(refreshItem);
    projectMenu.add(executeItem);
    projectMenu.add(selectItem);
    menuBar.add(projectMenu);
    addTableMenus(menuBar);

    aboutItem.addActionListener(e -> Session.get().showAbout());
    buyOnlineItem.addActionListener(new BuyPageAction(this));
    upgradeItem.addActionListener(new BuyPageAction(this));
    featuresItem.addActionListener(new FeaturesPageAction(this));
    wikiItem.addActionListener(new WikiLinkAction(this));
    updateItem.addActionListener(new UpdatePageAction(this));
    helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    helpItem.addActionListener(new OpenDialogAction(this));
    helpMenu.addMenuListener(new HelpMenuListener(this));
    helpMenu.add(helpItem);
    menuBar.add(helpMenu);
    frame.setJMenuBar(menuBar);

    frame.setSize(1000, 700);
    updateLicense();
    toolbar.setDimensionsVisible(Application.getPreferences().getBoolean("dimensions_toolbar", false));
    showToolbars();
  }

  /** Opens the floating toolbars whose setting is on and closes the others. */
  void showToolbars()
  {
    Settings2 settings = Application.getPreferences();
    if(settings.getBoolean("dimensions_toolbar", false) != (dimensionsToolbar != null))
    {
      if(dimensionsToolbar == null) dimensionsToolbar = new DimensionsToolbar(this);
      else dimensionsToolbar.dispose();
    }
    if(settings.getBoolean("statistics_toolbar", false) != (statisticsToolbar != null))
    {
      if(statisticsToolbar == null) statisticsToolbar = new StatisticsToolbar(this);
      else statisticsToolbar.dispose();
    }
    if(settings.getBoolean("quick_view_toolbar", false) != (quickViewToolbar != null))
    {
      if(quickViewToolbar == null) quickViewToolbar = new QuickViewToolbar(this);
      else quickViewToolbar.dispose();
    }
    refreshViews();
  }

  /** Turns the setting of a floating toolbar on and opens it. */
  void openToolbar(String setting)
  {
    Application.getPreferences().setBoolean(setting, true);
    showToolbars();
  }

  /**
   * File menu items for the active figure or fit plot: export, copy, preview and print its page.
   * Ctrl+E exports as the toolbar's Export does: the page with a plot active, else the table.
   */
  void addImageItems(int menuKey)
  {
    JMenuItem previewItem = new JMenuItem("Image Preview");
    previewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, menuKey | KeyEvent.SHIFT_DOWN_MASK));
    previewItem.addActionListener(new PreviewListener(toolbar));
    JMenuItem printItem = new JMenuItem(new PrintAction(this, "Print..."));
    printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, menuKey));
    fileMenu.add(new SaveToFileAction(this, "Export Image..."));
    fileMenu.add(new CopyToClipboardAction(this, "Copy Image"));
    fileMenu.add(previewItem);
    fileMenu.add(printItem);
    frame.getRootPane().registerKeyboardAction(new ExportFileListener(toolbar), KeyStroke.getKeyStroke(KeyEvent.VK_E, menuKey),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /** The Table, Column and Axis menus and what their items do. */
  void addTableMenus(JMenuBar menuBar)
  {
    ItemContextMenuListener itemListener = new ItemContextMenuListener(this);
    contextMenu.addMenuListener(itemListener);
    columnMenu.addMenuListener(itemListener);
    menuBar.add(contextMenu);
    itemDescriptionItem.setEnabled(false);
    gotoPlotItem.addActionListener(e -> browser.openItem(((PlotReference) selectedColumn().getDataItem()).getPlot()));
    editItem.addActionListener(e -> tableView().editFormula());
    noItemItem.addActionListener(e -> tableView().editFormula());
    removeItem.addActionListener(e -> environment.getHistory().execute(new SetColumnEvaluator(selectedColumn())));
    visibleItem.addActionListener(e -> ToggleAutoRecalculate.create(selectedColumn(), visibleItem.isSelected()).execute());
    cutItem.setActionCommand("cut");
    copyItem.setActionCommand("copy");
    pasteItem.setActionCommand("paste");
    int menuKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, menuKey));
    copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, menuKey));
    pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, menuKey));
    // The focused component cuts, copies or pastes: a table editor's grid, the tree, a plot view
    cutItem.addActionListener(TransferActionListener.getInstance());
    copyItem.addActionListener(TransferActionListener.getInstance());
    pasteItem.addActionListener(TransferActionListener.getInstance());
    // The menu is filled on opening; these are in it from the start, so their accelerators work
    contextMenu.add(copyItem);
    contextMenu.add(pasteItem);
    contextMenu.add(cutItem);
    insertRowsItem.addActionListener(e -> tableView().insertRows());
    removeRowsItem.addActionListener(e -> tableView().removeRows());
    clearRowsItem.addActionListener(e -> tableView().clearCells());
    addColumnItem.addActionListener(e -> tableView().addColumn());
    removeColumnItem.addActionListener(e -> tableView().removeColumns());

    typeGroup.add(numericItem);
    typeGroup.add(textItem);
    numericItem.addActionListener(e -> tableView().setColumnType(false));
    textItem.addActionListener(e -> tableView().setColumnType(true));
    sortAscendingItem.addActionListener(e -> tableView().sort(true));
    sortDescendingItem.addActionListener(e -> tableView().sort(false));
    transposeItem.addActionListener(e -> tableView().transpose());
    resetSeriesItem.addActionListener(new ResetSeriesActionListener(this));
    columnMenu.add(numericItem);
    columnMenu.add(textItem);
    columnMenu.addSeparator();
    columnMenu.add(sortAscendingItem);
    columnMenu.add(sortDescendingItem);
    columnMenu.add(transposeItem);
    columnMenu.addSeparator();
    columnMenu.add(resetSeriesItem);
    columnMenu.addSeparator();
    propertiesItem.addActionListener(e -> tableView().editProperties());
    statisticsItem.addActionListener(e -> openToolbar("statistics_toolbar"));
    quickViewItem.addActionListener(e -> openToolbar("quick_view_toolbar"));
    columnMenu.add(propertiesItem);
    columnMenu.add(statisticsItem);
    columnMenu.add(quickViewItem);
    menuBar.add(columnMenu);
    columnMenu.addMenuListener(new javax.swing.event.MenuListener()
      {
        public void menuSelected(javax.swing.event.MenuEvent e)
        {
          for (java.awt.Component c : columnMenu.getMenuComponents())
            c.setEnabled(activeView instanceof DataLabels);
        }

        public void menuDeselected(javax.swing.event.MenuEvent e)
        {}

        public void menuCanceled(javax.swing.event.MenuEvent e)
        {}
      });

    axisMenu.addMenuListener(new AxisLabelMenuListener(this));
    xAxisItem.addActionListener(e -> chooseDataColumn(true));
    yAxisItem.addActionListener(e -> chooseDataColumn(false));
    xyEditItem.add(xAxisItem);
    xyEditItem.add(yAxisItem);
    axisMenu.add(xyEditItem);
    menuBar.add(axisMenu);
  }

  /** The active table editor, or null. */
  DataLabels tableView()
  {
    return activeView instanceof DataLabels ? (DataLabels) activeView : null;
  }

  /** The column selected in the active table editor. */
  Column selectedColumn()
  {
    return tableView().getTable().getColumn(tableView().getColumnIndex());
  }

  /** The axis items act on plots. */
  public boolean isEnabledFor(Curve curve)
  {
    return curve instanceof PlotBase;
  }

  /** Asks for the X (or Y) column of the active fit plot's data, out of its table. */
  void chooseDataColumn(boolean x)
  {
    FitPlot plot = ((XYPlotView) activeView).getFitPlot();
    DataSet data = plot.getDataSet();
    Column old = x ? data.getXColumn() : data.getYColumn();
    ColumnComboBox combo = new ColumnComboBox((Table) data.getYColumn().getContainer(), false);
    combo.selectColumn(old);
    if(JOptionPane.showConfirmDialog(frame, combo, x ? "X Column" : "Y Column", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION
        && combo.getSelectedColumn() != null && combo.getSelectedColumn() != old)
    {
      plot.setDataColumns(x ? combo.getSelectedColumn() : data.getXColumn(), x ? data.getYColumn() : combo.getSelectedColumn(),
          plot.getBaselineY(), data.getError1(), data.getError2(), data.getError3(), data.getError4());
      plot.updateAxisBounds();
      plot.updateDataCurveLabel();
    }
    combo.detachTable();
  }

  /** File menu items that open the file-series window, for files chosen or empty. */
  void addSeriesItems()
  {
    JMenuItem openSeriesItem = new JMenuItem("Open File Series...");
    openSeriesItem.addActionListener(e -> SwingUtilities.invokeLater(new OpenWindowTask(environment, false, environment.getRootFolder())));
    JMenuItem newSeriesItem = new JMenuItem("New File Series");
    newSeriesItem.addActionListener(e -> SwingUtilities.invokeLater(new NewWindowTask(environment, environment.getRootFolder())));
    fileMenu.insert(openSeriesItem, 0);
    fileMenu.insert(newSeriesItem, 1);
  }

  /** The open editor window of item, or null. */
  public Fitter findFitter(Item item)
  {
    for (Object o : editors)
      if (((Fitter) o).getCurve() == item) return (Fitter) o;
    return null;
  }

  /** The editor window of item open in env's root window, or null; null outside a project. */
  static Fitter findOpen(Environment env, Item item)
  {
    MainWindow w = env == null ? null : env.getWindowManager().getRootWindow();
    return w == null ? null : w.findFitter(item);
  }

  public JFrame getFrame()
  {
    return frame;
  }

  /**
   * The title tells an unregistered copy, the project's name and, by a '*', unsaved changes.
   */
  public void updateLicense()
  {
    LicenseManager store = Application.getInstance().getLicenseStore();
    frame.setTitle(Application.getProgramName()
        + (store == null || store.isUnregistered() ? " (Unregistered)" : "")
        + " - " + environment.getRootFolder().getName() + (isModified() ? " *" : ""));
  }

  /**
   * Shows the welcome screen over the window.
   */
  public void showWelcome()
  {
    if(welcomeDialog == null)
    {
      welcomeDialog = new JDialog(frame, Application.getProgramName());
      welcomeDialog.getContentPane().add(new MainPanel());
      welcomeDialog.pack();
      welcomeDialog.setLocationRelativeTo(frame);
    }
    welcomeDialog.setVisible(true);
  }

  //--- Project files ------------------------------------------------------

  void writeProject(File file) throws IOException
  {
    ProjectFile.save(environment, file);
  }

  /** Reads the project and opens its editor windows where they were. */
  void readProject(File file) throws IOException
  {
    ProjectFile.open(environment, file);
    ArrayList windows = new ArrayList(editors);
    editors.clear();
    for (Object o : windows)
    {
      Fitter w = (Fitter) o;
      browser.openItemAt((Component2) w.getCurve(), w.getLocation(), w.getSize(), false);
      Fitter opened = findFitter(w.getCurve());
      try
      {
        if (opened != null && w.isMaximized())
          opened.frame.setMaximum(true);
        if (opened != null && w.isMinimized())
          opened.frame.setIcon(true);
      }
      catch (java.beans.PropertyVetoException e)
      {
        // the frame stays as it is
      }
    }
  }

  /**
   * Opens the project file: in this window while its project is new and empty, else in a new
   * window, which is returned. A file that cannot be read is reported and this window returned.
   */
  public MainWindow openFile(File file)
  {
    boolean here = this.file == null && !isModified() && environment.getRootFolder().getChildCount() == 0;
    MainWindow target = here ? this : WindowManager.getInstance().createWindow();
    // Shown first: editor frames are selected, and so listed, only on a showing desktop.
    target.frame.setVisible(true);
    try
    {
      target.readProject(file);
    }
    catch(IOException | RuntimeException e)
    {
      if(target != this)
        target.close();
      WindowManager.showErrorDialog("<html><b>Cannot open file:</b><br>\n" + file.getName() + ": " + e.getMessage());
      return this;
    }
    target.file = file;
    target.environment.getRootFolder().setName(FileNames.getBaseName(file.getName()));
    target.environment.getHistory().setSaved();
    return target;
  }

  /** Asks for a project file and opens it. */
  public void open()
  {
    JFileChooser chooser = new JFileChooser(file);
    chooser.setFileFilter(new FileNameExtensionFilter("Projects (*.mppz)", "mppz"));
    if(chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
      WindowManager.openFilesInWindow(this, Collections.singletonList(chooser.getSelectedFile()), null);
  }

  /** Saves to the project's file, asking for one the first time; false when not saved. */
  public boolean save()
  {
    return file == null ? saveAs() : saveTo(file);
  }

  public boolean saveAs()
  {
    JFileChooser chooser = new JFileChooser(file);
    chooser.setFileFilter(new FileNameExtensionFilter("Projects (*.mppz)", "mppz"));
    if(chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
      return false;
    File chosen = chooser.getSelectedFile();
    if(!chosen.getName().endsWith(".mppz"))
      chosen = new File(chosen.getPath() + ".mppz");
    return saveTo(chosen);
  }

  boolean saveTo(File target)
  {
    try
    {
      writeProject(target);
      environment.getRootFolder().setName(FileNames.getBaseName(target.getName()));
    }
    catch(IOException | RuntimeException e)
    {
      WindowManager.showErrorDialog("<html><b>Cannot save file:</b><br>\n" + target.getName() + ": " + e.getMessage());
      return false;
    }
    file = target;
    environment.getHistory().setSaved();
    return true;
  }

  /** Opens an empty project in a new window. */
  public void newProject()
  {
    WindowManager.getInstance().createWindow().getFrame().setVisible(true);
  }

  public void refreshData()
  {
    frame.repaint();
  }

  /** Redraws the browser; the floating toolbars follow the active view. */
  public void refreshViews()
  {
    browser.repaint();
    if(dimensionsToolbar != null) dimensionsToolbar.follow(activeView);
    if(statisticsToolbar != null) statisticsToolbar.follow(activeView);
    if(quickViewToolbar != null) quickViewToolbar.follow(activeView);
  }

  /** True while the project has changes not saved. */
  public boolean isModified()
  {
    return !environment.getHistory().isSaved();
  }

  public void deactivate()
  {
    if(welcomeDialog != null)
      welcomeDialog.setVisible(false);
  }

  /** Closes the window, asking first whether unsaved changes are to be saved. */
  public void close()
  {
    if(isModified())
    {
      int answer = JOptionPane.showConfirmDialog(frame, "Save changes to project '"
          + environment.getRootFolder().getName() + "'?", Application.getProgramName(),
          JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
      if(answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION
          || answer == JOptionPane.YES_OPTION && !save())
        return;
    }
    browser.disposeBrowser();
    frame.dispose();
    WindowManager.getInstance().removeWindow(this);
  }
}
