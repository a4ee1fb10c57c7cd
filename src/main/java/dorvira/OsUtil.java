package dorvira;

/**
 * Names of the platform's modifier keys, for tooltips.
 */
public class OsUtil {
    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    /** The menu shortcut key: Cmd on a Mac, else Ctrl. */
    public static String getMenuKeyName() {
        return isMac() ? "Cmd" : "Ctrl";
    }

    public static String getShiftKeyName() {
        return "Shift";
    }
}
