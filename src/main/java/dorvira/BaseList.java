/*
 * When sorted, the list wraps each model it is given in a SortedModel. That model keeps the
 * source's indices ordered by String.valueOf of their elements and re-sorts on every change of the
 * source. setSorted re-applies the last model, so switching takes effect at once.
 */
package dorvira;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list that can show its model's elements sorted by their text, following the model's changes.
 */
public class BaseList extends JList {
	private boolean sorted;
	/**
	 * The model last passed to setModel, kept unwrapped so that setSorted can wrap or unwrap it
	 * again.
	 */
	private ListModel source;

	public BaseList() {
		this(8, false);
	}

	public BaseList(int rows) {
		this(rows, false);
	}

	public BaseList(int rows, boolean sorted) {
		setVisibleRowCount(rows);
		this.sorted = sorted;
	}

	public void setSorted(boolean sorted) {
		this.sorted = sorted;
		if (source != null) {
			setModel(source);
		}
	}

	@Override
	public void setModel(ListModel model) {
		source = model;
		super.setModel(sorted ? new SortedModel(model) : model);
	}

	/** A view of a model in the order of its elements' texts. */
	static class SortedModel extends AbstractListModel implements ListDataListener {
		final ListModel model;
		final List order = new ArrayList();

		SortedModel(ListModel model) {
			this.model = model;
			model.addListDataListener(this);
			sort();
		}

		private void sort() {
			order.clear();
			for (int i = 0; i < model.getSize(); i++) {
				order.add(i);
			}
			// Sorts indices, not elements, so getElementAt reads the source's current element;
			// Collections.sort is stable, so equal texts keep the source's order.
			Collections.sort(order, Comparator.comparing(i -> String.valueOf(model.getElementAt((Integer) i))));
		}

		public int getSize() {
			return order.size();
		}

		public Object getElementAt(int index) {
			return model.getElementAt((Integer) order.get(index));
		}

		public void intervalAdded(ListDataEvent e) {
			contentsChanged(e);
		}

		public void intervalRemoved(ListDataEvent e) {
			contentsChanged(e);
		}

		public void contentsChanged(ListDataEvent e) {
			int old = order.size();
			sort();
			// Reports every row, up to the larger of the old and new sizes, as changed, since one
			// insert can reorder all rows.
			fireContentsChanged(this, 0, Math.max(old, order.size()) - 1);
		}
	}
}
