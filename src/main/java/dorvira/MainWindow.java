package dorvira;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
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
  final JMenuItem closeItem = new JMenuItem("Close");

  final JMenu helpMenu = new JMenu("Help");
  final JMenuItem aboutItem = new JMenuItem("About");
  final JMenuItem buyOnlineItem = new JMenuItem("Buy Online");
  final JMenuItem featuresItem = new JMenuItem("Features");
  final JMenuItem wikiItem = new JMenuItem("Wiki");
  final JMenuItem upgradeItem = new JMenuItem("Upgrade");
  final JMenuItem updateItem = new JMenuItem("Check for Updates");

  JDialog welcomeDialog = null;

  /** The editor windows open in this window (the project browser opens them). */
  final ArrayList editors = new ArrayList();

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

    JMenuBar menuBar = new JMenuBar();
    closeItem.addActionListener(new CloseActionListener(this));
    fileMenu.add(closeItem);
    addSeriesItems();
    menuBar.add(fileMenu);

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
   * The title tells an unregistered copy.
   */
  public void updateLicense()
  {
    LicenseManager store = Application.getInstance().getLicenseStore();
    frame.setTitle(Application.getProgramName()
        + (store == null || store.isUnregistered() ? " (Unregistered)" : ""));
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

  public MainWindow openFile(File file)
  {
    // Reading projects comes with the project file reader.
    throw new UnsupportedOperationException("Cannot open " + file.getName());
  }

  public void refreshData()
  {
    frame.repaint();
  }

  public boolean isModified()
  {
    return false;
  }

  public void deactivate()
  {
    if(welcomeDialog != null)
      welcomeDialog.setVisible(false);
  }

  public void close()
  {
    frame.dispose();
    WindowManager.getInstance().removeWindow(this);
  }
}
