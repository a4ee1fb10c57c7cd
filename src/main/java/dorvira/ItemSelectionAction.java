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
        this.owner = anEnvironment;
        this.item = aSelection;
    }

    final SymbolPreview preview;
    final Environment owner;
    final SelectionEntry item;

    /**
     * On each click of the preview, passes the stored entry to the environment's selection
     * manager.
     */
    public void actionPerformed(ActionEvent e)
    {
        owner.getSelectionManager().handleSelection(item);
    }

}
