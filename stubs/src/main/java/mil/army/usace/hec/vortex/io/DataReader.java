// Replacement of an outside class (mil.army.usace.hec.vortex.io.DataReader), written from the
// project's own calls (hms.model.forecast.ForecastImportJob): names one variable of a NetCDF
// file and reads, through GDAL's netCDF driver, its units and the time of each of its grids.
package mil.army.usace.hec.vortex.io;

import com.sun.jna.Pointer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One variable of a NetCDF file. Each band GDAL gives for it is one grid; its time is the band's
 * value of the time dimension ("hours since 2024-01-01 00:00:00" and the like, in UTC).
 */
public class DataReader {

    private final String path;
    private final String variable;

    private DataReader(Builder builder) {
        this.path = builder.path;
        this.variable = builder.variable;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPath() {
        return path;
    }

    public String getVariable() {
        return variable;
    }

    /** The GDAL name of the variable's raster. */
    String sourceName() {
        return "NETCDF:\"" + path + "\":" + variable;
    }

    /** The variable's units attribute, or "" when it has none. */
    String units() {
        Pointer ds = open();
        try {
            String units = GdalNative.C.GDALGetMetadataItem(ds, variable + "#units", null);
            return units == null ? "" : units.trim();
        }
        finally {
            GdalNative.C.GDALClose(ds);
        }
    }

    /** The UTC time of each grid, in band order. */
    List<LocalDateTime> times() {
        Pointer ds = open();
        try {
            String extra = GdalNative.C.GDALGetMetadataItem(ds, "NETCDF_DIM_EXTRA", null);
            String timeDim = null;
            String timeUnits = null;
            if (extra != null) {
                for (String dim : extra.replace("{", "").replace("}", "").split(",")) {
                    String units = GdalNative.C.GDALGetMetadataItem(ds, dim.trim() + "#units", null);
                    if (units != null && units.contains(" since ")) {
                        timeDim = dim.trim();
                        timeUnits = units.trim();
                        break;
                    }
                }
            }
            if (timeDim == null) {
                throw new IllegalStateException("No time dimension for " + variable + " in " + path);
            }
            String[] parts = timeUnits.split(" since ", 2);
            double minutesPerUnit = minutesPer(parts[0].trim());
            LocalDateTime reference = parseReference(parts[1].trim());
            List<LocalDateTime> times = new ArrayList<>();
            int bands = GdalNative.C.GDALGetRasterCount(ds);
            for (int b = 1; b <= bands; b++) {
                Pointer band = GdalNative.C.GDALGetRasterBand(ds, b);
                String value = GdalNative.C.GDALGetMetadataItem(band, "NETCDF_DIM_" + timeDim, null);
                double minutes = Double.parseDouble(value) * minutesPerUnit;
                times.add(reference.plusSeconds(Math.round(minutes * 60.0)));
            }
            return times;
        }
        finally {
            GdalNative.C.GDALClose(ds);
        }
    }

    private Pointer open() {
        Pointer ds = GdalNative.C.GDALOpen(sourceName(), 0);
        if (ds == null) {
            throw new IllegalStateException("Cannot open variable " + variable + " of " + path);
        }
        return ds;
    }

    private static double minutesPer(String unit) {
        String u = unit.toLowerCase(Locale.ROOT);
        if (u.startsWith("sec") || u.equals("s")) {
            return 1.0 / 60.0;
        }
        if (u.startsWith("min")) {
            return 1.0;
        }
        if (u.startsWith("hour") || u.equals("h") || u.equals("hr")) {
            return 60.0;
        }
        if (u.startsWith("day") || u.equals("d")) {
            return 1440.0;
        }
        throw new IllegalArgumentException("Unknown time unit: " + unit);
    }

    // "2024-01-01 00:00:00", "2024-01-01T00:00:00Z", "2024-01-01 00:00:00.0 UTC", "2024-01-01"
    private static LocalDateTime parseReference(String text) {
        String t = text.replace(" UTC", "").replace("UTC", "").trim();
        try {
            return OffsetDateTime.parse(t).withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
        }
        catch (DateTimeParseException ex) {
            // no offset
        }
        String[] dateTime = t.replace('T', ' ').replace("Z", "").trim().split("\\s+");
        String[] ymd = dateTime[0].split("-");
        LocalDate date = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
        LocalTime time = LocalTime.MIDNIGHT;
        if (dateTime.length > 1) {
            String[] hms = dateTime[1].split(":");
            int hour = Integer.parseInt(hms[0]);
            int minute = hms.length > 1 ? Integer.parseInt(hms[1]) : 0;
            double second = hms.length > 2 ? Double.parseDouble(hms[2]) : 0;
            time = LocalTime.of(hour, minute, (int) second);
        }
        return LocalDateTime.of(date, time);
    }

    /** Builds a reader from a file path and a variable name. */
    public static class Builder {
        private String path;
        private String variable;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder variable(String variable) {
            this.variable = variable;
            return this;
        }

        public DataReader build() {
            return new DataReader(this);
        }
    }
}
