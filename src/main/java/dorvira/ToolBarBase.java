package dorvira;

import javax.swing.JToolBar;

/**
 * The base of the program's toolbars.
 */
public class ToolBarBase extends JToolBar {
}
