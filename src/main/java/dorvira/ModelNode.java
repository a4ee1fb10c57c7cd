/*
 * Base of the model tree: each node names its parent through getParent and holds weakly referenced
 * children that are dropped once nothing else holds them. getChildren prunes cleared references
 * and returns only nested children. The lookups walk up the parents to find the root project, the
 * enclosing item or the enclosing section.
 */
package dorvira;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ModelNode extends PlotCopy {
  
  abstract public ModelNode getParent();

  public String getName() {
    return "";
  }
  
	/**
	 * Without an override anywhere up the chain this is false, since the walk ends at a node with
	 * no parent.
	 */
	public boolean isNested() {
		return getParent() != null && getParent().isNested();
	}
	
	private final transient List children = new ArrayList();

  /**
   * A child already present, compared with equals, is not added again.
   */
  public void addChild(ModelNode child) {
    if (!hasChild(child)) {
      children.add(new WeakReference(child));
    }
  }

  public void removeChild(ModelNode child) {
    for (Iterator i = children.iterator(); i.hasNext();) {
      if (child.equals(((WeakReference) i.next()).get())) i.remove();
    }
  }

  public boolean hasChildren() {
    return getChildren().size() > 0;
  }
	
  private boolean hasChild(ModelNode child) {
  for (Iterator i = children.iterator(); i.hasNext();) {
    if (child.equals(((WeakReference) i.next()).get())) return true;
  }
  return false;
	}
	
  /**
   * Builds a new list on each call and removes cleared references from children along the way.
   */
  public List getChildren() {
  	List list = new ArrayList();
		for (Iterator i = children.iterator(); i.hasNext(); ) {
  	 	ModelNode child = (ModelNode)((WeakReference) i.next()).get();
	    if (child != null) {
	    	if (child.isNested()) list.add(child);
	    }
	    else i.remove();
  	}
	    
    return list;
  }

  public List getChildrenCopy() {
    return getChildren();
  }
  
  public List getEmptyChildren() {
    return Collections.EMPTY_LIST;
  }
  
  public RootFolder getRootProject() {
    if (getParent() == null) {
      return null;
    }
    return getParent().getRootProject();
  }

  /**
   * Starts at this node, so an Item returns itself; returns null when no node up the chain is an
   * Item.
   */
  public Item getEnclosingItem() {
    ModelNode item = this;
    while (item != null && !(item instanceof Item)) {
      item = item.getParent();
    }
    return ((Item) item);
  }

  public Section getEnclosingSection() {
    ModelNode item = this;
    while (item != null && !(item instanceof Section)) {
      item = item.getParent();
    }
    return ((Section) item);
  }

}
