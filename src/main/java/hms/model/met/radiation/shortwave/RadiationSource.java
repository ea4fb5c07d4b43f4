package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Locatable;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.radiation.Sol;
import hms.model.met.radiation.bristowcampbell.RadiationMethod;
import hms.model.met.radiation.bristowcampbell.RadiationMethodType;
import hms.model.met.radiation.bristowcampbell.RadiationRecord;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The base of the met model's radiation methods other than gridded Bristow-Campbell, short-wave
 * and long-wave: each subbasin record of a run gets a record whose step values the method computes
 * at the subbasin's place (its outline; the latitude is the outline's centre) when first asked for
 * and keeps. The method's settings are named numbers (coefficients), a gage per subbasin and a
 * grid name, written in the met file's method block as "Name: value" lines, the gages as
 * "Subbasin: name" and "Gage: name" pairs. It gives the helpers the methods share: the
 * extraterrestrial radiation over a step and a day (FAO-56 eq. 21 and 28), the day's air
 * temperature extremes at a place from the met model's temperature method, and a gage's values.
 */
public abstract class RadiationSource extends RadiationMethod {

    /** The solar constant, MJ/M2/MIN (FAO-56). */
    static final double SOLAR_CONSTANT = 0.0820;
    /** The Stefan-Boltzmann constant, W/M2/K4. */
    public static final double SIGMA = 5.670374e-8;
    /** The marker of a missing value in gage and grid data. */
    static final double MISSING = -3.4e38;

    private final RadiationMethodType type;
    private final MetKind kind;
    private final Map<String, Double> coefficients = new LinkedHashMap<>();
    private final Map<String, String> gages = new TreeMap<>();
    private String gridName = "";
    private final Map<String, double[]> days = new HashMap<>();

    /** A method of the type and kind with its coefficients at their defaults (name, value pairs). */
    protected RadiationSource(MetModel model, RadiationMethodType type, MetKind kind, Object... defaults) {
        super(model);
        this.type = type;
        this.kind = kind;
        for (int i = 0; i + 1 < defaults.length; i += 2) {
            coefficients.put((String) defaults[i], ((Number) defaults[i + 1]).doubleValue());
        }
    }

    @Override
    public RadiationMethodType getMethodType() {
        return type;
    }

    @Override
    public MetKind getKind() {
        return kind;
    }

    @Override
    public boolean isSubbasinBased() {
        return true;
    }

    @Override
    public Set<MetKind> getRequiredKinds() {
        return Set.of();
    }

    // ---- settings ----

    /** The names of the method's coefficients, in the order they are written. */
    public List<String> getCoefficientNames() {
        return List.copyOf(coefficients.keySet());
    }

    public double getCoefficient(String name) {
        return coefficients.getOrDefault(name, Double.NaN);
    }

    public void setCoefficient(String name, double value) {
        if (coefficients.containsKey(name)) {
            coefficients.put(name, value);
            invalidate();
        }
    }

    /** The gage the named subbasin's values are read from; "" for none. */
    public String getGage(String subbasin) {
        return gages.getOrDefault(subbasin, "");
    }

    /** Sets the subbasin's gage; an empty name takes it away. */
    public void setGage(String subbasin, String gage) {
        if (gage == null || gage.isEmpty()) {
            gages.remove(subbasin);
        } else {
            gages.put(subbasin, gage);
        }
        invalidate();
    }

    /** A gage renamed in the project: the subbasins that read it name it anew. */
    public void renameGage(String oldName, String newName) {
        gages.replaceAll((subbasin, gage) -> gage.equals(oldName) ? newName : gage);
        invalidate();
    }

    public String getGridName() {
        return gridName;
    }

    public void setGridName(String name) {
        gridName = name == null ? "" : name;
        invalidate();
    }

    /** The kind of grid the method reads (radiation grids; temperature grids for gridded Hargreaves). */
    public GridType getGridType() {
        return GridType.RADIATION;
    }

    /** A grid of the method's kind renamed in the project: the method reads it by its new name. */
    @Override
    public int renameReference(String oldName, String newName, GridType type) {
        if (type != getGridType() || !gridName.equals(oldName)) {
            return 0;
        }
        setGridName(newName);
        return 1;
    }

    /** Whether the method reads a gage per subbasin, a grid, or neither (the editor's rows). */
    public abstract GageType getGageType();

    public abstract boolean usesGrid();

    // ---- run ----

    @Override
    public RadiationRecord createRecord(MetRecord record) {
        return new StepRecord(record);
    }

    @Override
    public RadiationRecord copyRecord(RadiationRecord old, MetRecord record) {
        return createRecord(record);
    }

    @Override
    public void initializeCompute(List<? extends MetRecord> runRecords) {
        days.clear();
        super.initializeCompute(runRecords);
    }

    @Override
    public void invalidate() {
        days.clear();
        super.invalidate();
    }

    /** The value at the place over the step; NaN where the method has no value. */
    @Override
    public double computeValue(Locatable place, TimeStep step) {
        return place == null ? Double.NaN : value(place, step);
    }

    protected abstract double value(Locatable place, TimeStep step);

    /** Reports a setting the method lacks (the code's message names the method and the setting). */
    protected int report(int code, Object... args) {
        reportError(code, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return 1;
    }

    /** The radiation of one subbasin record, each step computed once. */
    private final class StepRecord implements RadiationRecord {
        private final MetRecord record;
        private final Map<TimeStep, Double> values = new HashMap<>();

        StepRecord(MetRecord record) {
            this.record = record;
        }

        @Override
        public synchronized double getValueAt(TimeStep step) {
            return values.computeIfAbsent(step, s -> computeValue(record.getLocation(), s));
        }

        @Override
        public synchronized void clear() {
            values.clear();
        }
    }

    // ---- solar geometry ----

    /** The place's latitude (degrees): its outline's centre. */
    protected static double latitude(Locatable place) {
        return place.getFromCanvasY();
    }

    /** The place's longitude (degrees east): its outline's centre. */
    protected static double longitude(Locatable place) {
        return place.getFromCanvasX();
    }

    /**
     * The mean extraterrestrial radiation (W/M2) over the step at the latitude and longitude
     * (degrees east): the step's clock time in the project's time zone (its TimeZoneID) becomes
     * solar time by the longitude's offset from the zone's standard meridian and the equation of
     * time Sc (FAO-56 eq. 31-33); without a time zone the clock time is taken as solar time.
     */
    public static double extraterrestrial(TimeStep step, double latitude, double longitude) {
        return atSolarTime(step, latitude, solarHours(step, latitude, longitude));
    }

    /**
     * The hours solar time is ahead of the step's clock time at the latitude and longitude
     * (degrees east): the longitude's offset from the standard meridian of the project's time zone
     * and the equation of time Sc (FAO-56 eq. 31-33); 0 without a time zone.
     */
    public static double solarHours(TimeStep step, double latitude, double longitude) {
        Project project = ModelRegistry.getProject();
        String zone = project == null || project.projectFile() == null ? null : project.projectFile().getTimeZoneId();
        if (zone == null || zone.isEmpty()) {
            return 0.0;
        }
        double meridian = TimeZone.getTimeZone(zone).getRawOffset() / 3600000.0 * 15.0;
        return (longitude - meridian) / 15.0
                + Sol.computeEquationOfTime(step.getStart().getDayOfYear(), latitude, longitude);
    }

    /**
     * The mean extraterrestrial radiation (W/M2) over the step at the latitude, integrated between
     * the step's hour angles limited to sunrise and sunset (FAO-56 eq. 28; clock time as solar time).
     */
    public static double extraterrestrial(TimeStep step, double latitude) {
        return atSolarTime(step, latitude, 0.0);
    }

    /** The same with the hours solar time is ahead of the step's clock time. */
    private static double atSolarTime(TimeStep step, double latitude, double solarHours) {
        int day = step.getStart().getDayOfYear();
        double phi = Math.toRadians(latitude);
        double declination = Sol.computeDeclination(day, latitude, 0.0);
        double dr = 1.0 + 0.033 * Math.cos(2.0 * Math.PI * day / 365.0);
        double sunset = Sol.sunsetHourAngle(day, latitude);
        double startHours = step.getMinuteOfDay() / 60.0 + solarHours;
        double endHours = startHours + step.getIntervalMinutes() / 60.0;
        double w1 = Math.max(-sunset, Math.min(sunset, Math.PI / 12.0 * (startHours - 12.0)));
        double w2 = Math.max(-sunset, Math.min(sunset, Math.PI / 12.0 * (endHours - 12.0)));
        if (w2 <= w1) {
            return 0.0;
        }
        double megajoules = 12.0 * 60.0 / Math.PI * SOLAR_CONSTANT * dr
                * ((w2 - w1) * Math.sin(phi) * Math.sin(declination)
                + Math.cos(phi) * Math.cos(declination) * (Math.sin(w2) - Math.sin(w1)));
        return megajoules * 1.0e6 / (step.getIntervalMinutes() * 60.0);
    }

    /** The day's mean extraterrestrial radiation (W/M2) at the latitude (FAO-56 eq. 21). */
    public static double dailyExtraterrestrial(LocalDate date, double latitude) {
        return extraterrestrial(TimeStep.of(date.atStartOfDay(), 1440), latitude);
    }

    /** The day's maximum possible sunshine hours N = 24 ws / pi (FAO-56 eq. 34). */
    static double daylightHours(LocalDate date, double latitude) {
        return 24.0 / Math.PI * Sol.sunsetHourAngle(date.getDayOfYear(), latitude);
    }

    // ---- air temperature ----

    /**
     * The day's minimum and maximum air temperature (DEG C) at the place, from the met model's
     * temperature method at each step of the run's interval that starts on the day inside the
     * run; NaN for a day with no value.
     */
    protected double[] dayExtremes(Locatable place, LocalDate date) {
        String key = place.getShape().getName() + '|' + date;
        double[] extremes = days.get(key);
        if (extremes == null) {
            extremes = new double[] {Double.NaN, Double.NaN};
            Project2 run = getProject();
            MetModel met = getModel();
            if (run != null && met.getDefaultSource() != null) {
                int interval = run.getIntervalMinutes();
                LocalDateTime first = run.getStartTime().getLocalDateTime();
                LocalDateTime last = run.getEndTime().getLocalDateTime();
                for (LocalDateTime t = date.atStartOfDay(); t.toLocalDate().equals(date); t = t.plusMinutes(interval)) {
                    if (t.isBefore(first) || !t.isBefore(last)) {
                        continue;
                    }
                    double celsius = met.getTemperature(place, TimeStep.of(t, interval));
                    if (!Double.isNaN(celsius) && celsius > MISSING) {
                        extremes[0] = Double.isNaN(extremes[0]) ? celsius : Math.min(extremes[0], celsius);
                        extremes[1] = Double.isNaN(extremes[1]) ? celsius : Math.max(extremes[1], celsius);
                    }
                }
            }
            days.put(key, extremes);
        }
        return extremes;
    }

    /** The saturation vapour pressure (KPA) at the air temperature (DEG C), FAO-56 eq. 11. */
    public static double saturationVapourPressure(double celsius) {
        return 0.6108 * Math.exp(17.27 * celsius / (celsius + 237.3));
    }

    // ---- gages ----

    /**
     * The values of the named gage of the type (metric units) at the times start, start +
     * interval ... end, averaged over each interval ending at a time (mode 1); null without the
     * gage. A missing value is NaN.
     */
    protected static double[] gageValues(String name, GageType type, LocalDateTime start, LocalDateTime end,
            int interval) {
        DataGage gage = name == null || name.isEmpty() ? null : ModelRegistry.findGage(name, type);
        if (gage == null) {
            return null;
        }
        hec.heclib.util.doubleArrayContainer values = new hec.heclib.util.doubleArrayContainer();
        gage.getIntervalValues(start, end, interval, 2, 1, values);
        double[] result = new double[values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.array[i] <= MISSING ? Double.NaN : values.array[i];
        }
        return result;
    }

    // ---- met file ----

    @Override
    public void readProperties(List<PropertyEntry> properties) {
        setNotificationsEnabled(false);
        readCommonProperties(properties);
        String subbasin = null;
        for (PropertyEntry e : properties) {
            if (e.handled || e.key == null) {
                continue;
            }
            String value = e.value == null ? "" : e.value.trim();
            if (e.key.equalsIgnoreCase("Subbasin")) {
                subbasin = value;
            } else if (e.key.equalsIgnoreCase("Gage") && subbasin != null) {
                gages.put(subbasin, value);
            } else if (e.key.equalsIgnoreCase("GridName")) {
                gridName = value;
            } else {
                for (String name : coefficients.keySet()) {
                    if (e.key.equalsIgnoreCase(name.replace(" ", "")) && !value.isEmpty()) {
                        coefficients.put(name, Double.parseDouble(value));
                    }
                }
            }
            e.handled = true;
        }
        setNotificationsEnabled(true);
    }

    @Override
    public int write(PrintWriter writer) {
        super.write(writer);
        coefficients.forEach((name, value) -> writer.println("     " + name + ": " + value));
        if (!gridName.isEmpty()) {
            writer.println("     Grid Name: " + gridName);
        }
        gages.forEach((subbasin, gage) -> {
            writer.println("     Subbasin: " + subbasin);
            writer.println("     Gage: " + gage);
        });
        writer.println("End:");
        return 0;
    }
}
