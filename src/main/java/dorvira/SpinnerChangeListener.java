/*
 * Copies spinner edits into the owning panel's slider, then notifies the panel's action listeners.
 */
package dorvira;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerChangeListener implements ChangeListener
{
    /**
     * Creates a new SpinnerChangeListener object.
     */
    SpinnerChangeListener(SpinnerSliderPanel owner)
    {
        this.owner = owner;
    }

    final SpinnerSliderPanel owner;

    public void stateChanged(ChangeEvent c)
    {
        if (!owner.updating)
        {
            owner.updating = true;
            // Relies on the spinner model holding Integer values.
            owner.slider.setValue(((Integer)owner.spinner.getValue()).intValue());
            owner.updating = false;
            // Fired after the flag is cleared, so listeners see both controls already holding the
            // same value.
            owner.fireActionPerformed(new ActionEvent(owner, 0, "Value changed"));
        }
    }
    
}
