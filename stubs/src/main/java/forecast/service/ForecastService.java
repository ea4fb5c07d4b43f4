/*
 * Replacement of the web services the auto-forecast wizard (hms.gui.AutoForecastWizard,
 * hms.model.forecast.ForecastImportJob) and the gage retrieval (hms.service.GageService) call,
 * written from those calls; the URL settings (messages.properties: *_dataset_URL, *_query_URL,
 * GAGE_query_URL) point at it on this machine. It answers from the files of a folder it is given:
 *   <SOURCE>.nc          a gridded dataset (GridFile) per forecast source (GFS, NAM, HRRR, RTMA);
 *   gages/<station>.csv  a gage's observed series: "units,<units>", then "ISO time,value" lines.
 * Requests:
 *   /forecast/dataset/<SOURCE>   the dataset's time span: <TimeSpan><begin/><end/></TimeSpan>
 *   /forecast/query/<SOURCE>?var=..&north=..&west=..&east=..&south=..&time_start=..&time_end=..
 *                                the dataset cut to the variables, the box and the times (NetCDF)
 *   /gage/query?station=..&interval=MINUTES
 *                                the station's series at that interval, linearly interpolated
 * Start: java forecast.service.ForecastService <folder> [port] (port 18080 by default).
 */
package forecast.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class ForecastService {

    public static final int DEFAULT_PORT = 18080;

    private final Path folder;
    private final HttpServer server;

    private ForecastService(Path folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/forecast/dataset/", this::dataset);
        server.createContext("/forecast/query/", this::query);
        server.createContext("/gage/query", this::gage);
        server.start();
    }

    /** Starts the service on localhost at the port over the folder's files. */
    public static ForecastService start(Path folder, int port) throws IOException {
        return new ForecastService(folder, port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
    }

    private GridFile source(HttpExchange exchange, String prefix) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        Path file = folder.resolve(name + ".nc");
        return Files.isRegularFile(file) ? GridFile.read(file) : null;
    }

    private void dataset(HttpExchange exchange) throws IOException {
        GridFile file = source(exchange, "/forecast/dataset/");
        if (file == null || file.time.length == 0) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><gridDataset><TimeSpan><begin>"
                + iso(file.time[0]) + "</begin><end>" + iso(file.time[file.time.length - 1])
                + "</end></TimeSpan></gridDataset>";
        send(exchange, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private void query(HttpExchange exchange) throws IOException {
        GridFile file = source(exchange, "/forecast/query/");
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        List<String> names = new ArrayList<>();
        double north = 90, south = -90, west = -360, east = 360;
        double first = Double.NEGATIVE_INFINITY, last = Double.POSITIVE_INFINITY;
        String q = exchange.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            switch (key) {
                case "var" -> names.add(value);
                case "north" -> north = Double.parseDouble(value);
                case "south" -> south = Double.parseDouble(value);
                case "west" -> west = Double.parseDouble(value);
                case "east" -> east = Double.parseDouble(value);
                case "time_start" -> first = hours(value);
                case "time_end" -> last = hours(value);
                default -> { }
            }
        }
        GridFile cut = file.subset(north, south, west, east, first, last, names);
        send(exchange, 200, "application/x-netcdf", cut.toBytes());
    }

    private void gage(HttpExchange exchange) throws IOException {
        String station = null;
        int interval = 60;
        String q = exchange.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("station")) {
                station = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            } else if (kv.length == 2 && kv[0].equals("interval")) {
                interval = Integer.parseInt(kv[1]);
            }
        }
        Path file = station == null ? null : folder.resolve("gages").resolve(station + ".csv");
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String units = "";
        List<LocalDateTime> times = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            String[] parts = line.split(",");
            if (parts.length != 2) {
                continue;
            }
            if (parts[0].trim().equals("units")) {
                units = parts[1].trim();
            } else {
                times.add(LocalDateTime.parse(parts[0].trim(), DateTimeFormatter.ISO_DATE_TIME));
                values.add(Double.parseDouble(parts[1].trim()));
            }
        }
        StringBuilder out = new StringBuilder("units,").append(units).append('\n');
        if (!times.isEmpty()) {
            // the series at the interval from its first time, each value interpolated linearly
            // between the observations around it
            int j = 0;
            for (LocalDateTime t = times.get(0); !t.isAfter(times.get(times.size() - 1)); t = t.plusMinutes(interval)) {
                while (j < times.size() - 2 && times.get(j + 1).isBefore(t)) {
                    j++;
                }
                double v = values.get(j);
                if (times.size() > 1 && t.isAfter(times.get(j))) {
                    double span = Duration.between(times.get(j), times.get(j + 1)).toSeconds();
                    double part = Duration.between(times.get(j), t).toSeconds();
                    v = values.get(j) + (values.get(j + 1) - values.get(j)) * Math.min(1.0, part / span);
                }
                out.append(t.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)).append(',').append(v).append('\n');
            }
        }
        send(exchange, 200, "text/csv", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String iso(double hours) {
        return Instant.ofEpochSecond(Math.round(hours * 3600.0)).atOffset(ZoneOffset.UTC)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private static double hours(String iso) {
        return Instant.parse(iso).getEpochSecond() / 3600.0;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
