/*
 * Builds the panel top to bottom: a heading with the program's name, a read-only grid of five
 * situations by six kinds of input, and a right-aligned row of About and Help buttons.
 * MainWindow.showWelcome puts it in a dialog packed to this panel's preferred size.
 */
package dorvira;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The welcome screen and help window: what the program does, what the mouse and keys do in a
 * plot view (the mouse columns tinted), About and the online help.
 */
class MainPanel
    extends JPanel
{
    final JButton aboutButton = new JButton("About");
    final JButton helpButton = new JButton("Help");
    /**
     * Each row has one entry per header below, in header order; "as above" repeats the wheel entry
     * of the row over it.
     */
    final JTable mouseTable = new JTable(new String[][] {
        {"Scale zoom tool", "Arrows: move the ranges", "Select; Shift: siblings; Ctrl: toggle", "Zoom to the rectangle", "Move the ranges", "Ctrl: zoom y; Ctrl+Shift: zoom x; button held: zoom"},
        {"Selection tool", "Tab, Shift+Tab: next curve; Delete", "Select; Shift: siblings; Ctrl: toggle", "Select within; Shift: add", "Move the ranges", "as above"},
        {"Hand tool", "+: zoom in", "", "Move the ranges", "Move the ranges", "as above"},
        {"Page zoomed in", "", "Alt: rebuild the page", "Hand: scroll the page", "Scroll the page", "Scroll; Shift: sideways; Ctrl: zoom the page"},
        {"Fit plot", "", "Double: split the interval", "An edge: move it; Shift: add an interval", "Move the ranges", "as above"}},
        new String[] {"Where", "Keys", "Click", "Left drag", "Right drag", "Wheel"});

    MainPanel()
    {
        super(new BorderLayout(0, 8));
        setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        add(new JLabel("<html><h2>Welcome to " + Application.getProgramName() + "</h2>"
            + "Import data tables, plot them in figures and fit curves to them."), BorderLayout.NORTH);
        // Disabled so no cell can be selected or edited; every cell is still drawn by the renderer
        // set next, which gets this panel.
        mouseTable.setEnabled(false);
        mouseTable.setDefaultRenderer(Object.class, new RowColorRenderer(this));
        // The viewport is 900 wide and exactly five row heights tall, matching the five rows, so a
        // row added to the grid needs this count raised.
        mouseTable.setPreferredScrollableViewportSize(new Dimension(900, mouseTable.getRowHeight() * 5));
        add(new JScrollPane(mouseTable), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        aboutButton.addActionListener(new CommandListener(this));
        helpButton.addActionListener(new ToolbarActionListener(this));
        buttons.add(aboutButton);
        buttons.add(helpButton);
        add(buttons, BorderLayout.SOUTH);
    }
}
