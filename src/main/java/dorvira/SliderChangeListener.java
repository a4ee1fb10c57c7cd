/*
 * Copies slider movements into the owning panel's spinner, then notifies the panel's action
 * listeners.
 */
package dorvira;

import java.awt.event.ActionEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderChangeListener implements ChangeListener
{
    /**
     * Creates a new SliderChangeListener object.
     */
    SliderChangeListener(SpinnerSliderPanel owner)
    {
        this.owner = owner;
    }

    final SpinnerSliderPanel owner;

    public void stateChanged(ChangeEvent c)
    {
        // While the shared updating flag is set, the spinner's own change listener skips, so the
        // copied value is not echoed back to the slider.
        if (!owner.updating)
        {
            owner.updating = true;
            owner.spinner.setValue(new Integer(owner.slider.getValue()));
            owner.updating = false;
            owner.fireActionPerformed(new ActionEvent(owner, 0, "Value changed"));
        }
    }

}
