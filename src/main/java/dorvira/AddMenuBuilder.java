package dorvira;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The "Add" menu of Figure Properties: new axes, which becomes the current one.
 */
class AddMenuBuilder {
    static JPopupMenu build(PlotPropertiesDialog owner, Figure figure) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem axes = new JMenuItem("Axes");
        axes.addActionListener(e -> {
            Graph graph = new Graph();
            new ColumnCommand(figure, graph).execute();
            figure.selectAxes(figure.getGraphs().indexOf(graph));
        });
        menu.add(axes);
        return menu;
    }
}
