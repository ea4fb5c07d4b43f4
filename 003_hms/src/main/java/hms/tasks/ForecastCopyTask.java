/*
 * Copies an existing forecast, looked up by name, into a new entry under a target name and sets
 * the copy's note, returning 0 on success or -1 otherwise.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.forecast.ForecastEntry;

import java.util.concurrent.Callable;

/**
 * A task to create a new forecast record from an existing one.
 */

public class ForecastCopyTask implements Callable {

    private String forecastName;

    private String targetName;

    private String note;

    public ForecastCopyTask(String forecastName) {
        this.forecastName = forecastName;
        this.targetName = "";
        this.note = "";
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer copyForecast()
        throws Exception
    {
        // Stays -1 unless the copy returns an entry, so a null result and any caught throwable
        // both yield -1.
        int result = -1;
        ForecastEntry fe = null;

        try {
            ForecastEntry source = ModelRegistry.getProject().getForecastManager()
                .getForecast(forecastName);
            fe = ModelRegistry.getProject().getForecastManager()
                .copyForecast(source, targetName);
            if (fe != null) {
                // The note goes on the copy, not the source, and is empty unless setNote was
                // called.
                fe.setNote(note);
                result = 0;
            }

        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }

        return result;
    }

	@Override
	public Object call() throws Exception
	{
		return copyForecast();
	}

}

// end of file
