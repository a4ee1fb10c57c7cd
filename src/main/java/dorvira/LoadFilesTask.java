/*
 * Loads every file in a MainFrame's item list on a worker thread while reporting to a
 * ProgressDialog. Each file either reuses the table already open for the current file or gets a
 * new one. It can add a fitted baseline column together with the fit plot, and can build one
 * comparison figure plotting the same column pair from every table. The collected results go to
 * LoadCompletionTask through invokeAndWait. That call blocks this thread until the task finishes
 * and cannot be made from the event thread.
 */
package dorvira;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

class LoadFilesTask implements Runnable {
	
	final MainFrame window;
	final boolean withComparison;
	final ProgressDialog progress;
	final boolean withAnnotations;
	final int startIndex;
	final int endIndex;
	final int cursorIndex;
	final int cursorRow;
	final ImportOptions folder;

	LoadFilesTask(MainFrame w, boolean compList, ProgressDialog p, boolean annots, int start, int end, int cIndex, int cRow, ImportOptions n) {
		this.window = w;
		this.withComparison = compList;
		this.progress = p;
		this.withAnnotations = annots;
		this.startIndex = start;
		this.endIndex = end;
		this.cursorIndex = cIndex;
		this.cursorRow = cRow;
		this.folder = n;
	}

	@Override
	public void run() {
		// Room for each file, its fit plot and the comparison figure: 3 files give 7.
		List tables = new ArrayList(2 * window.items.length + 1);
		Figure comparison = withComparison ? new Figure() : null;
		Colors comparisonColors = new Colors();
		for (int i = 0; i < window.items.length; i++) {
			File f = window.items[i].getFile();
			String name = f.getName();
			// Fraction done before this file: item 2 of 4 reports 1/4 = 0.25.
			progress.update("Loading (" + (i + 1) + "/" + window.items.length + ")...", name, i / (double) window.items.length);
			Table table;
			// The current file's table is reused rather than opened again.
			if (f.equals(window.currentFile)) {
				table = window.currentTable;
			} else {
				FileSource src = new FileSource(f, window.importOptions);
				table = window.openTable(f, src);
			}
			tables.add(table);
			if (withAnnotations) {
				FitPlot fitPlot = window.curveFor(table);
				if (fitPlot != null) {
					Column column = fitPlot.getBaselineY();
					table.addColumn(column);
					tables.add(fitPlot);
				}
			}
			// The pair is used only when both indices are in range. startIndex is shifted down by
			// one, with 0 meaning the index column, so it may equal the column count. Example:
			// with 5 columns, start 0 and end 2 pair the index column with column 2.
			if (withComparison && startIndex >= 0 && endIndex >= 0 && startIndex <= table.getColumnCount() && endIndex < table.getColumnCount()) {
				DataCurve curve = new DataCurve(new DataSet("", startIndex > 0 ? table.getColumn(startIndex - 1) : table.getIndexColumn(), table.getColumn(endIndex)));
				// The first file's curve title names the comparison page.
				if (i == 0) {
					comparison.setPageTitle(curve.getTitle().toString());
				}
				curve.setLabelFormat(LabelFormat.TABLE_NAME);
				if (cursorIndex >= 0 && cursorIndex < table.getColumnCount()) {
					Column column = table.getColumn(cursorIndex);
					curve.getBindings().setX(column);
					curve.getBindings().setY(column);
				}
				// Each curve takes the next colour in sequence, in list order.
				MainFrame.addCurve(curve, comparisonColors.nextColor(), cursorRow);
				comparison.getGraph(0).addCurve(curve);
			}
		}
		if (withComparison) {
			comparison.refreshPlot(0);
			tables.add(comparison);
		}
		progress.update("Loading...", "", 1);
		// Any exception from the completion step, interruption included, is discarded and the task
		// ends.
		try {
			SwingUtilities.invokeAndWait(new LoadCompletionTask(this, tables, comparison));
		} catch (Exception ex) {
			// ignore
		}
	}
}
