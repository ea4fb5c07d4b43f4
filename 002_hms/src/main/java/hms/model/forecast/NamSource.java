/*
 * Describes the NAM dataset with URLs from message keys and the names of its 3-hour precipitation
 * accumulation and temperature variables, which the job uses in requests and to read the
 * downloaded file.
 */
package hms.model.forecast;

import hms.Messages;

public class NamSource implements ForecastDataSource {

    private NamSource() {

    }

    public static NamSource create() {
        return new NamSource();
    }

    @Override
    public String getDatasetUrl() {
        return Messages.getString("NAM_dataset_URL");
    }

    @Override
    public String getQueryUrl() {
        return Messages.getString("NAM_query_URL");
    }

    @Override
    public String getVariableName(ForecastVariable variable) {
        return switch (variable) {
            case PRECIPITATION -> "Total_precipitation_surface_3_Hour_Accumulation";
            case TEMPERATURE -> "Temperature_height_above_ground";
            default -> throw new IllegalArgumentException("Variable not recognized");
        };
    }

    @Override
    public boolean isForecast() {
        // It counts as a forecast source, as GFS and HRRR do.
        return true;
    }

    @Override
    public String toString() {
        return "NAM";
    }

}
