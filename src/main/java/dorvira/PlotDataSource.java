package dorvira;

/**
 * A source of plot data that yields a Command and can be released.
 */
public interface PlotDataSource 
{
    public Command getCommand();

    public void release();

    /** Opens the settings of what it stands for. */
    public void activate();
}
