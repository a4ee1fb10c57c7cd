package dorvira;

/**
 * Told when a data set's values change or its columns are replaced.
 */
public interface DataSetListener {
    void onDataValuesChanged(DataSet dataSet, Column column);
    void onDataSetReplaced(DataSet dataSet);
}
