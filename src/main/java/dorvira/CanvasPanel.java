package dorvira;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The Canvas tab of Figure Properties: the figure's page settings.
 */
public class CanvasPanel extends JPanel {
    private final PropertiesTable table;

    public CanvasPanel(Environment env, Units canvas, Figure figure) {
        super(new BorderLayout());
        add(new JScrollPane(table = new PropertiesTable(canvas)));
    }

    public void cleanup() {
        table.setSettings(null);
    }
}
