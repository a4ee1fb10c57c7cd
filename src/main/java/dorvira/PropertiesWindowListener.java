package dorvira;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forgets a properties window of the browser once it is closed.
 */
public class PropertiesWindowListener extends WindowAdapter {
    final ProjectBrowser owner;
    final PropertiesWindow window;

    public PropertiesWindowListener(ProjectBrowser owner, PropertiesWindow window) {
        this.owner = owner;
        this.window = window;
    }

    @Override
    public void windowClosed(WindowEvent e) {
        owner.openWindows.remove(window);
    }
}
