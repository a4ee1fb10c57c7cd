/*
 * Keyboard-bound action that undoes the latest edit recorded by the shared UndoManager.
 */
package dorvira;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoManager;

class UndoAction extends AbstractAction
{
    final UndoManager manager;
    final UndoTextField field;

    UndoAction(final UndoTextField field, final String name, final UndoManager manager)
    {
        super(name);
        this.field = field;
        this.manager = manager;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Checking canUndo first avoids the CannotUndoException that undo throws when nothing can
        // be undone.
        if (manager.canUndo())
        {
            manager.undo();
        }
    }
}
