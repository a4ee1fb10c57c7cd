/*
 * Plot container that holds Graph children, one of which is current, and answers queries about a
 * chosen graph's series. Construction adds one Graph and a validator that checks inserted
 * children. refreshPlot copies a graph's bounds and the titles found in its series into that
 * graph's PlotProperties as strings. selectAxes makes another graph current and notifies the
 * registered figure listeners.
 */
package dorvira;

import java.util.ArrayList;
import java.util.List;

public final class Figure extends PlotBase {
    
    public Figure() {
        super("Figure");
        // Each new figure therefore starts with one Graph child as its default axes.
        addDefaultPlot();
        addListener(new FigureChildValidator(this));
    }

    public List getSeries(int indexInFigure) {
        return getGraph(indexInFigure).getSeries();
    }
    
    public ArrayList getLinkedCurves(int indexInFigure) {
        ArrayList result = new ArrayList();
        // The cast assumes every series is a CurveEvent; only DataCurve entries are kept, in
        // series order, and getCurveComponents keeps FitCurve entries the same way.
        for (CurveEvent series : (List<CurveEvent>) getGraph(indexInFigure).getSeries()) {
            if (series instanceof DataCurve) {
                result.add(series);
            }
        }
        return result;
    }
    
    public ArrayList getCurveComponents(int indexInFigure) {
        ArrayList result = new ArrayList();
        for (CurveEvent series : (List<CurveEvent>) getGraph(indexInFigure).getSeries()) {
            if (series instanceof FitCurve) {
                result.add(series);
            }
        }
        return result;
    }
    
    //##########################################################################
        
    public void addDefaultPlot() {
        addChild(new Graph());
    }

    /** A pasted drawing goes into the figure itself, a pasted curve into the current axes. */
    @Override
    public ComponentHandle createHandle(Curve curve) {
        // An ArrowLine that is not itself a Graph is handled by the figure; everything else goes
        // to the current graph, and the result is null when there is none.
        if (curve instanceof ArrowLine && !(curve instanceof Graph)) return new ComponentHandle(this);
        return getGraph() == null ? null : getGraph().createHandle(curve);
    }
    
    //##########################################################################
    
    /** The data curves of all its axes. */
    public List getCurves() {
        List curves = new ArrayList();
        for (int i = 0; i < getGraphCount(); i++) {
            // Curves are gathered graph by graph in index order, keeping only DataCurve entries.
            for (Object c : getGraph(i).getCurves()) if (c instanceof DataCurve) curves.add(c);
        }
        return curves;
    }

    public Colors getColors(int indexInFigure) {
        return new Colors(getGraph(indexInFigure).getSeries());
    }
    
    //##########################################################################

    public void refreshPlot(int indexInFigure) {
        // Bounds are written before titles; both target the same graph's properties.
        writeAxisBounds(indexInFigure);
        writeTitles(indexInFigure);
    }

    //##########################################################################
    
    private void writeAxisBounds(int figurePlotIndex) {
        Bounds r = getGraph(figurePlotIndex).getBounds();
        PlotProperties s = getGraph(figurePlotIndex).getProperties();
        // Each bound is stored as its Double.toString text, e.g. 0.5 becomes "0.5".
        s.setString("x_min", Double.toString(r.getMinX()));
        s.setString("y_min", Double.toString(r.getMinY()));
        s.setString("x_max", Double.toString(r.getMaxX()));
        s.setString("y_max", Double.toString(r.getMaxY()));
    }
    
    private void writeTitles(int plotIndex) {
        Graph graph = getGraph(plotIndex);
        PlotProperties per = graph.getProperties();
        // A graph without series keeps its existing titles, and so does a side whose found name is
        // empty.
        if (graph.getSeries().size() > 0) {
            List curveSources = graph.getSeries();
            String name = findLeftTitle(curveSources);
            if (name.length() > 0) {
                // The left name is written to the right title as well, and below the bottom name
                // goes to the top title.
                per.setString("l_title_text", name);
                per.setString("r_title_text", name);
            }

            name = findBottomTitle(curveSources);
            if (name.length() > 0) {
                per.setString("b_title_text", name);
                per.setString("t_title_text", name);
            }
        }
    }
    
    /**
     * Walks the series in order and returns the first non-empty title. A DataCurve with a linked
     * dataset takes that link's b_title_text; otherwise it takes the X column title, falling back
     * to Column.titleOf on its values. A FitCurve reads b_title_text from its model's link, and
     * other series are skipped. The result is "" when no series yields a title.
     */
    public static String findBottomTitle(List pc) {
        String title = "";
        for (CurveEvent mc : (List<CurveEvent>)pc) {
            if (mc instanceof DataCurve) {
                if (((DataCurve)mc).getDataSet().getLinked() != null) {
                    title = ((DataCurve)mc).getDataSet().getLinked().getPlotProperties().get("b_title_text");
                }
                else {
                    title = ((DataCurve)mc).getDataSet().getX().getTitle();
                    if (title.length() == 0) {
                        title = Column.titleOf(((DataCurve)mc).getDataSet().getX().getValues());
                    }
                }
            }
            else if (mc instanceof FitCurve) {
                title = ((FitCurve)mc).getModel().getLinked().getPlotProperties().get("b_title_text");
            }
            if (title.length() != 0) {
                return title;
            }
        }
        return title;
    }
    
    /**
     * Same search as findBottomTitle, but on the Y column and the l_title_text property.
     */
    public static String findLeftTitle(List pc) {
        String title = "";
        for (CurveEvent mc : (List<CurveEvent>)pc) {
            if (mc instanceof DataCurve) {

                if (((DataCurve)mc).getDataSet().getLinked() != null) {
                    title = ((DataCurve)mc).getDataSet().getLinked().getPlotProperties().get("l_title_text");
                }
                else {
                    title = ((DataCurve)mc).getDataSet().getY().getTitle();
                    if (title.length() == 0) {
                        title = Column.titleOf(((DataCurve)mc).getDataSet().getY().getValues());
                    }
                }
            }
            else if (mc instanceof FitCurve) {
                title = ((FitCurve)mc).getModel().getLinked().getPlotProperties().get("l_title_text");
            }
            if (title.length() != 0) {
                return title;
            }
        }
        return title;
    }
    

    //##########################################################################
    
    public PlotProperties getPlotSettings(int indexInFigure) {
        // An out-of-range index yields null instead of an exception.
        if (indexInFigure >= 0 && indexInFigure < getGraphCount()) {
            return getGraph(indexInFigure).getProperties();
        }
        return null;
    }
    
    //##########################################################################

    @Override
    public Figure copy() {
        // The copy takes the title and, through copyChildrenTo, the children; it starts with a
        // fresh, empty list of figure listeners.
        Figure f = new Figure();
        f.setTitle(getTitle());
        copyChildrenTo(f);
        return f;
    }
    
    @Override
    public Component2 copyComponent() {
        return copy();
    }

    //- The axes shown in the properties window ------------------------------

    private final List figureListeners = new ArrayList();

    /** The index of the current axes; -1 when there are none. */
    public int getActiveAxesIndex() {
        // indexOf yields -1 when the current graph is absent from the list of graphs.
        return getGraphs().indexOf(getGraph());
    }

    /** Makes axes index the current one; the figure listeners are told. */
    public void selectAxes(int index) {
        setGraph(getGraph(index));
        // Iterating over a snapshot lets listeners add or remove themselves during notification;
        // an AxesTabListener receives the index, and every other listener receives the whole
        // figure.
        for (Object l : new ArrayList(figureListeners)) {
            if (l instanceof AxesTabListener) ((AxesTabListener) l).selectAxes(index);
            else ((FigureListener) l).onFigureChanged(this);
        }
    }

    public void addFigureListener(FigureListener l) {
        figureListeners.add(l);
    }

    public void removeFigureListener(FigureListener l) {
        figureListeners.remove(l);
    }
}
