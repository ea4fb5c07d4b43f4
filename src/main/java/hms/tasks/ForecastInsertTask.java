package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastManager;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Puts a forecast record in the project (ForecastDialogTask, after the old one was removed): a
 * forecast of the name, taken from the source under the alias's key. A forecast already of that
 * name stays unless overwriting. The result says whether the forecast can compute.
 */
public class ForecastInsertTask implements Callable {
    private final String forecastName;
    private final String alias;
    private final String source;
    private final boolean overwrite;

    public ForecastInsertTask(String forecastName, String alias, String source, boolean overwrite) {
        this.forecastName = forecastName;
        this.alias = alias;
        this.source = source;
        this.overwrite = overwrite;
    }

    /**
     * @return 0 when the forecast is in the project and ready to compute; -1 when it is not
     * ready, a forecast of the name is kept, or an error stopped it.
     */
    public Integer execute() {
        try {
            ForecastManager manager = ModelRegistry.getProject().getForecastManager();
            Forecast forecast = manager.getForecast(forecastName);
            if (forecast != null && !overwrite) {
                return forecast.isReady() ? 0 : -1;
            }
            forecast = manager.create(forecastName, Map.of());
            forecast.setSource(source == null ? "" : source);
            forecast.setSourceKey(alias == null ? "" : alias);
            manager.add(forecast);
            return forecast.isReady() ? 0 : -1;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
        return -1;
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
