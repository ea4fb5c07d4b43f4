package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.forecast.DataRecord;

import java.util.concurrent.Callable;

/**
 * Removes a forecast record and, optionally, its paired data.
 */
public class ForecastRemoveTask implements Callable {
	/** The name of the forecast to delete */
	private String forecastName;
	
	/** If non-empty, the name of the paired data to remove. */
	private String dataPath;
	
	public ForecastRemoveTask(String forecastName, String dataPath) {
		this.forecastName = forecastName;
		
		// A null path becomes "" so execute can test its length without a null check; both mean no
		// paired data is removed.
		if (dataPath == null) {
			this.dataPath = "";
		} else {
			this.dataPath = dataPath;
		}
	}
	
	public Integer execute() throws Exception {
		try {
			DataRecord record = ModelRegistry.getProject().getForecastManager().getRecord(forecastName);
			// The record is deleted first; if this throws, the paired data is left in place and -1
			// is returned.
			ModelRegistry.deleteRecord(record, ForecastRemoveTask.class);
			
			if (dataPath.length() > 0) {
				ModelRegistry.deleteData(dataPath, ForecastRemoveTask.class);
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
