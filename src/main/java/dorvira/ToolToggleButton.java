package dorvira;

import javax.swing.JToggleButton;

/**
 * A toggle of a plot tool; it takes no keyboard focus.
 */
public class ToolToggleButton extends JToggleButton {
    public ToolToggleButton() {
        setFocusable(false);
    }
}
