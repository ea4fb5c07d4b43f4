/*
 * Describes the HRRR dataset with URLs from message keys and the names of its 1-hour precipitation
 * accumulation and temperature variables, used both in the download request and when reading the
 * NetCDF file.
 */
package hms.model.forecast;

import hms.Messages;

public class HrrrSource implements ForecastDataSource {

    private HrrrSource() {

    }

    public static HrrrSource create() {
        return new HrrrSource();
    }

    @Override
    public String getDatasetUrl() {
        return Messages.getString("HRRR_dataset_URL");
    }

    @Override
    public String getQueryUrl() {
        return Messages.getString("HRRR_query_URL");
    }

    @Override
    public String getVariableName(ForecastVariable variable) {
        return switch (variable) {
            case PRECIPITATION -> "Total_precipitation_surface_1_Hour_Accumulation";
            case TEMPERATURE -> "Temperature_height_above_ground";
            default -> throw new IllegalArgumentException("Variable not recognized");
        };
    }

    @Override
    public boolean isForecast() {
        // So the first forecast source in a job, if HRRR, sets the forecast time.
        return true;
    }

    @Override
    public String toString() {
        return "HRRR";
    }

}
