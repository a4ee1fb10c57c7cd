package dorvira;

import java.awt.Window;

/**
 * Keeps the size of a window in the settings under a key.
 */
public class WindowState {
    public static void restore(Window w, String key) {
        String size = Application.getPreferences().getString(key, null);
        if (size == null) return;
        String[] wh = size.split("x");
        w.setSize(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
    }

    public static void save(Window w, String key) {
        Application.getPreferences().setString(key, w.getWidth() + "x" + w.getHeight());
    }
}
