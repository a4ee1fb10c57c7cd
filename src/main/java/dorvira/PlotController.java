package dorvira;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

/**
 * A text on a plot page: its drawing's text in its font and colour (t_color, else color), with the
 * ranges of its format ("start-end-p") raised as powers, aligned by "align" (-1 left, 0 centre, 1
 * right of x), turned by "a". y is the bottom of the text; sizes are in points. Its x and y are its
 * drawing's, relative to the element it belongs to. TextEntity is its other name.
 */
public class PlotController extends PlotColors implements Repaintable {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private boolean singleLine, multiline, wrapped, editable = true, fixedSize, endAligned, shapeVisible = true;
    private List layouts = new ArrayList();
    private String laidOut;

    public PlotController(Environment env, ArrowLine drawing, PlotContext view, ViewState state) {
        super(env, drawing, view);
    }

    /** The drawing's text, each character in its font (fontAt). */
    public static FontSupport describe(ArrowLine drawing) {
        FontSupport text = new FontSupport();
        String s = drawing.getString("text");
        for (int i = 0; i < s.length(); i++) text.insert(i, s.substring(i, i + 1), fontAt(drawing, drawing.getFont(), i));
        return text;
    }

    /** The font of character i of d's text: font, bold over its format's "start-end-b" ranges, italic over "start-end-i". */
    static Font fontAt(ArrowLine d, Font font, int i) {
        int style = font.getStyle();
        for (String range : d.getString("format").trim().split("\\s+")) {
            String[] r = range.split("-");
            if (r.length == 3 && Integer.parseInt(r[0]) <= i && i <= Integer.parseInt(r[1]))
                style |= r[2].equals("b") ? Font.BOLD : r[2].equals("i") ? Font.ITALIC : 0;
        }
        return style == font.getStyle() ? font : font.deriveFont(style);
    }

    /** What deletes or opens the text: the setting of the plot it shows; edits go there too when it takes them. */
    public void setLabelSpec(PlotDataSource spec) {
        addListener(spec);
        if (spec instanceof TextTarget) addListener((TextTarget) spec);
    }

    @Override
    public double getX() {
        return getDrawing().getX();
    }

    @Override
    public double getY() {
        return getDrawing().getY();
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    /** Lines break at line ends. */
    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** A text of fixed size (a tick label) is selected with its linked siblings. */
    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    @Override
    public boolean isLinked() {
        return fixedSize;
    }

    /** Its lines line up at their ends. */
    public void setEndAligned(boolean endAligned) {
        this.endAligned = endAligned;
    }

    /** Hidden while it is edited in place. */
    public void setShapeVisible(boolean shapeVisible) {
        this.shapeVisible = shapeVisible;
    }

    /** The editor of the text, put over the canvas at p. */
    public PlotPanel createEditor(Point p) {
        defaultFont = getDrawing().getFont("font");
        document = describe(getDrawing());
        refreshAll();
        return new PlotPanel(this);
    }

    //- Editing in place -------------------------------------------------------

    /** The text being edited, each character in its font; plain text comes in in defaultFont. */
    FontSupport document;
    Font defaultFont;
    private List editLines = new ArrayList();
    private List lineStarts = new ArrayList();

    /** Lays the document out again: a layout for each line, in the characters' fonts. */
    void refreshAll() {
        editLines = new ArrayList();
        lineStarts = new ArrayList();
        int start = 0;
        for (String line : document.toString().split("\n", -1)) {
            AttributedString s = new AttributedString(line.isEmpty() ? " " : line);
            s.addAttribute(TextAttribute.FONT, defaultFont);
            for (int i = 0; i < line.length(); i++) s.addAttribute(TextAttribute.FONT, document.itemAt(start + i).font, i, i + 1);
            editLines.add(new TextLayout(s.getIterator(), FRC));
            lineStarts.add(start);
            start += line.length() + 1;
        }
    }

    int getEditLineCount() {
        return editLines.size();
    }

    TextLayout getEditLine(int line) {
        return (TextLayout) editLines.get(line);
    }

    /** The document index of column x on line y. */
    int toTextIndex(int x, int y) {
        return (Integer) lineStarts.get(y) + x;
    }

    /** The column and line of document index i. */
    Point positionOf(int i) {
        int y = editLines.size() - 1;
        while (y > 0 && (Integer) lineStarts.get(y) > i) y--;
        return new Point(i - (Integer) lineStarts.get(y), y);
    }

    /** What runs deferred work on its editor: the text itself (DeferredRunnable). */
    PlotController getModel() {
        return this;
    }

    PlotController getRunner() {
        return this;
    }

    /** Lays the document out and puts the editor's caret in place once the editor is shown. */
    void runOn(PlotPanel panel) {
        refreshAll();
        panel.updateCaret();
        panel.requestFocusInWindow();
    }

    @Override
    public int getHandleCount() {
        return 0;
    }

    //- Layout -----------------------------------------------------------------

    /** Lays the text out again. */
    @Override
    public void refresh() {
        laidOut = null;
        layouts();
    }

    private List layouts() {
        ArrowLine d = getDrawing();
        String key = d.getString("text") + "\u0000" + d.getString("format") + "\u0000" + d.getString("font") + singleLine + multiline + wrapped;
        if (key.equals(laidOut)) return layouts;
        laidOut = key;
        layouts = new ArrayList();
        String text = d.getString("text");
        String[] lines = singleLine && !multiline && !wrapped ? new String[] {text.replace('\n', ' ')} : text.split("\n", -1);
        Font font = d.getFont();
        int start = 0;
        for (String line : lines) {
            AttributedString s = new AttributedString(line.isEmpty() ? " " : line);
            s.addAttribute(TextAttribute.FONT, font);
            for (int i = 0; i < line.length(); i++) s.addAttribute(TextAttribute.FONT, fontAt(d, font, start + i), i, i + 1);
            for (String range : d.getString("format").trim().split("\\s+")) {
                String[] r = range.split("-");
                if (r.length == 3 && r[2].equals("p")) {
                    int from = Math.max(Integer.parseInt(r[0]) - start, 0), to = Math.min(Integer.parseInt(r[1]) + 1 - start, line.length());
                    if (from < to) s.addAttribute(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER, from, to);
                }
            }
            layouts.add(new TextLayout(s.getIterator(), FRC));
            start += line.length() + 1;
        }
        return layouts;
    }

    private TextLayout line(int i) {
        return (TextLayout) layouts().get(i);
    }

    public int getLineCount() {
        return layouts().size();
    }

    public double getLineAscent(int i) {
        return line(i).getAscent();
    }

    public double getDescent() {
        return line(getLineCount() - 1).getDescent();
    }

    public double getLeading() {
        return line(getLineCount() - 1).getLeading();
    }

    public double getLineHeight() {
        return line(0).getAscent() + line(0).getDescent() + line(0).getLeading();
    }

    public double getSpacingFactor() {
        return getDrawing().getNumber("spacing", 1.0);
    }

    /** From one line's baseline to the next. */
    public double getLineSpacing() {
        return getLineHeight() * getSpacingFactor();
    }

    public double getTextHeight() {
        return (getLineCount() - 1) * getLineSpacing() + line(0).getAscent() + getDescent();
    }

    @Override
    public double getHeight() {
        return getTextHeight();
    }

    @Override
    public double getWidth() {
        double w = 0;
        for (int i = 0; i < getLineCount(); i++) w = Math.max(w, line(i).getAdvance());
        return w;
    }

    /** The text box at its anchor: x by align, the bottom at 0. */
    @Override
    public Rectangle2D getBounds() {
        double w = getWidth(), h = getHeight();
        return new Rectangle2D.Double(-w * (getDrawing().getNumber("align", -1) + 1) / 2, -h, w, h);
    }

    //- Painting ---------------------------------------------------------------

    @Override
    protected void paintContent(Graphics2D g, ViewState state) {
        if (!shapeVisible || getDrawing().getString("text").isEmpty()) return;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.transform(getTransform());
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        ArrowLine d = getDrawing();
        g2.setColor(d.get("t_color") != null ? d.getColor("t_color") : d.getColor("color"));
        Rectangle2D box = getBounds();
        double top = box.getY() + line(0).getAscent();
        for (int i = 0; i < getLineCount(); i++) {
            TextLayout l = line(i);
            double free = box.getWidth() - l.getAdvance();
            double x = box.getX() + (endAligned ? free : free * (d.getNumber("align", -1) + 1) / 2);
            l.draw(g2, (float) x, (float) (top + i * getLineSpacing()));
        }
        g2.dispose();
    }
}
