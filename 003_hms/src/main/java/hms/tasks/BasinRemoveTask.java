/*
 * Removes a named basin item from the repository passed in at construction; call delegates to
 * execute so the removal can be submitted to an executor.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.basin.BasinItem;
import hms.model.basin.BasinRepository;

import java.util.concurrent.Callable;

public class BasinRemoveTask implements Callable
{
    public BasinRemoveTask(BasinRepository basinManager,
                            String name)
    {
        this.basinManager = basinManager;
        this.name = name;
    }
    
    public Integer execute() throws Exception
    {
        try
        {
            BasinItem item = basinManager.findItem(name);
            // A name that matches no item is not treated as an error and still returns 0. Only a
            // thrown exception, reported through ErrorProcessor, gives -1.
            if (item != null)
                basinManager.removeItem(item, true);
            return 0;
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

    private BasinRepository basinManager;   // basin manager
    private String name;                    // subbasin name
}   // end of BasinRemoveTask class
