/*
 * Adds one time series of a given gage kind to the series store as a Callable, returning 0 on
 * success and -1 after reporting any Throwable through ErrorProcessor.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

public class TimeSeriesAddTask implements Callable {
    private String name;
    private String path;
    private GageType gageType;

    public TimeSeriesAddTask(String name, String path, GageType gageType) {
        this.name = name;
        this.path = path;
        this.gageType = gageType;
    }

    public Integer execute() throws Exception {
        try {
            // The path value fills the second argument, the same slot DataCreateTask fills with a
            // description.
            ModelRegistry.getSeriesStore().createTimeSeries(name,path, gageType);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
        return new Integer(0);
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
