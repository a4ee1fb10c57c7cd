/*
 * Callback interface: implementations receive a TextDocument through handle.
 */
package dorvira;

public interface SelectionHandler
{
    void handle(TextDocument doc);
}
