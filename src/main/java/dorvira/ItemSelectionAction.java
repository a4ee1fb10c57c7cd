/*
 * Turns an action event into a selection request: each firing hands the selection entry given at
 * construction to the environment's selection manager.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItemSelectionAction implements ActionListener
{
    /**
     * Creates a new ItemSelectionAction object.
     */
    ItemSelectionAction(SymbolPreview preview, Environment anEnvironment, SelectionEntry aSelection)
    {
        this.preview = preview;
        this.environment = anEnvironment;
        this.selection = aSelection;
    }

    final SymbolPreview preview;
    final Environment environment;
    final SelectionEntry selection;

    public void actionPerformed(ActionEvent e)
    {
        // The event's contents are not read, so every firing passes the same entry.
        environment.getSelectionManager().handleSelection(selection);
    }

}
