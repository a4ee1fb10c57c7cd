/*
 * Lets a window accept lists of files dropped onto it and open them in that window, while offering
 * nothing to drag out. canImport accepts any transfer that carries the Java file-list flavour,
 * importData hands the transfer to importFiles, and importFiles reads the list and passes it to
 * WindowManager with no import options.
 */
package dorvira;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

// ----------------------------------------------------------------------------
//
// Class FileDropHandler
//
// ----------------------------------------------------------------------------

public class FileDropHandler extends TransferHandler
{

  /**
   * Window that every drop handled by this instance is opened into.
   */
  private MainWindow frame;

  //--------------------------------------------------------------

  public FileDropHandler(MainWindow frame)
  {
    this.frame = frame;
  }

  //--------------------------------------------------------------

  @Override
  public boolean canImport(TransferSupport support)
  {
    return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
  }

  @Override
  public int getSourceActions(JComponent c)
  {
    // NONE makes components using this handler drop targets only, never drag sources.
    return NONE;
  }

  @Override
  public boolean importData(TransferSupport support)
  {
    return importFiles(frame, support);
  }

  //--------------------------------------------------------------

  public static boolean importFiles(
      MainWindow frame, TransferSupport support)
  {
    try
    {
      Transferable t = support.getTransferable();
      // For javaFileListFlavor the list holds File objects, which the window manager later
      // iterates as files.
      List data = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
      // The files open in the window they were dropped on.
      WindowManager.openFilesInWindow(frame, data, null);
      return true;
    }
    catch(Exception e)
    {
      // Any exception, whether from reading the transfer or from opening the files, makes the drop
      // report failure instead of propagating.
      return false;
    }
  }
}
