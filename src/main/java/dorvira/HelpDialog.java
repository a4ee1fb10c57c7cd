package dorvira;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * A main window's help window: the welcome panel with what the mouse and keys do.
 */
class HelpDialog extends JDialog {
    HelpDialog(JFrame owner) {
        super(owner, Application.getProgramName() + " Help");
        getContentPane().add(new MainPanel());
        pack();
        setLocationRelativeTo(owner);
    }
}
