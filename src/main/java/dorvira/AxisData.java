/*
 * Computes the tick values of one axis once, in the constructor. It writes the labelled range into
 * the settings' min and max, which changes that settings object for everyone holding it. It then
 * makes linear or decade ticks, depending on whether the scale is a LogScale. The getters return
 * the filled lists themselves, and the kept step drives getDecimals.
 */
package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticks of one axis over its labelled range: major values at a round step (decades on a log
 * scale) and minor values between them.
 */
public class AxisData {
    private final XRange labelled;
    private final ScaleMapping scale;
    private final AxisScaleSettings settings;
    private final List major = new ArrayList(), minor = new ArrayList();
    /**
     * Stays NaN when a linear range is empty, inverted or infinite, or a log range is not
     * positive; getDecimals then returns 0.
     */
    private double step = Double.NaN;

    public AxisData(XRange labelled, XRange pixels, ScaleMapping scale, boolean vertical, AxisScaleSettings settings) {
        this.labelled = labelled;
        this.scale = scale;
        this.settings = settings;
        settings.min = labelled.getMinX();
        settings.max = labelled.getMaxX();
        if (isLog()) logTicks(); else linearTicks();
    }

    /** 1, 2 or 5 times a power of ten, near span / n. */
    static double roundStep(double span, int n) {
        double raw = span / Math.max(n, 1), p = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / p;
        // For example, span 7 with n 5 gives raw 1.4, p 1 and f 1.4, so the step is 1; span 70
        // gives a step of 10.
        return (f < 1.5 ? 1 : f < 3.5 ? 2 : f < 7.5 ? 5 : 10) * p;
    }

    private void linearTicks() {
        double min = settings.min, max = settings.max, span = max - min;
        if (!(span > 0) || Double.isInfinite(span)) return;
        step = settings.fixedIncr && settings.incr > 0 ? settings.incr : roundStep(span, settings.majorNum);
        // Caps the loop at about 1000 major steps when a fixed increment is tiny.
        if (span / step > 1000) step = roundStep(span, 1000);
        // A fixed first tick moves by whole steps to the lowest aligned value not below min: first
        // 3, min 0.5, step 1 gives 3 - 2 = 1. Otherwise the first multiple of step at or above min
        // is used, with 1e-9 slack so that a min already on a multiple is kept.
        double first = settings.fixedFirst ? settings.first - Math.floor((settings.first - min) / step) * step
                : Math.ceil(min / step - 1e-9) * step;
        int sub = Math.max(settings.minorNum, 0) + 1;
        // Starts one step early so that minor ticks below the first major are made; that extra
        // major fails the min test.
        for (double v = first - step; v <= max + step * 1e-9; v += step) {
            double t = Math.abs(v) < step * 1e-9 ? 0 : v;
            if (t >= min - step * 1e-9) major.add(t);
            for (int i = 1; i < sub; i++) {
                double m = t + step * i / sub;
                if (m >= min && m <= max) minor.add(m);
            }
        }
    }

    private void logTicks() {
        double min = settings.min, max = settings.max;
        if (!(min > 0) || !(max > min)) return;
        int lo = (int) Math.floor(Math.log10(min)), hi = (int) Math.ceil(Math.log10(max));
        // Shows only every n-th decade when there are more decades than majorNum. For example, 1
        // to 1e6 with majorNum 3 gives lo 0, hi 6 and every 2, so majors fall at 1, 100, 1e4 and
        // 1e6. Minor ticks at 2 to 9 appear only when every decade is shown.
        int every = Math.max(1, (hi - lo) / Math.max(settings.majorNum, 1));
        step = every;
        for (int e = lo; e <= hi; e++) {
            double v = Math.pow(10, e);
            if (v >= min * (1 - 1e-9) && v <= max * (1 + 1e-9) && (e - lo) % every == 0) major.add(v);
            if (every == 1) {
                for (int k = 2; k < 10; k++) if (v * k >= min && v * k <= max) minor.add(v * k);
            }
        }
    }

    public List getMajorValues() { return major; }
    public List getMinorValues() { return minor; }
    public double getExtent() { return labelled.getMaxX() - labelled.getMinX(); }
    public boolean isLog() { return scale instanceof LogScale; }
    public ScaleMapping getScale() { return scale; }
    public AxisScaleSettings getSettings() { return settings; }

    /** The decimals the major step needs. */
    public int getDecimals() {
        if (isLog() || !(step > 0)) return 0;
        // A step of 0.05 gives floor(-1.30) = -2, so 2 decimals; a step of 10 gives 0.
        return Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
    }
}
