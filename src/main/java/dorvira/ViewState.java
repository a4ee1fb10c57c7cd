package dorvira;

/**
 * How a plot canvas is being painted. printing/printMode, exporting/exportMode and
 * screenScale/markerScale are each one value under two names; EntityTree.paintTree keeps them in
 * step.
 */
public class ViewState {
    public double screenScaleX = 1, screenScaleY = 1;
    public boolean pickMode, crosshair, cursorVisible, multipleCanvases;
    public boolean printing, exporting, printMode, exportMode;
    public boolean interactive = true, showHandles = true, drawSelection = true;
    public boolean crispAxes, fixedMargins, linkedRange, cachedMarkers = true, documentSampling, antialiasing = true, pixelSnap;
    public double markerScaleX = 1, markerScaleY = 1;
    /** Colour maps: zoomed (free or fixed aspect) while exporting, and the scale of unzoomed ones. */
    public boolean zoomed, fixedAspect;
    public double scale = 1;
}
