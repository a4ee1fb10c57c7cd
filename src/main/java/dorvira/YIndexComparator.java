package dorvira;

import java.util.Comparator;

/**
 * Orders indices by y coordinate; Double.compare puts NaN last and -0.0 before 0.0.
 */
class YIndexComparator implements Comparator
{
    final DataSet2 dataSet;

    YIndexComparator(DataSet2 dataSet)
    {
        this.dataSet = dataSet;
    }

    public int compareValues(Integer y1, Integer y2)
    {
        return Double.compare(dataSet.getY(y1.intValue()), dataSet.getY(y2.intValue()));
    }

    @Override
    public int compare(Object y1, Object y2)
    {
        return compareValues((Integer) y1, (Integer) y2);
    }
}
