/*
 * Describes the GFS dataset: its URLs come from message keys, its variable names are requested in
 * downloads and read back from the NetCDF file, and it counts as a forecast source.
 */
package hms.model.forecast;

import hms.Messages;

public class GfsSource implements ForecastDataSource {

    private GfsSource() {

    }

    public static GfsSource create() {
        return new GfsSource();
    }

    @Override
    public String getDatasetUrl() {
        return Messages.getString("GFS_dataset_URL");
    }

    @Override
    public String getQueryUrl() {
        return Messages.getString("GFS_query_URL");
    }

    @Override
    public String getVariableName(ForecastVariable variable) {
        return switch (variable) {
            case PRECIPITATION -> "Precipitation_rate_surface";
            case TEMPERATURE -> "Temperature_surface";
            default -> throw new IllegalArgumentException("Variable not recognized");
        };
    }

    @Override
    public boolean isForecast() {
        // So a GFS source can set the job's forecast time.
        return true;
    }

    @Override
    public String toString() {
        return "GFS";
    }

}
