/*
 * Paints a color map as a horizontal gradient inside the panel's insets, caching the pixels in an
 * image sized to the device pixel size of the content area. paintComponent builds a new image when
 * the size or screen scale changes, and re-renders the image when setColorMap has marked it dirty.
 * It then draws the image scaled down by the screen transform, so that one image pixel lands on
 * one device pixel. The static fillRaster does the per-pixel mapping, and createIcon also uses it
 * to make small gradient icons with an optional gray frame.
 */
package dorvira;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Renders a color map as a 1d gradient
 */
public class ColorMapPanel extends JPanel {

    private ColorMap colorMap = ColorMapRegistry.getInstance ().getDefaultColorMap ();

    /**
     * Stays false in this class, so the panel always paints a continuous gradient; discrete steps
     * are reached only through the static methods.
     */
    private boolean discrete = false;
    private boolean dirty = true;       // True if the contents are out of sync with the color map


    // This is the image data in the current size, memory is re-allocated if it doesn't fit and data is redrawn if dirty
    private BufferedImage cachedImage;


    public ColorMapPanel ()
    {
        this (true);
    }

    public ColorMapPanel (boolean border)
    {
        // Only the height is fixed at 20; the width keeps whatever preferred width the panel
        // already had.
        setPreferredSize (new Dimension (getPreferredSize ().width, 20));
        if (border)
            setBorder (new LineBorder (Color.gray, 1));
    }


    public void setColorMap (ColorMap aColorMap)
    {
        colorMap = aColorMap;
        markDirty ();
    }


    @Override
    public void paintComponent (Graphics g)
    {
        // Works on a copy of the graphics, so the translate and scale below do not affect the
        // caller's context.
        Graphics g2d = g.create ();

        // Fill the background in blue
        g2d.setColor (Color.blue);
        g2d.fillRect (0, 0, getWidth (), getHeight ());

        // No content area inside the insets leaves no image to draw
        if (getPixelWidth () <= 0 || getPixelHeight () <= 0)
        {
            g2d.dispose ();
            return;
        }

        // CachedImage only contains the plot area (without any insets) and is updated and transformed for high-DPI
        if (cachedImage == null || cachedImage.getWidth () != getPixelWidth () ||
            cachedImage.getHeight () != getPixelHeight ())
        {
            // A new buffer holds no pixels yet, so it is rendered whether or not dirty is set.
            createBuffer ();
            renderBuffer ();
        }
        else if (dirty)
            renderBuffer ();

        // Calculate scale factors with insets applied
        double dx = getGraphicsConfiguration ().getDefaultTransform ().getScaleX ();
        // Dividing by the scale undoes the screen transform; at scale 2, a 200-unit-wide content
        // area gets a 400-pixel image that is drawn back into 200 logical units.
        double dy = getGraphicsConfiguration ().getDefaultTransform ().getScaleY ();
        ((Graphics2D)g2d).translate (getLeftInset (), getTopInset ());
        ((Graphics2D)g2d).scale (1 / dx, 1 / dy);

        // Display cached image
        g2d.drawImage (cachedImage, 0, 0, this);

        g2d.dispose ();

    }

    // Create image buffer of the current plot area size and DPI setting
    private void createBuffer ()
    {
        if (cachedImage != null)
            cachedImage.flush ();

        // For this image type the raster bands are red, green, blue and alpha in that order, which
        // is the order fillRaster writes them.
        cachedImage = new BufferedImage (getPixelWidth (), getPixelHeight (), BufferedImage.TYPE_4BYTE_ABGR);
    }


    private void renderBuffer ()
    {
        // dirty is cleared only after rendering, so a later paint at the same size just draws the
        // cached image.
        renderMap (cachedImage, colorMap, discrete);
        dirty = false;
    }


    private static void renderMap (BufferedImage image, ColorMap colorMap, boolean isDiscrete)
    {
        fillRaster (image, colorMap, isDiscrete, new Rectangle (image.getWidth (), image.getHeight ()));
    }


    public static void fillRaster (BufferedImage image, ColorMap colorMap, boolean isDiscrete, Rectangle outputRect)
    {
        WritableRaster raster = image.getRaster ();

        double[] components = new double[4];    // RGBA
        double value;
        for (int y = 0; y < outputRect.height; y++)
        {
            for (int x = 0; x < outputRect.width; x++)
            {
                // The position runs from 0 at the left edge up to (width-1)/width and never
                // reaches 1; with width 4 the values are 0, 0.25, 0.5 and 0.75.
                value = (double)x / (double)outputRect.width;

                // In discrete mode the position picks one of the map's colors; with 5 colors and
                // value 0.75 the index is floor(3.75) = 3, and the min caps it at count-1.
                if (isDiscrete)
                    colorMap.getIndexedColor (Math.min (colorMap.getColorCount () - 1, (int)Math.floor (colorMap.getColorCount () * value)), components);
                else
                {
                    if (value < 0)
                        value = 0;
                    if (value > 1)
                        value = 1;
                    colorMap.getColor (value, components);
                }

                // Render on the pixel buffer independently from alpha composition
                raster.setSample (x + outputRect.x, y + outputRect.y, 0, (int)(components[0] * 255 + 0.5));
                raster.setSample (x + outputRect.x, y + outputRect.y, 1, (int)(components[1] * 255 + 0.5));
                raster.setSample (x + outputRect.x, y + outputRect.y, 2, (int)(components[2] * 255 + 0.5));
                // Components in 0..1 are scaled to 0..255 with rounding (0.5 becomes 128), and
                // every pixel is written fully opaque, whatever the map returns in components[3].
                raster.setSample (x + outputRect.x, y + outputRect.y, 3, 255);
            }
        }


    }

    public static ImageIcon createIcon (ColorMap colorMap, boolean isDiscrete, Dimension iconSize, boolean border)
    {
        BufferedImage image = new BufferedImage (iconSize.width, iconSize.height, BufferedImage.TYPE_4BYTE_ABGR);
        // With a border the gradient is inset by one pixel on each side so the frame does not
        // cover it; a 35x16 icon gets a 33x14 gradient.
        int dx = border ? 1 : 0;
        fillRaster (image, colorMap, isDiscrete, new Rectangle (dx, dx, iconSize.width - 2 * dx, iconSize.height -
                                                                                                2 * dx));

        // Paint border
        if (border)
        {
            Graphics graphics = image.getGraphics ();
            graphics.setColor (Color.gray);
            // drawRect spans width+1 by height+1 pixels, so subtracting 1 keeps the frame on the
            // outermost pixel row and column.
            graphics.drawRect (0, 0, iconSize.width - 1, iconSize.height - 1);
            graphics.dispose ();
        }

        return new ImageIcon (image);
    }

    private void markDirty ()
    {
        dirty = true;
        // repaint only schedules a paint; the buffer itself is re-rendered in paintComponent.
        repaint ();
    }


    private int getLeftInset ()
    {
        return getInsets ().left;
    }

    private int getTopInset ()
    {
        return getInsets ().top;
    }

    private int getContentWidth ()
    {
        return getWidth () - getInsets ().left - getInsets ().right;
    }

    private int getContentHeight ()
    {
        return getHeight () - getInsets ().top - getInsets ().bottom;
    }

    private int getPixelWidth ()
    {
        // The logical content width times the screen scale, rounded; 101 units at scale 1.25 give
        // 126.25, which becomes 126.
        return (int)Math.round (getContentWidth () *
                                getGraphicsConfiguration ().getDefaultTransform ().getScaleX ());
    }


    private int getPixelHeight ()
    {
        return (int)Math.round (getContentHeight () *
                                getGraphicsConfiguration ().getDefaultTransform ().getScaleY ());
    }


}
