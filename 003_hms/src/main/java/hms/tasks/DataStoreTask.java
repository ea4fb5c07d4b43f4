package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.data.items.DataItem;

import java.util.concurrent.Callable;

/**
 * Writes a data item under a name and key through the data item writer.
 */
public class DataStoreTask implements Callable
{
    public DataStoreTask(String name, String key, DataItem data)
    {
        this.name = name;
        this.key = key;
        this.data = data;
    }

    /**
     * Saves a data item.
     * 
     * @return    success (0) or failure (-1)
     * @throws Exception 
     */
    public Integer execute() throws Exception
    {
        try
        {
            // 0 means save returned without throwing. On any Throwable, the error is reported and
            // execution falls through to -1.
            ModelRegistry.getDataItemWriter().save(name, key, data);
            return 0;
        }
        catch (Throwable ex)
        {
            ErrorProcessor.notifyError(ex);
        }
        return -1;
    }

    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private String name;    // item name
    private String key;     // item key
    private DataItem data;  // data item
}   // end of DataStoreTask class
