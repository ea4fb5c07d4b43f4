/*
 * Removes a named forecast through the project's forecast manager and returns the manager's
 * result, or -1 after reporting any caught throwable.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.DataStore;

import java.util.concurrent.Callable;

/**
 * A task to remove a forecast record.
 */

public class ForecastRemoveTask implements Callable
{

    /** the forecast reference name */
    private String forecastName;

    public ForecastRemoveTask(String forecastName)
    {
        this.forecastName = forecastName;
    }

    public Integer removeForecast()
        throws Exception
    {
        try {
            return DataStore.getProject().getForecastManager()
                .removeForecast(forecastName);
        } catch (Throwable t) {
            // Errors go to the error processor instead of propagating, so call() returns -1 rather
            // than throwing.
            ErrorProcessor.notifyError(t);
        }

        return -1;
    }

	@Override
	public Object call() throws Exception
	{
		return removeForecast();
	}

}

// end of file
