package dorvira;

import java.awt.font.FontRenderContext;

/**
 * The swatch and text of one curve in a legend (children 2 index and 2 index + 1 of the legend
 * box), with the sizes AxisRenderer.layoutLegend arranges them by, in points: getColumnWidth the
 * swatch's length, getMarkerWidth the text's width, getTextWidth the height of the entry above
 * its last line, getMinWidth the unit of its margins.
 */
public class LegendEntry {
    private final LegendItem marker;
    private final PlotController label;

    public LegendEntry(AxisRenderer renderer, FontRenderContext context, CurveEvent curve, int index) {
        marker = renderer.createLegendMarker(2 * index, curve, 0, 0, 0, 0);
        label = renderer.createLegendLabel(2 * index + 1, context, curve.getLegend(), curve.getLegendFormat(), 0, 0);
    }

    public PlotController getLabel() {
        return label;
    }

    public LegendItem getMarker() {
        return marker;
    }

    public double getMinWidth() {
        return label.getLineHeight() / 2;
    }

    public double getColumnWidth() {
        return marker.getLegendLength();
    }

    public double getMarkerWidth() {
        return label.getWidth();
    }

    public double getTextWidth() {
        return Math.max(marker.getLegendHeight(), label.getTextHeight() - label.getLineHeight());
    }
}
