/*
 * Keeps one ColorMapImageRenderer per PlotItem, all sharing the same context, settings and view
 * state. get creates renderers on first request. retainOnly releases and drops those whose items
 * are no longer listed, and clear releases all of them. Releasing unhooks each renderer's data and
 * property listeners. Items are matched by their equals and hashCode.
 */
package dorvira;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ColorMapRendererCache 
{
    private PlotContext context;
    private PlotSettings settings;
    private ViewState viewState;    
    private Map renderers = new HashMap();

    public ColorMapRendererCache(PlotContext context, PlotSettings settings, ViewState viewState)
    {
        this.context = context;
        this.settings = settings;        
        this.viewState = viewState;
    }
    
    /**
     * Removing through the iterator keeps the key-set walk valid while entries go.
     */
    public void retainOnly(List items)
    {
        PlotItem item;
        
        for (Iterator i = renderers.keySet().iterator(); i.hasNext(); )
        {
            item = (PlotItem) i.next();
            if (!items.contains(item))
            {
                ColorMapImageRenderer renderer = (ColorMapImageRenderer) renderers.get(item);
                i.remove();
                renderer.release();
            }
        }        
    }
    
    public ColorMapImageRenderer get(PlotItem item)
    {
        ColorMapImageRenderer renderer = (ColorMapImageRenderer) renderers.get(item);
        
        if (renderer == null)
        {
            renderer = new ColorMapImageRenderer(context, settings, viewState, item);
            renderers.put(item, renderer);
        }
        
        return renderer;
    }
        
    public void clear()
    {
        PlotItem item;
        
        for (Iterator i = renderers.keySet().iterator(); i.hasNext(); )
        {
            item = (PlotItem) i.next();
            ((ColorMapImageRenderer) renderers.get(item)).release();
        }
        
        // Emptied only after every renderer has been released in the loop above.
        renderers.clear();
    }
}
