/*
 * Collects the request settings for one source's download and passes them to NetcdfDownload. It
 * takes the query URL from its ForecastTimeSpan and forwards the download's events to that span's
 * listeners, so the job listening on the span sees download errors too.
 */
package hms.model.forecast;

import java.time.ZonedDateTime;
import java.util.HashSet;
import java.util.Set;

class NetcdfDownloadBuilder {
    private ZonedDateTime startTime;
    private ZonedDateTime endTime;
    private final Set<String> variables;
    private double north;
    private double west;
    private double east;
    private double south;
    private String outputPath;

    final ForecastTimeSpan owner;

    NetcdfDownloadBuilder(ForecastTimeSpan timeSpan) {
        owner = timeSpan;
        variables = new HashSet<>();
        // Bounds default to NaN, so a bound that is never set is sent as "NaN" in the query.
        north = Double.NaN;
        west = Double.NaN;
        east = Double.NaN;
        south = Double.NaN;
    }

    public NetcdfDownloadBuilder withStartTime(ZonedDateTime startTime) {
        this.startTime = startTime;
        return this;
    }

    public NetcdfDownloadBuilder withEndTime(ZonedDateTime endTime) {
        this.endTime = endTime;
        return this;
    }

    public NetcdfDownloadBuilder withVariables(Set<String> newVariables) {
        // Adds to, rather than replaces, the names already given.
        this.variables.addAll(newVariables);
        return this;
    }

    public NetcdfDownloadBuilder withNorth(double north) {
        this.north = north;
        return this;
    }

    public NetcdfDownloadBuilder withWest(double west) {
        this.west = west;
        return this;
    }

    public NetcdfDownloadBuilder withEast(double east) {
        this.east = east;
        return this;
    }

    public NetcdfDownloadBuilder withSouth(double south) {
        this.south = south;
        return this;
    }

    public NetcdfDownloadBuilder withOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public void download() {
        NetcdfDownload netcdfDownload = NetcdfDownload.builder().withBaseUrl(owner.queryUrl).withStartTime(startTime)
                .withEndTime(endTime).withVariables(variables).withNorth(north)
                .withWest(west).withEast(east).withSouth(south).build();
        // Re-fires each event unchanged through the span's support; it must be added before
        // download(), which fires its errors during the call.
        netcdfDownload.addPropertyChangeListener(owner.changeSupport::firePropertyChange);
        netcdfDownload.download(outputPath);
    }
}
