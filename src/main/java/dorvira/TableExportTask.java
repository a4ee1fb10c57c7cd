/*
 * Writes each table in the list to its own .txt file in the output directory, named after the
 * table's title. The progress dialog is updated before each table. Name clashes are settled
 * through an overwrite prompt whose answers can also apply to all remaining tables.
 */
package dorvira;

import java.io.File;
import java.io.IOException;
import java.util.List;

// ----------------------------------------------------------------------------
//
// Task TableExportTask
//
// ----------------------------------------------------------------------------

class TableExportTask implements Runnable
{

  final List tables;
  final ProgressDialog progress;
  final File outputDir;
  final MainWindow frame;

  TableExportTask(
      MainWindow frame,
      List tables,
      ProgressDialog progress,
      File outputDir)
  {
    this.frame = frame;
    this.tables = tables;
    this.progress = progress;
    this.outputDir = outputDir;
  }

  public void run()
  {
    // Latest answer from the overwrite prompt; noAll and overwriteAll carry a to-all answer over
    // to later tables.
    int result = 0;
    boolean noAll = false;
    boolean overwriteAll = false;
    // Cancellation is checked only between tables, so a table already being written finishes
    // first.
    for(int i = 0; i < tables.size() && !progress.isCancelled(); ++i)
    {
      Table table = (Table)tables.get(i);

      // Example: with 4 tables, the third shows Exporting (3/4)... at fraction 0.5, so the bar
      // reaches only 0.75 before the last write.
      progress.update("Exporting ("+(i+1)+"/"+tables.size()+")...", table.getTitle(),
          (double)i/tables.size());

      File currentFile = new File(outputDir, FileNames.fileName(
          table.getTitle(), ".txt"));

      if(currentFile.exists())
      {
        // After noAll is set, later clashes take the name from FileNames.nextName without asking;
        // overwriteAll skips asking and overwrites.
        if(noAll)
        {
          currentFile = FileNames.nextName(currentFile);
        }
        else if(!overwriteAll)
        {
          // Answers are handled like this: 4 ends the whole export, 2 renames this file, 3 renames
          // it and sets noAll, 1 sets overwriteAll, and any other value overwrites this file only.
          result = FileNames.confirmOverwrite(
              frame.frame, "Exporting Tables", currentFile.getName());
          if(result == 4)
            return;
          if(result == 2)
            currentFile = FileNames.nextName(currentFile);
          if(result == 3)
          {
            noAll = true;
            currentFile = FileNames.nextName(currentFile);
          }
          if(result == 1)
            overwriteAll = true;
        }
      }

      try
      {
        TableWriter.write(table, currentFile);
      }
      catch(IOException e)
      {
        WindowManager.showErrorDialog(
            "<html><b>Cannot save file:</b><br/>\n"
            + e.getMessage());
        // A write failure shows an error and ends the export, so later tables are not written.
        break;
      }
    }
  }
}
