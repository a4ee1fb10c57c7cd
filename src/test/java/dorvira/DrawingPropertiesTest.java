/*
 * Exercises a drawing's properties dialog and its undo, checks that an image drawing paints its
 * pixels, and checks that drawings survive a project file save and open. The GUI tests start the
 * shared workspace, open a new figure and act through tool and the history. The save test builds
 * an Environment with no view and compares every drawing's settings before and after the round
 * trip, using a key-sorted string. named and settings are the lookup and comparison helpers these
 * tests share.
 */
package dorvira;

import static dorvira.ViewInputTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A drawing's properties dialog, drawings in the project file, image drawings' pixels. */
class DrawingPropertiesTest {
    /**
     * JUnit gives each test a fresh temporary directory, which holds the saved project file.
     */
    @TempDir
    File dir;

    /**
     * Searches depth-first in child order and returns the first component with this name, or null
     * if none has it. The name must not be null, since name.equals is called on it.
     */
    static Component named(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            Component found = k instanceof Container ? named((Container) k, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    static String settings(ArrowLine d) {
        // A TreeMap orders the entries by key, so two drawings with equal settings give the same
        // string whatever order keySet returns. The keys must be mutually comparable.
        java.util.Map m = new java.util.TreeMap();
        for (Object k : d.keySet()) m.put(k, d.get(k));
        return m.toString();
    }

    @Test
    void dialogChangesUndoably() throws Exception {
        start();
        Figure figure = new Figure();
        open(figure);
        // Tool 4 puts a rectangle at page point (200, 150).
        WorkspaceTest.edt(() -> { tool.setTool(4); tool.draw(new Point(200, 150)); });
        ArrowLine rect = (ArrowLine) DrawingTest.drawings(figure).get(0);
        History history = w.environment.getHistory();
        settle();
        javax.swing.JMenuItem properties = menuItem(DrawingTest.page(rect.getX() + 20, rect.getY() + 1), "Drawing Properties...");
        assertTrue(properties.isEnabled());
        properties.doClick();
        WorkspaceTest.edt(() -> {
            EditableObjectDialog dialog = (EditableObjectDialog) w.browser.openWindowFor(rect);
            JTextField width = (JTextField) named(dialog.getContentPane(), "width");
            width.setText("3");
            // postActionEvent fires the field's action, which commits the typed width as if Enter
            // were pressed.
            width.postActionEvent();
            assertEquals(3, rect.getNumber("width"));
            ((JCheckBox) named(dialog.getContentPane(), "fill")).doClick();
            assertTrue(rect.hasFlag("fill"));
            // The undos come in reverse order: the fill first, then the width. After the width
            // undo the key is gone entirely and the field is empty.
            history.undo();
            assertFalse(rect.hasFlag("fill"));
            assertFalse(((JCheckBox) named(dialog.getContentPane(), "fill")).isSelected());
            history.undo();
            assertNull(rect.get("width"));
            assertEquals("", width.getText());
            dialog.dispose();
        });
    }

    @Test
    void imageDrawingPaintsItsPixels() throws Exception {
        start();
        Figure figure = new Figure();
        open(figure);
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) picture.setRGB(x, y, 0xff00ff);
        // The index from addImage is offset by ImageStore.FIRST before it is passed to addImage on
        // the tool.
        WorkspaceTest.edt(() -> tool.addImage(w.environment.getWorkspace().getImageStore().addImage(picture) - ImageStore.FIRST));
        settle();
        ArrowLine image = (ArrowLine) DrawingTest.drawings(figure).get(0);
        assertEquals("image", image.getType());
        BufferedImage shown = new BufferedImage(tool.getCanvas().getWidth(), tool.getCanvas().getHeight(), BufferedImage.TYPE_INT_RGB);
        WorkspaceTest.edt(() -> {
            Graphics2D g = shown.createGraphics();
            tool.getCanvas().paint(g);
            g.dispose();
        });
        // A point 10 right of and 8 below the drawing's position, which must show the picture's
        // magenta.
        Point p = DrawingTest.page(image.getX() + 10, image.getY() + 8);
        assertEquals(0xff00ff, shown.getRGB(p.x, p.y) & 0xffffff);
    }

    @Test
    void drawingsSavedAndOpened() throws Exception {
        // Running.start is used instead of start(), because this test works on an Environment
        // directly and opens no view.
        Running.start();
        Environment env = new Environment();
        Figure fig = new Figure();
        env.getRootFolder().addChild(fig);
        ImageStore store = env.getWorkspace().getImageStore();
        // The image's store index is used as a drawing type alongside types 4, 3 and 1, and
        // setX(10 * type) gives each drawing its own x.
        int picture = store.addImage(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB));
        for (int type : new int[] {4, 3, 1, picture}) {
            ArrowLine d = ArrowLine.create(store, type);
            d.setX(10 * type);
            d.setDouble("w", 50);
            fig.addChild(d);
        }
        List d = DrawingTest.drawings(fig);
        ((ArrowLine) d.get(0)).setBoolean("fill", true);
        ((ArrowLine) d.get(2)).setString("text", "Peak \"A\" & <B>");
        ((ArrowLine) d.get(2)).setString("font", "Serif Bold 14");
        File file = new File(dir, "d.mppz");
        // The flag, the text with quotes, an ampersand and angle brackets, and the font are all
        // saved and must read back equal.
        ProjectFile.save(env, file);
        Environment env2 = new Environment();
        ProjectFile.open(env2, file);
        List d2 = DrawingTest.drawings((Item) env2.getRootFolder().getChild(0));
        assertEquals(d.size(), d2.size());
        for (int i = 0; i < d.size(); i++) assertEquals(settings((ArrowLine) d.get(i)), settings((ArrowLine) d2.get(i)));
        // The reopened store must hold the 4 by 3 picture at index 0.
        assertEquals(4, env2.getWorkspace().getImageStore().getImage(0).getWidth(null));
    }
}
