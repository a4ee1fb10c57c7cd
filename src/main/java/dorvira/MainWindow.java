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

  final JMenu projectMenu = new JMenu("Project");
  final JMenuItem refreshItem = new JMenuItem("Refresh");
  final JMenuItem executeItem = new JMenuItem("Refit All");
  final JMenuItem selectItem = new JMenuItem();

  /** The project's tree and editor desktop. */
  final ProjectBrowser browser;
  final MainToolBar toolbar;
  final JLabel statusBar = new JLabel(" ");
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
    browser.addSelectionListener(editor -> {
      activeView = editor;
      toolbar.setActiveObject(editor);
    });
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
    fileMenu.addSeparator();
    fileMenu.add(closeItem);
    addSeriesItems();
    menuBar.add(fileMenu);

    refreshItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    refreshItem.addActionListener(new ControllerRefreshListener(this));
    executeItem.addActionListener(new ExecuteActionListener(this));
    selectItem.setAction(new SelectItemAction(this, "Select Active Item"));
    projectMenu.add(refreshItem);
    projectMenu.add(executeItem);
    projectMenu.add(selectItem);
    menuBar.add(projectMenu);

    aboutItem.addActionListener(e -> Session.get().showAbout());
    buyOnlineItem.addActionListener(new BuyPageAction(this));
    upgradeItem.addActionListener(new BuyPageAction(this));
    featuresItem.addActionListener(new FeaturesPageAction(this));
    wikiItem.addActionListener(new WikiLinkAction(this));
    updateItem.addActionListener(new UpdatePageAction(this));
    helpMenu.addMenuListener(new HelpMenuListener(this));
    menuBar.add(helpMenu);
    frame.setJMenuBar(menuBar);

    frame.setSize(1000, 700);
    updateLicense();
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
    target.frame.setVisible(true);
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
      environment.getRootFolder().setName(FileNames.getBaseName(target.getName()));
      writeProject(target);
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

  public void refreshViews()
  {
    browser.repaint();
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
