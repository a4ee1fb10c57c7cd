package dorvira;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Fit Plot Properties: how the fit plot shows its data.
 */
public class CurveComponentDialog extends PropertiesWindow {
    final FitPlot plot;

    public CurveComponentDialog(Environment env, FitPlot plot) {
        super(env);
        this.plot = plot;
        setTitle("Fit Plot Properties: " + plot.getName());
        JPanel panel = new JPanel(new GridLayout(0, 1));
        JCheckBox normalized = new JCheckBox("Normalized", plot.isNormalized());
        normalized.addActionListener(e -> plot.setNormalized(normalized.isSelected()));
        JCheckBox autoRange = new JCheckBox("Automatic range", plot.isAutoRange());
        autoRange.addActionListener(e -> plot.setAutoRange(autoRange.isSelected()));
        JCheckBox residuals = new JCheckBox("Show residuals", plot.isShowResiduals());
        residuals.addActionListener(e -> plot.setShowResiduals(residuals.isSelected()));
        panel.add(normalized);
        panel.add(autoRange);
        panel.add(residuals);
        add(panel);
        pack();
        setLocationRelativeTo(getOwner());
    }

    @Override
    public Object getEditedObject() {
        return plot;
    }
}
