package hms.model.forecast;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects the settings of one NetCDF subset request (the query URL, the variables, the bounds
 * and the time range) and builds the download from them.
 */
public class NetcdfRequestBuilder {
    String baseUrl;
    ZonedDateTime startTime;
    ZonedDateTime endTime;
    final Set<String> variables;
    double north;
    double west;
    double east;
    double south;

    NetcdfRequestBuilder() {
        variables = new HashSet<>();
        // An unset bound goes into the query as "NaN", as in NetcdfDownloadBuilder.
        north = Double.NaN;
        west = Double.NaN;
        east = Double.NaN;
        south = Double.NaN;
    }

    public NetcdfRequestBuilder withBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public NetcdfRequestBuilder withStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
        return this;
    }

    public NetcdfRequestBuilder withEndTime(ZonedDateTime endTime) {
        this.endTime = endTime;
        return this;
    }

    /** Adds to any names given before rather than replacing them. */
    public NetcdfRequestBuilder withVariables(Set<String> newVariables) {
        this.variables.addAll(newVariables);
        return this;
    }

    public NetcdfRequestBuilder withNorth(double north) {
        this.north = north;
        return this;
    }

    public NetcdfRequestBuilder withWest(double west) {
        this.west = west;
        return this;
    }

    public NetcdfRequestBuilder withEast(double east) {
        this.east = east;
        return this;
    }

    public NetcdfRequestBuilder withSouth(double south) {
        this.south = south;
        return this;
    }

    public NetcdfDownload build() {
        return new NetcdfDownload(this);
    }
}
