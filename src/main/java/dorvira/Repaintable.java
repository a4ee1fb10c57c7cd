/*
 * Declares a single argument-free refresh operation that implementors supply.
 */
package dorvira;

//---------------------------------------------------------------------------
public interface Repaintable
{
    void refresh();
}
