/*
 * Draws a grid data set as a color-mapped image clipped to the plot area, and can also draw a
 * dashed rectangle around that image. updateGeometry turns the data bounds, the configured x and y
 * shifts and the current scale into pixel bounds, so it must run before the fields it sets are
 * read; drawImage, getBounds and drawOutline each call it first. drawImage crops to the visible
 * part and fills the value cache if it is empty. It then interpolates the cache to pixels and
 * colors them through the item's palette. Data changes, color range or scale type changes and
 * release each empty the cache.
 */
package dorvira;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.freehep.graphicsio.AbstractVectorGraphicsIO;

public class ColorMapImageRenderer implements PropertyListener, DataChangeListener
{
    private PlotContext context;
    private PlotSettings settings;
    private ViewState viewState;
    private PlotItem item;
    private DataSet2 dataSet;
    /**
     * Image area in scaled pixels, including the half-cell margins; updateGeometry leaves X1 <= X2
     * and Y1 <= Y2.
     */
    private Bounds screenBounds;
    /**
     * Set when the x mapping runs right to left; toImage then mirrors the image columns.
     */
    private boolean flipX;
    private boolean flipY;
    /**
     * screenBounds cut down to the scaled plot bounds.
     */
    private Bounds viewBounds;
    /**
     * Indices of the columns whose x is not NaN, in ascending x order; rebuilt on every
     * updateGeometry.
     */
    private int[] xIndices;
    private int[] yIndices;
    /**
     * Normalized values indexed [y][x] in yIndices and xIndices order; null means the next draw
     * rebuilds it.
     */
    private double[][] cache = null;

    /**
     * Registers with the data set and the item config, so release must be called to unregister.
     */
    public ColorMapImageRenderer(PlotContext context, PlotSettings settings, ViewState viewState, PlotItem item)
    {
        this.context = context;
        this.settings = settings;
        this.viewState = viewState;
        this.item = item;
        dataSet = item.getDataSet();
        
        this.item.getDataSet().addDataChangeListener(this);
        this.item.getConfig().addPropertyListener(this);
    }
    
    @Override
    public void dataChanged(PlotEvent2 event)
    {
        cache = null;
    }

    /**
     * Only the color range and scale keys empty the cache; shift and interpolation settings are
     * read on every draw and need no rebuild.
     */
    @Override
    public void propertiesChanged(Set set)
    {        
        if (set.contains("color_data_range_full") || 
            set.contains("color_data_range_min") || 
            set.contains("color_data_range_max") || 
            set.contains("color_data_scale_type"))
        {
            cache = null;
        }
    }
    
    public void release()
    {    
        cache = null;
        item.getDataSet().removeDataChangeListener(this);        
        item.getConfig().removePropertyListener(this);
    }

    public void paint(Graphics2D g)
    {        
        if (dataSet.getXCount() > 0 && dataSet.getYCount() > 0)
        {
            drawImage(g);
        }
    }
    
    public Bounds getBounds()
    {
        updateGeometry();
        
        return computeBounds();
    }
    
    /**
     * Converts viewBounds from scaled pixels back to unscaled units; e.g. scale 2 and x from 100
     * to 300 give 50 to 150.
     */
    private Bounds computeBounds()
    {
        return viewBounds.scale(1.0 / getScale(), 1.0 / getScale());
    }
    
    public void drawOutline(Graphics2D g)
    {
        updateGeometry();
        Bounds bounds = computeBounds();
        
        // Each edge is rounded before subtracting, so the width and height match the rounded
        // corners.
        Rectangle rect = new Rectangle((int) Math.round(bounds.getX1()), 
                                       (int) Math.round(bounds.getY1()), 
                                       (int) Math.round(bounds.getX2()) - (int) Math.round(bounds.getX1()), 
                                       (int) Math.round(bounds.getY2()) - (int) Math.round(bounds.getY1()));
                                               
        if (rect.width > 0 && rect.height > 0)
        {
            Graphics2D g2 = (Graphics2D) g.create();
            
            // Without antialiasing and with normalized strokes, the 2-pixel line lands on whole
            // pixels.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);

            float lineWidth = 2f;
            g2.setColor(PlotColors.primary);
            g2.setStroke(new BasicStroke(lineWidth));
            g2.draw(rect);
    
            // The dashed pass over the solid line alternates the two colors in 12-pixel dashes and
            // gaps.
            g2.setColor(PlotColors.secondary);
            float[] dashPattern = {6f * lineWidth, 6f * lineWidth};
            g2.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dashPattern, 0f));
            g2.draw(rect);

            g2.dispose();
        }
    }
    
    private void updateGeometry()
    {        
        Bounds dataBounds = dataSet.getBounds();
        
        double xShift = item.getConfig().getDouble("xshift");
        double yShift = item.getConfig().getDouble("yshift");
        
        Bounds shifted = new Bounds(dataBounds.getX1() + xShift,
                                    dataBounds.getY1() + yShift,
                                    dataBounds.getX2() + xShift,
                                    dataBounds.getY2() + yShift);
        
        xIndices = sortedXIndices(dataSet);
        yIndices = sortedYIndices(dataSet);
        
        // The first and last cell widths come from their neighbours; a single column uses 0.5.
        // E.g. x values 0, 1, 3 give dx 1 and dx2 2, so the left edge moves out by 0.5 and the
        // right edge by 1.
        double dx = xIndices.length >= 2 ? dataSet.getX(xIndices[1]) - dataSet.getX(xIndices[0]) : 0.5;
        double dx2 = xIndices.length >= 2 ? dataSet.getX(xIndices[xIndices.length - 1]) - dataSet.getX(xIndices[xIndices.length - 2]) : 0.5;                
        
        double dy = yIndices.length >= 2 ? dataSet.getY(yIndices[1]) - dataSet.getY(yIndices[0]) : 0.5;
        double dy2 = yIndices.length >= 2 ? dataSet.getY(yIndices[yIndices.length - 1]) - dataSet.getY(yIndices[yIndices.length - 2]) : 0.5;
        
        // extend by half a cell on each side so the outer cells are drawn at full size
        screenBounds = new Bounds(settings.mapX(shifted.getX1() - dx / 2d) * getScale(),
                                  settings.mapY(shifted.getY2() + dy2 / 2d) * getScale(),
                                  settings.mapX(shifted.getX2() + dx2 / 2d) * getScale() + 1d,
                                  settings.mapY(shifted.getY1() - dy / 2d) * getScale() + 1d);
           
        // A reversed axis mapping yields inverted edges; the flags record this and the swaps below
        // put the edges back in order.
        flipX = screenBounds.getX2() < screenBounds.getX1();
        flipY = screenBounds.getY2() < screenBounds.getY1();
                
        if (flipX) screenBounds = new Bounds(screenBounds.getX2(), screenBounds.getY1(), screenBounds.getX1(), screenBounds.getY2());
        if (flipY) screenBounds = new Bounds(screenBounds.getX1(), screenBounds.getY2(), screenBounds.getX2(), screenBounds.getY1());
        
        Bounds plotBounds = settings.getPlotBounds();
        // Plot bounds brought into the same scaled pixels as screenBounds before intersecting.
        Bounds scaledPlot = new Bounds(plotBounds.getX1() * getScale(), plotBounds.getY1() * getScale(), plotBounds.getX2() * getScale(), plotBounds.getY2() * getScale());
        viewBounds = screenBounds.intersect(scaledPlot);
    }
    
    private void buildCache()
    {
        cache = computeValues(item, xIndices, yIndices);
    }
    
    private void drawImage(Graphics2D g)
    {
        updateGeometry();
        
        if (xIndices.length == 0 || yIndices.length == 0)
        {
            return;
        }
        
        // When not zoomed, the area from the context transform, scaled into the same pixels,
        // limits the clip further.
        Bounds clip = isZoomed() ? viewBounds : viewBounds.intersect(context.getTransform().scale(getScale(), getScale()));

        if (clip.getWidth() == 0 || clip.getHeight() == 0)
        {
            return;
        }
                
        // Clip edges relative to the image, with y measured up from the bottom of screenBounds;
        // e.g. screen y 10 to 110 and clip y 30 to 80 give bottom 30 and top 80.
        double left = (Math.round(clip.getX1()) - screenBounds.getX1());
        double bottom = (screenBounds.getY2() - Math.round(clip.getY2()));
        double right = (Math.round(clip.getX2()) - screenBounds.getX1());
        double top = (screenBounds.getY2() - Math.round(clip.getY1()));

        // Mirrors the range for a reversed axis; e.g. width 100, left 10 and right 40 become left
        // 60 and right 90.
        if (flipX)
        {
            double swap = screenBounds.getWidth() - right;
            right = screenBounds.getWidth() - left;
            left = swap;            
        }
        
        if (flipY)
        {
            double swap = screenBounds.getHeight() - top;
            top = screenBounds.getHeight() - bottom;
            bottom = swap;            
        }

        Bounds imageClip = new Bounds(left, bottom, right, top);

        LongBounds pixelClip = new LongBounds(Math.round(imageClip.getX1()), Math.round(imageClip.getY1()), Math.round(imageClip.getX2()), Math.round(imageClip.getY2()));

        // shift holds the fraction lost by rounding and is passed on with area.
        PixelOffset shift = new PixelOffset(imageClip.getX1() - pixelClip.getX1(), imageClip.getY1() - pixelClip.getY1());

        // Clamps to the last pixel index with the fraction taken off; e.g. width 100 and shift.x 0.2
        // give (long) 99.3 = 99.
        LongBounds area = pixelClip.intersect(new LongBounds(0, 0, (long) (screenBounds.getWidth() - 1d + 0.5d - shift.x), (long) (screenBounds.getHeight() - 1d + 0.5d - shift.y)));

        // Only a negative extent stops drawing; equal edges still go on to interpolation.
        if (area.getX2() - area.getX1() < 0 || area.getY2() - area.getY1() < 0)
        {
            return;
        }
        
        if (cache == null)
        {
            buildCache();
        }
        
        // With interpolation off, the factory's default interpolator is used.
        boolean interpolate = item.getConfig().getBoolean("image_interpolation");
        
        Interpolator interpolator = interpolate ? 
            InterpolatorFactory.getInstance().create(item.getConfig().get("image_interpolation_type")) :
            InterpolatorFactory.getInstance().createDefault();
                
        // Coordinates in sorted order, matching the cache columns and rows.
        double[] xItems = new double[xIndices.length];        
        double[] yItems = new double[yIndices.length];
        
        for (int i = 0; i < xIndices.length; i++)
        {
            xItems[i] = dataSet.getX(xIndices[i]);
        }

        for (int i = 0; i < yIndices.length; i++)
        {                    
            yItems[i] = dataSet.getY(yIndices[i]);
        }
        
        double[][] result = 
            new ImageInterpolator(interpolator).interpolate(cache, xItems, yItems, new Dimensions(screenBounds.getWidth(), screenBounds.getHeight()), area, shift);
                
        // Nothing is drawn when interpolation yields no pixels.
        if (result.length == 0 || result[0].length == 0)
        {
            return;
        }
        
        BufferedImage image = toImage(result, item.getPalette(), flipX, flipY);

        Graphics2D g2 = (Graphics2D) g.create();
        
        // In free zoom the image is placed through a transform at the clip corner and shrunk by
        // 1/scale; otherwise the whole graphics is scaled.
        if (isZoomedFree())
        {
            AffineTransform original = AffineTransform.getTranslateInstance(clip.getX1() / getScale(), clip.getY1() / getScale());
            original.scale(1 / getScale(), 1 / getScale());
            
            // Smoothing applies only when interpolation is on and the palette is smooth.
            drawWithVectorHints(g2, image, original, interpolate && item.getPalette().isSmooth());
        }
        else
        {
            if (getScale() != 1)
            {
                g2.scale(1 / getScale(), 1 / getScale());
            }
            
            // clip is in scaled pixels, which matches g2 after the 1/scale scaling.
            g2.drawImage(image, (int) Math.round(clip.getX1()), (int) Math.round(clip.getY1()), null);
        }
        
        g2.dispose();            
    }
    
    /**
     * Row 0 of values is the bottom, so unflipped output row y reads values[height - 1 - y]; e.g.
     * height 3 puts values[2] in image row 0. Bands 0 to 3 of this image type are red, green, blue
     * and alpha, and each component is scaled by 255 and rounded.
     */
    private static BufferedImage toImage(double[][] values, ColorMap map, boolean flipX, boolean flipY)
    {
        int width = values[0].length;
        int height = values.length;

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
        WritableRaster raster = image.getRaster();

        int x;
        int y;
        int realX;
        int realY;        
        double[] buffer = new double[4];

        for (y = 0; y < height; y++)
        {
            for (x = 0; x < width; x++)
            {
                realX = flipX ? width - 1 - x : x;
                realY = flipY ? y : height - 1 - y;
                                
                map.map(values[realY][realX], buffer);
                
                raster.setSample(x, y, 0, (int) (buffer[0] * 0xFF + 0.5));
                raster.setSample(x, y, 1, (int) (buffer[1] * 0xFF + 0.5));
                raster.setSample(x, y, 2, (int) (buffer[2] * 0xFF + 0.5));
                raster.setSample(x, y, 3, (int) (buffer[3] * 0xFF + 0.5));
            }
        }
        
        return image;
    }
    
    /**
     * The scale mapping is applied to each value and to both range ends, then values are divided
     * by the span; with an identity mapping, range 10 to 20 and value 15 give 0.5.
     */
    private static double[][] computeValues(PlotItem item, int[] xs, int[] ys)
    {
        DataSet2 data = item.getDataSet();
                
        int width = xs.length;
        int height = ys.length;
        
        ValueRange range = item.getValueRange();        
        ScaleMapping mapping = ScaleMappingFactory.getInstance().create(item.getConfig().get("color_data_scale_type"));

        double min = mapping.scale(range.getMin());
        double span = mapping.scale(range.getMax()) - mapping.scale(range.getMin());
        
        double[][] result = new double[ys.length][xs.length];
        double[] row;
        
        int x;
        int y;
        
        for (y = 0; y < height; y++)
        {
            row = result[y];
            for (x = 0; x < width; x++)
            {
                // A value at the minimum gives 0 even when min equals max, as for constant data,
                // where it would be 0 / 0.
                double v = mapping.scale(data.getValue(xs[x], ys[y])) - min;
                row[x] = v == 0 ? 0 : v / span;
            }
        }
        
        return result;
    }
    
    /**
     * NaN coordinates are left out, so the result can be shorter than the column count;
     * Collections.sort is stable, so equal x values keep index order.
     */
    private static int[] sortedXIndices(DataSet2 data)
    {
        List list = new ArrayList(data.getXCount());
        
        for (int i = 0; i < data.getXCount(); i++)
        {
            if (!Double.isNaN(data.getX(i))) list.add(Integer.valueOf(i));
        }        
        
        Collections.sort(list, new XIndexComparator(data));
        
        int[] indices = new int[list.size()];
        
        for (int i = 0; i < indices.length; i++)
        {
            indices[i] = ((Integer) list.get(i)).intValue();
        }
        
        return indices;
    }
    
    private static int[] sortedYIndices(DataSet2 data)
    {
        List list = new ArrayList(data.getXCount());
        
        for (int i = 0; i < data.getYCount(); i++)
        {
            if (!Double.isNaN(data.getY(i))) list.add(Integer.valueOf(i));
        }        
        
        Collections.sort(list, new YIndexComparator(data));
        
        int[] indices = new int[list.size()];
        
        for (int i = 0; i < indices.length; i++)
        {
            indices[i] = ((Integer) list.get(i)).intValue();
        }
        
        return indices;
    }
    
    private boolean isZoomed()
    {
        return viewState.zoomed;
    }
    
    private boolean isZoomedFree()
    {
        return viewState.zoomed && !viewState.fixedAspect;
    }
    
    /**
     * Free zoom uses the context scale, fixed-aspect zoom uses 1, and no zoom uses the view
     * state's scale.
     */
    private double getScale()
    {
        if (isZoomed())
        {
            return isZoomedFree() ? context.getScale() : 1d;
        }
        else
        {
            return viewState.scale;
        }
    }
    
    /**
     * Only FreeHEP vector outputs get the interpolation hint set before drawing; afterwards it is
     * set to bilinear unless the earlier hint was nearest neighbour.
     */
    private static void drawWithVectorHints(Graphics2D g, BufferedImage image, AffineTransform transform, boolean smooth)
    {
        boolean previous = true;
        
        if (g instanceof AbstractVectorGraphicsIO)
        {
            previous = !RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR.equals(((AbstractVectorGraphicsIO) g).getRenderingHint(RenderingHints.KEY_INTERPOLATION));
            ((AbstractVectorGraphicsIO) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);            
        }
        
        g.drawImage(image, transform, null);
        
        if (g instanceof AbstractVectorGraphicsIO)
        {
            ((AbstractVectorGraphicsIO) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, previous ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        }
    }
}
