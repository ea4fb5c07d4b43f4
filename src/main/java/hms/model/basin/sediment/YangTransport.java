package hms.model.basin.sediment;

import hms.model.basin.sediment2.SedimentEquations;

/**
 * Yang's unit stream power total load of a size class: Yang (1973) for sand, Yang (1984) for
 * gravel (2 mm and coarser). With fall velocity ω, shear velocity u* = √(g h S) and the critical
 * velocity Vcr / ω = 2.5 / (log(u* d / ν) − 0.06) + 0.66 for u* d / ν &lt; 70 (at least 1.2), else
 * 2.05, the concentration in ppm by weight is, for sand,
 * log Ct = 5.435 − 0.286 log(ω d / ν) − 0.457 log(u* / ω)
 * + (1.799 − 0.409 log(ω d / ν) − 0.314 log(u* / ω)) log(V S / ω − Vcr S / ω),
 * and for gravel
 * log Ct = 6.681 − 0.633 log(ω d / ν) − 4.816 log(u* / ω)
 * + (2.784 − 0.305 log(ω d / ν) − 0.282 log(u* / ω)) log(V S / ω − Vcr S / ω).
 * The load is Ct 10⁻⁶ ρ Q; no load while the unit stream power is below the critical one.
 */
public class YangTransport extends SedimentParams {

    public YangTransport(BasinContext context) {
        super(context);
    }

    @Override
    public double computeTransport(SedimentReach reach, ChildElement grade, double flow, double dt) {
        Hydraulics hyd = hydraulics(reach);
        double dMm = grade.getDiameter();
        double d = dMm / 1000.0;
        double w = fallVelocity(reach, grade);
        double slope = hyd.slope();
        if (d <= 0.0 || w <= 0.0 || hyd.depth() <= 0.0 || slope <= 0.0) {
            return 0.0;
        }
        double nu = SedimentEquations.Hydraulics.viscosity(reach.getTemperature());
        double shearVelocity = Math.sqrt(GRAVITY * hyd.depth() * slope);
        double reynolds = Math.max(shearVelocity * d / nu, 1.2);
        double critical = reynolds < 70.0 ? 2.5 / (Math.log10(reynolds) - 0.06) + 0.66 : 2.05;
        double excess = hyd.velocity() * slope / w - critical * slope;
        if (excess <= 0.0) {
            return 0.0;
        }
        double logFall = Math.log10(w * d / nu);
        double logShear = Math.log10(shearVelocity / w);
        double logCt;
        if (dMm < 2.0) {
            logCt = 5.435 - 0.286 * logFall - 0.457 * logShear
                    + (1.799 - 0.409 * logFall - 0.314 * logShear) * Math.log10(excess);
        } else {
            logCt = 6.681 - 0.633 * logFall - 4.816 * logShear
                    + (2.784 - 0.305 * logFall - 0.282 * logShear) * Math.log10(excess);
        }
        return load(Math.pow(10.0, logCt) * 1.0e-6 * WATER_DENSITY * hyd.discharge(), dt);
    }

    @Override
    public SedimentKind getMethod() {
        return SedimentKind.YANG;
    }
}
