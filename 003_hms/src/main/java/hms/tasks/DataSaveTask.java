package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.DataRecord;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

/**
 * Writes a data record under a name and key through the data record writer.
 */
public class DataSaveTask implements Callable
{
    public DataSaveTask(String name, String key, DataRecord data)
    {
        this.name = name;
        this.key = key;
        this.data = data;
    }

    /**
     * Saves a data record.
     * 
     * @return    success (0) or failure (-1)
     * @throws Exception 
     */
    public Integer execute() throws Exception
    {
        try
        {
            ModelRegistry.getDataRecordWriter().save(name, key, data);
            // 0 means only that save returned without throwing. Any Throwable is reported and
            // gives -1.
            return 0;
        }
        catch (Throwable ex)
        {
            ErrorProcessor.notifyError(ex);
            return -1;
        }
    }

    // Method inherited from the Callable interface.
    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private String name;            // record name
    private String key;             // value key
    private DataRecord data;        // data record
}   // end of DataSaveTask class
