/*
 * Builds a subset request URL from a base URL, variable names, a bounding box and a time range,
 * and saves the response body to a file. Request and I/O failures are logged and fired as an
 * "error" event rather than thrown, so callers learn of them only through listeners.
 * NetcdfDownloadBuilder forwards those events to its ForecastTimeSpan.
 */
package hms.model.forecast;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetcdfDownload {

    private final static Logger logger = Logger.getLogger(NetcdfDownload.class.getName());

    private final String baseUrl;
    private final ZonedDateTime beginTime;
    private final ZonedDateTime endTime;
    private final Set<String> variables;
    private final double north;
    private final double west;
    private final double east;
    private final double south;

    private final PropertyChangeSupport changeSupport;

    /**
     * Copies the fields of the given NetcdfRequestBuilder; the variables set is assigned, not
     * copied.
     */
    public NetcdfDownload(NetcdfRequestBuilder gfsBuilder) {
        baseUrl = gfsBuilder.baseUrl;
        variables = gfsBuilder.variables;
        north = gfsBuilder.north;
        west = gfsBuilder.west;
        east = gfsBuilder.east;
        south = gfsBuilder.south;
        beginTime = gfsBuilder.startTime;
        endTime = gfsBuilder.endTime;
        changeSupport = new PropertyChangeSupport(this);
    }

    public static NetcdfRequestBuilder builder() {
        return new NetcdfRequestBuilder();
    }

    /**
     * Appends parameters straight after baseUrl with nothing in between, each followed by "&"
     * except the last: one variable and north 41.0 give baseUrl +
     * "var=Temperature_surface&north=41.0&" and so on. Times are written as ISO instants in UTC,
     * and a null time throws here.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(baseUrl);

        variables.forEach(v -> stringBuilder.append("var=").append(v).append("&"));

        stringBuilder.append("north=").append(north).append("&");
        stringBuilder.append("west=").append(west).append("&");
        stringBuilder.append("east=").append(east).append("&");
        stringBuilder.append("south=").append(south).append("&");

        stringBuilder.append("disableProjSubset=on&");
        stringBuilder.append("horizStride=1&");

        stringBuilder.append("time_start=").append(beginTime.format(DateTimeFormatter.ISO_INSTANT)).append("&");
        stringBuilder.append("time_end=").append(endTime.format(DateTimeFormatter.ISO_INSTANT)).append("&");

        stringBuilder.append("timeStride=1&");
        stringBuilder.append("vertCoord=&");
        stringBuilder.append("accept=netcdf");

        return stringBuilder.toString();
    }

    /**
     * toString runs before the try, so a failure building the URL reaches the caller as an
     * exception; every failure after that becomes an "error" event.
     */
    public void download(String outputPath) {
        Instant ti = Instant.now();
        Client client = ClientBuilder.newClient();
        String target = toString();
        System.out.println(target);
        WebTarget webTarget = client.target(target);

        Response response = null;
        try {
            Invocation.Builder builder = webTarget.request();
            response = builder.get();
            if (response.getStatus() == Response.Status.OK.getStatusCode()) {

                try (InputStream inputStream = response.readEntity(InputStream.class)) {
                    Path path = Paths.get(outputPath);
                    Files.createDirectories(path.getParent()); // do not replace existing directory or file exception
                    Files.copy(inputStream, path, StandardCopyOption.REPLACE_EXISTING);
                }
                catch (IOException exception) {
                    logger.log(Level.SEVERE, exception, exception::getMessage);
                    reportError();
                }

            }
            else {
                // Any non-OK status is reported without reading the body.
                reportError();
            }

        }
        catch (Exception exception) {
            logger.log(Level.SEVERE, exception, exception::getMessage);
            reportError();
        }
        finally {
            // The response and the client are closed on every path, including failures.
            if (response != null) {
                response.close();
            }
            client.close();
        }

        long t = Duration.between(ti, Instant.now()).toSeconds();
        // Elapsed seconds as h:mm:ss: 3725 s logs 1:02:05.
        logger.info(String.format("Retrieval time: %d:%02d:%02d%n", t / 3600, t % 3600 / 60, t % 60));
    }

    private void reportError() {
        // The message names the base URL only, not the full query.
        changeSupport.firePropertyChange("error", null, String.format("Could not access %s", baseUrl));
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

}
