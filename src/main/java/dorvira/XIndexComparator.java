package dorvira;

import java.util.Comparator;

/**
 * Orders indices by x coordinate; Double.compare puts NaN last and -0.0 before 0.0.
 */
class XIndexComparator implements Comparator
{
    final DataSet2 dataSet;

    XIndexComparator(DataSet2 dataSet)
    {
        this.dataSet = dataSet;
    }

    public int compareValues(Integer x1, Integer x2)
    {
        return Double.compare(dataSet.getX(x1.intValue()), dataSet.getX(x2.intValue()));
    }

    @Override
    public int compare(Object x1, Object x2)
    {
        return compareValues((Integer) x1, (Integer) x2);
    }
}
