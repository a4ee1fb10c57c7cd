package dorvira;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Curves grouped by a key: applied, the curves of a group take the line colour of the first curve
 * added under its key, in one undoable "Group Curves".
 */
class CurveGroup {
    private final Map groups = new LinkedHashMap();

    void add(Object key, CurveEvent curve) {
        if (!groups.containsKey(key)) groups.put(key, new ArrayList());
        ((List) groups.get(key)).add(curve);
    }

    void apply(Environment env) {
        CompoundCommand command = new CompoundCommand("Group Curves");
        for (Iterator i = groups.values().iterator(); i.hasNext();) {
            List curves = (List) i.next();
            Color color = ((CurveEvent) curves.get(0)).getStyle().getLineColor();
            for (int c = 1; c < curves.size(); c++) {
                CurveStyle style = ((CurveEvent) curves.get(c)).getStyle();
                if (!color.equals(style.getLineColor())) {
                    command.add(new PropertyChangeEdit(style, "line_color", Integer.toString(color.getRGB())));
                }
            }
        }
        if (!command.isEmpty()) env.getHistory().execute(command);
    }
}
