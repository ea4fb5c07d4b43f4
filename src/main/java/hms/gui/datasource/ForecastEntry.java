/*
 * Ties a data-source row to one variable of a forecast: the path is whatever the forecast holds
 * under the variable's name(), and a new path is stored back under that same key.
 */
package hms.gui.datasource;

import hms.model.forecast.Forecast;
import hms.model.forecast.ForecastVariable;

/** One variable of a forecast alternative: the file the forecast reads it from. */
class ForecastEntry extends PathEntry {
    private final Forecast forecast;
    private final ForecastVariable variable;

    ForecastEntry(Forecast forecast, ForecastVariable variable) {
        super(forecast.getName(), String.valueOf(variable), forecast.findData(variable.name()));
        this.forecast = forecast;
        this.variable = variable;
    }

    @Override
    String modelPath() {
        // Read afresh on each call, so a change made to the forecast elsewhere counts when the
        // working path is compared.
        return forecast.findData(variable.name());
    }

    @Override
    void writePath(String path) {
        forecast.putData(variable.name(), path);
    }
}
