package dorvira;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Asks before items pasted from another project bring the items they depend on along.
 */
public class ProjectMerger {
    public static boolean confirmMerge(Environment env, RootFolder source, List dependents) {
        StringBuilder names = new StringBuilder();
        for (Object d : dependents) names.append("\n- ").append(((Item) d).getName());
        return JOptionPane.showConfirmDialog(env.getFrame(), "The pasted items use these items of project '"
            + source.getName() + "', which will be copied too:" + names, "Paste",
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }
}
