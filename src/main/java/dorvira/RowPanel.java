/*
 * Stacks components vertically, one per addRow call, in a single-column GridBagLayout placed at
 * the top of a BorderLayout, so rows keep their preferred heights instead of stretching to fill
 * the panel.
 */
package dorvira;

public class RowPanel extends javax.swing.JPanel
{
    private javax.swing.JPanel rowsPanel;
    private java.awt.Insets defaultInsets = new java.awt.Insets(2, 2, 2, 2);
    /**
     * The first row gets 10 pixels of top space; later rows use the uniform 2-pixel insets.
     */
    private java.awt.Insets firstRowInsets = new java.awt.Insets(10, 2, 2, 2);
    private int rowCount = 0;

    public RowPanel()
    {
        super(new java.awt.BorderLayout());
        rowsPanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
        this.add(rowsPanel, java.awt.BorderLayout.NORTH);
    }

    public void addRow(java.awt.Component component)
    {
        if (rowCount == 0)
        {
            // The post-increment puts each component in the next grid row, starting at row 0.
            rowsPanel.add(component, new java.awt.GridBagConstraints(0, rowCount++, 1, 1, 1.0, 1.0,
                    java.awt.GridBagConstraints.PAGE_START, java.awt.GridBagConstraints.HORIZONTAL, firstRowInsets, 0, 0));
        }
        else
        {
            rowsPanel.add(component, new java.awt.GridBagConstraints(0, rowCount++, 1, 1, 1.0, 1.0,
                    java.awt.GridBagConstraints.PAGE_START, java.awt.GridBagConstraints.HORIZONTAL, defaultInsets, 0, 0));
        }
        // Caps the width at the current preferred width and leaves the height effectively
        // unbounded, so layouts that honour the maximum size do not widen the panel.
        this.setMaximumSize(new java.awt.Dimension(getPreferredSize().width, 10000000));
    }
}
