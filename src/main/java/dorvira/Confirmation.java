/*
 * Counts the leaf items, containers, curves and functions a deletion plan would remove, and asks
 * in a yes/no warning dialog over the active frame whether to go on.
 */
package dorvira;

import javax.swing.JOptionPane;

/**
 * Asks before a deletion takes dependent items with it.
 */
public class Confirmation {
    /**
     * Returns true only when the user picks Yes; No or closing the dialog gives false.
     */
    public static boolean confirm(Environment env, DeletionPlanner plan) {
        int n = plan.getLeafList().size() + plan.getContainerList().size() + plan.getCurveList().size()
            + plan.getFunctionList().size();
        return JOptionPane.showConfirmDialog(env.getWindowManager().getActiveFrame(),
            n + " dependent item(s) (curves, figures, fit plots, formulas) will be deleted too. Continue?",
            "Delete", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }
}
