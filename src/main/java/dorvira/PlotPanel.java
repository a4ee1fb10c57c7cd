package dorvira;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * The in-place editor of a text on a plot canvas: the text, format, font and colour being edited,
 * from the text's drawing. Typing replaces the selection (anchor to cursor); the arrows, Home and
 * End move the caret (Shift: select), Ctrl+A selects all, Shift+Enter breaks the line. Enter
 * commits (ActionForwarder → commitEdit → its EditorListeners), Escape cancels. The caret blinks
 * while it has the focus (FocusHandler, ToggleActionListener). TextEditor is its other name.
 */
public class PlotPanel extends JComponent implements KeyListener {
    final PlotController controller;
    private final List listeners = new ArrayList();
    String text, format;
    Font font;
    Color color;
    int anchor, cursor;
    boolean caretVisible = true, dirty;
    final Timer blinkTimer;

    public PlotPanel(PlotController controller) {
        this.controller = controller;
        ArrowLine d = controller.getDrawing();
        text = d.getString("text");
        format = d.getString("format");
        font = d.getFont("font");
        color = d.getColor("t_color");
        anchor = cursor = text.length();
        blinkTimer = new Timer(500, new ToggleActionListener(this, controller));
        addFocusListener(new FocusHandler(this, controller));
        addKeyListener(this);
        setFocusable(true);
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
        for (Object l : new ArrayList(listeners)) ((EditorListener) l).editingFinished();
    }

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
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
        text = text.substring(0, start) + s + text.substring(selectionEnd());
        anchor = cursor = start + s.length();
        dirty = true;
        repaint();
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c >= ' ' && c != 127 && !e.isControlDown()) replaceSelection(String.valueOf(c));
    }

    @Override
    public void keyPressed(KeyEvent e) {
        int k = e.getKeyCode(), to = -1;
        if (k == KeyEvent.VK_ESCAPE) {
            for (Object l : new ArrayList(listeners)) ((EditorListener) l).editingCanceled();
        } else if (k == KeyEvent.VK_ENTER && e.isShiftDown()) {
            replaceSelection("\n");
        } else if (k == KeyEvent.VK_BACK_SPACE || k == KeyEvent.VK_DELETE) {
            if (anchor == cursor) cursor = Math.max(0, Math.min(text.length(), cursor + (k == KeyEvent.VK_DELETE ? 1 : -1)));
            replaceSelection("");
        } else if (k == KeyEvent.VK_A && e.isControlDown()) {
            anchor = 0;
            to = text.length();
        } else if (k == KeyEvent.VK_LEFT || k == KeyEvent.VK_RIGHT) {
            to = Math.max(0, Math.min(text.length(), cursor + (k == KeyEvent.VK_LEFT ? -1 : 1)));
        } else if (k == KeyEvent.VK_HOME) {
            to = text.lastIndexOf('\n', cursor - 1) + 1;
        } else if (k == KeyEvent.VK_END) {
            to = text.indexOf('\n', cursor) < 0 ? text.length() : text.indexOf('\n', cursor);
        }
        if (to >= 0) {
            cursor = to;
            if (!e.isShiftDown() && k != KeyEvent.VK_A) anchor = to;
            caretVisible = true;
            repaint();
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
        g2.translate(-origin.x, -origin.y);
        g2.transform(controller.getTransform());
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontRenderContext frc = new FontRenderContext(null, true, true);
        String[] lines = text.split("\n", -1);
        double spacing = controller.getLineSpacing(), y = controller.getBounds().getY();
        int start = 0;
        for (String line : lines) {
            TextLayout l = new TextLayout(line.isEmpty() ? " " : line, font, frc);
            float base = (float) (y + l.getAscent()), x = (float) controller.getBounds().getX();
            int from = Math.max(selectionStart() - start, 0), to = Math.min(selectionEnd() - start, line.length());
            if (from < to) {
                g2.setColor(new Color(180, 200, 255));
                g2.fill(java.awt.geom.AffineTransform.getTranslateInstance(x, base).createTransformedShape(l.getLogicalHighlightShape(from, to)));
            }
            g2.setColor(color);
            if (!line.isEmpty()) l.draw(g2, x, base);
            if (caretVisible && cursor >= start && cursor <= start + line.length()) {
                g2.setColor(Color.black);
                float cx = x + (line.isEmpty() ? 0 : (float) l.getCaretShapes(cursor - start)[0].getBounds2D().getX());
                g2.draw(new java.awt.geom.Line2D.Double(cx, base - l.getAscent(), cx, base + l.getDescent()));
            }
            start += line.length() + 1;
            y += spacing;
        }
        g2.dispose();
    }

    /** Lets go of its listeners. */
    public void release() {
        blinkTimer.stop();
        listeners.clear();
    }
}
