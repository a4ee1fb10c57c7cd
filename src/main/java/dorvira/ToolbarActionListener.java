/*
 * Passes the session's help address to BrowserUtils.open on any action event, ignoring the event's
 * source and command.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToolbarActionListener
    implements ActionListener
{
    final MainPanel panel;

    ToolbarActionListener(MainPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        BrowserUtils.open(Session.get().getHelpUrl());
    }
}
