/*
 * Replaces a curve's legend text and format with new values, keeping the previous pair at execute
 * time so that undo can put both back together.
 */
package dorvira;

/**
 * Sets a curve's legend text and format; undo restores them.
 */
public class LegendCommand extends Command {

    private final CurveEvent curve;
    private final String legend, format;
    private String oldLegend, oldFormat;

    public LegendCommand(CurveEvent curve, String legend, String format) {
        super(curve);
        this.curve = curve;
        this.legend = legend;
        this.format = format;
        description = "Change Legend";
    }

    @Override
    protected void execute() {
        if (record()) return;
        // The old values are read before the setters run, so undo restores exactly what the curve
        // showed just before this command.
        oldLegend = curve.getLegend();
        oldFormat = curve.getLegendFormat();
        curve.setLegend(legend);
        curve.setLegendFormat(format);
    }

    @Override
    protected void undo() {
        curve.setLegend(oldLegend);
        curve.setLegendFormat(oldFormat);
    }
}
