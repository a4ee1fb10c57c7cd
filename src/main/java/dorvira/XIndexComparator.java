/*
 * Orders Integer indices into a DataSet2 by their x values using Double.compare, so sorting a list
 * of indices gives ascending x.
 */
package dorvira;

import java.util.Comparator;

class XIndexComparator implements Comparator
{
    final DataSet2 dataSet;

    XIndexComparator(DataSet2 dataSet)
    {
        this.dataSet = dataSet;
    }

    public int compareValues(Integer index1, Integer index2)
    {
        return Double.compare(dataSet.getX(index1.intValue()), dataSet.getX(index2.intValue()));
    }

    @Override
    public int compare(Object index1, Object index2)
    {
        return compareValues((Integer) index1, (Integer) index2);
    }
}
