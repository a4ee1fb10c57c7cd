/*
 * Draws a small sample of a PlotCopy, either an ElementStyle line or an ArrowLine, for use as a
 * clickable swatch or as a list cell. The sample is cached in an ARGB image sized in device
 * pixels; setSymbol and setEnabled drop it, a size or screen-scale change replaces it, and
 * onChange rebuilds it when the observed symbol reports a property change. paintComponent fills a
 * background, draws the cached image scaled back to user units and adds a border, governed by the
 * rounded, selected and pressed flags. A mouse release fires the registered action listeners,
 * which the Environment constructor links to a selection.
 */
package dorvira;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;

public final class SymbolPreview extends JPanel implements PropertyListener
{
    //~ Static fields/initializers ---------------------------------------------

    private static final Color HIGHLIGHT_COLOR = new Color(120, 190, 255);

    //~ Instance fields --------------------------------------------------------

    private ArrayList listeners = new ArrayList();
    /**
     * This preview registers itself as a property listener on the symbol, so setSymbol and
     * clearSymbol are the ways to swap or detach it.
     */
    private PlotCopy symbol;
    private SelectionEntry selection = null;

    /**
     * Both start at 35 by 16; the minimum also serves as the fallback buffer size while the
     * component has no size yet.
     */
    private Dimension minSize = new Dimension(35, 16);
    private Dimension prefSize = new Dimension(35, 16);
    /**
     * When set, an ElementStyle's line and fill are skipped and only a curve mark, if any, is
     * drawn.
     */
    private boolean hideLine = false;
    private boolean rounded = true;
    private boolean selected = false;
    private boolean pressed = false;
    /**
     * For line samples this turns antialiasing off and normalises strokes; arrow samples keep
     * antialiasing on and only change stroke control.
     */
    private boolean sharpEdges = true;

    /**
     * Cached rendering in device pixels; null means paintComponent must rebuild it.
     */
    private BufferedImage buffer = null;

    //~ Constructors -----------------------------------------------------------

    /**
     * Creates a new Preview object.
     */
    protected SymbolPreview(PlotCopy aSymbol)
    {
        // Not opaque, so the parent shows through wherever no background is filled, such as around
        // rounded corners.
        this.setOpaque(false);
        setSymbol(aSymbol);
        // Starts at the minimum size until a layout manager resizes it.
        this.setSize(minSize);

        addMouseListener(new PreviewMouseAdapter(this));
    }

    public SymbolPreview()
    {
        this(new ElementStyle());
    }

    public SymbolPreview(Environment anEnvironment, SelectionEntry aSelection)
    {
        // The entry's style becomes the symbol; a click then hands the entry to the environment's
        // selection manager, and the hand cursor shows the preview is clickable.
        this(aSelection.getStyle());
        selection = aSelection;

        addActionListener(new ItemSelectionAction(this, anEnvironment, aSelection));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    }

    /**
     * Creates a new Preview object.
     */
    public SymbolPreview(boolean aRounded)
    {
        this(new ElementStyle());
        setRounded(aRounded);
    }

    //~ Methods ----------------------------------------------------------------

    public void setSymbol(PlotCopy style)
    {
        // Detaching from the old symbol first means only the current symbol can trigger onChange;
        // a null symbol makes paintComponent draw nothing, not even a background.
        if (symbol != null)
        {
            symbol.removePropertyListener(this);
        }
        this.symbol = style;
        if (symbol != null)
        {
            symbol.addPropertyListener(this);
        }
        // Dropping the cache forces rebuildBuffer on the next paint, since the image still shows
        // the old symbol.
        buffer = null;
        this.repaint();
    }

    /**
     * @see  javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        if (symbol != null)
        {
            if (g instanceof Graphics2D)
            {
                Insets insets = this.getInsets();
                // One pixel narrower and shorter than the area inside the insets, because
                // drawRect-style outlines cover width plus one pixels.
                Rectangle bounds = new Rectangle(insets.left,
                        insets.top,
                        getWidth() - 1 - insets.left - insets.right,
                        getHeight() - 1 - insets.top - insets.bottom);

                final Graphics gg = g.create();

                // The default transform's scale is device pixels per user unit, e.g. 2.0 on a 200%
                // display, where a 35 by 16 preview needs a 70 by 32 buffer.
                double scale = getGraphicsConfiguration().getDefaultTransform().getScaleX();
                double scaleY = getGraphicsConfiguration().getDefaultTransform().getScaleY();

                int newWidth = (int)Math.round(this.getWidth() * scale);
                int newHeight = (int)Math.round(this.getHeight() * scaleY);

                // Rebuilds when there is no buffer or when the component was resized or moved to a
                // display with another scale.
                if (buffer == null || newWidth != buffer.getWidth()
                        || newHeight != buffer.getHeight())
                {
                    rebuildBuffer();
                }

                // Disabled wins over selected: light grey, then highlight blue, otherwise white.
                if (isEnabled() == false)
                {
                    gg.setColor(Color.lightGray);
                }
                else if (selected)
                {
                    gg.setColor(HIGHLIGHT_COLOR);
                }
                else
                {
                    gg.setColor(Color.white);
                }
                // An enabled, pressed preview skips the background so the sample and border sit
                // over whatever lies behind; a disabled one is always filled grey.
                if (pressed == false || isEnabled() == false)
                {
                    if (rounded)
                    {
                        gg.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 3, 3);
                    }
                    else
                    {
                        gg.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                    }
                }
                Graphics2D g2d = (Graphics2D) gg.create();
                // Undoes the device scale so buffer pixels map one to one onto device pixels: at
                // scale 2.0 a 70-pixel-wide buffer covers 35 user units.
                g2d.scale(1.0 / scale, 1.0 / scaleY);
                g2d.drawImage(buffer, 0, 0, null);
                g2d.dispose();

                // Rounded previews always get a grey outline; square ones get a dotted black
                // outline only when selected.
                if (rounded)
                {
                    gg.setColor(Color.gray);
                    gg.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 3, 3);
                }
                else
                {
                    if (selected)
                    {
                        g2d = (Graphics2D) gg.create();
                        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
                        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

                        g2d.setColor(Color.black);
                        // A one-pixel stroke, normalised and not antialiased, with a dash of 1 on
                        // and 1 off gives a crisp dotted frame.
                        g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[]{1, 1}, 0));
                        g2d.draw(new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height));
                        g2d.dispose();
                    }
                }

                gg.dispose();
            }
        }
    }

    /**
     * Draws the sample into a new ARGB image sized to the component in device pixels; called from
     * paintComponent when the cache is stale and directly from onChange.
     */
    private void rebuildBuffer()
    {
        if (buffer != null)
        {
            // Releases the old image's resources before it is replaced.
            buffer.flush();
        }
        Insets insets = this.getInsets();
        int width = this.getWidth();
        int height = this.getHeight();
        // Before layout the size can be zero, and BufferedImage rejects zero dimensions, so the 35
        // by 16 minimum is used instead.
        width = width > 0 ? width : minSize.width;
        height = height > 0 ? height : minSize.height;

        GraphicsConfiguration gc = getGraphicsConfiguration();
        // When no graphics configuration is available, a scale of 1.0 is assumed.
        double scale = gc != null ? gc.getDefaultTransform().getScaleX() : 1.0;
        double scaleY = gc != null ? gc.getDefaultTransform().getScaleY() : 1.0;

        int newWidth = (int)Math.round(width * scale);
        int newHeight = (int)Math.round(height * scaleY);

        buffer = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);

        final Graphics2D g2d = buffer.createGraphics();
        // The painters then work in user units, with the unscaled width and height.
        g2d.scale(scale, scaleY);

        // A disabled preview keeps a fully transparent image, so only its grey background and
        // border show.
        if (isEnabled())
        {
            if (symbol != null)
            {
                // Only ElementStyle and ArrowLine symbols are drawn; any other PlotCopy leaves the
                // image empty.
                if (symbol instanceof ElementStyle)
                {
                    paintLineStyled((ElementStyle)symbol, g2d, width, height, insets, hideLine, sharpEdges);
                }
                else if (symbol instanceof ArrowLine)
                {
                    paintArrowLine((ArrowLine)symbol, g2d, width, height, insets, sharpEdges);
                }
            }
        }

        g2d.dispose();
    }

    /**
     * Draws with sharp edges, i.e. antialiasing off and stroke normalisation on.
     */
    public static void paintLine(ElementStyle style, Graphics2D g, int width, int height, Insets insets, boolean hideLine)
    {
        paintLineStyled(style, g, width, height, insets, hideLine, true);
    }

    /**
     * Draws a horizontal line across the middle of a width by height area, with an optional
     * translucent fill below it and, for curve styles, a mark at the centre; it works on a copy of
     * the graphics so the caller's settings stay unchanged.
     */
    public static void paintLineStyled(
            ElementStyle style,
            Graphics2D g,
            int width,
            int height,
            Insets insets,
            boolean hideLine,
            boolean sharpEdges)
    {
        Graphics2D g2d = (Graphics2D)g.create();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                sharpEdges ? RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                sharpEdges ? RenderingHints.VALUE_STROKE_NORMALIZE : RenderingHints.VALUE_STROKE_PURE);

        // Clipping to the area inside the insets keeps wide strokes, fills and marks inside it.
        g2d.setClip(insets.left, insets.top, width - insets.left - insets.right, height - insets.top - insets.bottom);

        // Line and fill are drawn unless hideLine is set or the style is a CurveStyle whose line
        // property is off; a plain ElementStyle always shows its line.
        if (!hideLine && (!(style instanceof CurveStyle) || ((style instanceof CurveStyle) && (style.getBoolean("line")))))
        {
            if (style.getBoolean("fill"))
            {
                Color base;
                // With fill_color_auto the fill takes the line colour, otherwise its own
                // fill_color.
                if (style.getBoolean("fill_color_auto"))
                {
                    base = style.getLineColor();
                }
                else
                {
                    base = style.getColor("fill_color");
                }
                // fill_transp is a transparency percentage turned into alpha: 0 gives 255, 30
                // gives ceil(255 - 76.5) = 179, 100 gives 0; values outside 0 to 100 give an alpha
                // the Color constructor rejects.
                int alpha = (int)Math.ceil(255 - (style.getDouble("fill_transp") * 255) / 100);
                Color c_fill = new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha);

                // fill the lower half below the line
                Rectangle2D.Double fillRect = new Rectangle2D.Double(insets.left,
                        height / 2,
                        width - insets.left - insets.right,
                        height - (height / 2) - insets.bottom);

                g2d.setColor(c_fill);
                g2d.fill(fillRect);
            }

            // The width is at least 1 so zero widths still show; butt caps end the line flush at
            // the insets, and the dash pattern comes from the style.
            g2d.setStroke(new BasicStroke((float)Math.max(1, style.getDouble("width")),
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND,
                    10,
                    style.getDashPattern(),
                    0));
            g2d.setColor(style.getLineColor());

            GeneralPath gs = new GeneralPath();
            // The line runs from the left inset to the right inset at half height, e.g. y = 8 in a
            // 16-pixel-high area.
            gs.moveTo(insets.left, height / 2);
            gs.lineTo(width - insets.right, height / 2);
            g2d.draw(gs);
        }

        // Marks are always antialiased, even when sharp edges were requested for the line.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if ((style instanceof CurveStyle) && (style.getBoolean("mark")))
        {
            // The mark is centred on the full area using integer division, e.g. (17, 8) for 35 by
            // 16.
            MarkPainter.paintMark(g2d, width / 2, height / 2, (CurveStyle)style);
        }
        g2d.dispose();
    }

    /**
     * Lays the arrow line across the area at half height, leaving room for arrow heads, and lets
     * LinePainter draw it; the geometry is written into the line's own properties, so every
     * rebuild modifies the symbol.
     */
    private static void paintArrowLine(ArrowLine line, Graphics2D g, int width, int height, Insets insets, boolean sharpEdges)
    {
        Graphics2D g2d = (Graphics2D)g.create();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
                sharpEdges ? RenderingHints.VALUE_STROKE_NORMALIZE : RenderingHints.VALUE_STROKE_PURE);

        // room reserved for the arrow heads at both ends
        double beginarrowsize = 0;
        double endarrowsize = 0;
        int margin = 2;
        // Only lines of type line reserve arrow room; any other type uses the full width.
        if ("line".equals(line.getType()))
        {
            // Each end's room is the 2-pixel margin plus the size LinePainter reports for the
            // joined arrow properties; a reported size of 0 leaves the room at 0.
            double begin = (margin
                            + LinePainter.getArrowSize((line.getProperty("begin_arrow") + line.getProperty("begin_arrow1")),
                                line));
            // A begin arrow reserves room at both ends, and an end arrow overrides the end room:
            // sizes 6 and 0 give 8 and 8, sizes 6 and 10 give 8 and 12.
            if (begin > margin)
            {
                beginarrowsize = begin;
                endarrowsize = begin;
            }
            double end = (margin
                            + LinePainter.getArrowSize((line.getProperty("end_arrow") + line.getProperty("end_arrow1")),
                                line));
            if (end > margin)
            {
                endarrowsize = end;
            }
        }
        // Moves the origin to the left inset at half height, so the line runs along y = 0.
        g2d.translate(insets.left, height / 2.0);

        line.setProperty("x", Double.toString(0));
        line.setProperty("y", Double.toString(0));
        // The width between the insets minus both arrow rooms, e.g. 35 - 8 - 8 = 19 with zero
        // insets.
        line.setProperty("w",
                Double.toString(width - insets.left - insets.right - beginarrowsize - endarrowsize));
        line.setProperty("h", Double.toString(0));
        line.setProperty("begin_arrow_size", Double.toString(5));

        if (beginarrowsize != 0)
        {
            // Shifts the start right past the begin arrow's room.
            g2d.translate(beginarrowsize, 0);
        }

        LinePainter.paint(g2d, line);

        g2d.dispose();

    }

    /**
     * Read only when the buffer is rebuilt; the cached image is not dropped here.
     */
    public void setHideLine(boolean hideLine)
    {
        this.hideLine = hideLine;
    }

    /**
     * Only repaints, because background and border are drawn outside the cached image.
     */
    public void setRounded(boolean rounded)
    {
        this.rounded = rounded;
        this.repaint();
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        this.repaint();
    }

    public void setPressed(boolean pressed)
    {
        this.pressed = pressed;
        this.repaint();
    }

    public void setSharpEdges(boolean sharpEdges)
    {
        // Like hideLine, read only at the next buffer rebuild.
        this.sharpEdges = sharpEdges;
    }

    /**
     * A disabled preview's cached image is empty, so a change of state rebuilds it on the next
     * paint.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        buffer = null;
    }

    /**
     * Returns the stored Dimension object itself.
     */
    public Dimension getMinimumSize()
    {
        return minSize;
    }

    public Dimension getPreferredSize()
    {
        return prefSize;
    }

    /**
     * Maximum equals preferred, so layouts that honour the maximum never stretch the preview.
     */
    public Dimension getMaximumSize()
    {
        return prefSize;
    }

    /**
     * Kept in the field as well, since getPreferredSize and getMaximumSize return the field rather
     * than the superclass value.
     */
    public void setPreferredSize(Dimension size)
    {
        this.prefSize = size;
        super.setPreferredSize(size);
    }

    /**
     * Any property change rebuilds the image at once; the set of changed attributes is not
     * examined.
     */
    public void onChange(Set changedAttributes)
    {
        rebuildBuffer();
        repaint();
    }

    public void addActionListener(ActionListener l)
    {
        listeners.add(l);
    }

    /**
     * Each listener, in registration order, receives the same event with command Pressed.
     */
    void fireAction()
    {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Pressed");
        for (Iterator iter = listeners.iterator(); iter.hasNext();)
        {
            ActionListener actionListener = (ActionListener)iter.next();
            actionListener.actionPerformed(e);
        }
    }

    /**
     * Stops listening to the symbol but keeps the reference and cached image, so the preview still
     * paints it while later property changes no longer reach onChange.
     */
    public void clearSymbol()
    {
        if (this.symbol != null)
        {
            this.symbol.removePropertyListener(this);
        }
    }
}
