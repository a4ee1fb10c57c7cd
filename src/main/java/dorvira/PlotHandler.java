/*
 * Declares one callback, handle, which receives a PlotEvent.
 */
package dorvira;

public interface PlotHandler {
    void handle(PlotEvent event);
}
