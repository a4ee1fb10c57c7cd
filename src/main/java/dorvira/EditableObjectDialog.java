/*
 * A properties window whose two-column form holds, per setting, a label and a widget named by its
 * setting key. The drawing's type picks the widgets. load copies the drawing's values into every
 * widget; it runs at construction and on every property change the drawing reports. Each user
 * action goes through change, which drops unchanged or invalid values and records one
 * PropertyChangeEdit in the project's history.
 */
package dorvira;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The properties of a drawing that its painting reads: text and font of a text, colour, width and
 * dash of a line or outline, arrows of a line, fill of a shape. Each change is one undoable step;
 * the widgets follow the drawing (undo), and each is named by its setting.
 */
public class EditableObjectDialog extends PropertiesWindow {
    final ArrowLine drawing;
    final JPanel form = new JPanel(new GridLayout(0, 2, 4, 2));
    /**
     * Added to the drawing at construction and removed in dispose; any changed key reloads every
     * widget.
     */
    private final PropertyListener follower = new PropertyListener() {
        public void onChange(java.util.Set keys) {
            load();
        }
    };

    public EditableObjectDialog(Environment env, ArrowLine drawing) {
        super(env);
        this.drawing = drawing;
        setTitle("Properties: " + drawing.getName());
        String type = drawing.getType();
        if ("text".equals(type)) {
            add("Text", new JTextField(20), "text");
            add("Font", new JTextField(), "font");
            // Uses t_color when the drawing has that setting, else color.
            add("Colour", new JButton(" "), drawing.get("t_color") != null ? "t_color" : "color");
        }
        else {
            add("Colour", new JButton(" "), "color");
            add("Width", new JTextField(), "width");
            add("Dash", new JComboBox(new String[] {"Solid", "Dash", "Dot", "Dash-dot", "Long dash"}), "style");
            if ("line".equals(type)) {
                add("Begin arrow", new JCheckBox(), "begin_arrow");
                add("End arrow", new JCheckBox(), "end_arrow");
            }
            else {
                add("Outline", new JCheckBox(), "line");
                add("Fill", new JCheckBox(), "fill");
                add("Fill colour", new JButton(" "), "f_color");
            }
        }
        load();
        drawing.addPropertyListener(follower);
        getContentPane().add(form);
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void add(String label, JComponent c, String key) {
        // load depends on this name being the setting key and on the form alternating label then
        // widget.
        c.setName(key);
        form.add(new JLabel(label));
        form.add(c);
        if (c instanceof JTextField) {
            JTextField field = (JTextField) c;
            field.addActionListener(e -> change(key, field.getText()));
            // Losing focus commits too, so text typed without Enter is kept; after an Enter the
            // repeat equals the stored value and change ignores it.
            field.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    change(key, field.getText());
                }
            });
        }
        else if (c instanceof JCheckBox) {
            // arrows are a type digit, the other flags true or false
            JCheckBox box = (JCheckBox) c;
            box.addActionListener(e -> change(key, key.endsWith("arrow") ? (box.isSelected() ? "1" : "0") : String.valueOf(box.isSelected())));
        }
        else if (c instanceof JComboBox) {
            JComboBox combo = (JComboBox) c;
            // The stored style is the selected index, 0 to 4, one per dash name.
            combo.addActionListener(e -> change(key, Integer.toString(combo.getSelectedIndex())));
        }
        else ((JButton) c).addActionListener(e -> {
            // A cancelled chooser gives null and nothing changes; a picked colour is stored as its
            // packed RGB integer in decimal.
            Color color = JColorChooser.showDialog(this, label, drawing.getColor(key));
            if (color != null) change(key, Integer.toString(color.getRGB()));
        });
    }

    /** Shows the drawing's settings. */
    void load() {
        // Starts at 1 and steps by 2 so only widgets are visited; a style above 4 shows as the
        // last entry.
        for (int i = 1; i < form.getComponentCount(); i += 2) {
            JComponent c = (JComponent) form.getComponent(i);
            String key = c.getName(), value = drawing.get(key);
            if (c instanceof JTextField) ((JTextField) c).setText(value == null ? "" : value);
            else if (c instanceof JCheckBox) ((JCheckBox) c).setSelected(key.endsWith("arrow") ? value != null && !value.startsWith("0") : drawing.getBoolean(key));
            else if (c instanceof JComboBox) ((JComboBox) c).setSelectedIndex(Math.min(drawing.getIntOr(key, 0), 4));
            else c.setBackground(drawing.getColor(key));
        }
    }

    /** One undoable step, when the value differs. */
    private void change(String key, String value) {
        String old = drawing.get(key);
        // A width must be a plain non-negative decimal such as 2, 1.5 or .5; text like 1e3, -1, 2.
        // or an empty field is refused and the widgets are reloaded instead.
        if (key.equals("width") && !value.matches("[0-9]*\\.?[0-9]+")) {
            load();
            return;
        }
        // A missing setting counts as empty text; for style the index is also compared with
        // getIntOr's reading (default 0), so choosing Solid when no style is stored records
        // nothing.
        if (value.equals(old == null ? "" : old) || key.equals("style") && value.equals(Integer.toString(drawing.getIntOr(key, 0)))) return;
        // Executing through the history makes the step undoable.
        env.getHistory().execute(new PropertyChangeEdit(drawing, key, value));
    }

    @Override
    public void dispose() {
        // Drops the follower so the drawing no longer reloads a closed window.
        drawing.removePropertyListener(follower);
        super.dispose();
    }

    @Override
    public Object getEditedObject() {
        return drawing;
    }
}
