package dorvira;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Acts on a project as its main window's menus and dialogs ask: selection, refresh, fits and
 * export. It also keeps the selection (getSelection).
 */
public class ProjectController {
    private final Environment env;

    ProjectController(Environment env) {
        this.env = env;
    }

    /** The window the project's dialogs belong to. */
    public Window getActiveWindow() {
        return env.getFrame();
    }

    public ProjectController getSelection() {
        return this;
    }

    /** Selects o: a curve is marked selected, and its project item is selected in the browser. */
    public void select(Object o) {
        if (o instanceof CurveEvent) ((CurveEvent) o).setSelected(true);
        if (o instanceof Item && env.getWindow() != null)
            env.getWindow().browser.getTree().selectComponent(((Item) o).getOwnerItem());
    }

    /** Deletes the curve from its plot with what depends on it, asking first when there is any. */
    public void removeCurve(CurveEvent curve) {
        DeletionPlanner plan = new DeletionPlanner(Collections.singletonList(curve));
        CompoundCommand command = plan.planDelete();
        if (!command.isEmpty() && (!plan.hasItems() || Confirmation.confirm(env, plan))) command.execute();
    }

    /** Redraws the views. */
    public void refresh() {
        if (env.getWindow() != null) env.getWindow().refreshViews();
    }

    /** Computes the fits of every fit plot again. */
    public void execute() {
        for (Iterator i = env.getRootFolder().treeIterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof FitPlot) ((FitPlot) o).refreshFit();
        }
        refresh();
    }

    /** Writes the tables selected in the browser (all of a selected folder) as text files. */
    public void exportSelected() {
        MainWindow w = env.getWindow();
        List tables = new ArrayList();
        for (Object o : w.browser.getTree().getSelectedComponents()) {
            for (Iterator i = ((Item) o).treeIterator(); i.hasNext();) {
                Object t = i.next();
                if (t instanceof Table && !tables.contains(t)) tables.add(t);
            }
        }
        if (tables.isEmpty()) return;
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showDialog(w.getFrame(), "Export") != JFileChooser.APPROVE_OPTION) return;
        File dir = chooser.getSelectedFile();
        ProgressDialog progress = new ProgressDialog(w.getFrame(), "Export");
        progress.setVisible(true);
        TableExportTask task = new TableExportTask(w, tables, progress, dir);
        new Thread(() -> {
            task.run();
            SwingUtilities.invokeLater(progress::dispose);
        }).start();
    }
}
