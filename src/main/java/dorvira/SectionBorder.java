/*
 * An etched titled border widened on each side by a fixed extra margin.
 */
package dorvira;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * A titled frame around a section of a dialog.
 */
public class SectionBorder extends TitledBorder {
    private final Insets extra;

    public SectionBorder(String title) {
        this(title, new Insets(0, 0, 0, 0));
    }

    public SectionBorder(String title, Insets extra) {
        super(BorderFactory.createEtchedBorder(), title);
        this.extra = extra;
    }

    @Override
    public Insets getBorderInsets(java.awt.Component c, Insets insets) {
        Insets i = super.getBorderInsets(c, insets);
        // The extra margin is added side by side onto the insets the titled border computed; for
        // example, a base top of 16 plus an extra top of 4 gives 20.
        i.set(i.top + extra.top, i.left + extra.left, i.bottom + extra.bottom, i.right + extra.right);
        return i;
    }
}
