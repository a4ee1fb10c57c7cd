package dorvira;

import java.util.List;

/**
 * Ends a LoadFilesTask on the event thread: closes the progress and, unless it was cancelled,
 * puts the loaded items into the folder in one undoable step and closes the series window.
 */
class LoadCompletionTask implements Runnable {

	final LoadFilesTask task;
	final List items;
	final Figure comparison;

	LoadCompletionTask(LoadFilesTask task, List items, Figure comparison) {
		this.task = task;
		this.items = items;
		this.comparison = comparison;
	}

	@Override
	public void run() {
		MainFrame window = task.window;
		task.progress.dispose();
		window.window = null;
		if (task.progress.isCancelled()) {
			window.updateState();
			return;
		}
		if (comparison != null) {
			comparison.setTitle(((ContainerComponent) task.folder).createUniqueName(comparison));
		}
		new ColumnCommand(task.folder, items).execute();
		window.dispose();
		MainWindow main = window.environment.getWindowManager().getRootWindow();
		if (main != null) {
			main.refreshData();
		}
	}
}
