package dorvira;

import javax.swing.JOptionPane;

/**
 * Asks how to print a page larger than the paper; the index of the answer goes to
 * PlotCanvas.printChoice. A page that fits the paper turned gets the choices with "Rotate".
 */
class PrintChoiceDialog implements Runnable {
    final PlotCanvas canvas;
    final String pageSize, paperSize;
    final String[] choices;

    PrintChoiceDialog(PlotCanvas canvas, String pageSize, String paperSize, boolean rotatable, String[] withRotate, String[] withoutRotate) {
        this.canvas = canvas;
        this.pageSize = pageSize;
        this.paperSize = paperSize;
        this.choices = rotatable ? withRotate : withoutRotate;
    }

    @Override
    public void run() {
        PlotCanvas.printChoice = JOptionPane.showOptionDialog(canvas,
            "The page (" + pageSize + ") is larger than the printable area (" + paperSize + ").", "Print",
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);
    }
}
