/*
 * Drives a running main window through Swing, doing each test's work on the event dispatch thread
 * through edt so component calls and assertions run where Swing expects them. Each test starts the
 * application with Running.start and takes the active MainWindow. Modal questions are answered by
 * answer, which queues the call that asks and then polls from the test thread for the dialog so it
 * can click a button. The tests cover browser editing with undo, clipboard cut and paste, file
 * drops, saving and reopening a project, figure templates and color map palettes.
 */
package dorvira;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

class WorkspaceTest {

	/**
	 * Lets edt take blocks that throw checked exceptions, which a Runnable cannot.
	 */
	interface Step {
		void run() throws Exception;
	}

	static void edt(Step s) throws Exception {
		// A one-element array carries the exception out, since the lambda cannot assign a local.
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				s.run();
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		// The exception is rethrown on the calling thread; assertion failures are Errors, so they
		// miss the catch and reach the caller wrapped by invokeAndWait instead.
		if (ex[0] != null) throw ex[0];
	}

	/** Runs s later, then answers the question it asks with the button. */
	static void answer(Runnable s, String button) throws Exception {
		// invokeLater, not invokeAndWait, because s blocks in a modal dialog and waiting for it
		// would hang the test.
		SwingUtilities.invokeLater(s);
		// Polls up to 200 times at 50 ms each, about ten seconds, before failing.
		for (int i = 0; i < 200; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				// Only a showing JDialog that holds a JOptionPane counts as the question.
				if (w instanceof JDialog && w.isShowing() && Running.find(((JDialog) w).getContentPane(), javax.swing.JOptionPane.class) != null) {
					Running.click(((JDialog) w).getContentPane(), button);
					// The empty step waits until the click has been handled, so the caller sees
					// the answer's effects.
					edt(() -> { });
					return;
				}
			}
			Thread.sleep(50);
		}
		fail("no question");
	}

	@Test
	void browserToolbarPropertiesAndTransfer() throws Exception {
		Running.start();
		MainWindow w = WindowManager.getInstance().getActiveWindow();
		ProjectBrowser b = w.browser;
		RootFolder root = w.environment.getRootFolder();
		History h = w.environment.getHistory();
		Item[] it = new Item[4];
		edt(() -> {
			b.createTable(root);
			// New items are appended as the root's last child, so the last index picks each one
			// up.
			it[0] = root.getChild(root.getChildCount() - 1);
			assertTrue(w.findFitter(it[0]) instanceof DataLabels);
			b.createFigure(root);
			it[1] = root.getChild(root.getChildCount() - 1);
			((Figure) it[1]).getGraph().addCurve(new DataCurve(new DataSet("d", ((Table) it[0]).getColumn(0), ((Table) it[0]).getColumn(1))));
			// toolbar: undo names the action, save only when unsaved
			assertTrue(w.isModified());
			assertTrue(w.getFrame().getTitle().endsWith(" *"));
			b.getTree().selectComponent(it[0]);
			// The duplicate acts on the tree selection, here it[0], and the copy lands as the
			// root's last child.
			new DuplicateListener(b).actionPerformed(null);
			it[2] = root.getChild(root.getChildCount() - 1);
			assertTrue(it[2] instanceof Table);
			b.getTree().selectComponent(it[2]);
			// Renames through the tree model, the same call a tree cell editor makes when an edit
			// is committed.
			b.getTree().getModel().valueForPathChanged(b.getTree().getSelectionPath(), "Renamed");
			assertEquals("Renamed", it[2].getName());
			it[3] = MainFrame.promptNewFolder(w.environment, null, true);
			ComponentTransferHandler.moveComponents(List.of(it[2]), it[3], -1);
			assertSame(it[3], it[2].getContainer());
		});
		// delete the first table: its figure curve goes too, after the question
		answer(() -> b.deleteItems(List.of(it[0])), "Yes");
		assertFalse(it[0].isAttached());
		assertNull(w.findFitter(it[0]));
		assertEquals(0, ((Figure) it[1]).getGraph().getChildCount());
		edt(() -> {
			// One undo brings back both the table and the figure's curve.
			h.undo();
			assertTrue(it[0].isAttached());
			assertEquals(1, ((Figure) it[1]).getGraph().getChildCount());
			// Figure Properties adds the curve of a fit plot to its axes
			FitPlot fp = new FitPlot(w.environment, ((Table) it[0]).getColumn(0), ((Table) it[0]).getColumn(1));
			// The fit plot's baseline column goes into the table and the fit plot into the root,
			// each as an executed command.
			new AddColumn((Table) it[0], fp.getBaselineY()).execute();
			new ColumnCommand(root, fp).execute();
			PlotPropertiesDialog d = (PlotPropertiesDialog) b.openWindowFor(it[1]);
			// Opening the window again returns the same dialog rather than a second one.
			assertSame(d, b.openWindowFor(it[1]));
			// With the last curve-tree row selected, pasteCurves takes the figure from one curve
			// to two.
			d.curveTree.setSelectionRow(d.curveTree.getRowCount() - 1);
			d.pasteCurves();
			assertEquals(2, ((Figure) it[1]).getGraph().getChildCount());
			d.dispose();
			// cut the table and paste it into the folder
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			TransferHandler th = b.getTree().getTransferHandler();
			Table fresh = new Table(2, 3);
			fresh.setName("Cut me");
			new ColumnCommand(root, fresh).execute();
			b.getTree().selectComponent(fresh);
			// A MOVE export detaches the table at once, before any paste.
			th.exportToClipboard(b.getTree(), clip, TransferHandler.MOVE);
			assertFalse(fresh.isAttached());
			b.getTree().selectComponent((Component2) it[3]);
			// The paste goes into the selected folder it[3] as its last child and records an undo
			// step whose name starts with "Pasting".
			assertTrue(th.importData(new TransferHandler.TransferSupport(b.getTree(), clip.getContents(null))));
			assertEquals("Cut me", it[3].getChild(it[3].getChildCount() - 1).getName());
			assertTrue(h.peekUndo().getName().startsWith("Pasting"));
		});
		// a dropped missing file is reported
		Transferable files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return DataFlavor.javaFileListFlavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) {
				return List.of(new File("/no/such/drop.txt"));
			}
		};
		// Queued with invokeLater because the report is a modal message; Running.closeMessage
		// reads it and closes it, and the text names only the file, not its full path.
		SwingUtilities.invokeLater(() -> FileDropHandler.importFiles(w, new TransferHandler.TransferSupport(w.getFrame().getRootPane(), files)));
		assertEquals("<html><b>Cannot locate files:</b><br>\n- drop.txt\n", Running.closeMessage());
		// closing with unsaved changes asks first; Cancel keeps the window
		answer(w::close, "Cancel");
		assertTrue(w.getFrame().isDisplayable());
	}

	@Test
	void duplicateOfTheTableBeingEditedStays() throws Exception {
		Running.start();
		MainWindow w = WindowManager.getInstance().getActiveWindow();
		RootFolder root = w.environment.getRootFolder();
		edt(() -> {
			w.browser.createTable(root);
			Item table = root.getChild(root.getChildCount() - 1);
			w.browser.getTree().selectComponent(table);
			new DuplicateListener(w.browser).actionPerformed(null);
			// The copy is named "Copy of " plus the source name, and undo removes it so the
			// original is last again.
			assertEquals("Copy of " + table.getName(), root.getChild(root.getChildCount() - 1).getName());
			w.environment.getHistory().undo();
			assertSame(table, root.getChild(root.getChildCount() - 1));
		});
	}

	@Test
	void savedProjectOpensWithItsItemsAndWindows() throws Exception {
		Running.start();
		MainWindow w = WindowManager.getInstance().getActiveWindow();
		File file = File.createTempFile("project", ".mppz");
		MainWindow[] opened = new MainWindow[1];
		edt(() -> {
			w.browser.createTable(w.environment.getRootFolder());
			// A successful save clears the modified flag, and openFile returns a second window for
			// the same file.
			assertTrue(w.saveTo(file));
			assertFalse(w.isModified());
			opened[0] = w.openFile(file);
		});
		assertNotSame(w, opened[0]);
		List<String> names = new java.util.ArrayList<>(), again = new java.util.ArrayList<>();
		// Walks w's children by index and reads the same index in the opened window.
		for (int i = 0; i < w.environment.getRootFolder().getChildCount(); i++) {
			names.add(w.environment.getRootFolder().getChild(i).getName());
			again.add(opened[0].environment.getRootFolder().getChild(i).getName());
		}
		assertEquals(names, again);
		assertEquals(w.editors.size(), opened[0].editors.size());
		// The title ends with " - " and the file name without ".mppz".
		assertTrue(opened[0].getFrame().getTitle().endsWith(" - " + file.getName().replace(".mppz", "")));
		edt(opened[0]::close);
		// With no unsaved edits, close disposes the frame without asking.
		assertFalse(opened[0].getFrame().isDisplayable());
	}

	@Test
	void templatesTabSavesLoadsAndAppliesATemplate() throws Exception {
		Running.start();
		MainWindow w = WindowManager.getInstance().getActiveWindow();
		File file = File.createTempFile("figure", ".template");
		edt(() -> {
			RootFolder root = w.environment.getRootFolder();
			w.browser.createFigure(root);
			Figure a = (Figure) root.getChild(root.getChildCount() - 1);
			// Different widths, 30 and 10, make the applied template visible on b.
			a.getPageProperties().setDouble("width", 30);
			w.browser.createFigure(root);
			Figure b = (Figure) root.getChild(root.getChildCount() - 1);
			b.getPageProperties().setDouble("width", 10);
			PlotPropertiesDialog d = (PlotPropertiesDialog) w.browser.openWindowFor(a);
			TemplatesPanel panel = Running.find(d.getContentPane(), TemplatesPanel.class);
			// The template is saved from a's dialog, then loaded into b's and applied by clicking,
			// so b's width becomes 30 and one undo restores 10.
			panel.save(file);
			d.dispose();
			d = (PlotPropertiesDialog) w.browser.openWindowFor(b);
			panel = Running.find(d.getContentPane(), TemplatesPanel.class);
			panel.load(file);
			panel.applyButton.doClick();
			assertEquals(30, b.getPageProperties().getWidth());
			assertEquals("Apply Figure Template", w.environment.getHistory().peekUndo().getName());
			w.environment.getHistory().undo();
			assertEquals(10, b.getPageProperties().getWidth());
			d.dispose();
		});
	}

	@Test
	void colorMapPropertiesChangePaletteAndInterpolation() throws Exception {
		Running.start();
		MainWindow w = WindowManager.getInstance().getActiveWindow();
		File file = File.createTempFile("palette", ".palette");
		edt(() -> {
			Figure figure = new Figure();
			Table grid = new Table(3, 3);
			new ColumnCommand(w.environment.getRootFolder(), grid).execute();
			new ColumnCommand(w.environment.getRootFolder(), figure).execute();
			PlotItem map = new PlotItem(new DataSet2(grid));
			figure.getGraph(0).addCurve(map);
			ColorMap grey = map.getPalette();
			ColorMapDialog d = (ColorMapDialog) w.browser.openWindowFor(map);
			boolean smooth = map.getConfig().getBoolean("image_interpolation");
			// Each click toggles the image_interpolation flag in the curve's config.
			d.interpolationBox.doClick();
			assertEquals(!smooth, map.getConfig().getBoolean("image_interpolation"));
			d.savePalette(file);
			d.loadPalette(file);
			// Loading yields a new palette object with the same point count, named after the file
			// minus its last extension, so "palette123.palette" becomes "palette123".
			assertNotSame(grey, map.getPalette());
			assertEquals(grey.getPointCount(), map.getPalette().getPointCount());
			assertEquals(file.getName().replaceAll("\\.[^.]*$", ""), map.getPalette().getName());
			// One undo reverts the load and brings back the original palette object.
			w.environment.getHistory().undo();
			assertSame(grey, map.getPalette());
			d.dispose();
		});
	}
}
