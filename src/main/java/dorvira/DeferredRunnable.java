/*
 * When run, looks up the runner through the panel's controller model and runs it on the panel.
 */
package dorvira;

//---------------------------------------------------------------------------
class DeferredRunnable implements Runnable {
    final PlotPanel panel;

    DeferredRunnable(PlotPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.controller.getModel().getRunner().runOn(panel);
    }
}
