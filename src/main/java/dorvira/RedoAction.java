/*
 * Keyboard-bound action that redoes the latest undone edit of the shared UndoManager.
 */
package dorvira;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoManager;

class RedoAction extends AbstractAction
{
    final UndoManager manager;
    final UndoTextField field;

    RedoAction(final UndoTextField field, final String name, final UndoManager manager)
    {
        super(name);
        this.field = field;
        this.manager = manager;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Checking canRedo first avoids the CannotRedoException that redo throws when nothing can
        // be redone.
        if (manager.canRedo())
        {
            manager.redo();
        }
    }

}
