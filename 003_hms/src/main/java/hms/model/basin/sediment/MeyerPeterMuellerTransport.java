package hms.model.basin.sediment;

import java.util.List;

import hms.MessageLog;
import hms.util.PropertyEntry;

/**
 * MeyerPeterMuellerTransport.
 * <p/>
 * Computes sediment transport rate using the Meyer-Peter-Mueller equation.
 */
public class MeyerPeterMuellerTransport extends SedimentParams {

    /**
     * MeyerPeterMuellerTransport.
     * <p/>
     * Construct a Meyer-Peter-Mueller method set of parameters for sediment
     * transport rate computation.
     *
     * @param context from basin model.
     */
    public MeyerPeterMuellerTransport(BasinContext context) {
        super(context);
    }

    @Override
    public void setSizeClass(int sizeClass) {
    }

    /**
     * Reports zero size classes, and setSizeClass and setGrainSizes ignore their input. The grain
     * size used comes only from getGrainSize(model).
     */
    @Override
    public int getSizeCount(MessageLog messageLog) {
        return 0;
    }

    @Override
    public double computeTransport(SedimentReach model, ChildElement element, double flow, double rate) {
        double Q = flow;
        double S = model.getRouteAdapter().getSlope();
        // Depth passed to the equation is capped at the adapter's maximum depth. The equation
        // result is scaled by rate/86400, so a rate of 43200 halves it.
        hms.model.basin.kwave.RouteSedimentAdapter adapter = model.getRouteAdapter();
        // 86400 seconds per day
        return transport.TransportEquations.meyerPeterMueller(Q, S, adapter.getWidth(), adapter.getLength(),
                Math.min(adapter.getMaxDepth(), model.getSettings().value()),
                adapter.getSideSlope(), getGrainSize(model),
                model.getTemperature(), 1000.0, 0.047, sedimentDensity(model),
                model.getReach().getUnitSystem() == 1) * (rate / 86400.0);
    }

    @Override
    public void setGrainSizes(List<PropertyEntry> records) {
    }

    @Override
    public SedimentKind getMethod() {
        return SedimentKind.MEYER_PETER_MUELLER;
    }

}
