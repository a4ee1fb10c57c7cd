package dorvira;

/**
 * Exports project items as their main window's Export does.
 */
class Exporter {
    /** The item, selected in its main window, goes out through the window's Export. */
    static void export(Item item) {
        Environment env = item.getEnvironment();
        if (env == null || env.getWindow() == null) return;
        env.getController().select(item);
        new ExportFileListener(env.getWindow().toolbar).actionPerformed(null);
    }
}
