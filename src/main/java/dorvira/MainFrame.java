package dorvira;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The file-series loader window (to come); here its question for a new folder.
 */
public class MainFrame extends JFrame {
    /**
     * Makes a folder in folder (the project's top folder for null), undoably, named as the user
     * answers; silent takes the free default name without asking. Null when cancelled.
     */
    public static ContainerComponent promptNewFolder(Environment env, ContainerComponent folder, boolean silent) {
        if (folder == null) folder = env.getRootFolder();
        ContainerComponent created = new ContainerComponent();
        String name = folder.createUniqueName(created);
        if (!silent) {
            name = JOptionPane.showInputDialog(env.getFrame(), "Folder name:", name);
            if (name == null || name.trim().isEmpty()) return null;
        }
        created.setName(name.trim());
        new ColumnCommand(folder, created).execute();
        return created;
    }
}
