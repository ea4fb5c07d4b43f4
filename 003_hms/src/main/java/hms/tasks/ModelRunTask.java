/*
 * Runs a forecast entry with a compute flag and records the outcome on the entry; call delegates
 * to execute for use with an executor.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.forecast.ForecastEntry;

import java.util.concurrent.Callable;

public class ModelRunTask implements Callable
{   
    public ModelRunTask(ForecastEntry model, 
                        boolean computeFlag,
                        String pathnameA,
                        String pathnameB)
    {
        this.model = model;
        flag = computeFlag;
        nameA = pathnameA;
        nameB = pathnameB;
    }
    
    public Integer execute() throws Exception
    {
        try
        {
            int result = model.run(flag);
            // Only a run result of 0 counts as success, and only then are the two pathnames
            // stored. The success flag is set in either case, and the raw run result is returned,
            // so a caller may see codes other than 0 and -1.
            boolean success = (result == 0);
            if (success)
                model.setNames(nameA, nameB);
            model.setSuccess(success);
            return result;
        }
        catch (Throwable ex)
        {
            // If run itself threw, setSuccess is never reached and the entry keeps its previous
            // success state.
            ErrorProcessor.notifyError(ex);
            return -1;
        }
    }
    
    @Override
    public Object call() throws Exception
    {
        return execute();
    }

    private final ForecastEntry model;
    private final boolean flag;
    private final String nameA, nameB;
}   // end of ModelRunTask class
