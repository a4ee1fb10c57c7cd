/*
 * Builds the delete command for a selection of items together with everything that depends on
 * them. The constructor first drops nested and undeletable items. It then walks outward from each
 * remaining item through dependents, children and components, and sorts what it reaches into four
 * lists: curve events as leaves, figures as containers, fit plots as curves and evaluators as
 * functions. Nodes lying under an already collected node are then pruned, and figures whose every
 * series is a collected leaf are recorded. The plan methods turn these lists into a
 * CompoundCommand that detaches evaluators first and then removes cells, grouped by container.
 */
package dorvira;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plans the deletion of a selection of items together with the plot items,
 * figures, curve components and evaluators that depend on them.
 */
public class DeletionPlanner {
  private final List items;
  private final Set itemSet;
  /**
   * collected holds every node placed in one of the four lists; visited holds every node passed to
   * classify, which marks it so collect never walks it twice.
   */
  private final Set collected = new HashSet();
  private final Set visited = new HashSet();

  private List leaves = new ItemList();
  private List containers = new ItemList();
  private List curves = new ItemList();
  private List functions = new ItemList();

  private boolean deleteWhole = false;   // Also delete the whole containers.
  private final List wholeContainers;    // Containers whose children will all be deleted.
  
  /**
   * Order matters: itemSet must be complete before any collect runs so that classify can skip
   * selected nodes, and the lists are pruned only after every item is walked because collected
   * keeps growing throughout.
   */
  public DeletionPlanner(List items) {
    items = excludeChildren(items);
    this.items = new ArrayList(items.size());
    for (Iterator i = items.iterator(); i.hasNext();) {
      Item item = (Item)i.next();
      if (item.isDeletable()) this.items.add(item);
    }
    itemSet = new HashSet(this.items);
    for (Iterator i = this.items.iterator(); i.hasNext();) {
      Item item = (Item)i.next();
      collect(item);
    }
    leaves = excludeCollected(leaves);
    containers = excludeCollected(containers);
    curves = excludeCollected(curves);
    functions = excludeCollected(functions);
    wholeContainers = findWholeContainers();
  }
  
  private void collect(ModelNode node) {
    if (visited.contains(node)) return;
    // Avoids infinite recursion on nodes that are reached more than once.
    
    classify(node);
    if (!(node instanceof Evaluator)) {
      // An Item is expanded through its dependents and any other node through its children;
      // evaluators are not expanded, so nodes reachable only through an evaluator are not
      // collected.
      for (Iterator j = node instanceof Item ? ((Item)node).getDependents() : node.getChildren().iterator(); j.hasNext();) {
        ModelNode child = (ModelNode)j.next();
        collect(child);
      }
    }
    
    // Components are walked for every Item, in addition to its dependents.
    if (node instanceof Item) {
      for (Iterator j = ((Item)node).getComponents().iterator(); j.hasNext();) {
        Item child = (Item)j.next();
        collect(child);
      }
    }
  }
  
  // Adds the node to the matching list, or collects its enclosing item
  // when the node has none.
  
  private void classify(ModelNode node) {
    visited.add(node);
    // A proxy is replaced by its parent, so the parent is what gets classified, while the proxy
    // itself is what was marked visited.
    if (node instanceof NodeProxy) node = node.getParent();
    
    // A data curve enclosed by a curve component is deleted through that component.
    if ((node instanceof DataCurve) && (node.getEnclosingSection() instanceof FitPlot))
      node = node.getEnclosingSection();
    
    if (hasAncestorIn(node,itemSet)) return;
    // An ancestor of the node is already in the original list.
    
    if (itemSet.contains(node)) return; // The node itself is in the original list.
    
    // Curve events, figures, fit plots and evaluators each go into their own list and are marked
    // collected; a plain Item stops here, and any other node hands on to its enclosing item, whose
    // dependents and components are then walked.
    if (node instanceof CurveEvent) {
      leaves.add(node);
      collected.add(node);
    }
    else if (node instanceof Figure) {
      containers.add(node);
      collected.add(node);
    }
    else if (node instanceof FitPlot) {
      curves.add(node);
      collected.add(node);
    }
    else if (node instanceof Evaluator) {
      functions.add(node);
      collected.add(node);
    }
    else if (node instanceof Item) {
      // Do nothing.
    }
    else collect(node.getEnclosingItem());
  }
  
  // Drops the nodes that have an ancestor among the collected nodes.
  
  private List excludeCollected(List nodes) {
    List kept = new ArrayList(nodes.size());
    for (Iterator i = nodes.iterator(); i.hasNext();) {
      ModelNode node = (ModelNode)i.next();
      // A node whose ancestor is collected goes away with that ancestor, so it needs no entry of
      // its own.
      if (!hasAncestorIn(node, collected)) kept.add(node);
    }
    return kept;
  }
  
  private List findWholeContainers() {
    // Finds the figures all of whose graph items are among the leaves
    // to be deleted.
    Map counts = new HashMap();   // Count the curves inside each container.
    // Example: a figure whose two graphs hold 2 and 3 series totals 5; if 5 leaves report it as
    // their plot it is listed, with only 4 it is not. Leaves whose plot is not a Figure are not
    // counted.
    for (Iterator i = leaves.iterator(); i.hasNext();) {
      PlotBase plot = ((CurveEvent)i.next()).getPlot();
      if (plot instanceof Figure) {
        Figure fig = (Figure)plot;
        counts.put(fig, (Integer)counts.getOrDefault(fig,0) + 1);
      }
    }
    List list = new ArrayList();
    for (Iterator i = counts.keySet().iterator(); i.hasNext();) {
      Figure container = (Figure)i.next();
      int count = 0;
      for (Iterator j = container.getGraphs().iterator(); j.hasNext();) {
        count += ((Graph)j.next()).getSeries().size();
      }
      if ((Integer)counts.get(container) >= count) {
        list.add(container);
      }
    }
    return list;
  }
  
  public void delete() {
    deleteNamed("Deleting");
  }

  public void deleteNamed(String name) {
    planDeleteNamed(name).execute();
  }

  public CompoundCommand planDependentDelete() {
    return buildDeleteCommand(true, "Deleting");
  }

  public CompoundCommand planDelete() {
    return planDeleteNamed("Deleting");
  }

  public CompoundCommand planDeleteNamed(String name) {
    return buildDeleteCommand(false, name);
  }

  private CompoundCommand buildDeleteCommand(boolean dependencyOnly, String name) {
    List toDelete = new ArrayList();
    // With dependencyOnly the selected items are left out, so only what depends on them is
    // deleted.
    if (!dependencyOnly) toDelete.addAll(items);
    toDelete.addAll(leaves);
    toDelete.addAll(curves);
    toDelete.addAll(containers);
    // Whole containers are added only when setDeleteWhole(true) was called before this method.
    if (deleteWhole) toDelete.addAll(wholeContainers);
    CompoundCommand command = new CompoundCommand(name);
    
    CompoundCommand evaluatorRemovals = buildEvaluatorRemovals();
    // Evaluator detaching is placed ahead of the cell removal in the command, and an empty group
    // is left out.
    if (!evaluatorRemovals.isEmpty()) command.add(evaluatorRemovals);
    
    command.add(buildDeleteAction(toDelete,false));
    return command;
  }

  private CompoundCommand buildEvaluatorRemovals() {
    CompoundCommand command = new CompoundCommand("Deleting");
    // For each collected evaluator, one SetColumnEvaluator command is added per non-null column it
    // lists.
    for (Iterator i = functions.iterator(); i.hasNext();) {
      Evaluator evaluator = (Evaluator)i.next();
      for (Iterator j = evaluator.getColumns().iterator(); j.hasNext();) {
        Column column = (Column)j.next();
        if (column != null) command.add(new SetColumnEvaluator(column));
      }
    }
    return command;
  }
  
  public List getFunctionList() {
    return functions;
  }

  public List getCurveList() {
    return curves;
  }

  public List getLeafList() {
    return leaves;
  }

  public List getContainerList() {
    return containers;
  }

  public List getWholeContainers() {
    return wholeContainers;
  }

  /**
   * Takes effect only for commands built afterwards; the planned lists themselves do not change.
   */
  public void setDeleteWhole(boolean deleteWhole) {
    this.deleteWhole = deleteWhole;
  }

  /**
   * Counts only the dependent lists; the selected items and whole containers are not included, so
   * false means the deletion reaches nothing beyond the selection.
   */
  public boolean hasItems() {
    return (functions.size() + curves.size() + leaves.size() + containers.size()) > 0;
  }
  
  /**
   * Removes items as one RemoveCellsCommand per container; items already covered by a listed
   * ancestor are dropped first.
   */
  public static Command buildDeleteAction(List list, boolean nested) {
    list = excludeChildren(list);
    Map map = new HashMap();
    for (Iterator i = list.iterator(); i.hasNext();) {
      Item item = (Item)i.next();
      Item parent = item.getContainer();
      Set set = (Set)map.get(parent);
      if (set == null) {
        set = new HashSet();
        map.put(parent, set);
      }
      // The per-container set collapses duplicate entries of the same item.
      set.add(item);
    }
    CompoundCommand command = new CompoundCommand("Deleting");
    // Containers come out of a HashMap, so the order of their removal commands is not fixed.
    for (Iterator i = map.keySet().iterator(); i.hasNext();) {
      Item parent = (Item)i.next();
      Set set = (Set)map.get(parent);
      
      List indexList = new ArrayList(set.size());
      // Indices are found by scanning the container's children in order, so they come out
      // ascending: children [a, b, c, d] with {d, b} selected gives [1, 3]. An item that is not
      // among its container's children contributes no index.
      for (int j = 0; j < parent.getChildCount(); j += 1) {
        if (set.contains(parent.getChild(j))) indexList.add(j);
      }
      int[] indices = new int[indexList.size()];
      for (int j = 0; j < indices.length; j += 1)
        indices[j] = (Integer)indexList.get(j);
      
      command.add(new RemoveCellsCommand(parent, indices, nested));
    }
    return command;
  }
  
  /**
   * Keeps each item that has no ancestor in the list, in input order: [folder, table inside
   * folder, graph] becomes [folder, graph]. A top-level item listed twice is kept twice.
   */
  public static List excludeChildren(List items) {
    Set all = new HashSet(items.size());
    all.addAll(items);

    List copyList = new ArrayList(items.size());
    for (Iterator i = items.iterator(); i.hasNext();) {
      Item item = (Item)i.next();
      if (!hasAncestorIn(item,all)) copyList.add(item);
    }
    return copyList;
  }

  /**
   * The walk starts at the parent, so the node itself never matches, and stops at the first null
   * parent.
   */
  public static boolean hasAncestorIn(ModelNode item, Collection col) {
    ModelNode parent = item.getParent();
    while (parent != null) {
      if (col.contains(parent)) return true;
      parent = parent.getParent();
    }
    return false;
  }
}
