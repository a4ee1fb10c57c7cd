/*
 * Listener that each Figure registers on itself; on insertion it throws RuntimeException for any
 * FitCurve that is not also a LinkedCurve and lets every other child through.
 */
package dorvira;

import java.util.List;

class FigureChildValidator extends ContainerAdapter {
    final Figure figure;
    
    FigureChildValidator(Figure figure) {
        this.figure = figure;
    }

    @Override
    public void onInserted(ContainerEvent e) {
        List newChildren = e.getChildren();
        for (Object object : newChildren) {
            if (object instanceof FitCurve && !(object instanceof LinkedCurve)) {
                throw new RuntimeException(
                    "CurveComponent is added to Figure instead of LinkedCurveComponent");
            }
        }
    }
}
