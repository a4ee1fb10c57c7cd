package dorvira;

import java.util.ArrayList;
import java.util.List;

/**
 * Always starts with one Graph and the child validator.
 */
public final class Figure extends PlotBase {
    
    public Figure() {
        super("Figure");
        addDefaultPlot();
        // Rejects FitCurve children that are not LinkedCurve.
        addListener(new FigureChildValidator(this));
    }

    public List getSeries(int indexInFigure) {
        return getGraph(indexInFigure).getSeries();
    }
    
    /**
     * Only DataCurve series are collected.
     */
    public ArrayList getLinkedCurves(int indexInFigure) {
        ArrayList result = new ArrayList();
        for (Series series : (List<Series>) getGraph(indexInFigure).getSeries()) {
            if (series instanceof DataCurve) {
                result.add(series);
            }
        }
        return result;
    }
    
    /**
     * Only FitCurve series are collected.
     */
    public ArrayList getCurveComponents(int indexInFigure) {
        ArrayList result = new ArrayList();
        for (Series series : (List<Series>) getGraph(indexInFigure).getSeries()) {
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
    
    //##########################################################################
    
    public Colors getColors(int indexInFigure) {
        return new Colors(getGraph(indexInFigure).getSeries());
    }
    
    //##########################################################################

    public void refreshPlot(int indexInFigure) {
        writeAxisBounds(indexInFigure);
        writeTitles(indexInFigure);
    }

    //##########################################################################
    
    private void writeAxisBounds(int figurePlotIndex) {
        Bounds r = getGraph(figurePlotIndex).getBounds();
        PlotProperties s = getGraph(figurePlotIndex).getPlotProperties();
        // Bounds are stored as text via Double.toString.
        s.set("x_min", Double.toString(r.getXMin()));
        s.set("y_min", Double.toString(r.getYMin()));
        s.set("x_max", Double.toString(r.getXMax()));
        s.set("y_max", Double.toString(r.getYMax()));
    }
    
    private void writeTitles(int plotIndex) {
        Graph graph = getGraph(plotIndex);
        PlotProperties per = graph.getPlotProperties();
        // With no series, or when a name is empty, existing titles are left unchanged.
        if (graph.getSeries().size() > 0) {
            List curveSources = graph.getSeries();
            String name = findLeftTitle(curveSources);
            if (name.length() > 0) {
                // The left title is mirrored to the right axis, and the bottom title to the top.
                per.setTitle("l_title_text", name);
                per.setTitle("r_title_text", name);
            }

            name = findBottomTitle(curveSources);
            if (name.length() > 0) {
                per.setTitle("b_title_text", name);
                per.setTitle("t_title_text", name);
            }
        }
    }
    
    /**
     * The first non-empty title in series order wins. A linked source's settings take priority
     * over the column title, which falls back to Column.titleOf. Returns "" when none is found.
     */
    public static String findBottomTitle(List pc) {
        String title = "";
        for (Series mc : (List<Series>)pc) {
            if (mc instanceof DataCurve) {
                if (((DataCurve)mc).getCurveSource().getLinked() != null) {
                    title = ((DataCurve)mc).getCurveSource().getLinked().getCurveSettings().get((Object) "b_title_text");
                }
                else {
                    title = ((DataCurve)mc).getCurveSource().getBottom().getTitle();
                    if (title.length() == 0) {
                        title = Column.titleOf(((DataCurve)mc).getCurveSource().getBottom().getValues());
                    }
                }
            }
            else if (mc instanceof FitCurve) {
                title = ((FitCurve)mc).getCurveSource().getLinked().getCurveSettings().get((Object) "b_title_text");
            }
            if (title.length() != 0) {
                return title;
            }
        }
        return title;
    }
    
    /**
     * Same rules as findBottomTitle, applied to the left axis.
     */
    public static String findLeftTitle(List pc) {
        String title = "";
        for (Series mc : (List<Series>)pc) {
            if (mc instanceof DataCurve) {

                if (((DataCurve)mc).getCurveSource().getLinked() != null) {
                    title = ((DataCurve)mc).getCurveSource().getLinked().getCurveSettings().get((Object) "l_title_text");
                }
                else {
                    title = ((DataCurve)mc).getCurveSource().getLeft().getTitle();
                    if (title.length() == 0) {
                        title = Column.titleOf(((DataCurve)mc).getCurveSource().getLeft().getValues());
                    }
                }
            }
            else if (mc instanceof FitCurve) {
                title = ((FitCurve)mc).getCurveSource().getLinked().getCurveSettings().get((Object) "l_title_text");
            }
            if (title.length() != 0) {
                return title;
            }
        }
        return title;
    }
    

    //##########################################################################
    
    public PlotProperties getPlotSettings(int indexInFigure) {
        // Out-of-range indices return null rather than throwing.
        if (indexInFigure >= 0 && indexInFigure < getGraphCount()) {
            return getGraph(indexInFigure).getPlotProperties();
        }
        return null;
    }
    
    //##########################################################################

    @Override
    public String getName() {
        return "Figure";
    }

    @Override
    public Figure copy() {
        Figure f = new Figure();
        f.setTitle(getTitle());
        copyChildrenTo(f);
        return f;
    }
    
    @Override
    public Component2 copyComponent() {
        return copy();
    }
}
