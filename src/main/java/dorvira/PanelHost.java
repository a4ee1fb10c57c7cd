package dorvira;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Holds a view and refreshes it each time the host is shown.
 */
class PanelHost extends JPanel {

	final TablePanel view;

	PanelHost(TablePanel view) {
		super(new BorderLayout());
		this.view = view;
		add(view, BorderLayout.CENTER);
		addComponentListener(new ComponentShownAdapter(this));
	}
}
