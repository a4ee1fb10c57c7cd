package dorvira;

import javax.swing.JLabel;

/**
 * A line of text under a window or plot that shows messages.
 */
public class StatusBar extends JLabel {
    public StatusBar() {
        super(" ");
    }

    public void showMessage(String message) {
        setText(message);
    }

    public void clearMessage() {
        setText(" ");
    }
}
