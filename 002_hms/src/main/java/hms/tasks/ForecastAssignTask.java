package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.forecast.DataRecord;
import hms.model.forecast.ForecastManager;

import java.util.concurrent.Callable;

/**
 * Checks a forecast record and optionally assigns a value to it.
 */
public class ForecastAssignTask implements Callable {
	/** The name of the forecast to use */
	private String forecastName;
	
	/** The key of the forecast record */
	private String forecastKey;
	
	/** Value to assign to the forecast, or null if none */
	private String value;
	
	public ForecastAssignTask(String forecastName, String forecastKey) {
		this.forecastName = forecastName;
		this.forecastKey = forecastKey;
		// A null value means execute only checks that the record exists and leaves it unchanged.
		value = null;
	}
	
	/** 
	 * Sets the optional value to assign to the forecast record.
	 * @param value The value to assign to the forecast record, or null to leave the value unchanged.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Returns 0 when the record exists, whether or not a value was set, and -1 when it is missing
	 * or when an error is reported to ErrorProcessor.
	 */
	public Integer execute() throws Exception {
		try {
			ForecastManager forecastManager = ModelRegistry.getProject().getForecastManager();
			
			// Check to see if forecast exists
			boolean forecastExists = forecastManager.exists(forecastName, forecastKey);
			
			// If forecast doesn't exist return -1
			if (forecastExists == false) {
				return new Integer(-1);
			}
			
			// Set value, if necessary
			if (forecastExists && value != null) {
				DataRecord record = forecastManager.getRecord(forecastName);
				record.setValue(value);
			} 
			
			// Return success
			return new Integer(0);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
		}
		
		return new Integer(-1);
	}

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
