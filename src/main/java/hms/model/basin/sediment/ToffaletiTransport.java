package hms.model.basin.sediment;

import hms.model.basin.sediment2.SedimentEquations;

/**
 * Toffaleti (1968, 1969) total load of a size class, in the US customary units the method is
 * published in (ft, s, degrees Fahrenheit, short tons per day per foot of width). The depth is
 * split into a bed layer (to 2 d), a lower (to R / 11.24), a middle (to R / 2.5) and an upper
 * zone; the velocity follows u = (1 + nv) V (y / R)^nv with nv = 0.1198 + 0.00048 T, the
 * concentration falls off with the exponents 0.756 z, z and 1.5 z of the zones, with
 * z = ω V / (cz R S) and cz = 260.67 − 0.667 T. The bed load of the class is
 * gsb = 0.600 / ((TT A k4 / V²)^(5/3) (d / 0.00058)^(5/3)) with TT = 1.10 (0.051 + 0.00009 T),
 * A k4 read from Toffaleti's curve of (10⁵ ν)^(1/3) / (10 u*') (at least 16) and
 * u*' = √(g R' S) the grain shear velocity, R' from Einstein's V / u*' = 5.75 log(12.27 R' / d65)
 * (d65 taken as the bed's median size, the size the reach's bed gives). With M = gsb / (2 d)^(1 + nv − 0.756 z):
 * gssL = M ((R / 11.24)^(1 + nv − 0.756 z) − (2 d)^(1 + nv − 0.756 z)) / (1 + nv − 0.756 z),
 * gssM = M (R / 11.24)^(0.244 z) ((R / 2.5)^(1 + nv − z) − (R / 11.24)^(1 + nv − z)) / (1 + nv − z),
 * gssU = M (R / 11.24)^(0.244 z) (R / 2.5)^(0.5 z) (R^(1 + nv − 1.5 z) − (R / 2.5)^(1 + nv − 1.5 z))
 * / (1 + nv − 1.5 z); the load is (gsb + gssL + gssM + gssU) times the width.
 */
public class ToffaletiTransport extends SedimentParams {

    private static final double FT = 0.3048;
    private static final double G_FT = 32.174;
    private static final double SHORT_TON_KG = 907.18474;

    public ToffaletiTransport(BasinContext context) {
        super(context);
    }

    @Override
    public double computeTransport(SedimentReach reach, ChildElement grade, double flow, double dt) {
        Hydraulics hyd = hydraulics(reach);
        double d = grade.getDiameter() / 1000.0 / FT;
        double w = fallVelocity(reach, grade) / FT;
        double r = hyd.radius() / FT;
        double v = hyd.velocity() / FT;
        double s = hyd.slope();
        if (d <= 0.0 || w <= 0.0 || r <= 0.0 || v <= 0.0 || s <= 0.0 || hyd.width() <= 0.0) {
            return 0.0;
        }
        double tempF = reach.getTemperature() * 1.8 + 32.0;
        double nu = SedimentEquations.Hydraulics.viscosity(reach.getTemperature()) / (FT * FT);
        double nv = 0.1198 + 0.00048 * tempF;
        double cz = 260.67 - 0.667 * tempF;
        double z = w * v / (cz * r * s);
        double bed65 = getGrainSize(reach) / 1000.0 / FT;
        double shear = grainShearVelocity(v, r, s, bed65 > 0.0 ? bed65 : d);
        double abscissa = Math.cbrt(1.0e5 * nu) / (10.0 * shear);
        double ak4 = Math.max(16.0, 16.0 * Math.pow(abscissa / 0.5, 1.5));
        double tt = 1.10 * (0.051 + 0.00009 * tempF);
        double bedLoad = 0.600 / (Math.pow(tt * ak4 / (v * v), 5.0 / 3.0) * Math.pow(d / 0.00058, 5.0 / 3.0));
        double bed = 2.0 * d;
        double lower = r / 11.24;
        double middle = r / 2.5;
        double m = bedLoad / Math.pow(bed, 1.0 + nv - 0.756 * z);
        double gLower = m * integral(bed, lower, 1.0 + nv - 0.756 * z);
        double gMiddle = m * Math.pow(lower, 0.244 * z) * integral(lower, middle, 1.0 + nv - z);
        double gUpper = m * Math.pow(lower, 0.244 * z) * Math.pow(middle, 0.5 * z) * integral(middle, r, 1.0 + nv - 1.5 * z);
        double tonsPerDay = (bedLoad + Math.max(0.0, gLower) + Math.max(0.0, gMiddle) + Math.max(0.0, gUpper))
                * hyd.width() / FT;
        return load(tonsPerDay * SHORT_TON_KG / 86400.0, dt);
    }

    /** (b^e − a^e) / e, the integral of y^(e − 1) from a to b (ln(b / a) where e is 0). */
    private static double integral(double a, double b, double e) {
        if (b <= a) {
            return 0.0;
        }
        return Math.abs(e) < 1.0e-9 ? Math.log(b / a) : (Math.pow(b, e) - Math.pow(a, e)) / e;
    }

    /**
     * The grain shear velocity u*' = √(g R' S), R' (at most R) solving Einstein's
     * V / u*' = 5.75 log(12.27 R' / d65) by bisection.
     */
    private static double grainShearVelocity(double v, double r, double s, double d65) {
        double lo = d65 / 12.27 * 1.0001;
        double hi = r;
        if (residual(v, hi, s, d65) >= 0.0) {
            return Math.sqrt(G_FT * r * s);
        }
        for (int i = 0; i < 100; ++i) {
            double mid = 0.5 * (lo + hi);
            if (residual(v, mid, s, d65) > 0.0) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return Math.sqrt(G_FT * hi * s);
    }

    /** V − u*' 5.75 log(12.27 R' / d65): positive while R' is too small to carry the velocity. */
    private static double residual(double v, double rPrime, double s, double d65) {
        return v - Math.sqrt(G_FT * rPrime * s) * 5.75 * Math.log10(12.27 * rPrime / d65);
    }

    @Override
    public SedimentKind getMethod() {
        return SedimentKind.TOFFALETI;
    }
}
