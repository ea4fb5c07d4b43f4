package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.forecast.DataRecord;

import java.util.concurrent.Callable;

/**
 * Sets or clears the input source of a forecast record using a forecast data key.
 */
public class ForecastFlagTask implements Callable {
	/** The name of the forecast */
	private String forecastName;
	
	/** The flow forecast data key to use */
	private String forecastKey;
	
	/** If true, set as input for run, if false, unflag */
	private boolean flag;
	
	public ForecastFlagTask(String forecastName, String forecastKey, boolean flag) {
		this.forecastName = forecastName;
		
		// A null key becomes "", which execute treats as clearing the source.
		if (forecastKey == null) {
			this.forecastKey = "";
		} else {
			this.forecastKey = forecastKey;
		}
		
		this.flag = flag;
	}
	
	public Integer execute() throws Exception {
		try {
			DataRecord record = ModelRegistry.getProject().getForecastManager().getRecord(forecastName);
			
			if (forecastKey != null && forecastKey.length() > 0) {
				// The source is set only when the record holds data under this key; otherwise it
				// is cleared, so an unmatched key is never attached.
				if (record.findData(forecastKey) != null) {
					record.setSource("FOR:" + forecastName);
					record.setSourceKey(forecastKey);
				} else {
					record.setSource("");
					record.setSourceKey("");
				}
			} else {
				record.setSource("");
				record.setSourceKey("");
			}
			
			// The result of setInput is returned as is; -1 is also returned on any error.
			int value = record.setInput(flag);
			return new Integer(value);  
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
