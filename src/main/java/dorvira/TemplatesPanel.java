/*
 * Builds the figure-template panel: option check boxes, a label naming the loaded template, and
 * Save, Load and Apply buttons. Save builds a template from the figure and writes it to a file
 * picked in a dialog. Load reads a template into the template field, shows its file name and
 * enables Apply. Apply copies the current check-box states into an ApplyOptions and hands them,
 * with the figure, to the loaded template. Apply starts disabled and is enabled only after a
 * successful load.
 */
package dorvira;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The Templates tab of Figure Properties: saves the figure as a template, loads a template and
 * applies it to the figure with the chosen options.
 */
public class TemplatesPanel extends JPanel {
    final Environment env;
    final Figure figure;
    /**
     * Null until a load succeeds, and null again after cleanup; apply reads it.
     */
    FigureTemplate template;
    final JLabel templateLabel = new JLabel("No template loaded");
    final JCheckBox canvasBox = new JCheckBox("Canvas size", true);
    final JCheckBox layoutBox = new JCheckBox("Axes layout", true);
    final JCheckBox keepPositionsBox = new JCheckBox("Keep axes positions", false);
    final JCheckBox axesBox = new JCheckBox("Axes settings", true);
    final JCheckBox titlesBox = new JCheckBox("Titles", true);
    final JCheckBox curveLegendsBox = new JCheckBox("Curve styles", true);
    final JCheckBox legendTextsBox = new JCheckBox("Legend texts", false);
    final JButton applyButton = new JButton("Apply");

    public TemplatesPanel(Environment env, Figure figure) {
        super(new BorderLayout());
        this.env = env;
        this.figure = figure;
        JPanel options = new JPanel(new GridLayout(0, 1));
        options.setBorder(BorderFactory.createTitledBorder("Apply"));
        options.add(templateLabel);
        options.add(canvasBox);
        options.add(layoutBox);
        options.add(keepPositionsBox);
        options.add(axesBox);
        options.add(titlesBox);
        options.add(curveLegendsBox);
        options.add(legendTextsBox);
        JButton saveButton = new JButton("Save Template...");
        JButton loadButton = new JButton("Load Template...");
        // chooseFile returns null on cancel, so then nothing is saved or loaded.
        saveButton.addActionListener(e -> {
            File file = chooseFile(true);
            if (file != null) save(file);
        });
        loadButton.addActionListener(e -> {
            File file = chooseFile(false);
            if (file != null) load(file);
        });
        applyButton.addActionListener(e -> apply());
        // Kept off until load succeeds, because apply calls a method on template.
        applyButton.setEnabled(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(saveButton);
        buttons.add(loadButton);
        buttons.add(applyButton);
        add(options, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private File chooseFile(boolean save) {
        // Both dialogs start in the environment's open directory; the flag picks the save or open
        // form.
        JFileChooser chooser = new JFileChooser(env.getOpenDirectory());
        int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        // Any answer other than approve, such as cancel or an error, gives null.
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    void save(File file) {
        try {
            // The template captures the figure as it is at the moment of saving.
            TemplateWriter.writeFigureTemplate(new FigureTemplate(figure), file);
        } catch (IOException e) {
            WindowManager.showErrorDialog("<html><b>Cannot save file:</b><br>\n" + file.getName() + ": " + e.getMessage());
        }
    }

    void load(File file) {
        try {
            template = TemplateReader.readFigureTemplate(file);
        } catch (Exception e) {
            WindowManager.showErrorDialog("<html><b>Cannot read template:</b><br>\n" + file.getName() + ": " + e.getMessage());
            return;
        }
        // Label and button change only after a successful read.
        templateLabel.setText("Template: " + file.getName());
        applyButton.setEnabled(true);
    }

    void apply() {
        // Each option mirrors one check box as it stands when Apply is pressed.
        ApplyOptions options = new ApplyOptions();
        options.canvas = canvasBox.isSelected();
        options.layout = layoutBox.isSelected();
        options.keepPositions = keepPositionsBox.isSelected();
        options.axes = axesBox.isSelected();
        options.titles = titlesBox.isSelected();
        options.curveLegends = curveLegendsBox.isSelected();
        options.legendTexts = legendTextsBox.isSelected();
        template.applyWithOptions(figure, options);
    }

    /** Lets go of the loaded template when the dialog closes. */
    public void cleanup() {
        template = null;
    }
}
