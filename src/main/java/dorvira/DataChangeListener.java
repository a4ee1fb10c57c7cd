package dorvira;

/**
 * Hears of changes of a colour map's data (DataSet2).
 */
public interface DataChangeListener {
    void dataChanged(PlotEvent2 event);
}
