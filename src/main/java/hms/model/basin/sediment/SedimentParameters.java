package hms.model.basin.sediment;

/**
 * The sediment limits of a reservoir's pool that its dam top is checked against
 * (NonLevelDamTop.validate): the lowest and the highest elevation of the flow surface the sediment
 * computes over. Either is missing (-3.4028234663852886E38) where the pool sets none, which turns
 * its check off.
 */
public class SedimentParameters {

    private static final double MISSING = -3.4028234663852886E38;

    private final double lowest;
    private final double highest;

    /** No limits. */
    public SedimentParameters() {
        this(MISSING, MISSING);
    }

    /** Limits in SI units (m). */
    public SedimentParameters(double lowest, double highest) {
        this.lowest = lowest;
        this.highest = highest;
    }

    /** The lowest flow surface elevation in the unit system given (1 English: ft, 2 SI: m). */
    public double getLowestElevation(int unitSystem) {
        return toUnits(lowest, unitSystem);
    }

    /** The highest flow surface elevation in the unit system given (1 English: ft, 2 SI: m). */
    public double getHighestElevation(int unitSystem) {
        return toUnits(highest, unitSystem);
    }

    private static double toUnits(double metres, int unitSystem) {
        return metres == MISSING || unitSystem != 1 ? metres : metres / 0.3048;
    }
}
