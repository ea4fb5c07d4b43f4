/*
 * Describes one remote gridded dataset: its URLs, variable names, forecast flag.
 */
package hms.model.forecast;

public interface ForecastDataSource {

    String getDatasetUrl();

    String getQueryUrl();

    @Override
    String toString();

    String getVariableName(ForecastVariable variable);

    boolean isForecast();

}
