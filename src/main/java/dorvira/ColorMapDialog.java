/*
 * A window for one plot item's colour map, with a palette strip, interpolation and legend widgets,
 * and buttons to load and save palette files. Widget actions become PropertyChangeEdit or
 * PaletteCommand steps run through the environment's history. The dialog listens to the item and
 * its config and reloads every widget on each change, so undo shows in it too. dispose removes
 * both listeners.
 */
package dorvira;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * The properties of a colour map: its palette, shown as a strip, loaded from and saved to palette
 * files, its interpolation and whether its colour-scale legend shows. Each change is undoable;
 * the widgets follow the colour map (undo).
 */
public class ColorMapDialog extends PropertiesWindow implements CurveListener, PropertyListener {
    final PlotItem item;
    final ColorMapPanel strip = new ColorMapPanel(true);
    final JCheckBox interpolationBox = new JCheckBox("Interpolate");
    final JComboBox interpolationType = new JComboBox(new String[] {"Bilinear", "Bicubic"});
    final JCheckBox legendBox = new JCheckBox("Show Legend");

    public ColorMapDialog(Environment env, PlotItem item) {
        super(env);
        this.item = item;
        setTitle("Color Map Properties: " + item.getName());
        strip.setPreferredSize(new Dimension(300, 40));
        // load runs before the action listeners are added, so filling the widgets here creates no
        // edit.
        load();
        interpolationBox.addActionListener(e -> change("image_interpolation", String.valueOf(interpolationBox.isSelected())));
        // JComboBox also fires an action on setSelectedItem, so load's updates come back here;
        // when the shown item equals the stored value, change adds no edit.
        interpolationType.addActionListener(e -> change("image_interpolation_type", (String) interpolationType.getSelectedItem()));
        legendBox.addActionListener(e -> change("show_legend", String.valueOf(legendBox.isSelected())));
        // Both listeners are removed in dispose; otherwise the item would keep calling a closed
        // dialog.
        item.addCurveListener(this);
        item.getConfig().addPropertyListener(this);
        JButton loadButton = new JButton("Load Palette...");
        JButton saveButton = new JButton("Save Palette...");
        loadButton.addActionListener(e -> {
            File file = chooseFile(false);
            if (file != null) loadPalette(file);
        });
        saveButton.addActionListener(e -> {
            File file = chooseFile(true);
            if (file != null) savePalette(file);
        });
        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        options.add(interpolationBox);
        options.add(interpolationType);
        options.add(legendBox);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(loadButton);
        buttons.add(saveButton);
        getContentPane().add(strip, BorderLayout.NORTH);
        getContentPane().add(options, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /** Shows the colour map's palette and settings. */
    void load() {
        strip.setColorMap(item.getPalette());
        interpolationBox.setSelected(item.getConfig().getBoolean("image_interpolation"));
        // Any stored type other than Bicubic, including none, shows as Bilinear.
        interpolationType.setSelectedItem("Bicubic".equals(item.getConfig().get("image_interpolation_type")) ? "Bicubic" : "Bilinear");
        legendBox.setSelected(item.getConfig().getBoolean("show_legend"));
    }

    /** The palette changed. */
    @Override
    public void onCurveEvent(CurveEvent event, int type) {
        load();
    }

    @Override
    public void onChange(java.util.Set keys) {
        load();
    }

    /** One undoable step, when the value differs. */
    private void change(String key, String value) {
        // Comparing with the stored text keeps a repeated or echoed value out of the history; a
        // missing key reads as null, which no value equals.
        if (value.equals(item.getConfig().get(key))) return;
        env.getHistory().execute(new PropertyChangeEdit(item.getConfig(), key, value));
    }

    private File chooseFile(boolean save) {
        // Starts in the environment's open directory; it returns null on cancel or error, which
        // both callers skip.
        JFileChooser chooser = new JFileChooser(env.getOpenDirectory());
        int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    void loadPalette(File file) {
        ColorMap palette;
        try {
            // Any failure to read is reported with the file name and leaves the palette as it was.
            palette = TemplateReader.readPalette(file);
        } catch (Exception e) {
            WindowManager.showErrorDialog("<html><b>Cannot read palette:</b><br>\n" + file.getName() + ": " + e.getMessage());
            return;
        }
        // Replaces the palette through the history, so the load can be undone.
        env.getHistory().execute(new PaletteCommand(item, palette));
    }

    void savePalette(File file) {
        try {
            // A failed write is reported by file name and message and changes nothing else.
            TemplateWriter.writePalette(item.getPalette(), file);
        } catch (IOException e) {
            WindowManager.showErrorDialog("<html><b>Cannot save file:</b><br>\n" + file.getName() + ": " + e.getMessage());
        }
    }

    @Override
    public void dispose() {
        item.removeCurveListener(this);
        item.getConfig().removePropertyListener(this);
        super.dispose();
    }

    @Override
    public Object getEditedObject() {
        return item;
    }
}
