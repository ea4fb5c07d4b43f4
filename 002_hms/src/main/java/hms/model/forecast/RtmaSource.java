/*
 * Describes the RTMA dataset with URLs from message keys and its variable names, which the job
 * uses in requests and to read the downloaded file.
 */
package hms.model.forecast;

import hms.Messages;

public class RtmaSource implements ForecastDataSource {

    private RtmaSource() {

    }

    public static RtmaSource create() {
        return new RtmaSource();
    }

    @Override
    public String getDatasetUrl() {
        return Messages.getString("RTMA_dataset_URL");
    }

    @Override
    public String getQueryUrl() {
        return Messages.getString("RTMA_query_URL");
    }

    @Override
    public String getVariableName(ForecastVariable variable) {
        return switch (variable) {
            case PRECIPITATION -> "Total_precipitation_Forecast_altitude_above_msl_1_Hour_Accumulation";
            case TEMPERATURE -> "Temperature_Analysis_height_above_ground";
            default -> throw new IllegalArgumentException("Variable not recognized");
        };
    }

    @Override
    public boolean isForecast() {
        // Not a forecast source: it never sets the job's forecast time, but when listed before a
        // forecast source its end time becomes that source's request start.
        return false;
    }

    @Override
    public String toString() {
        return "RTMA";
    }

}
