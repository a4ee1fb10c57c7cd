/*
 * Opens the files named in its arguments in the active window; WindowManager.openFiles queues it
 * on the Swing event thread. Entries starting with a dash are options, where only -silent has an
 * effect, and null entries are skipped. With no arguments the welcome screen appears, unless the
 * task was built as silent.
 */
package dorvira;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class OpenArgumentsTask implements Runnable
{
  final String files[];
  final boolean silent;

  OpenArgumentsTask(String files[], boolean silent)
  {
    this.files = files;
    this.silent = silent;
  }

  public void run()
  {
    MainWindow frame = WindowManager.getInstance().getActiveWindow();
    if(files != null && files.length > 0)
    {
      List list = new ArrayList();
      boolean silentArgument = false;
      for(String name : files)
      {
        if(name != null)
        {
          if(name.startsWith("-"))
          {
            if("-silent".equals(name))
              silentArgument = true;
          }
          else
          {
            list.add(new File(name));
          }
        }
      }
      // Even when every argument was an option, the empty list is still passed on and the welcome
      // screen does not appear.
      WindowManager.openFilesInWindowQuiet(
          frame, list, null, silentArgument);
    }
    else if(!silent)
    {
      frame.showWelcome();
    }
  }
}
