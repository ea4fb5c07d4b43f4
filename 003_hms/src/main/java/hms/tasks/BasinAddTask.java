package hms.tasks;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.element.ElementType;

import java.util.concurrent.Callable;

/**
 * Adds a named element of the given type to a basin. The type defaults to SUBBASIN.
 */
public class BasinAddTask implements Callable
{
    public BasinAddTask(BasinModel basinProxy,
            String name,
            String path)
    {
        this.basinProxy = basinProxy;
        this.name = name;
        this.path = path;
        type = ElementType.SUBBASIN;
    }

    public void setType(ElementType type)
    {
        this.type = type;
    }

    /**
     * Adds an element to the basin model and releases the proxy afterwards.
     * 
     * @return    success (0) or failure (-1)
     * @throws Exception 
     */
    public Integer execute() throws Exception
    {
        try
        {
            Basin basin = basinProxy.getBasin();
            try
            {
                // A failure here is reported by the outer catch, but only after the inner finally
                // has released the proxy.
                basin.addBasin(name, path, type);
                return 0;
            }
            finally
            {
                // Also runs on the success path, so every addBasin attempt ends with the proxy
                // released.
                basinProxy.release();
            }
        }
        catch (Throwable ex)
        {
            ErrorProcessor.notifyError(ex);
            return -1;
        }
    }

    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private BasinModel basinProxy;      // basin model proxy
    private String name;                // subbasin name
    private String path;                // subbasin path
    private ElementType type;             // subbasin type
}   // end of BasinAddTask class
