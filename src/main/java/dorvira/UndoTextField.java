/*
 * Text field with undo and redo: an UndoManager records each undoable edit of the field's
 * document, and UndoAction and RedoAction replay them, bound to the platform's menu shortcut with
 * Z for undo and with Y or Shift+Z for redo.
 */
package dorvira;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

public class UndoTextField extends JTextField
{

    public UndoTextField()
    {
        super();
        installUndoSupport();
    }

    private void installUndoSupport()
    {
        final UndoManager manager = new UndoManager();
        this.getDocument().addUndoableEditListener(manager);

        // WHEN_IN_FOCUSED_WINDOW makes the keys act while any component in the same window has
        // focus, not only this field.
        final InputMap inputMap = this.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        final ActionMap actionMap = this.getActionMap();
        // The menu shortcut mask is Ctrl on most platforms and Command on macOS.
        final int undoMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        final Action undoAction = new UndoAction(this, "Undo", manager);
        final Action redoAction = new RedoAction(this, "Redo", manager);

        // Bind the undo and redo keystrokes
        bindKey(inputMap, actionMap, KeyStroke.getKeyStroke(KeyEvent.VK_Z, undoMask), undoAction);
        bindKey(inputMap, actionMap, KeyStroke.getKeyStroke(KeyEvent.VK_Y, undoMask), redoAction);

        // Shortcut + Shift + Z also redoes
        bindKey(inputMap, actionMap, KeyStroke.getKeyStroke(KeyEvent.VK_Z, undoMask | InputEvent.SHIFT_DOWN_MASK), redoAction);
    }

    private static void bindKey(final InputMap inputMap, final ActionMap actionMap, final KeyStroke keyStroke, final Action action)
    {
        // The action's name, Undo or Redo, links keystroke to action, so both redo keystrokes
        // share one action map entry.
        inputMap.put(keyStroke, action.getValue(Action.NAME));
        actionMap.put(action.getValue(Action.NAME), action);
    }

}
