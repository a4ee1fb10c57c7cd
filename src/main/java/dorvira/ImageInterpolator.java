package dorvira;

/**
 * Resamples a grid of values (rows over y, sorted xs and ys) onto pixels: the grid spans size
 * pixels, cell centres sit half a cell in from its edges; the part in pixels area (offset by the
 * sub-pixel shift) is returned, rows from the bottom up.
 */
public class ImageInterpolator {
    private final Interpolator kernel;

    public ImageInterpolator(Interpolator kernel) {
        this.kernel = kernel;
    }

    public double[][] interpolate(double[][] values, double[] xs, double[] ys, Dimensions size, LongBounds area, PixelOffset shift) {
        int w = (int) (area.getX2() - area.getX1() + 1), h = (int) (area.getY2() - area.getY1() + 1);
        if (w <= 0 || h <= 0) return new double[0][0];
        double[][] out = new double[h][w];
        double[] cx = new double[w * 4], cy = new double[h * 4];
        int[] ix = new int[w], iy = new int[h];
        weights(xs, size.width, area.getX1(), shift.x, w, ix, cx);
        weights(ys, size.height, area.getY1(), shift.y, h, iy, cy);
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                double sum = 0, norm = 0;
                for (int a = 0; a < 4; a++) {
                    double wy = cy[r * 4 + a];
                    if (wy == 0) continue;
                    double[] row = values[clamp(iy[r] - 1 + a, ys.length)];
                    for (int b = 0; b < 4; b++) {
                        double wgt = wy * cx[c * 4 + b];
                        double v = row[clamp(ix[c] - 1 + b, xs.length)];
                        if (wgt != 0 && !Double.isNaN(v)) { sum += wgt * v; norm += wgt; }
                    }
                }
                out[r][c] = norm == 0 ? Double.NaN : sum / norm;
            }
        }
        return out;
    }

    private static int clamp(int i, int n) {
        return Math.max(0, Math.min(n - 1, i));
    }

    /** For each pixel: the grid index left of it and the four kernel weights. */
    private void weights(double[] v, double pixels, long first, double shift, int n, int[] index, double[] coef) {
        int m = v.length;
        double lo = v[0], hi = v[m - 1];
        double d0 = m > 1 ? v[1] - v[0] : 1, d1 = m > 1 ? v[m - 1] - v[m - 2] : 1;
        double start = lo - d0 / 2, span = (hi + d1 / 2) - start;
        double[] p = new double[4], r = new double[4];
        for (int k = 0; k < n; k++) {
            double x = start + (first + k + shift + 0.5) / pixels * span;
            int i = 0;
            while (i < m - 1 && v[i + 1] <= x) i++;
            index[k] = i;
            for (int a = 0; a < 4; a++) p[a] = pos(v, i - 1 + a);
            if (m == 1 || x <= lo || x >= hi) {
                boolean right = m > 1 && x >= hi;
                r[0] = 0; r[1] = right ? 0 : 1; r[2] = right ? 1 : 0; r[3] = 0;
                if (right) index[k] = m - 2 < 0 ? 0 : m - 2;
                if (right) for (int a = 0; a < 4; a++) p[a] = pos(v, m - 3 + a);
            } else {
                kernel.computeCoefficients(p, x, r);
            }
            System.arraycopy(r, 0, coef, k * 4, 4);
        }
    }

    /** Sample position i, extended linearly past the ends. */
    private static double pos(double[] v, int i) {
        int m = v.length;
        if (m == 1) return v[0] + i;
        if (i < 0) return v[0] + i * (v[1] - v[0]);
        if (i >= m) return v[m - 1] + (i - m + 1) * (v[m - 1] - v[m - 2]);
        return v[i];
    }
}
