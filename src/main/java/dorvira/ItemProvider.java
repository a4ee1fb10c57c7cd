/*
 * Pairs a DataItem with a DataCurve, exposed through two getters.
 */
package dorvira;

public interface ItemProvider
{
    DataItem getFirst();

    DataCurve getSecond();
}
