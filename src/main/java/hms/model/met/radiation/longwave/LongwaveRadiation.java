package hms.model.met.radiation.longwave;

import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.data.GageType;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.radiation.bristowcampbell.RadiationMethod;
import hms.model.met.radiation.bristowcampbell.RadiationMethodType;
import hms.model.met.radiation.shortwave.RadiationSource;
import hms.model.met.radiation.shortwave.SeriesRadiation;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.project.Project2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

/**
 * The long-wave radiation (W/M2) at a subbasin from the met model's air temperature Ta (K) at its
 * place over the step:
 * <ul>
 * <li>Stefan-Boltzmann: L = e sigma Ta^4, e the emissivity (1, a black body, unless set).</li>
 * <li>Satterlund (1979): L = e sigma Ta^4, e = 1.08 [1 - exp(-ea^(Ta / 2016))], ea the vapour
 * pressure (MB) from the met model's relative humidity and the saturation pressure at Ta.</li>
 * <li>FAO-56 net long-wave (eq. 39), the net outgoing flux of the day: Rnl = sigma [(Tmax^4 +
 * Tmin^4) / 2] (0.34 - 0.14 sqrt(ea)) (1.35 Rs / Rso - 0.35), ea (KPA) the step's relative humidity
 * times the mean saturation pressure at the day's Tmax and Tmin (eq. 19), Rs / Rso (at most 1) the
 * day's short-wave radiation from the met model's short-wave method over 0.75 Ra (eq. 36).</li>
 * </ul>
 * Gage, grid and interpolated long-wave radiation are read as data (SeriesRadiation).
 */
public class LongwaveRadiation extends RadiationSource {

    static final String EMISSIVITY = "Emissivity";

    public LongwaveRadiation(MetModel model, RadiationMethodType type) {
        super(model, type, MetKind.LONGWAVE_RADIATION, type == RadiationMethodType.STEFAN_BOLTZMANN_LONGWAVE
                ? new Object[] {EMISSIVITY, 1.0} : new Object[0]);
    }

    /** The long-wave method of that kind for the model; null for none. */
    public static RadiationMethod create(LongwaveMethod method, MetModel model) {
        return switch (method) {
            case FAO_56_LONGWAVE -> new LongwaveRadiation(model, RadiationMethodType.FAO_56_LONGWAVE);
            case SATTERLUND -> new LongwaveRadiation(model, RadiationMethodType.SATTERLUND);
            case STEFAN_BOLTZMANN_LONGWAVE -> new LongwaveRadiation(model, RadiationMethodType.STEFAN_BOLTZMANN_LONGWAVE);
            case GAGE_LONGWAVE -> new SeriesRadiation(model, RadiationMethodType.GAGE_LONGWAVE, MetKind.LONGWAVE_RADIATION);
            case GRID_LONGWAVE -> new SeriesRadiation(model, RadiationMethodType.GRID_LONGWAVE, MetKind.LONGWAVE_RADIATION);
            case INTERPOLATED_LONGWAVE ->
                new SeriesRadiation(model, RadiationMethodType.INTERPOLATED_LONGWAVE, MetKind.LONGWAVE_RADIATION);
            case NO_LONGWAVE -> null;
        };
    }

    @Override
    public GageType getGageType() {
        return null;
    }

    @Override
    public boolean usesGrid() {
        return false;
    }

    @Override
    public Set<MetKind> getRequiredKinds() {
        return Set.of(MetKind.TEMPERATURE);
    }

    /**
     * The temperature method must be set, and the model must have the humidity and short-wave
     * methods the equation reads (where their values are missing at a step, the value is NaN).
     */
    @Override
    public int validate(List<? extends MetRecord> records) {
        MetModel met = getModel();
        if (met.getDefaultSource() == null) {
            return report(22420, met.getName());
        }
        if (getMethodType() != RadiationMethodType.STEFAN_BOLTZMANN_LONGWAVE
                && met.getDewPointMethod() == DewPointMethod.NO_DEW_POINT) {
            return report(22424, met.getName());
        }
        if (getMethodType() == RadiationMethodType.FAO_56_LONGWAVE
                && met.getShortwaveMethod() == ShortwaveMethod.NO_SHORTWAVE) {
            return report(22425, met.getName());
        }
        return 0;
    }

    @Override
    protected double value(Locatable place, TimeStep step) {
        MetModel met = getModel();
        double kelvin = met.getTemperature(place, step) + 273.15;
        return switch (getMethodType()) {
            case STEFAN_BOLTZMANN_LONGWAVE -> getCoefficient(EMISSIVITY) * SIGMA * Math.pow(kelvin, 4);
            case SATTERLUND -> {
                double millibars = 10.0 * humidity(place, step) * saturationVapourPressure(kelvin - 273.15);
                double emissivity = 1.08 * (1.0 - Math.exp(-Math.pow(millibars, kelvin / 2016.0)));
                yield emissivity * SIGMA * Math.pow(kelvin, 4);
            }
            default -> netLongwave(place, step);
        };
    }

    /** The met model's relative humidity at the place over the step as a fraction. */
    private double humidity(Locatable place, TimeStep step) {
        return getModel().getRelativeHumidity(place, step);
    }

    private double netLongwave(Locatable place, TimeStep step) {
        LocalDate day = step.getStart().toLocalDate();
        double[] extremes = dayExtremes(place, day);
        double ea = humidity(place, step)
                * 0.5 * (saturationVapourPressure(extremes[0]) + saturationVapourPressure(extremes[1]));
        double ratio = Math.min(clearSkyRatio(place, day), 1.0);
        double tmin = extremes[0] + 273.15;
        double tmax = extremes[1] + 273.15;
        return SIGMA * 0.5 * (Math.pow(tmax, 4) + Math.pow(tmin, 4)) * (0.34 - 0.14 * Math.sqrt(ea))
                * (1.35 * ratio - 0.35);
    }

    /** The day's short-wave radiation over its clear-sky radiation 0.75 Ra, over the day's steps in the run. */
    private double clearSkyRatio(Locatable place, LocalDate day) {
        Project2 run = getProject();
        int interval = run.getIntervalMinutes();
        double shortwave = 0.0;
        double clearSky = 0.0;
        for (LocalDateTime t = day.atStartOfDay(); t.toLocalDate().equals(day); t = t.plusMinutes(interval)) {
            TimeStep step = TimeStep.of(t, interval);
            double ra = extraterrestrial(step, latitude(place), longitude(place));
            if (ra > 0.0 && !t.isBefore(run.getStartTime().getLocalDateTime()) && t.isBefore(run.getEndTime().getLocalDateTime())) {
                shortwave += getModel().getShortwaveRadiation(place.getShape().getName(), step);
                clearSky += 0.75 * ra;
            }
        }
        return clearSky == 0.0 ? Double.NaN : shortwave / clearSky;
    }
}
