/*
 * Sets a value on the routing component of one subbasin element, found by basin ID and element ID
 * through the model registry's basin proxy. execute gets the proxy and its basin, casts the item
 * to Subbasin2, and writes the value only when the routing component reports itself configurable.
 * call delegates to execute so the task can run on an executor.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.BasinModel;
import hms.model.basin.element.BasinElementSettings;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

public class BasinElementTask implements Callable
{
    public BasinElementTask(String basinId, String elementId, String value)
    {
        this.basinId = basinId;
        this.elementId = elementId;
        this.value = value;
    }

    public Integer execute() throws Exception
    {
        // These two calls sit outside the try, so an exception here propagates to the caller
        // instead of becoming -1, and the proxy is not released.
        BasinModel basinProxy = ModelRegistry.getInstance().getBasinProxy(basinId);
        Basin basin = basinProxy.getBasin();
        try
        {
            Subbasin2 model = (Subbasin2)basin.getItem(elementId);
            // A component that is not configurable gives -1 with no change. A null item or a
            // failed cast throws, is reported below, and also gives -1.
            if (model.getRoutingComponent().isConfigurable())
            {
                ((BasinElementSettings)model.getRoutingComponent()).setValue(value);
                return 0;
            }
            else
            {
                return -1;
            }
        }
        catch (Throwable ex)
        {
            ErrorProcessor.notifyError(ex);
            return -1;
        }
        finally
        {
            // Runs on every path once getBasin has returned, including the early returns inside
            // the try.
            basinProxy.release();
        }
    }

    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private final String basinId;
    private final String elementId;
    private final String value;
}   // end of BasinElementTask class
