/*
 * An undoable edit that gives a plot item a colour map and puts back the earlier map on undo.
 */
package dorvira;

/**
 * Gives a colour map a palette; undo gives back the old one.
 */
public class PaletteCommand extends Command {

    private final PlotItem item;
    private final ColorMap palette;
    private ColorMap oldPalette;

    public PaletteCommand(PlotItem item, ColorMap palette) {
        super(item);
        this.item = item;
        this.palette = palette;
        description = "Change Palette";
    }

    @Override
    protected void execute() {
        // When record() returns true, execute ends before the old palette is read or the new one
        // set.
        if (record()) return;
        // The old map has to be read before setPalette replaces it, since undo restores from this
        // field.
        oldPalette = item.getPalette();
        item.setPalette(palette);
    }

    @Override
    protected void undo() {
        item.setPalette(oldPalette);
    }
}
