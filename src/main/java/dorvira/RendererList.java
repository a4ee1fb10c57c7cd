package dorvira;

/**
 * A numeric combo box whose items are drawn as symbol previews instead of as text.
 */
public class RendererList extends NumericComboBox
{
    /**
     * Creates a new RendererList object.
     */
    public RendererList()
    {
        setRenderer(new ObjectCellRenderer(this));
    }

}
