/*
 * Shows the session's About box whenever an action event arrives, whatever its source or command.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandListener
    implements ActionListener
{
    final MainPanel panel;

    CommandListener(MainPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Session.get().showAbout();
    }
}
