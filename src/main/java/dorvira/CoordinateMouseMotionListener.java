/*
 * Keeps the plot's status bar readout in step with the mouse. On a move, the coordinate fields
 * come from the canvas under the cursor through updateFromPoint. The main text describes the
 * hovered data curve, fit curve, plot item or legend entry, with any non-zero style shifts added.
 * A drag refreshes only the coordinate fields. clearReadout empties the three coordinate fields
 * and leaves the main text and style as they are.
 */
package dorvira;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class CoordinateMouseMotionListener extends MouseMotionAdapter {
    final ExportTool plot;

    CoordinateMouseMotionListener(ExportTool plot) {
        this.plot = plot;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // The hovered entry may be null, and the checks below test it against each entry type in
        // turn.
        CurveEvent curveEvent = plot.graph.getHoveredEntry();

        // With a marker under the cursor, the coordinate fields are emptied rather than updated,
        // but the marker is still described below.
        if (!(curveEvent instanceof MarkerEvent)) { // Не обновлять, если маркер под курсором
            updateFromPoint(e.getPoint());
        } else {
            clearReadout();
        }

        // Для элемента легенды показываем кривую без значений точки

        boolean showValues = true;

        // The legend is checked only when no curve is under the cursor. A legend hit sets showValues
        // false, which drops the point values.
        if (curveEvent == null) {
            // The hit test works in document coordinates, so the mouse point is converted first.
            PlotColors entity = plot.graph.getEntityHit(plot.graph.toDocPoint(e.getPoint()));

            if (entity instanceof LegendItem) {
                curveEvent = ((LegendItem) entity).getSeries();
                showValues = false;
            }
        }

        if (curveEvent != null) {
            String text = "";

            if (curveEvent instanceof DataCurve) {
                DataSet dataSet = ((DataCurve) curveEvent).getSource();
                // The hover index is zero-based and shown one-based: index 4 appears as "[5] = (x;
                // y)".
                int index = plot.graph.getHoverIndex();

                // With an untitled Y column, the text starts with the X title and the letters of
                // both columns (columns have no units). Otherwise only point values are shown, and
                // nothing at all for a legend hit.
                if (dataSet.getYColumn().getTitle().isEmpty()) {
                    text = plot.describe(dataSet.getXColumn().getName()) + " [" +
                        Column.getLabel(dataSet.getXColumn().getIndex()) + "; " + Column.getLabel(dataSet.getYColumn().getIndex()) + "]" +
                        (showValues ? "[" + (1 + index) + "] = (" +
                        NumberFormatter.getInstance().format(dataSet.getX(index)) + "; " +
                        NumberFormatter.getInstance().format(dataSet.getY(index)) + ")" : "");
                } else if (showValues) {
                    text = "[" + (1 + index) + "] = (" +
                        NumberFormatter.getInstance().format(dataSet.getX(index)) + "; " +
                        NumberFormatter.getInstance().format(dataSet.getY(index)) + ")";
                }
            } else if (curveEvent instanceof FitCurve) {
                // The fit's model supplies the name and the linked plot used in the Figure text.
                CurveSource fitModel = ((FitCurve) curveEvent).getModel();

                // Inside a Figure the text carries the model's name and its fit plot before the
                // label; elsewhere only the label.
                if (plot.graph.getDocument() instanceof Figure) {
                    text = plot.describe(fitModel.getName()) + " / " + plot.describe(fitModel.getLinked()) +
                        " / " + ((FitCurve) curveEvent).getLabel();
                } else {
                    text = ((FitCurve) curveEvent).getLabel().getText();
                }

                if (showValues) {
                    // Shows the curve's Y at the hovered X, both taken from the graph rather than
                    // from a data point.
                    text += ": Y(" + NumberFormatter.getInstance().format(plot.graph.getHoverX());
                    text += ") = " + NumberFormatter.getInstance().format(plot.graph.getHoverY());
                }
            } else if (curveEvent instanceof PlotItem) {
                // A plot item is described only by its model's grid table, and shift suffixes may
                // still follow.
                Table dataTable = ((PlotItem)curveEvent).getModel().getGrid();

                text = plot.describe(dataTable);
            }

            // Shifts come from the entry's style, and a zero shift adds nothing: xshift 0.5
            // appends " | Shift X = " and the formatted 0.5.
            ElementStyle style = curveEvent.getStyle();
            double xShift = style.getDouble("xshift");
            double yShift = style.getDouble("yshift");

            if (xShift != 0) {
                text += " | Shift X = " + NumberFormatter.getInstance().format(xShift);
            }

            if (yShift != 0) {
                text += " | Shift Y = " + NumberFormatter.getInstance().format(yShift);
            }

            plot.statusBar.getReadout().setMainText(text);

            // Only a marker passes its style to the readout; every other entry resets the readout
            // attributes to null.
            if (curveEvent instanceof MarkerEvent) {
                plot.statusBar.getReadout().setStyle(curveEvent.getStyle());
            } else {
                plot.statusBar.getReadout().setAttributes(null);
            }
        } else {
            // Nothing hovered and no legend hit: the whole readout is cleared.
            plot.statusBar.getReadout().clear();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        updateFromPoint(e.getPoint());
    }

    /**
     * Adds the graph origin to the mouse point to get graph coordinates, then converts that point
     * to data through the active canvas. With no active canvas, or a point outside it, the
     * coordinate fields are emptied.
     */
    private void updateFromPoint(Point point) {
        Point graphPt = new Point(point.x + plot.graph.getOrigin().x,
            point.y + plot.graph.getOrigin().y);
        AxesCanvas canvas = plot.graph.getActiveCanvas();

        if (canvas == null || !canvas.containsPoint(graphPt)) {
            clearReadout();
            return;
        }

        PixelOffset dataPt1 = canvas.pointToData(graphPt);
        // Converting the point one pixel right and down gives the data size of one pixel, which
        // formatWithStep uses as the step. For example, x of 2.0 and 2.01 gives a step of 0.01.
        PixelOffset dataPt2 = canvas.pointToData(new Point(graphPt.x + 1, graphPt.y + 1));

        // Either conversion can fail and return null, and then no coordinates are shown.
        if (dataPt1 == null || dataPt2 == null) {
            clearReadout();
            return;
        }

        String xText = NumberParser.formatWithStep(dataPt1.getX(), dataPt2.getX() - dataPt1.getX());
        String yText = NumberParser.formatWithStep(dataPt1.getY(), dataPt2.getY() - dataPt1.getY());

        plot.statusBar.getReadout().setXText("x = " + xText);
        plot.statusBar.getReadout().setYText("y = " + yText);
        // The point text repeats both values together as "(x; y)".
        plot.statusBar.getReadout().setPointText("(" + xText + "; " + yText + ")");
    }

    /**
     * Leaves the main text and style alone, so a hovered curve stays described while the
     * coordinates are blank.
     */
    private void clearReadout() {
        plot.statusBar.getReadout().setXText("");
        plot.statusBar.getReadout().setYText("");
        plot.statusBar.getReadout().setPointText("");
    }
}
