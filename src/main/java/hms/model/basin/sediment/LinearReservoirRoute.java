package hms.model.basin.sediment;

import hms.Dimension2;
import hms.ParamRange;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * Linear reservoir sediment routing: the load of each grade goes into a storage whose outflow
 * rate is the storage over the retention time of the grade's grain type (clay, silt, sand,
 * gravel, cobble, boulder). Over a step the inflow is taken as steady, so the storage decays
 * exponentially toward inflow times retention, and what leaves is the storage before plus the
 * inflow less the storage after. A retention time of zero passes the load straight through.
 */
public class LinearReservoirRoute extends SedimentRoute {

    private static final int TYPES = GrainType.values().length - 1;

    /** Retention time in hours, one per grain type (by ordinal). */
    private final ParamRange[] retention;
    private ComputeBuffer storage;

    public LinearReservoirRoute(BasinModel element) {
        super(element);
        retention = new ParamRange[TYPES];
        for (int i = 0; i < TYPES; ++i) {
            retention[i] = new ParamRange(0.0, Double.MAX_VALUE, 3, Dimension2.OTHER_DIMENSION, "HR", "HR");
        }
    }

    public LinearReservoirRoute(LinearReservoirRoute other, BasinModel element) {
        super(element);
        retention = new ParamRange[TYPES];
        for (int i = 0; i < TYPES; ++i) {
            retention[i] = new ParamRange(other.retention[i]);
        }
    }

    /** The retention time of the grain type of ordinal index, in hours. */
    public ParamRange getRetention(int index) {
        return retention[index];
    }

    public ParamRange getParameter(int index) {
        return getRetention(index);
    }

    public void setRetention(int index, String text) {
        retention[index].setValue(text);
        getElement().markChanged();
        for (SedimentRouteObserver observer : copyObservers()) {
            if (observer instanceof RetentionListener listener) {
                listener.parameterChanged(index, retention[index]);
            }
        }
    }

    /** The name of the reach the route belongs to. */
    public String getElementName() {
        return getElement().getReach().getName();
    }

    @Override
    public SedimentRouteMethod getRouteMethod() {
        return SedimentRouteMethod.LINEAR_RESERVOIR;
    }

    @Override
    public int getStateCount() {
        return 1;
    }

    @Override
    public void initialize(int numSubreaches) {
        storage = new ComputeBuffer(getComputeElement());
    }

    @Override
    public void readProperties(List<PropertyEntry> parameters) {
        for (PropertyEntry rec : parameters) {
            if (rec.handled || rec.key == null) {
                continue;
            }
            for (int i = 0; i < TYPES; ++i) {
                if (rec.key.trim().equalsIgnoreCase(GrainType.values()[i].getName() + "RetentionTime")) {
                    retention[i].setValue(rec.value.trim());
                    rec.handled = true;
                }
            }
        }
    }

    /** The storage of the route, grade by grade. */
    @Override
    public void updateState(int state, SedimentState sedimentState) {
        ComputeBuffer target = sedimentState.getStorage();
        for (int g = 0; g < target.size() && g < storage.size(); ++g) {
            target.set(g, storage.get(g));
        }
    }

    /**
     * Routes one step of lag seconds: inflowing mass I over the step with retention k gives the
     * storage S' = S e^(-dt/k) + I (k/dt)(1 - e^(-dt/k)) and the outflow S + I - S'.
     */
    @Override
    public int computeSediment(int pulse, double lag, ComputeBuffer inputLoad, ComputeBuffer outputLoad) {
        BasinElement grades = getComputeElement();
        for (int g = 0; g < grades.getCount(); ++g) {
            GrainType type = grades.getGrade(g).getGrainType();
            double k = type == GrainType.UNSPECIFIED ? 0.0 : retention[type.ordinal()].value() * 3600.0;
            double in = inputLoad.get(g);
            double before = storage.get(g);
            double after;
            if (k <= 0.0 || lag <= 0.0) {
                after = 0.0;
            } else {
                double decay = Math.exp(-lag / k);
                after = before * decay + in * (k / lag) * (1.0 - decay);
            }
            storage.set(g, after);
            outputLoad.add(g, before + in - after);
        }
        inputLoad.reset();
        return 0;
    }

    @Override
    public void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        for (int i = 0; i < TYPES; ++i) {
            if (retention[i].hasValue()) {
                pw.println("     " + GrainType.values()[i].getName() + " Retention Time: " + retention[i].value());
            }
        }
    }
}
