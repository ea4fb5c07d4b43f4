package hms.model.met.radiation.shortwave;

import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.data.GageType;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.radiation.bristowcampbell.RadiationMethodType;
import hms.model.project.Project2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The short-wave radiation at a subbasin from the day's air temperature range at its place (the
 * met model's temperature method) and the extraterrestrial radiation Ra over the step: the step's
 * value is the day's atmospheric transmissivity times Ra (W/M2).
 * <ul>
 * <li>Bristow-Campbell (Bristow and Campbell 1984): Tt = A [1 - exp(-B dT^C)], dT = Tmax(j) -
 * [Tmin(j) + Tmin(j+1)] / 2, B = 0.036 exp(-0.154 dTm), dTm the mean dT of the run's days in the
 * month; A the clear-sky transmittance, C the temperature-range exponent.</li>
 * <li>Hargreaves (FAO-56 eq. 50): Rs / Ra = kRs sqrt(Tmax - Tmin).</li>
 * <li>FAO-56 (eq. 35): Rs / Ra = as + bs n / N, n the day's sunshine hours from the subbasin's
 * sunshine gage and N the day's daylight hours; Hargreaves' form where the subbasin has no
 * sunshine gage.</li>
 * </ul>
 */
public class TemperatureRangeShortwave extends RadiationSource {

    static final String TRANSMITTANCE = "Clear Sky Transmittance";
    static final String EXPONENT = "Temperature-Range Exponent";
    static final String HARGREAVES = "Hargreaves Coefficient";
    static final String ANGSTROM_A = "Angstrom A";
    static final String ANGSTROM_B = "Angstrom B";

    /** The sunshine hours of each day of the run (from the day before), by subbasin. */
    private final Map<String, double[]> sunshine = new HashMap<>();

    public TemperatureRangeShortwave(MetModel model, RadiationMethodType type) {
        super(model, type, MetKind.SHORTWAVE_RADIATION, switch (type) {
            case BRISTOW_CAMPBELL -> new Object[] {TRANSMITTANCE, 0.7, EXPONENT, 2.4};
            case HARGREAVES -> new Object[] {HARGREAVES, 0.16};
            default -> new Object[] {ANGSTROM_A, 0.25, ANGSTROM_B, 0.5, HARGREAVES, 0.16};
        });
    }

    @Override
    public GageType getGageType() {
        return getMethodType() == RadiationMethodType.FAO_56_SORTWAVE ? GageType.SUNSHINE_HOURS : null;
    }

    @Override
    public boolean usesGrid() {
        return false;
    }

    @Override
    public Set<MetKind> getRequiredKinds() {
        return Set.of(MetKind.TEMPERATURE);
    }

    /** Without a temperature method the day's range is unknown (the sunshine gages are read here). */
    @Override
    public int validate(List<? extends MetRecord> records) {
        sunshine.clear();
        Project2 run = getProject();
        if (getMethodType() == RadiationMethodType.FAO_56_SORTWAVE && run != null) {
            LocalDateTime first = run.getStartTime().getLocalDateTime().toLocalDate().atStartOfDay();
            LocalDateTime last = run.getEndTime().getLocalDateTime().toLocalDate().plusDays(1).atStartOfDay();
            for (MetRecord record : records) {
                String gage = getGage(record.getName());
                double[] hours = gageValues(gage, GageType.SUNSHINE_HOURS, first.minusDays(1), last, 1440);
                if (!gage.isEmpty() && hours == null) {
                    return report(22421, record.getName(), gage);
                }
                if (hours != null) {
                    sunshine.put(record.getName(), hours);
                }
            }
        }
        return getModel().getDefaultSource() == null ? report(22420, getModel().getName()) : 0;
    }

    @Override
    protected double value(Locatable place, TimeStep step) {
        LocalDate day = step.getStart().toLocalDate();
        double[] extremes = dayExtremes(place, day);
        double transmissivity;
        switch (getMethodType()) {
            case BRISTOW_CAMPBELL -> {
                double range = bristowCampbellRange(place, day);
                double monthly = monthlyRange(place, day);
                double b = 0.036 * Math.exp(-0.154 * monthly);
                transmissivity = getCoefficient(TRANSMITTANCE)
                        * (1.0 - Math.exp(-b * Math.pow(range, getCoefficient(EXPONENT))));
            }
            case FAO_56_SORTWAVE -> {
                double n = sunshineHours(place.getShape().getName(), day);
                transmissivity = Double.isNaN(n) ? hargreaves(extremes)
                        : getCoefficient(ANGSTROM_A) + getCoefficient(ANGSTROM_B)
                                * Math.min(Math.max(n, 0.0), daylightHours(day, latitude(place)))
                                / daylightHours(day, latitude(place));
            }
            default -> transmissivity = hargreaves(extremes);
        }
        return transmissivity * extraterrestrial(step, latitude(place), longitude(place));
    }

    private double hargreaves(double[] extremes) {
        return getCoefficient(HARGREAVES) * Math.sqrt(Math.max(extremes[1] - extremes[0], 0.0));
    }

    /** The day's range by Bristow and Campbell: the maximum less the mean of its and the next day's minimum. */
    private double bristowCampbellRange(Locatable place, LocalDate day) {
        double[] today = dayExtremes(place, day);
        double nextMin = dayExtremes(place, day.plusDays(1))[0];
        return Math.max(today[1] - (Double.isNaN(nextMin) ? today[0] : 0.5 * (today[0] + nextMin)), 0.0);
    }

    /** The mean Bristow-Campbell range of the run's days in the day's month with a value. */
    private double monthlyRange(Locatable place, LocalDate day) {
        Project2 run = getProject();
        LocalDate first = run.getStartTime().getLocalDateTime().toLocalDate();
        LocalDate last = run.getEndTime().getLocalDateTime().toLocalDate();
        double sum = 0.0;
        int count = 0;
        for (LocalDate d = day.withDayOfMonth(1); d.getMonth() == day.getMonth(); d = d.plusDays(1)) {
            double range = d.isBefore(first) || d.isAfter(last) ? Double.NaN : bristowCampbellRange(place, d);
            if (!Double.isNaN(range)) {
                sum += range;
                count++;
            }
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    /** The day's sunshine hours at the subbasin's gage; NaN without a gage or value. */
    private double sunshineHours(String subbasin, LocalDate day) {
        double[] hours = sunshine.get(subbasin);
        if (hours == null || getProject() == null) {
            return Double.NaN;
        }
        LocalDate first = getProject().getStartTime().getLocalDateTime().toLocalDate().minusDays(1);
        int index = (int) ChronoUnit.DAYS.between(first, day) + 1;
        return index >= 0 && index < hours.length ? hours[index] : Double.NaN;
    }
}
