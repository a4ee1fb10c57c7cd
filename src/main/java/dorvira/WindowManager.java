/*
 * Keeps the list of open main windows, tracks the active one, and sends file opening and message
 * dialogs for the whole program through one lazily created instance. Windows join through
 * createWindow, which attaches a focus tracker, and leave through removeWindow, which exits the
 * application once none remain. File requests drop image files, split the rest into .mppz
 * sessions, other files and missing names, open sessions directly, report missing ones in an error
 * dialog and queue the rest on the event thread.
 */
package dorvira;

import java.awt.Point;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

// ----------------------------------------------------------------------------
//
// Class WindowManager
//
// ----------------------------------------------------------------------------

public class WindowManager implements FileOpener
{

  private static WindowManager instance = null;
  /**
   * Each new window is placed 16 pixels right and 16 pixels down from the active one.
   */
  private final static Point windowOffset = new Point(16, 16);

  /**
   * Open windows in creation order; index 0 is the fallback whenever no active window is set.
   */
  private final ArrayList windows = new ArrayList();
  /**
   * Package-private so WindowFocusTracker can set it; while it is null, getActiveWindow falls back
   * to the first window.
   */
  MainWindow activeWindow = null;

  private Settings2 settings = new Settings2();

  //--- Singleton -----------------------------------------------------------

  public static WindowManager getInstance()
  {
    // Created on first use; every later call returns the same object.
    if(instance == null)
      instance = new WindowManager();
    return instance;
  }

  //--- Static Methods ------------------------------------------------------

  public static void showErrorDialog(String message)
  {
    Runnable task = new ErrorMessageTask(message);
    // On the event thread the dialog is shown directly, because invokeAndWait cannot be called
    // from the event thread itself.
    if(SwingUtilities.isEventDispatchThread())
    {
      task.run();
    }
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(task);
      }
      catch(InterruptedException | InvocationTargetException e)
      {
        // If the wait is interrupted or the task throws, the task runs again on the calling
        // thread.
        task.run();
      }
    }
  }

  public static void showErrorDialogLater(String message)
  {
    // Shows a warning dialog rather than an error dialog; off the event thread the task is queued
    // and the call returns without waiting.
    Runnable task = new WarningMessageTask(message);
    if(SwingUtilities.isEventDispatchThread())
    {
      task.run();
    }
    else
    {
      SwingUtilities.invokeLater(task);
    }
  }

  //--- Managing windows ----------------------------------------------------

  /**
   * Removes a frame window; if no windows remain, exits the application.
   *
   * @param window The frame window that will be removed.
   */
  public void removeWindow(MainWindow window)
  {
    // Removing the last window exits the application; otherwise, if the removed window was active,
    // the first remaining window takes over.
    windows.remove(window);
    if(windows.isEmpty())
      Application.exit();
    if(window.equals(activeWindow))
    {
      activeWindow = (MainWindow)windows.get(0);
    }
  }

  public MainWindow createWindow()
  {

    // The most recently added window is deactivated before the new one is built.
    if(windows.size() > 0)
      ((MainWindow)windows.get(windows.size() - 1)).deactivate();
    MainWindow window = new MainWindow();
    // New windows cascade only from an active window in normal state, so one opened beside a
    // maximised or iconified window keeps its default location.
    if(activeWindow != null
        && activeWindow.getFrame().getExtendedState() == JFrame.NORMAL)
    {
      // Example: with the active window at (100, 50), the new one is placed at (116, 66).
      window.getFrame().setLocation(
          activeWindow.getFrame().getLocation().x + windowOffset.x,
          activeWindow.getFrame().getLocation().y + windowOffset.y);
    }
    windows.add(window);
    // Focus changes on the new window update activeWindow through this tracker.
    window.getFrame().addWindowFocusListener(new WindowFocusTracker(this, window));

    return window;
  }

  public JFrame getActiveFrame()
  {
    return (getActiveWindow() != null ? getActiveWindow().getFrame() : null);
  }

  public MainWindow getActiveWindow()
  {
    // Falls back to the first window when none has gained focus yet, and returns null when there
    // are no windows.
    if(activeWindow != null)
      return activeWindow;
    return (!windows.isEmpty() ? (MainWindow)windows.get(0) : null);
  }

  /** The main window the projects' editor windows are in: the active one. */
  public MainWindow getRootWindow()
  {
    return getActiveWindow();
  }

  public ArrayList getWindows()
  {
    // Returns the live list, so any change a caller makes to it changes the manager's own list.
    return windows;
  }

  //--- FileOpener interface ------------------------------------------------

  public void refresh()
  {
    // Like closeActive and isModified, this acts on whatever getActiveWindow returns.
    getActiveWindow().refreshData();
  }

  public void openFile(String filename)
  {
    File file = new File(filename);
    // Directories and missing paths are ignored without any message; a real file takes the same
    // queued path as command-line arguments, with silent false.
    if(file.exists() && file.isFile())
    {
      openFiles(new String[] { file.getAbsolutePath() }, false);
    }
  }

  public void closeActive()
  {
    getActiveWindow().close();
  }

  public boolean isModified()
  {
    return getActiveWindow().isModified();
  }

  //--- Other static methods ------------------------------------------------

  public static void openFiles(String[] files, boolean silent)
  {
    // Queued on the event thread; the task separates options from file names when it runs.
    SwingUtilities.invokeLater(new OpenArgumentsTask(files, silent));
  }

  private static List removeImageFiles(List files)
  {
    // Drop files whose names end with a readable image suffix
    String[] suffixes = ImageIO.getReaderFileSuffixes();
    for(int i = 0; i < suffixes.length; ++i)
    {
      suffixes[i] = suffixes[i].toLowerCase();
    }

    // Remaining files keep their original order.
    List result = new ArrayList();
    for(File f : (List<File>)files)
    {
      boolean isImage = false;
      String name = f.getName().toLowerCase();
      for(String suffix : suffixes)
      {
        if(name.endsWith(suffix))
        {
          isImage = true;
          break;
        }
      }
      if(!isImage)
      {
        result.add(f);
      }
    }
    return result;
  }

  public static void openDroppedFiles(List files)
  {
    // Dropped files go to whichever window is active, falling back to the first window.
    openFilesInWindowQuiet(getInstance().getActiveWindow(), files, null, false);
  }

  public static void openFilesInWindow(
      MainWindow frame,
      List files,
      ImportOptions options)
  {
    openFilesInWindowQuiet(frame, files, options, false);
  }

  static void openFilesInWindowQuiet(
      MainWindow window,
      List files,
      ImportOptions options,
      boolean silent)
  {
    // Image files are removed before anything else, so they are neither opened nor listed as
    // missing.
    openFileList(window, removeImageFiles(files), options, silent);
  }

  private static void openFileList(
      MainWindow window,
      List files,
      ImportOptions options,
      boolean silent)
  {

    ArrayList list = new ArrayList();
    ArrayList session = new ArrayList();
    ArrayList notFound = new ArrayList();

    for(File file : (List<File>)files)
    {
      // Only regular files are opened; any other path, a directory included, goes to the missing
      // list by its name.
      if(file.isFile())
      {
        // The .mppz check is case-sensitive, so a name ending in .MPPZ is treated as an ordinary
        // file.
        if(file.getName().endsWith(".mppz"))
        {
          session.add(file);
        }
        else
        {
          list.add(file);
        }
      }
      else
      {
        notFound.add(file.getName());
      }
    }

    // Open sessions
    for(File file : (ArrayList<File>)session)
    {
      // Each session opens through the window the previous call returned, so later sessions and
      // the plain files below go to the last window returned.
      window = window.openFile(file);
    }

    // Missing files
    if(notFound.size() > 0)
    {
      StringBuilder sb = new StringBuilder();
      for(String name : (ArrayList<String>)notFound)
      {
        // Each missing name becomes one line starting with a dash in the message.
        sb.append("- "+(name)+"\n");
      }

      // The dialog is modal and shown synchronously, so the remaining files are queued only after
      // it is dismissed.
      WindowManager.showErrorDialog("<html><b>Cannot locate files:</b><br>\n"
          + sb.toString());

    }

    // Open files and directory
    if(list.size() > 0)
    {
      File fileArray[] = (File[])list.toArray(new File[list.size()]);
      // The target window is brought to the front before its files are queued for loading.
      if(!window.getFrame().isActive())
        window.getFrame().toFront();

      // Opening is deferred to a later turn of the event thread, so this method returns before any
      // of these files are read.
      SwingUtilities.invokeLater(new OpenFilesTask(silent, window, fileArray, options));
    }
  }

  /**
   * Settings object created with the manager; nothing in this class replaces it.
   */
  public Settings2 getSettings()
  {
    return settings;
  }

}
