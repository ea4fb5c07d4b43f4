package hms.model.basin.sediment;

/**
 * Laursen (1958) total load of a size class, with Copeland's modification (Copeland and Thomas
 * 1989) that carries it into gravel. The concentration by weight, in percent, is
 * c = (d / D)^(7/6) (τ'₀ / τc − 1) f(u* / ω), with the grain shear τ'₀ = ρ V² / 58 (d50 / D)^(1/3)
 * (d50 the median size of the bed), the critical shear τc = 0.039 (ρs − ρ) g d of the Shields curve
 * Copeland takes for sand and gravel alike, u* = √(g D S) and ω the fall velocity of the class.
 * Laursen's function f(u* / ω) is his curve, read as three power-law pieces through f(0.3) = 12 and
 * f(3) = 301: slope 0.25 below 0.3 (Copeland's bed-load end), 1.4 between and 2.2 above (the
 * suspended end). The load is 0.01 c ρ Q; no load while the grain shear is below the critical one.
 */
public class LaursenCopelandTransport extends SedimentParams {

    public LaursenCopelandTransport(BasinContext context) {
        super(context);
    }

    @Override
    public double computeTransport(SedimentReach reach, ChildElement grade, double flow, double dt) {
        Hydraulics hyd = hydraulics(reach);
        double d = grade.getDiameter() / 1000.0;
        double d50 = getGrainSize(reach) / 1000.0;
        double w = fallVelocity(reach, grade);
        double h = hyd.depth();
        double v = hyd.velocity();
        if (d <= 0.0 || d50 <= 0.0 || w <= 0.0 || h <= 0.0 || v <= 0.0 || hyd.slope() <= 0.0) {
            return 0.0;
        }
        double grainShear = WATER_DENSITY * v * v / 58.0 * Math.cbrt(d50 / h);
        double criticalShear = 0.039 * (sedimentDensity(reach) - WATER_DENSITY) * GRAVITY * d;
        if (grainShear <= criticalShear) {
            return 0.0;
        }
        double shearVelocity = Math.sqrt(GRAVITY * h * hyd.slope());
        double percent = Math.pow(d / h, 7.0 / 6.0) * (grainShear / criticalShear - 1.0)
                * laursenFunction(shearVelocity / w);
        return load(0.01 * percent * WATER_DENSITY * hyd.discharge(), dt);
    }

    /** Laursen's f(u* / ω). */
    static double laursenFunction(double ratio) {
        if (ratio < 0.3) {
            return 12.0 * Math.pow(ratio / 0.3, 0.25);
        }
        if (ratio < 3.0) {
            return 12.0 * Math.pow(ratio / 0.3, 1.4);
        }
        return 12.0 * Math.pow(10.0, 1.4) * Math.pow(ratio / 3.0, 2.2);
    }

    @Override
    public SedimentKind getMethod() {
        return SedimentKind.LAURSEN_COPELAND;
    }
}
