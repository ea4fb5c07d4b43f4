package hms.model.basin.sediment;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.sediment2.BasinListener;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Fischer dispersion sediment routing: the load entering in a step arrives at the outlet spread
 * around the travel time T of its grain type, as advection with longitudinal dispersion D over
 * the reach length L gives it: the arrival times are normal with mean T and variance
 * 2 D T^3 / L^2 (the variance 2 D T of the cloud's length over the velocity L / T squared). The
 * outflow of a step is the share of each earlier step's load that arrives within it. With no
 * travel time the load passes straight through.
 */
public class FischerRoute extends SedimentRoute {

    private final Map<GrainType, ParamRange> dispersion = new EnumMap<>(GrainType.class);
    private final Map<GrainType, ParamRange> travel = new EnumMap<>(GrainType.class);
    /** The loads that entered in earlier steps, oldest first. */
    private List<ComputeBuffer> history;

    public FischerRoute(BasinModel element) {
        super(element);
        for (GrainType type : GrainType.values()) {
            dispersion.put(type, new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.OTHER_DIMENSION, "M2/S", "FT2/S"));
            travel.put(type, new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.OTHER_DIMENSION, "HR", "HR"));
        }
    }

    public FischerRoute(FischerRoute other, BasinModel element) {
        super(element);
        for (GrainType type : GrainType.values()) {
            dispersion.put(type, new ParamRange(other.dispersion.get(type)));
            travel.put(type, new ParamRange(other.travel.get(type)));
        }
    }

    /** The dispersion coefficient of the grain type, in squared length units per second. */
    public ParamRange getDispersion(GrainType type) {
        return dispersion.get(type);
    }

    public void setDispersion(GrainType type, String text) {
        dispersion.get(type).setValue(text);
        getElement().markChanged();
        for (SedimentRouteObserver observer : copyObservers()) {
            if (observer instanceof BasinListener listener) {
                listener.onDispersionChanged(type, dispersion.get(type));
            }
        }
    }

    /** The travel time of the grain type through the reach, in hours. */
    public ParamRange getTravel(GrainType type) {
        return travel.get(type);
    }

    public void setTravel(GrainType type, String text) {
        travel.get(type).setValue(text);
        getElement().markChanged();
        for (SedimentRouteObserver observer : copyObservers()) {
            if (observer instanceof BasinListener listener) {
                listener.onTravelChanged(type, travel.get(type));
            }
        }
    }

    @Override
    public SedimentRouteMethod getRouteMethod() {
        return SedimentRouteMethod.FISCHER;
    }

    @Override
    public int getStateCount() {
        return history == null ? 0 : history.size();
    }

    @Override
    public void initialize(int numSubreaches) {
        history = new ArrayList<>();
    }

    @Override
    public void readProperties(List<PropertyEntry> parameters) {
        for (PropertyEntry rec : parameters) {
            if (rec.handled || rec.key == null) {
                continue;
            }
            String key = rec.key.trim();
            for (GrainType type : GrainType.values()) {
                if (key.equalsIgnoreCase(type.getName() + "Dispersion")) {
                    dispersion.get(type).setValue(rec.value.trim());
                    rec.handled = true;
                } else if (key.equalsIgnoreCase(type.getName() + "TravelTime")) {
                    travel.get(type).setValue(rec.value.trim());
                    rec.handled = true;
                }
            }
        }
    }

    /** State i is the load that entered i steps before the last one routed. */
    @Override
    public void updateState(int state, SedimentState sedimentState) {
        ComputeBuffer source = history.get(history.size() - 1 - state);
        ComputeBuffer target = sedimentState.getInflow();
        for (int g = 0; g < target.size() && g < source.size(); ++g) {
            target.set(g, source.get(g));
        }
    }

    @Override
    public int computeSediment(int pulse, double lag, ComputeBuffer inputLoad, ComputeBuffer outputLoad) {
        history.add(new ComputeBuffer(inputLoad));
        BasinElement grades = getComputeElement();
        double length = getElement().getRouteAdapter().getLength();
        int last = history.size() - 1;
        for (int g = 0; g < grades.getCount(); ++g) {
            GrainType type = grades.getGrade(g).getGrainType();
            double t = travel.get(type).value() * 3600.0;
            if (t <= 0.0 || lag <= 0.0) {
                outputLoad.add(g, inputLoad.get(g));
                continue;
            }
            double d = dispersion.get(type).value();
            double sigma = length > 0.0 ? Math.sqrt(2.0 * d * t * t * t) / length : 0.0;
            double out = 0.0;
            for (int k = 0; k <= last; ++k) {
                // the load of step k entered by its end; it leaves within the step ending at
                // last after a time in ((last - k - 1) lag, (last - k) lag]
                double age = (last - k) * lag;
                double share = arrived(age, t, sigma) - arrived(age - lag, t, sigma);
                out += share * history.get(k).get(g);
            }
            outputLoad.add(g, out);
        }
        inputLoad.reset();
        return 0;
    }

    /** The share of a load that has arrived after time s: the normal distribution at s. */
    private static double arrived(double s, double mean, double sigma) {
        if (sigma <= 0.0) {
            return s >= mean ? 1.0 : 0.0;
        }
        return 0.5 * (1.0 + erf((s - mean) / (sigma * Math.sqrt(2.0))));
    }

    /** The error function (Abramowitz and Stegun 7.1.26, error below 1.5e-7). */
    private static double erf(double x) {
        double sign = x < 0.0 ? -1.0 : 1.0;
        x = Math.abs(x);
        double t = 1.0 / (1.0 + 0.3275911 * x);
        double y = 1.0 - (((((1.061405429 * t - 1.453152027) * t) + 1.421413741) * t - 0.284496736) * t
                + 0.254829592) * t * Math.exp(-x * x);
        return sign * y;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        for (GrainType type : GrainType.values()) {
            if (type == GrainType.UNSPECIFIED) {
                continue;
            }
            // an unset value is not written
            if (dispersion.get(type).hasValue()) {
                pw.println("     " + type.getName() + " Dispersion: " + dispersion.get(type).value());
            }
            if (travel.get(type).hasValue()) {
                pw.println("     " + type.getName() + " Travel Time: " + travel.get(type).value());
            }
        }
    }
}
