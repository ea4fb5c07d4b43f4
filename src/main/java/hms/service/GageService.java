package hms.service;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.Messages;
import hms.model.Project;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The service that serves the open project's gage (time-series) data. ModelRegistry builds it on first request with the project registered
 * at that moment and closes it (releaseProjectServices) when the project goes; a closed service
 * no longer holds its project.
 */
public class GageService {
	private static final Logger LOGGER = Logger.getLogger(GageService.class.getName());

	private Project project;

	public GageService(Project project) {
		this.project = project;
	}

	public void close() {
		project = null;
	}

	/**
	 * Retrieves the observed series of the project's gages of the given kind that name a station
	 * from the gage query service (the GAGE_query_URL setting: "station=ID&interval=MINUTES"
	 * gives a "units,UNITS" line and the station's values at that interval, one "ISO time,value"
	 * line each, in UTC), and
	 * writes each into its gage at that interval; the number of gages written. A gage the
	 * service does not answer for is left as it is.
	 */
	public int retrieve(GageType type, int intervalMinutes) {
		if (project == null) {
			return 0;
		}
		int written = 0;
		for (DataGage gage : ModelRegistry.getGageManager().getGages(type)) {
			String station = gage.getStationId();
			if (station == null || station.isBlank()) {
				continue;
			}
			String url = Messages.getString("GAGE_query_URL") + "station="
					+ URLEncoder.encode(station.trim(), StandardCharsets.UTF_8) + "&interval=" + intervalMinutes;
			String units = "";
			List<String> times = new ArrayList<>();
			List<Double> values = new ArrayList<>();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(URI.create(url).toURL().openStream(),
					StandardCharsets.UTF_8))) {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] parts = line.split(",");
					if (parts.length == 2 && parts[0].trim().equals("units")) {
						units = parts[1].trim();
					} else if (parts.length == 2) {
						times.add(parts[0].trim());
						values.add(Double.parseDouble(parts[1].trim()));
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, e, () -> url);
				continue;
			}
			if (values.isEmpty()) {
				continue;
			}
			LocalDateTime start = LocalDateTime.parse(times.get(0), DateTimeFormatter.ISO_DATE_TIME);
			TimeSeriesContainer series = new TimeSeriesContainer();
			series.values = values.stream().mapToDouble(Double::doubleValue).toArray();
			series.numberValues = series.values.length;
			series.startTime = new HecTime(start.format(DateTimeFormatter.ofPattern("ddMMMyyyy", Locale.US)),
					start.format(DateTimeFormatter.ofPattern("HHmm"))).value();
			series.interval = intervalMinutes;
			series.units = units;
			series.type = "INST-VAL";
			gage.setIntervalValue(intervalMinutes, false);
			if (gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series) == 0) {
				written++;
			}
		}
		return written;
	}
}
