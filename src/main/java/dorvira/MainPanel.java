package dorvira;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The welcome screen.
 */
class MainPanel
    extends JPanel
{
    final JButton aboutButton = new JButton("About");
    final JButton helpButton = new JButton("Help");

    MainPanel()
    {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        add(new JLabel("<html><h2>Welcome to " + Application.getProgramName() + "</h2>"
            + "Import data tables, plot them in figures and fit curves to them."), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        aboutButton.addActionListener(new CommandListener(this));
        helpButton.addActionListener(new ToolbarActionListener(this));
        buttons.add(aboutButton);
        buttons.add(helpButton);
        add(buttons, BorderLayout.SOUTH);
    }
}
