package dorvira;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A figure or fit plot: a page holding axes (Graph children), each with its curves.
 */
public abstract class PlotBase extends Section {

    private final Units page = new Units();
    private final Map named = new HashMap();
    private Graph graph;

    public PlotBase(String title) {
        super(title);
        page.owner = this;
    }

    public Units getPageProperties() {
        return page;
    }

    /** getPageProperties' other name. */
    public Units getUnits() {
        return page;
    }

    /** The title shown on the page, kept as its "title" setting. */
    public void setPageTitle(String title) {
        page.setString("title", title);
    }

    /** The current axes; the first while the current one is not in the plot (deleted). */
    public Graph getGraph() {
        return graph != null && graph.getContainer() == this ? graph : getGraphCount() > 0 ? getGraph(0) : null;
    }

    /** Makes graph the current axes, adding it when it is not one of the children. */
    public void setGraph(Graph graph) {
        if (graph.getContainer() != this) addChild(graph);
        this.graph = graph;
    }

    /** Keeps a part of the plot under a name, such as "Axes" or "SumCurve". */
    public void putComponent(String name, Item component) {
        named.put(name, component);
    }

    public List getGraphs() {
        List list = new ArrayList();
        for (Object child : getChildren()) {
            if (child instanceof Graph) list.add(child);
        }
        return list;
    }

    /** The index of the current axes; -1 without axes. */
    public int getCurrentAxes() {
        return getGraphs().indexOf(getGraph());
    }

    /** The elements on the page: axes and drawings. */
    public Iterator getCurveIterator() {
        return getChildren().iterator();
    }

    public Graph getGraph(int index) {
        return (Graph) getGraphs().get(index);
    }

    public int getGraphCount() {
        return getGraphs().size();
    }

    /** A plot is shown while an editor window of the main window holds it. */
    public boolean isDisplayed() {
        return MainWindow.findOpen(getEnvironment(), this) != null;
    }

    /** Replaces the children of plot by copies of this plot's children and their curves. */
    public void copyChildrenTo(PlotBase plot) {
        List copies = new ArrayList();
        for (Object child : getChildren()) {
            copies.add(deepCopy((Item) child));
        }
        plot.setChildren(copies);
        plot.graph = null;
    }

    private static Item deepCopy(Item item) {
        Item copy = item.copy();
        for (Object child : item.getChildren()) {
            copy.addChild(deepCopy((Item) child));
        }
        return copy;
    }

    public void copyPropertiesTo(PlotBase plot) {
        plot.page.copyFrom(page);
    }

    /**
     * The parts copy() does not carry: fit curves (not links, not the sum) in the axes. ItemCloner
     * adds copies of them through addComponent.
     */
    @Override
    public List getComponents() {
        List list = new ArrayList();
        for (Iterator i = treeIterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof FitCurve && !(o instanceof LinkedCurve)
                && !(((FitCurve) o).getModel() instanceof SumCurveGroup)) list.add(o);
        }
        return list;
    }

    /** Puts a copied part where createHandle says, else appends it. */
    @Override
    public void addComponent(Curve component) {
        ComponentHandle h = createHandle(component);
        Item to = h != null ? (Item) h.getComponent() : this;
        int index = h != null && h.getIndex() >= 0 ? h.getIndex() : to.getChildCount();
        to.insertColumnsQuiet(index, java.util.Collections.singletonList(component));
    }

    /** The x range new fit intervals get in graph: its data's. */
    public XRange createRange(Graph graph) {
        return graph.getBounds();
    }

    public String getTypeName() {
        return "Figure";
    }

    @Override
    public abstract PlotBase copy();
}
