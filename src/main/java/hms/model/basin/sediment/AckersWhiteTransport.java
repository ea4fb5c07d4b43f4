package hms.model.basin.sediment;

import hms.model.basin.sediment2.SedimentEquations;

/**
 * Ackers-White (1973) total load of a size class, with the coefficients HR Wallingford revised in
 * 1990. With the dimensionless grain size Dgr = d (g (s − 1) / ν²)^(1/3):
 * for 1 &lt; Dgr ≤ 60, n = 1 − 0.56 log Dgr, A = 0.23 / √Dgr + 0.14, m = 6.83 / Dgr + 1.67 and
 * log C = 2.79 log Dgr − 0.98 (log Dgr)² − 3.46; for Dgr &gt; 60, n = 0, A = 0.17, m = 1.78 and
 * C = 0.025. The mobility Fgr = u*^n / √(g d (s − 1)) (V / (√32 log(10 h / d)))^(1 − n) with
 * u* = √(g h S) gives Ggr = C (Fgr / A − 1)^m, and the sediment flux per flux of water by weight
 * X = Ggr s d / (h (u* / V)^n); the load is X ρ Q. Grains finer than Dgr = 1 (about 0.04 mm) are
 * outside the formula and carry nothing by it.
 */
public class AckersWhiteTransport extends SedimentParams {

    public AckersWhiteTransport(BasinContext context) {
        super(context);
    }

    @Override
    public double computeTransport(SedimentReach reach, ChildElement grade, double flow, double dt) {
        Hydraulics hyd = hydraulics(reach);
        double d = grade.getDiameter() / 1000.0;
        double h = hyd.depth();
        double v = hyd.velocity();
        if (d <= 0.0 || h <= 0.0 || v <= 0.0 || hyd.slope() <= 0.0) {
            return 0.0;
        }
        double s = sedimentDensity(reach) / WATER_DENSITY;
        double nu = SedimentEquations.Hydraulics.viscosity(reach.getTemperature());
        double dgr = d * Math.cbrt(GRAVITY * (s - 1.0) / (nu * nu));
        if (dgr <= 1.0) {
            return 0.0;
        }
        double n;
        double a;
        double m;
        double c;
        if (dgr <= 60.0) {
            double logD = Math.log10(dgr);
            n = 1.0 - 0.56 * logD;
            a = 0.23 / Math.sqrt(dgr) + 0.14;
            m = 6.83 / dgr + 1.67;
            c = Math.pow(10.0, 2.79 * logD - 0.98 * logD * logD - 3.46);
        } else {
            n = 0.0;
            a = 0.17;
            m = 1.78;
            c = 0.025;
        }
        double shearVelocity = Math.sqrt(GRAVITY * h * hyd.slope());
        double fgr = Math.pow(shearVelocity, n) / Math.sqrt(GRAVITY * d * (s - 1.0))
                * Math.pow(v / (Math.sqrt(32.0) * Math.log10(10.0 * h / d)), 1.0 - n);
        if (fgr <= a) {
            return 0.0;
        }
        double ggr = c * Math.pow(fgr / a - 1.0, m);
        double x = ggr * s * d / (h * Math.pow(shearVelocity / v, n));
        return load(x * WATER_DENSITY * hyd.discharge(), dt);
    }

    @Override
    public SedimentKind getMethod() {
        return SedimentKind.ACKERS_WHITE;
    }
}
