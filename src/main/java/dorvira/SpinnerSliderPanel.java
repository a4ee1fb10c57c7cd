/*
 * Edits one integer through a labelled spinner and a slider kept in step. Each control's change
 * listener copies its value into the other, guarded by the package-visible updating flag so the
 * copy does not bounce back, and then calls fireActionPerformed, which notifies every listener
 * registered through addActionListener. setValue sets both controls under the same flag, so
 * programmatic changes fire no action events.
 */
package dorvira;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class SpinnerSliderPanel extends JPanel
{
    private JLabel label = new JLabel();
    /**
     * Starts at 10 with range 0 to Integer.MAX_VALUE in steps of 1; setMinimum and setMaximum
     * change the bounds of both controls.
     */
    JSpinner spinner = new JSpinner(new SpinnerNumberModel(10, 0, Integer.MAX_VALUE, 1));
    IntSlider slider = new IntSlider();
    /**
     * Shared with both change listeners; true only while one control is being copied into the
     * other.
     */
    boolean updating = false;

    /**
     * Creates a new SpinnerSliderPanel object.
     */
    public SpinnerSliderPanel(String description)
    {
        super();
        label.setText(description);

        Box allControls = Box.createVerticalBox();
        allControls.add(LayoutUtil.createRow(new Component[]{ label, spinner }));
        allControls.add(Box.createVerticalStrut(5));
        allControls.add(LayoutUtil.createAlignedRow(-1, new Component[]{ slider }));
        
        this.setLayout(new BorderLayout());
        this.add(allControls, java.awt.BorderLayout.CENTER);
        
        spinner.addChangeListener(new SpinnerChangeListener(this));
        slider.addChangeListener(new SliderChangeListener(this));

    }

    public void setValue(int v)
    {
        updating = true;
        spinner.setValue(v);
        slider.setValue(v);
        updating = false;
    }

    public void setMinimum(int min)
    {
        ((SpinnerNumberModel) spinner.getModel()).setMinimum(min);
        slider.setMinimum(min);
    }

    public void setMaximum(int max)
    {
        ((SpinnerNumberModel) spinner.getModel()).setMaximum(max);
        slider.setUpperBound(max);
    }

    public int getValue()
    {
        // The value is read from the spinner's model as an Integer.
        return ((Integer) spinner.getValue()).intValue();
    }

    public JSpinner getSpinner()
    {
        return spinner;
    }

    protected void fireActionPerformed(ActionEvent e)
    {
        // Listeners run in the order they were added, on the calling thread.
        for (Iterator iter = listeners.iterator(); iter.hasNext();)
        {
            ActionListener actionListener = (ActionListener) iter.next();
            actionListener.actionPerformed(e);
        }
    }

    private ArrayList listeners = new ArrayList();

    public void addActionListener(ActionListener l)
    {
        listeners.add(l);
    }

    /**
     * Only the two inner controls change state; the panel's own enabled flag and the label are
     * left as they were.
     */
    public void setEnabled(boolean b)
    {
        spinner.setEnabled(b);
        slider.setEnabled(b);
    }

}
