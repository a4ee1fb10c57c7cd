/*
 * Orders Integer indices into a DataSet2 by their y values using Double.compare, so sorting a list
 * of indices gives ascending y.
 */
package dorvira;

import java.util.Comparator;

class YIndexComparator implements Comparator
{
    final DataSet2 dataSet;

    YIndexComparator(DataSet2 dataSet)
    {
        this.dataSet = dataSet;
    }

    public int compareValues(Integer index1, Integer index2)
    {
        return Double.compare(dataSet.getY(index1.intValue()), dataSet.getY(index2.intValue()));
    }

    @Override
    public int compare(Object index1, Object index2)
    {
        return compareValues((Integer) index1, (Integer) index2);
    }
}
