/*
 * Tests reading and writing tab-separated text tables. The first test opens an image and a text
 * file together and expects exactly one new table, with typed columns, that a single undo removes.
 * The second runs TableExportTask on its own thread through export, finds the name-clash question
 * with optionDialog, answers Rename and checks the written files. It then exports into a missing
 * folder and expects a 'Cannot save file' message and the thread to end.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import java.awt.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TablesInOutTest {

	@TempDir
	File dir;

	@Test
	void textFileOpensAsTableInTheProject() throws Exception {
		Running.start();
		MainWindow window = WindowManager.getInstance().getActiveWindow();
		RootFolder root = window.environment.getRootFolder();
		File file = new File(dir, "data.txt");
		// Four tab-separated columns; the blank line is dropped, leaving three rows. The empty
		// field reads as NaN in numeric column 1, 3e2 parses as 300, and column 3 becomes text
		// because of 'red', so even 7 is kept as '7'.
		Files.writeString(file.toPath(), "1\t2.5\t-3\tred\n2\t3e2\t4\tgreen blue\n\n3\t\t5\t7\n");
		File image = new File(dir, "photo.png");
		// Opened alongside the text file but adds no table, as the count check shows.
		Files.writeString(image.toPath(), "x");
		int before = root.getChildCount();
		SwingUtilities.invokeAndWait(() -> WindowManager.openFilesInWindow(window, List.of(image, file), null));
		// An empty invokeAndWait lets events queued during the open run first.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(before + 1, root.getChildCount());
		Table t = (Table) root.getChild(before);
		assertEquals("data", t.getTitle());
		assertEquals(4, t.getColumnCount());
		assertEquals(3, t.getRowCount());
		assertFalse(t.getColumn(1).isText());
		assertEquals(300, t.getValue(1, 1));
		assertTrue(Double.isNaN(t.getValue(1, 2)));
		assertEquals(-3, t.getValue(2, 0));
		assertTrue(t.getColumn(3).isText());
		assertEquals("green blue", t.getText(3, 1));
		assertEquals("7", t.getText(3, 2));
		window.environment.getHistory().undo();
		assertEquals(before, root.getChildCount());
	}

	@Test
	void exportRenamesOnRequestAndStopsOnWriteError() throws Exception {
		Running.start();
		MainWindow window = WindowManager.getInstance().getActiveWindow();
		// Cells are addressed (column, row): column 0 holds 1.5 and 2; column 1 holds text only in
		// row 1, so row 0's cell exports empty.
		Table alpha = new Table(2, 2);
		alpha.setTitle("alpha");
		alpha.setValue(0, 0, 1.5);
		alpha.setValue(0, 1, 2);
		alpha.getColumn(1).prepareEdit();
		alpha.setChars(1, 1, "b c".toCharArray());
		Table beta = new Table(1, 1);
		beta.setTitle("beta");
		Files.writeString(new File(dir, "alpha.txt").toPath(), "old");
		Thread run = export(window, List.of(alpha, beta), dir);
		JDialog question = optionDialog();
		Running.click(question.getContentPane(), "Rename");
		run.join(10000);
		assertEquals("old", Files.readString(new File(dir, "alpha.txt").toPath()));
		// Cells are tab-joined and each row ends in a newline, so the empty text cell leaves a
		// trailing tab.
		assertEquals("1.5\t\n2\tb c\n", Files.readString(new File(dir, "alpha (1).txt").toPath()));
		// beta's single empty cell writes only a newline.
		assertEquals("\n", Files.readString(new File(dir, "beta.txt").toPath()));

		// A missing directory makes the write fail; after the message is closed, the thread must
		// finish on its own.
		run = export(window, List.of(alpha, beta), new File(dir, "none"));
		assertTrue(Running.closeMessage().startsWith("<html><b>Cannot save file:</b><br/>\n"));
		run.join(10000);
		assertFalse(run.isAlive());
	}

	/** As the export command would: the progress shows while the task runs on its own thread. */
	static Thread export(MainWindow window, List tables, File dir) throws Exception {
		ProgressDialog progress = new ProgressDialog(window.getFrame(), "Export");
		SwingUtilities.invokeAndWait(() -> progress.setVisible(true));
		// The task runs off the event thread while the dialog shows; disposing the dialog is
		// queued back to the event thread after run returns.
		Thread run = new Thread(() -> {
			new TableExportTask(window, tables, progress, dir).run();
			SwingUtilities.invokeLater(progress::dispose);
		});
		run.start();
		return run;
	}

	static JDialog optionDialog() throws Exception {
		// Polls for about 10 s for a showing dialog that holds a JOptionPane and returns the first
		// one found.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && Running.find(((JDialog) w).getContentPane(), JOptionPane.class) != null) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no question shows");
	}
}
