package dorvira;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Hands a cut, copy or paste menu command to the TransferHandler action of that name of the
 * component that has the keyboard focus.
 */
public class TransferActionListener implements ActionListener {
    private static final TransferActionListener instance = new TransferActionListener();

    public static TransferActionListener getInstance() {
        return instance;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if (!(focused instanceof JComponent)) return;
        Action action = ((JComponent) focused).getActionMap().get(e.getActionCommand());
        if (action != null) action.actionPerformed(new ActionEvent(focused, ActionEvent.ACTION_PERFORMED, null));
    }
}
