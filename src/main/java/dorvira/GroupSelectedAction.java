/*
 * Menu action that groups curves when the menu's selected item is a DataCurve. The selected curve
 * is added first, then every other curve of the figure, each keyed by menu.keyOf of its curve set,
 * and the group is applied to the environment.
 */
package dorvira;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class GroupSelectedAction implements ActionListener {
	final Figure owner;
	final Environment context;
	final ContextMenu menu;

	GroupSelectedAction(ContextMenu menu, Figure owner, Environment context) {
		this.menu = menu;
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (menu.selected instanceof DataCurve) {
			DataCurve curve = (DataCurve) menu.selected;
			CurveGroup group = new CurveGroup();
			group.add(menu.keyOf(curve.getCurveSet()), curve);
			for (DataCurve c : (List<DataCurve>) owner.getCurves()) {
				if (!c.equals(curve)) {
					group.add(menu.keyOf(c.getCurveSet()), c);
				}
			}
			group.apply(context);
		}
	}
}
