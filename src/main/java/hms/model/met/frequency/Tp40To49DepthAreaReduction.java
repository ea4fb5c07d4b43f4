package hms.model.met.frequency;

import java.io.PrintWriter;

/**
 * The TP-40/TP-49 depth-area reduction of a frequency storm: each cumulative depth of the storm's
 * depth curve is multiplied by the areal reduction factor of the Weather Bureau's depth-area
 * curves (TP-29, used by TP-40 and TP-49) for its duration and the storm area. The curves are
 * taken in the closed form fitted to them by Leclerc and Schaake (1972):
 * <pre>  ARF = 1 - exp(-1.1 t^0.25) + exp(-1.1 t^0.25 - 0.01 A)</pre>
 * with the duration t in hours and the area A in square miles (an SI storm area, in square
 * kilometres, is converted). With no storm area set the depths pass unreduced.
 */
public class Tp40To49DepthAreaReduction extends DepthAreaReduction {

    /** Square kilometres in one square mile. */
    private static final double KM2_PER_MI2 = 2.589988110336;

    public Tp40To49DepthAreaReduction(BasePrecipMethod owner) {
        super(owner);
    }

    @Override
    public RainfallType getReductionType() {
        return RainfallType.TP_40_TP_49;
    }

    /** The areal reduction factor for a duration (minutes) and an area (square miles). */
    static double reductionFactor(double durationMinutes, double areaSquareMiles) {
        double hours = durationMinutes / 60.0;
        double decay = 1.1 * Math.pow(hours, 0.25);
        return 1.0 - Math.exp(-decay) + Math.exp(-decay - 0.01 * areaSquareMiles);
    }

    /** The storm area in square miles, or a negative value when it is not set. */
    private double areaSquareMiles() {
        if (!getDepthParam().isSet()) {
            return -1.0;
        }
        double area = getDepthParam().getHecValue().value();
        boolean metric = getOwner() != null && getOwner().getUnitSystem() == 2;
        return metric ? area / KM2_PER_MI2 : area;
    }

    @Override
    public double[] applyReduction(double[] durations, double[] depths) {
        double area = areaSquareMiles();
        double[] reduced = new double[depths.length];
        for (int i = 0; i < depths.length; i++) {
            reduced[i] = area > 0.0 ? depths[i] * reductionFactor(durations[i], area) : depths[i];
        }
        return reduced;
    }

    @Override
    public void writeSummary(PrintWriter out) {
        out.println("     Depth-Area Reduction Method: " + getReductionType());
    }
}
