/*
 * Routes each grade's load on its own, with parameters looked up by the grade's grain type in two
 * maps that hold an entry for every GrainType. The setters mark the element changed and tell each
 * observer that is a SedimentDataListener. initialize must run before computeSediment, because it
 * creates the buffers that carry each grade's inflow and outflow from one step to the next.
 * updateState copies those buffers out as states 0 and 1.
 */
package hms.model.basin.sediment;

import hms.Dimension2;
import hms.ParamRange;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Muskingum sediment delivery: the load of each grade is routed with the Muskingum equation
 * O2 = C0 I2 + C1 I1 + C2 O1 on the travel time K and attenuation X of the grade's grain type,
 * the loads of a step standing for rates over the step. With no travel time the load passes
 * straight through.
 */
public class MuskingumRoute extends SedimentRoute {

    /**
     * The constructors fill every GrainType, UNSPECIFIED included, so get never returns null in
     * computeSediment or the setters.
     */
    private final Map<GrainType, ParamRange> travelTime = new EnumMap<>(GrainType.class);
    private final Map<GrainType, ParamRange> attenuation = new EnumMap<>(GrainType.class);
    /**
     * Null until initialize; computeSediment reads them as I1 and O1 and then overwrites them with
     * the step just routed.
     */
    private ComputeBuffer previousInflow;
    private ComputeBuffer previousOutflow;

    public MuskingumRoute(BasinModel element) {
        super(element);
        for (GrainType type : GrainType.values()) {
            travelTime.put(type, new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.OTHER_DIMENSION, "HR", "HR"));
            attenuation.put(type, new ParamRange(0.0, 0.5, 2, Dimension2.NON_DIMENSIONAL, "", ""));
        }
    }

    /**
     * Copies only the parameters, into new ranges; the buffers are left unset, so the copy needs
     * initialize before it routes.
     */
    public MuskingumRoute(MuskingumRoute other, BasinModel element) {
        super(element);
        for (GrainType type : GrainType.values()) {
            travelTime.put(type, new ParamRange(other.travelTime.get(type)));
            attenuation.put(type, new ParamRange(other.attenuation.get(type)));
        }
    }

    /** Travel time K of the grain type, in hours. */
    public ParamRange getTravelTime(GrainType type) {
        return travelTime.get(type);
    }

    public void setTravelTime(GrainType type, String text) {
        travelTime.get(type).setValue(text);
        getElement().markChanged();
        for (SedimentRouteObserver observer : copyObservers()) {
            if (observer instanceof SedimentDataListener listener) {
                listener.onTravelChanged(type, travelTime.get(type));
            }
        }
    }

    /** Attenuation X of the grain type (0 to 0.5). */
    public ParamRange getAttenuation(GrainType type) {
        return attenuation.get(type);
    }

    public void setAttenuation(GrainType type, String text) {
        attenuation.get(type).setValue(text);
        getElement().markChanged();
        for (SedimentRouteObserver observer : copyObservers()) {
            if (observer instanceof SedimentDataListener listener) {
                listener.onAttenuationChanged(type, attenuation.get(type));
            }
        }
    }

    @Override
    public SedimentRouteMethod getRouteMethod() {
        return SedimentRouteMethod.MUSKINGUM;
    }

    @Override
    public int getStateCount() {
        return 2;
    }

    @Override
    public void initialize(int numSubreaches) {
        previousInflow = new ComputeBuffer(getComputeElement());
        previousOutflow = new ComputeBuffer(getComputeElement());
    }

    @Override
    public void readProperties(List<PropertyEntry> parameters) {
        for (PropertyEntry rec : parameters) {
            if (rec.handled || rec.key == null) {
                continue;
            }
            String key = rec.key.trim();
            for (GrainType type : GrainType.values()) {
                if (key.equalsIgnoreCase(type.getName() + "TravelTime")) {
                    // Matching ignores case and the key's outer spaces; a record that matches no
                    // grain type stays unhandled for later readers.
                    travelTime.get(type).setValue(rec.value.trim());
                    rec.handled = true;
                } else if (key.equalsIgnoreCase(type.getName() + "Attenuation")) {
                    attenuation.get(type).setValue(rec.value.trim());
                    rec.handled = true;
                }
            }
        }
    }

    /** State 0 is the inflow, state 1 the outflow of the step last routed. */
    @Override
    public void updateState(int state, SedimentState sedimentState) {
        // Any state other than 0 reads the outflow.
        ComputeBuffer source = state == 0 ? previousInflow : previousOutflow;
        ComputeBuffer target = state == 0 ? sedimentState.getInflow() : sedimentState.getOutflow();
        // Copies only the grades that both buffers hold.
        for (int g = 0; g < target.size() && g < source.size(); ++g) {
            target.set(g, source.get(g));
        }
    }

    @Override
    public int computeSediment(int pulse, double lag, ComputeBuffer inputLoad, ComputeBuffer outputLoad) {
        BasinElement grades = getComputeElement();
        for (int g = 0; g < grades.getCount(); ++g) {
            GrainType type = grades.getGrade(g).getGrainType();
            // Hours to seconds, the unit of lag.
            double k = travelTime.get(type).value() * 3600.0;
            double x = attenuation.get(type).value();
            double in = inputLoad.get(g);
            double out;
            // With no travel time or no step, the inflow passes through, and it is still stored as
            // I1 and O1 below.
            if (k <= 0.0 || lag <= 0.0) {
                out = in;
            } else {
                // The three coefficients sum to 1. For example, K = 3600 s, X = 0.2 and lag = 1800
                // give d = 7560, c0 ≈ 0.048, c1 ≈ 0.429 and c2 ≈ 0.524. c0 goes negative when lag
                // < 2KX.
                double d = 2.0 * k * (1.0 - x) + lag;
                double c0 = (lag - 2.0 * k * x) / d;
                double c1 = (lag + 2.0 * k * x) / d;
                double c2 = (2.0 * k * (1.0 - x) - lag) / d;
                // A negative c0 or c2 can push the sum below zero, so it is clamped. The clamped
                // value is the one kept as O1.
                out = Math.max(0.0, c0 * in + c1 * previousInflow.get(g) + c2 * previousOutflow.get(g));
            }
            previousInflow.set(g, in);
            previousOutflow.set(g, out);
            // Adds to whatever outputLoad already holds for the grade, rather than replacing it.
            outputLoad.add(g, out);
        }
        // The input is consumed by this step.
        inputLoad.reset();
        return 0;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        for (GrainType type : GrainType.values()) {
            // UNSPECIFIED is left out of the summary, though its values are still read and used in
            // routing.
            if (type == GrainType.UNSPECIFIED) {
                continue;
            }
            // an unset value is not written
            if (travelTime.get(type).hasValue()) {
                pw.println("     " + type.getName() + " Travel Time: " + travelTime.get(type).value());
            }
            if (attenuation.get(type).hasValue()) {
                pw.println("     " + type.getName() + " Attenuation: " + attenuation.get(type).value());
            }
        }
    }
}
