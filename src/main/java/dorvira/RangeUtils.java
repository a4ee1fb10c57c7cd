package dorvira;

/**
 * Sets the data range of an axes as one undoable edit.
 */
public class RangeUtils {
    public static void setRange(Environment env, Graph graph, double xMin, double yMin, double xMax, double yMax) {
        CompoundCommand command = new CompoundCommand("Change Range");
        String[] keys = {"x_min", "y_min", "x_max", "y_max"};
        double[] values = {xMin, yMin, xMax, yMax};
        for (int i = 0; i < keys.length; i++) command.add(new PropertyChangeEdit(graph.getProperties(), keys[i], Double.toString(values[i])));
        command.execute();
    }
}
