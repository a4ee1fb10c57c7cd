/*
 * Swing transfer handler that exports selected model components by clipboard or drag and imports
 * dropped file lists or local component data. exportToClipboard and exportAsDrag record a
 * TransferMode before calling the Swing method, so createTransferable and then exportDone can tell
 * a drag from a copy; exportDone clears it again. The export packs the selection into a
 * ClipboardTransferable. After a MOVE, the originals are deleted once, guarded by the deleted flag
 * in TransferData. On import, file lists open in a window. Component data dropped back on its
 * source UI component is moved in place; other component data is pasted as clones together with
 * the items they depend on.
 */
package dorvira;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class ComponentTransferHandler extends TransferHandler {

	/**
	 * Used for confirmation dialogs, the window, the project and the controller; DialogLauncher
	 * reads it directly.
	 */
	final Environment context;
	/**
	 * Supplies the components to export and the target handles for pastes and drops.
	 */
	private final ComponentSelection selection;
	/**
	 * Returned for every component; setSourceActions can narrow it to COPY or MOVE.
	 */
	private int sourceActions = TransferHandler.COPY_OR_MOVE;
	/**
	 * Set before super.exportToClipboard or super.exportAsDrag, which call createTransferable, so
	 * the mode is known when the transferable is built and when exportDone runs.
	 */
	private TransferMode transferMode = TransferMode.UNKNOWN;

	public ComponentTransferHandler(Environment context, ComponentSelection selection) {
		this.context = context;
		this.selection = selection;
	}

	protected Environment getContext() {
		return context;
	}

	public void setSourceActions(int actions) {
		sourceActions = actions;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return sourceActions;
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		try {
			// Only a MOVE of this handler's own flavor removes originals; copies and foreign data
			// leave the source untouched.
			if (action == MOVE && data.isDataFlavorSupported(ClipboardTransferable.localFlavor)) {
				TransferData transferData = (TransferData) data.getTransferData(ClipboardTransferable.localFlavor);
				// importComponents sets this flag after an in-place move, which has already
				// relocated the originals, so exportDone must not delete them as well.
				if (!transferData.isDeletedFromSource()) {
					List out = new ArrayList(transferData.getOriginalComponents().size());
					for (Curve component: (List<Curve>) transferData.getOriginalComponents()) {
						// && binds tighter than ||, so the test is !copyable || (DRAG && fit-plot
						// curve event).
						if (!component.isCopyable() || transferMode == TransferMode.DRAG && isCurveComponent(component)) {
							// Keep components that can't be copied and dragged curve events of a fit plot
							continue;
						}
						out.add(component);
					}
					DeletionPlanner plan = new DeletionPlanner(out);
					// An empty plan is passed to deleteNamed without asking; otherwise the user
					// must confirm. The flag below is set either way, so a declined deletion is
					// not offered again.
					if (!plan.hasItems() || Confirmation.confirm(context, plan)) {
						plan.deleteNamed("Cutting");
					}
					transferData.setDeletedFromSource(true);
				}
			}
		} catch (UnsupportedFlavorException | IOException e) {
			// A failure is only printed, and the mode below is still reset.
			e.printStackTrace();
		}
		transferMode = TransferMode.UNKNOWN;
	}

	/*
	 * True for curve events whose component is a fit plot.
	 */
	protected boolean isCurveComponent(Curve component) {
		return component instanceof CurveEvent && ((CurveEvent) component).getPlot() instanceof FitPlot;
	}

	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		transferMode = TransferMode.COPY;
		super.exportToClipboard(comp, clip, action);
	}

	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		transferMode = TransferMode.DRAG;
		super.exportAsDrag(comp, e, action);
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// remote is true for clipboard and unknown exports and false only for drags.
		return buildTransferable(c, transferMode != TransferMode.DRAG);
	}

	public ClipboardTransferable buildTransferable(JComponent source, boolean remote) {
		// An empty result returns null, and Swing then exports nothing.
		List components = DeletionPlanner.excludeChildren(selection.getSelected());
		if (!components.isEmpty()) {
			return new ClipboardTransferable(source, components, remote);
		}
		return null;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// File lists are always accepted. Local data is accepted for a paste. For a drop, it is
		// accepted when the drop target can hold a handle for any component or when the graph
		// check passes. Any other flavor is refused.
		if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			if (!support.isDataFlavorSupported(ClipboardTransferable.localFlavor)) {
				return false;
			} else if (support.isDrop()) {
				try {
					TransferData data = (TransferData) support.getTransferable().getTransferData(ClipboardTransferable.localFlavor);
					for (Curve component: (List<Curve>) data.getComponents()) {
						// The drop handle is looked up again for each component; the first
						// component that gets a handle accepts the drop.
						if (selection.handleAt(support.getDropLocation()).getComponent().createHandle(component) != null) {
							return true;
						}
					}
					// The fast check only answers and queues no dialog, because canImport runs
					// repeatedly while dragging.
					if (!canPasteToGraph(data, Collections.singletonList(selection.handleAt(support.getDropLocation())), true)) {
						return false;
					}
				} catch (UnsupportedFlavorException | IOException e) {
					e.printStackTrace();
					// Unreadable transfer data refuses the import.
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public boolean importData(TransferSupport support) {
		// When both flavors are offered, the file list wins.
		if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			return importFiles(support);
		} else if (support.isDataFlavorSupported(ClipboardTransferable.localFlavor)) {
			return importComponents(support);
		}
		return false;
	}

	protected boolean importFiles(TransferSupport support) {
		ImportOptions options = null;
		List handles = selection.getHandles();
		// With no selected handle, options stays null and openFilesInWindow receives null.
		// Otherwise the first handle's owner item is used, or its parent when the owner item is
		// not ImportOptions.
		if (!handles.isEmpty()) {
			Item item = ((ComponentHandle) handles.get(0)).getComponent().getOwnerItem();
			if (item instanceof ImportOptions) {
				options = (ImportOptions) item;
			} else {
				options = (ImportOptions) item.getParent();
			}
		}
		try {
			List files = (List) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			WindowManager.openFilesInWindow(context.getWindow(), files, options);
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	protected boolean importComponents(TransferSupport support) {
		try {
			final TransferData data = (TransferData) support.getTransferable().getTransferData(ClipboardTransferable.localFlavor);
			// A drop on the same UI component the drag began in is a move inside the model. The
			// flag is set so exportDone does not delete the moved originals again.
			if (support.isDrop() && support.getComponent().equals(data.getSourceUIComponent())) {
				ComponentHandle dest = selection.handleAt(support.getDropLocation());
				moveComponents(data.getOriginalComponents(), dest.getComponent(), dest.getIndex());
				data.setDeletedFromSource(true);
				return true;
			} else {
				List handles = null;
				// A drop pastes only at the drop handle. A keyboard or menu paste goes to every
				// selected handle except those nested under another selected one, so the same data
				// is not pasted into both a parent and its child.
				if (support.isDrop()) {
					handles = Collections.singletonList(selection.handleAt(support.getDropLocation()));
				} else {
					handles = removeNested(selection.getHandles());
				}
				if (handles == null) {
					return false;
				}
				return paste(data, handles);
			}
		} catch (Exception e) {
			// Any failure, including the RuntimeException from copyNode, is printed and the import
			// reports false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Gathers every handle's component into a set, then keeps, in order, the handles whose
	 * component DeletionPlanner.hasAncestorIn finds no ancestor for in that set.
	 */
	private static List removeNested(List handles) {
		Set accounted = new HashSet(handles.size());
		List filtered = null;
		for (ComponentHandle handle: (List<ComponentHandle>) handles) {
			accounted.add(handle.getComponent());
		}
		filtered = new ArrayList(handles.size());
		for (ComponentHandle handle: (List<ComponentHandle>) handles) {
			if (!DeletionPlanner.hasAncestorIn((ModelNode) handle.getComponent(), accounted)) {
				filtered.add(handle);
			}
		}
		return filtered;
	}

	public static void moveComponents(List components, Curve target, int insertionPoint) {
		// Does nothing when no component qualifies for the move.
		Command move = createMoveCommand(components, target, insertionPoint);
		if (move != null) {
			move.execute();
		}
	}

	public static Command createMoveCommand(List components, Curve target, int insertionPoint) {
		// A negative insertion point appends after the target's last child.
		if (insertionPoint < 0) {
			insertionPoint = target.getChildCount();
		}
		List validMovedComponents = new ArrayList(components.size());
		for (Curve component: (List<Curve>) components) {
			// A component is skipped if it is not copyable, if it is the target itself, or if it
			// is an ancestor of the target, which would place a node inside its own subtree. It is
			// also skipped when the target's handle for it is null or belongs to another
			// component.
			if (component.isCopyable() && !isAncestor(component, target) && !target.equals(component)) {
				ComponentHandle link = target.createHandle(component);
				if (link == null || !target.equals(link.getComponent())) {
					continue;
				}
				validMovedComponents.add(component);
			}
		}
		if (validMovedComponents.isEmpty()) {
			return null;
		}
		/*
		 * Lower the insertion index by one for each moved component
		 * that currently sits before it in the target.
		 */
		Map<Curve, Integer> currCpnts = new HashMap(target.getChildCount());
		for (int i = 0; i < target.getChildCount(); i++) {
			currCpnts.put(target.getChild(i), i);
		}
		// Example: children [A,B,C,D], moving A and C to index 3. A(0) and C(2) lie before it, so
		// fixedIndex is 1. After deletion [B,D], inserting at 1 gives [B,A,C,D]. Components from
		// other parents are not in the map and shift nothing.
		int fixedIndex = insertionPoint;
		for (Curve cpnt: (List<Curve>) validMovedComponents) {
			Integer index = currCpnts.get(cpnt);
			if (index != null && index < insertionPoint) {
				fixedIndex--;
			}
		}
		CompoundCommand move = new CompoundCommand("Moving Components");
		// Deletion comes first and insertion follows at the adjusted index, both inside one
		// compound command.
		move.add(DeletionPlanner.buildDeleteAction(validMovedComponents, true));
		move.add(new ColumnCommand((Item) target, fixedIndex, validMovedComponents, true));
		return move;
	}

	private static boolean isAncestor(Curve component, Curve target) {
		// Starts at the target's parent; the target itself is checked separately by the caller.
		for (Curve p = target.getParent(); p != null; p = p.getParent()) {
			if (p.equals(component)) {
				return true;
			}
		}
		return false;
	}

	public boolean paste(TransferData data, List handles) {
		List copiedComponents = data.getComponents();
		List<Item> dependents = collectExternalDependents(copiedComponents);
		if (!dependents.isEmpty()) {
			for (Item d: dependents) {
				// A dependent that is no longer alive aborts the paste with an error before
				// anything changes.
				if (!d.isAlive()) {
					WindowManager.showErrorDialog("Cannot paste entities because some dependent entities were deleted. Undo deletion and try again.");
					return false;
				}
			}
		}
		if (!dependents.isEmpty()) {
			// Dependents are copied only into a different project, after the user confirms the
			// merge; within the source project the list is emptied and they are not copied.
			if (!context.getProject().equals(data.getSourceProject())) {
				if (!ProjectMerger.confirmMerge(context, data.getSourceProject(), dependents)) {
					return false;
				}
			} else {
				dependents = Collections.EMPTY_LIST;
			}
		}
		CompoundCommand paste = new CompoundCommand("Pasting");
		// Each handle gets its own pasteHandle command with a fresh cloner, so every target
		// receives independent copies.
		for (ComponentHandle handle: (List<ComponentHandle>) handles) {
			Command pasteTo = pasteHandle(data, handle, dependents, copiedComponents);
			paste.add(pasteTo);
		}
		if (!paste.isEmpty()) {
			paste.execute();
		}
		// Run after the paste with fastCheck false, so Table components from the same project may
		// open the paste dialog on the event thread; its result is ignored.
		canPasteToGraph(data, handles, false);
		return !paste.isEmpty();
	}

	private Command pasteHandle(TransferData data, ComponentHandle dest, List dependents, List copiedComponents) {

		// Dependents are cloned in the same pass as the components, so getCopy can find copies of
		// both.
		List itemsToCopy = new ArrayList(dependents.size() + copiedComponents.size());
		itemsToCopy.addAll(dependents);
		itemsToCopy.addAll(copiedComponents);
		ItemCloner copier = new ItemCloner();
		copier.copyAll(itemsToCopy);

		/*
		 * Everything is cloned up front; the pasted trees and their
		 * links are then built from those clones.
		 */
		Map<ComponentHandle, List> copiesByHandle = new HashMap();
		for (Curve component: (List<Curve>) copiedComponents) {
			// A null tree means the cloner has no copy for this component, and it is skipped.
			Curve copiedTree = copyTree(data, dest.getComponent(), copier, component);
			if (copiedTree != null) {
				linkCopies(component, copier, data, dest.getComponent());
				// Copies are grouped by the handle the destination gives them, so each handle gets
				// a single insert command.
				ComponentHandle handle = dest.getComponent().createHandle(copiedTree);
				if (handle != null) {
					List components = copiesByHandle.get(handle);
					if (components == null) {
						components = new ArrayList();
						copiesByHandle.put(handle, components);
					}
					components.add(copiedTree);
				}
			}
		}
		if (copiesByHandle.isEmpty()) {
			// A no-op command is returned rather than null, so paste always has a command to add
			// for this handle.
			return new NoOpNode(dest.getComponent());
		} else {
			CompoundCommand command = new CompoundCommand("Pasting");
			// Insert copies of the external dependents
			if (!dependents.isEmpty()) {
				// Copied dependents go into the destination's ImportOptions, the owner item or its
				// parent, before the components that refer to them.
				Item item = dest.getComponent().getOwnerItem();
				ImportOptions options = null;
				if (item instanceof ImportOptions) {
					options = (ImportOptions) item;
				} else {
					options = (ImportOptions) item.getParent();
				}
				List toCopy = copier.getCopies(dependents);
				command.add(copier.insertItems(options, toCopy));
			}
			// keySet of a HashMap has no defined order, so the order of inserts across different
			// handles is not fixed.
			for (ComponentHandle h: copiesByHandle.keySet()) {
				// A negative handle index appends after the last child.
				int insertPoint = h.getIndex() >= 0 ? h.getIndex() : h.getComponent().getChildCount();
				command.add(copier.insertItemsAt((Item) h.getComponent(), insertPoint, filterForPaste(copiesByHandle.get(h))));
			}
			return command;
		}
	}

	private void linkCopies(Curve orig, ItemCloner copier, TransferData data, Curve target) {
		// For each dependent of the clipboard component that was copied, registers a link between
		// its project original and the copy in the target's root project.
		for (Iterator it = orig.getDependents(); it.hasNext();) {
			Curve dep = (Curve) it.next();
			Curve copy = copier.getCopy((Item) dep);
			if (copy != null) {
				LinkRegistry.register(data.getSourceProject(), data.getOriginalComponentFor(dep), target.getRootProject(), copy);
			}
		}
	}

	private Curve copyTree(TransferData data, Curve target, ItemCloner copier, Curve component) {
		Curve newcpy = copyNode(data, target, copier, component);
		// A part the cloner did not copy on its own (the axes of a figure or fit plot and their
		// curves) came with its owner's copy, which keeps it.
		if (newcpy == null) {
			return null;
		}
		// Child i of the copy is paired with child i of the clipboard component. A child is
		// replaced only when the recursion returns a different non-null node, such as a
		// LinkedCurve built by copyNode.
		for (int i = 0; i < newcpy.getChildCount(); i++) {
			Curve c = copyTree(data, target, copier, component.getChild(i));
			if (c != null && !c.equals(newcpy.getChild(i))) {
				newcpy.setChild(i, (Item) c);
			}
		}
		return newcpy;
	}

	protected Curve copyNode(TransferData data, Curve target, ItemCloner copier, Curve component) {
		/*
		 * Detect case where LinkedCurve should be pasted
		 */
		Item parent = target.getOwnerItem();
		// There are three cases: a FitCurve pasted under a Figure becomes a LinkedCurve; a
		// LinkedCurve pasted under a FitPlot becomes a copy of the curve it shows; anything else
		// is the cloner's copy, which may be null.
		if (component instanceof FitCurve && parent instanceof Figure) {
			FitCurve originalCurve = (FitCurve) component;
			// Maps the clipboard curve back to its project original, unwrapping a LinkedCurve to
			// the curve it shows.
			FitCurve sourceModel = (FitCurve) data.getOriginalComponentFor(originalCurve);
			if (sourceModel instanceof LinkedCurve) {
				sourceModel = ((LinkedCurve) sourceModel).getCurve();
			}
			FitCurve copy = (FitCurve) copier.getCopy(sourceModel);
			if (!sourceModel.equals(originalCurve) && copy != null) {
				// Link to the copy of the source model
				return new LinkedCurve(copy);
			} else if (sourceModel.isAlive()) {
				// Otherwise link to the source model itself
				return new LinkedCurve(sourceModel);
			} else {
				// The exception reaches importComponents' catch, which prints it and reports
				// false.
				throw new RuntimeException("Original CurveComponent is not alive.");
			}
		} else if (component instanceof LinkedCurve && parent instanceof FitPlot) {
			// A linked curve pasted into a fit plot becomes a copy of its target
			return ((LinkedCurve) component).getCurve().copy();
		} else {
			return copier.getCopy((Item) component);
		}
	}

	protected List filterForPaste(List components) {
		// Hook for subclasses; here the list passes unchanged.
		return components;
	}

	/*
	 * Collects the items the components link to that lie outside
	 * the components and their subtrees.
	 */
	private List collectExternalDependents(List components) {
		List allDependents = new OrderedComponents();
		for (Curve component: (List<Curve>) components) {
			collectDependents(allDependents, component);
		}
		// Only the top-level components go into the set; dependents inside their subtrees are
		// excluded by the ancestor test.
		Set sourceSubTree = new HashSet(components.size());
		sourceSubTree.addAll(components);
		List externalDependents = new OrderedComponents();
		for (Item dependent: (List<Item>) allDependents) {
			if (!sourceSubTree.contains(dependent) && !DeletionPlanner.hasAncestorIn(dependent, sourceSubTree)) {
				externalDependents.add(dependent);
			}
		}
		return externalDependents;
	}

	@SuppressWarnings("unchecked")
	private void collectDependents(Collection dependents, Curve component) {
		// Each link's enclosing section is added unless it is already present or lies under a
		// collected section. The new section's own links are then followed, so indirect dependents
		// are found; the contains test ends cycles.
		for (ModelNode link: (List<ModelNode>) component.getLinks()) {
			Item section = link.getEnclosingSection();
			if (section != null && !dependents.contains(section) && !DeletionPlanner.hasAncestorIn(section, dependents)) {
				dependents.add(section);
				collectDependents(dependents, section);
			}
		}
	}

	private boolean canPasteToGraph(TransferData data, List handles, boolean fastCheck) {

		// Only the first handle decides. The source must be the same project and the target a
		// Figure, or a Graph whose plot is a Figure. With no handle there is no target.
		if (handles.isEmpty()) {
			return false;
		}
		Curve target = ((ComponentHandle) handles.get(0)).getComponent();
		// Example: data copied from another project returns false here. A drop of it on a figure
		// is then accepted only if the target can hold one of the components directly.
		if (!data.getSourceProject().equals(target.getRootProject())) {
			return false;
		}
		Figure owner = null;
		if (target instanceof Figure) {
			owner = (Figure) target;
		} else if (target instanceof Graph) {
			PlotBase p = ((Graph) target).getPlot();
			if (p instanceof Figure) {
				owner = (Figure) p;
			}
		}
		if (owner == null) {
			return false;
		}

		List components = data.getOriginalComponents();
		List pasteableComponents = new ArrayList();
		for (Object c: components) {
			if (c instanceof Table) {
				pasteableComponents.add(c);
			}
		}
		// Only Table components count, the project's own (not the clipboard's copies, which are in
		// no project). A fast check just answers; otherwise the dialog opens later on the event
		// thread.
		if (pasteableComponents.size() > 0) {
			if (!fastCheck) {
				// DialogLauncher opens a ComponentPasteDialog for the Table components and the
				// owning figure.
				SwingUtilities.invokeLater(new DialogLauncher(this, pasteableComponents, owner));
			}
			return true;
		}
		return false;
	}

}
