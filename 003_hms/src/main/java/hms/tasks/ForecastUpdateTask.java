/*
 * Opens a forecast entry by name, overwrites its title and comment, applies the time step and any
 * non-empty optional fields, and hands the entry back to the forecast manager to save. Setters
 * stage values first; updateForecast then applies them in one pass. Returns 0 on success, or -1
 * when no entry opens or when any throwable is caught and reported.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.forecast.ForecastEntry;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * A task to update the fields of a new or existing forecast record.
 */

public class ForecastUpdateTask implements Callable
{
    /** the forecast name reference */
    private String forecastName;

    /** the new forecast title */
    private String title;


    /** the new forecast description */
    private String comment;

    /** the new minutes per interval */
    private int timeStep;

    /** the new units identifier */
    private String units;

    /** the new data type */
    private String dataType;

    /** the new data source */
    private String dataSource;

    /** the new location reference */
    private String location;

    /** remarks about the item */
    private String notes;

    public ForecastUpdateTask(String forecastName)
    {
        this.forecastName = forecastName;
        this.title = "";
        this.comment = "";
        // Default interval of 15 minutes, kept whenever setTimeStep is never given a value in
        // range.
        this.timeStep = 15;
        this.units = "";
        this.dataType = "";
        this.dataSource = "";
        this.location = "";
        this.notes = "";
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setTimeStep(int minutes)
    {
        // Only 1 through 1439 minutes are accepted; 0, negatives and 1440 or more are ignored, so
        // setTimeStep(1440) keeps the previous step.
        if (minutes > 0 && minutes < 1440) {
            this.timeStep = minutes;
        }
    }

    public void setUnits(String units)
    {
        // Null or empty input is ignored here and in the setters below, so these fields keep their
        // empty default and stay non-null for the length checks in updateForecast.
        if ((units != null) && (units.length() > 0)) {
            this.units = units;
        }
    }

    public void setDataType(String dataType)
    {
        if ((dataType != null) && (dataType.length() > 0)) {
            this.dataType = dataType;
        }
    }

    public void setDataSource(String dataSource)
    {
        if ((dataSource != null) && (dataSource.length() > 0)) {
            this.dataSource = dataSource;
        }
    }

    public void setLocation(String location)
    {
        if ((location != null) && (location.length() > 0)) {
            this.location = location;
        }
    }

    public void setNotes(String notes)
    {
        if ((notes != null) && (notes.length() > 0)) {
            this.notes = notes;
        }
    }

    public Integer updateForecast()
        throws Exception
    {
        try {
            // Passed to openForecast empty; this method does not read it afterwards.
            HashMap pathnames = new HashMap();
            ForecastEntry fe = ModelRegistry.getProject().getForecastManager()
                .openForecast(forecastName, pathnames);
            int result;

            if (fe == null) {
                result = -1;

            } else {
                // Title and comment are written even when empty, unlike the optional fields below,
                // which leave stored values alone when empty.
                fe.setTitle(title);
                fe.setComment(comment);
                result = 0;
            }

            if (result < 0) {
                return result;
            }

            fe.setTimeStep(timeStep);

            if (units.length() > 0) {
                fe.setUnits(units);
            }

            if (dataType.length() > 0) {
                fe.setDataType(dataType);
            }

            if (dataSource.length() > 0) {
                fe.setDataSource(dataSource);
            }

            if (location.length() > 0) {
                fe.setLocation(location);
            }

            if (notes.length() > 0) {
                fe.setRemarks(notes);
            }

            // Saves the changed entry; the -1 path above returns early and never reaches this
            // save.
            ModelRegistry.getProject().getForecastManager()
                .updateForecast(fe);

            return result;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }

        return -1;
    }

	@Override
	public Object call() throws Exception
	{
		return updateForecast();
	}
}

// end of file
