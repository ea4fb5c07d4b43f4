package hms.model.basin.sediment;

import transport.ErosionFormulas;

/**
 * Wilcock-Crowe (2003) surface-based bed load of a size class, by
 * {@link ErosionFormulas#computeWilcock}: the bed surface holds the reach's grades in equal
 * shares, so the fraction Fi of a grade is 1 / n, the mean size Dsm the geometric mean of the
 * grades' sizes and the sand fraction Fs the share of sand grades. The formula gives kg/s per metre
 * of width of the flow per width Q / B; the load is that times the width.
 */
public class WilcockTransport extends SedimentParams {

    public WilcockTransport(BasinContext context) {
        super(context);
    }

    @Override
    public double computeTransport(SedimentReach reach, ChildElement grade, double flow, double dt) {
        Hydraulics hyd = hydraulics(reach);
        BasinElement grades = reach.getHydraulics();
        int count = grades.getCount();
        if (count == 0 || hyd.width() <= 0.0) {
            return 0.0;
        }
        double logSum = 0.0;
        int sand = 0;
        for (int g = 0; g < count; ++g) {
            logSum += Math.log(grades.getGrade(g).getDiameter());
            if (grades.getGrade(g).getGrainType() == GrainType.SAND) {
                ++sand;
            }
        }
        double meanSize = Math.exp(logSum / count);
        double perWidth = ErosionFormulas.computeWilcock(grade.getDiameter(), meanSize, 1.0 / count,
                (double) sand / count, WATER_DENSITY, sedimentDensity(reach) / WATER_DENSITY, GRAVITY, hyd.slope(), 1000.0,
                Double.MAX_VALUE, hyd.discharge() / hyd.width(), false);
        return load(perWidth * hyd.width(), dt);
    }

    @Override
    public SedimentKind getMethod() {
        return SedimentKind.WILCOCK;
    }
}
