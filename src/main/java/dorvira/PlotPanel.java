/*
 * Edits a text's document in place over the canvas. Typing and editing keys change anchor and
 * cursor, which bound the selection, and replace the selection in the controller's document;
 * refreshAll then lays out the lines again, and updateCaret moves the caret cell. Painting and hit
 * testing both map through the controller's transform, shifted by the parent canvas's origin, and
 * read the controller's edit lines, line starts and line spacing. The format, font and colour are
 * read from the drawing once, at construction. getFormat rebuilds the bold and italic ranges from
 * the document's per-character fonts.
 */
package dorvira;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.Timer;

/**
 * The in-place editor of a text on a plot canvas: the text, format, font and colour being edited,
 * from the text's drawing. Typing replaces the selection (anchor to cursor); the arrows, Home and
 * End move the caret (Shift: select), Ctrl+A selects all, Shift+Enter breaks the line. Enter
 * commits (ActionForwarder → commitEdit → its EditorListeners), Escape cancels. The caret blinks
 * while it has the focus (FocusHandler, ToggleActionListener). TextEditor is its other name.
 */
public class PlotPanel extends JComponent implements KeyListener {
    /**
     * Owns the document and its edit layouts; after any change to the document, refreshAll must
     * run before the layouts are read again, as replaceSelection does.
     */
    final PlotController controller;
    private final List listeners = new ArrayList();
    String format;
    Font font;
    Color color;
    /**
     * anchor and cursor are document indices, and the selection lies between them in either order;
     * caretX and caretY are the caret's column and line, which updateCaret sets from cursor and
     * setTypingMode(false) turns back into cursor.
     */
    int anchor, cursor, caretX, caretY;
    boolean caretVisible = true, dirty;
    final Timer blinkTimer;

    public PlotPanel(PlotController controller) {
        this.controller = controller;
        ArrowLine d = controller.getDrawing();
        format = d.getString("format");
        font = d.getFont("font");
        color = d.getColor("t_color");
        // The caret starts at the document's end with nothing selected, so controller.document
        // must already be set, as createEditor does before making the panel.
        anchor = cursor = controller.document.length();
        blinkTimer = new Timer(500, new ToggleActionListener(this, controller));
        addFocusListener(new FocusHandler(this, controller));
        addKeyListener(this);
        addMouseListener(new CanvasMouseAdapter(this, controller));
        addMouseMotionListener(new CanvasMotionListener(this, controller));
        setTransferHandler(new TextTransferHandler(this));
        // Runs later on the event thread, after this constructor has returned.
        SwingUtilities.invokeLater(new DeferredRunnable(this));
        setFocusable(true);
        // Only Enter with no modifiers commits; Shift+Enter does not match this keystroke and
        // reaches keyPressed as a line break.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
        getActionMap().put("commit", new javax.swing.AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new ActionForwarder(PlotPanel.this, PlotPanel.this.controller).actionPerformed(e);
            }
        });
    }

    public void addEditorListener(EditorListener l) {
        listeners.add(l);
    }

    public void commitEdit() {
        // Iterates over a copy so a listener can add or remove listeners, or call release, while
        // it is being told.
        for (Object l : new ArrayList(listeners)) ((EditorListener) l).editingFinished();
    }

    public String getText() {
        return controller.document.toString();
    }

    /** The format's power ranges, and the ranges of the document bold or italic beyond the text's font ("start-end-b", "start-end-i"). */
    public String getFormat() {
        StringBuilder b = new StringBuilder();
        // Only the power ranges of the original format are kept; the bold and italic ranges are
        // rebuilt below from the fonts.
        for (String r : format.trim().split("\\s+")) if (r.endsWith("-p")) b.append(r).append(' ');
        FontSupport doc = controller.document;
        // Runs once for BOLD, then once for ITALIC, and counts a style only where a character has
        // it and the text's font does not.
        for (int style = Font.BOLD; style <= Font.ITALIC; style++) {
            for (int i = 0; i < doc.length(); i++) {
                int from = i;
                while (i < doc.length() && (doc.itemAt(i).font.getStyle() & style & ~font.getStyle()) != 0) i++;
                // Ranges are inclusive, as fontAt reads them; for "abcd" with c and d bold over a
                // plain font, the run is from 2 to 4 and gives "2-3-b".
                if (i > from) b.append(from).append('-').append(i - 1).append(style == Font.BOLD ? "-b " : "-i ");
            }
        }
        return b.toString().trim();
    }

    public Font getTextFont() {
        return font;
    }

    public Color getTextColor() {
        return color;
    }

    int selectionStart() {
        return Math.min(anchor, cursor);
    }

    int selectionEnd() {
        return Math.max(anchor, cursor);
    }

    /** Puts s in place of the selection, the caret after it. */
    void replaceSelection(String s) {
        int start = selectionStart();
        // With an empty selection this only inserts, and with an empty s it only deletes.
        controller.document.remove(start, selectionEnd() - start);
        controller.document.insert(start, s, font);
        controller.refreshAll();
        anchor = cursor = start + s.length();
        dirty = true;
        updateCaret();
    }

    int caretIndex() {
        return cursor;
    }

    /** Out of typing mode the caret's cell (caretX, caretY) places the cursor, the selection gone. */
    void setTypingMode(boolean typing) {
        // Leaving typing mode drops the selection and puts the cursor at the caret's cell.
        if (!typing) anchor = cursor = controller.toTextIndex(caretX, caretY);
    }

    /** The caret's cell follows the cursor; it shows at once. */
    void updateCaret() {
        Point p = controller.positionOf(cursor);
        caretX = p.x;
        caretY = p.y;
        caretVisible = true;
        // Restarting the timer keeps the caret shown for a full period after each move.
        if (blinkTimer.isRunning()) blinkTimer.restart();
        repaint();
    }

    void clearSelection() {
        anchor = cursor;
        repaint();
    }

    /** p (in the panel) in the text's own coordinates. */
    Point toLogical(Point p) {
        // Panel points plus the canvas origin are canvas points, which the inverse of the
        // controller's transform maps into text coordinates; outside a PlotCanvas the origin is
        // (0,0).
        Point origin = getParent() instanceof PlotCanvas ? ((PlotCanvas) getParent()).getOrigin() : new Point();
        try {
            Point2D q = controller.getTransform().inverseTransform(new Point2D.Double(p.x + origin.x, p.y + origin.y), null);
            return new Point((int) Math.round(q.getX()), (int) Math.round(q.getY()));
        } catch (NoninvertibleTransformException e) {
            return p;
        }
    }

    /** The line under p, or -1. */
    private int lineAt(Point2D p) {
        // Lines are stacked from the top of the bounds at the line spacing; with a top of -30 and
        // a spacing of 12, a y of -5 gives floor(25 / 12) = 2.
        int line = (int) Math.floor((p.getY() - controller.getBounds().getY()) / controller.getLineSpacing());
        return line < 0 || line >= controller.getEditLineCount() ? -1 : line;
    }

    /** The document index of the character under p, or -1 off the text. */
    int indexAt(Point2D p) {
        int line = lineAt(p);
        double x = p.getX() - controller.getBounds().getX();
        if (line < 0 || x < 0 || x > controller.getEditLine(line).getAdvance()) return -1;
        Point cell = nearestCell(p);
        return controller.toTextIndex(Math.min(cell.x, lineLength(line) - 1), line);
    }

    private int lineLength(int line) {
        // A line's length is the next line's start, less one for its '\n', less its own start, and
        // the last line runs to the document's end; for "ab\ncd", whose lines start at 0 and 3,
        // both lines are 2 long.
        return (line + 1 < controller.getEditLineCount() ? controller.toTextIndex(0, line + 1) - 1 : controller.document.length()) - controller.toTextIndex(0, line);
    }

    /** The caret place (column, line) nearest to p. */
    Point nearestCell(Point2D p) {
        // Like lineAt, but clamped so that points above or below the text pick the first or last
        // line.
        int line = (int) Math.floor((p.getY() - controller.getBounds().getY()) / controller.getLineSpacing());
        line = Math.max(0, Math.min(line, controller.getEditLineCount() - 1));
        TextHitInfo hit = controller.getEditLine(line).hitTestChar((float) (p.getX() - controller.getBounds().getX()), 0);
        // Clamped to the line's length because an empty line is laid out as " " and could report
        // insertion index 1.
        return new Point(Math.min(hit.getInsertionIndex(), lineLength(line)), line);
    }

    void moveCaretTo(Point p) {
        Point cell = nearestCell(p);
        caretX = cell.x;
        caretY = cell.y;
        caretVisible = true;
    }

    /** Selects the word (letters and digits, else the one character) at cell. */
    void selectWord(Point cell) {
        String text = getText();
        int i = controller.toTextIndex(cell.x, cell.y), from = i, to = i;
        while (from > 0 && Character.isLetterOrDigit(text.charAt(from - 1))) from--;
        while (to < text.length() && Character.isLetterOrDigit(text.charAt(to))) to++;
        // On a character that is not a letter or digit, that one character is selected, except a
        // line break; at the text's end nothing is selected.
        if (from == to && to < text.length() && text.charAt(to) != '\n') to++;
        anchor = from;
        cursor = to;
        updateCaret();
    }

    void selectLine(Point cell) {
        anchor = controller.toTextIndex(0, cell.y);
        cursor = anchor + lineLength(cell.y);
        updateCaret();
    }

    /** Presses, releases and clicks off the text go on to the canvas below. */
    void dispatchMouse(MouseEvent e) {
        // Only events not yet consumed and not over a character go on, in the parent's
        // coordinates.
        if (!e.isConsumed() && getParent() != null && indexAt(toLogical(e.getPoint())) < 0)
            getParent().dispatchEvent(SwingUtilities.convertMouseEvent(this, e, getParent()));
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Characters below a space, DEL (127) and anything typed with Ctrl are not inserted, so
        // Ctrl shortcuts do not also type a letter.
        if (c >= ' ' && c != 127 && !e.isControlDown()) replaceSelection(String.valueOf(c));
    }

    @Override
    public void keyPressed(KeyEvent e) {
        String text = getText();
        int k = e.getKeyCode(), to = -1;
        if (k == KeyEvent.VK_ESCAPE) {
            for (Object l : new ArrayList(listeners)) ((EditorListener) l).editingCanceled();
        } else if (k == KeyEvent.VK_ENTER && e.isShiftDown()) {
            replaceSelection("\n");
        } else if (k == KeyEvent.VK_BACK_SPACE || k == KeyEvent.VK_DELETE) {
            // With no selection, the selection first widens by one character backward or forward,
            // clamped to the document, so that replaceSelection("") removes it; Backspace at 0
            // removes nothing.
            if (anchor == cursor) cursor = Math.max(0, Math.min(text.length(), cursor + (k == KeyEvent.VK_DELETE ? 1 : -1)));
            replaceSelection("");
        } else if ((k == KeyEvent.VK_C || k == KeyEvent.VK_X) && e.isControlDown()) {
            TextTransferHandler th = (TextTransferHandler) getTransferHandler();
            java.awt.datatransfer.Transferable t = th.createTransferable(this);
            if (t != null) {
                getToolkit().getSystemClipboard().setContents(t, new ClipboardOwnerStub(this));
                // A cut removes the selection through exportDone only after the clipboard holds
                // it.
                if (k == KeyEvent.VK_X) th.exportDone(this, t, TransferHandler.MOVE);
            }
        } else if (k == KeyEvent.VK_V && e.isControlDown()) {
            getTransferHandler().importData(new TransferHandler.TransferSupport(this, getToolkit().getSystemClipboard().getContents(this)));
        } else if (k == KeyEvent.VK_A && e.isControlDown()) {
            anchor = 0;
            to = text.length();
        } else if (k == KeyEvent.VK_LEFT || k == KeyEvent.VK_RIGHT) {
            to = Math.max(0, Math.min(text.length(), cursor + (k == KeyEvent.VK_LEFT ? -1 : 1)));
        } else if (k == KeyEvent.VK_HOME) {
            // The last '\n' before the cursor, plus one, is the line's start; for "ab\ncd" with
            // the cursor at 5, lastIndexOf gives 2 and Home goes to 3.
            to = text.lastIndexOf('\n', cursor - 1) + 1;
        } else if (k == KeyEvent.VK_END) {
            // Goes to the next '\n' at or after the cursor, or to the text's end.
            to = text.indexOf('\n', cursor) < 0 ? text.length() : text.indexOf('\n', cursor);
        }
        if (to >= 0) {
            cursor = to;
            // Without Shift the anchor follows the cursor and the selection collapses; Ctrl+A is
            // left out so that its whole-text selection stays.
            if (!e.isShiftDown() && k != KeyEvent.VK_A) anchor = to;
            updateCaret();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /** The text being edited in its place, with the selection and the caret. */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        Point origin = getParent() instanceof PlotCanvas ? ((PlotCanvas) getParent()).getOrigin() : new Point();
        // Taking the canvas origin off puts painting in the same coordinates that toLogical undoes
        // before the controller's transform applies.
        g2.translate(-origin.x, -origin.y);
        g2.transform(controller.getTransform());
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        double spacing = controller.getLineSpacing(), y = controller.getBounds().getY();
        int start = 0;
        for (int i = 0; i < controller.getEditLineCount(); i++) {
            TextLayout l = controller.getEditLine(i);
            int length = lineLength(i);
            // Each baseline is the running line top plus the line's ascent, so lines stack at the
            // controller's line spacing from the bounds' top-left.
            float base = (float) (y + l.getAscent()), x = (float) controller.getBounds().getX();
            // The selection clipped to this line, in indices local to the line.
            int from = Math.max(selectionStart() - start, 0), to = Math.min(selectionEnd() - start, length);
            if (from < to) {
                g2.setColor(new Color(180, 200, 255));
                g2.fill(java.awt.geom.AffineTransform.getTranslateInstance(x, base).createTransformedShape(l.getLogicalHighlightShape(from, to)));
            }
            g2.setColor(color);
            // Empty lines are not drawn, since their layout holds a placeholder space.
            if (length > 0) l.draw(g2, x, base);
            if (caretVisible && caretY == i) {
                g2.setColor(Color.black);
                // The caret's x comes from the layout's caret shape at caretX; on an empty line it
                // sits at the left edge.
                float cx = x + (length == 0 ? 0 : (float) l.getCaretShapes(caretX)[0].getBounds2D().getX());
                g2.draw(new java.awt.geom.Line2D.Double(cx, base - l.getAscent(), cx, base + l.getDescent()));
            }
            // The extra one steps over the '\n' between lines.
            start += length + 1;
            y += spacing;
        }
        g2.dispose();
    }

    /** Lets go of its listeners. */
    public void release() {
        // Stops the blink timer and drops the listeners, so after this no timer ticks or edit
        // events reach them.
        blinkTimer.stop();
        listeners.clear();
    }
}
