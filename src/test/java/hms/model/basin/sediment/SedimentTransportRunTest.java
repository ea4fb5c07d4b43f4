package hms.model.basin.sediment;

import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.ReachInput2;
import hms.model.basin.kwave.BasinChannel;
import hms.model.basin.kwave.KWaveChannel;
import hms.model.basin.kwave.RouteSedimentAdapter;
import hms.util.PropertyEntry;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A reach's sediment step carrying what its transport method lets the flow carry. */
class SedimentTransportRunTest {

    private static final LocalDateTime START = LocalDateTime.of(2020, 1, 1, 0, 0);

    /** A 20 m wide rectangular kinematic wave channel at slope 0.001 with the flow. */
    private static RouteSedimentAdapter channel(double flow) {
        KWaveChannel channel = new KWaveChannel(() -> 2, (BasinChannel) null) {
            @Override
            protected void applyParameter(Parameter2<?> parameter) {
                // no route to tell
            }
        };
        List<PropertyEntry> block = new ArrayList<>();
        block.add(new PropertyEntry("Length", "5000"));
        block.add(new PropertyEntry("Slope", "0.001"));
        block.add(new PropertyEntry("Mannings n", "0.035"));
        block.add(new PropertyEntry("Width", "20"));
        block.add(new PropertyEntry("Side Slope", "0"));
        channel.readParameters(block);
        channel.refreshDimensions();
        RouteSedimentAdapter adapter = new RouteSedimentAdapter(channel);
        adapter.setDischarge(flow);
        return adapter;
    }

    /** The load leaving the reach in the first hour for a sand inflow far above capacity. */
    private static double sandOut(SedimentKind kind, RouteSedimentAdapter adapter, double[] diameter) {
        return gradeOut(kind, GrainType.SAND, adapter, diameter);
    }

    /**
     * The load of the grade of a grain type leaving the reach in the first hour for an inflow far
     * above capacity; diameter gets the bed's median diameter and the water temperature.
     */
    private static double gradeOut(SedimentKind kind, GrainType type, RouteSedimentAdapter adapter,
            double[] diameter) {
        Reach reach = new Reach(new ReachInput2("Reach-1", 0, new Basin("Basin 1", "", ""), 0, 0, 0, 0));
        reach.getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
        if (kind == SedimentKind.KRONE_PARTHENAIDES) {
            reach.getSedimentProperties().setMethod(kind);
            reach.getTransport().applyRecords(new ArrayList<>(List.of(
                    new PropertyEntry("CohesiveShearThreshold", "50"),
                    new PropertyEntry("CohesiveMassErosionThreshold", "100"),
                    new PropertyEntry("CohesiveErosionRate", "0.0001"),
                    new PropertyEntry("CohesiveMassErosionRate", "0.001"))));
        } else {
            reach.getSedimentProperties().setSedimentTransportType(kind);
        }
        reach.setSedimentRouteMethod(SedimentRouteMethod.NONE);
        BasinModel model = reach.getSedimentModel();
        model.setTempAverage("15");
        BasinElement grades = model.getHydraulics();
        int sand = -1;
        for (int g = 0; g < grades.getCount(); ++g) {
            if (grades.getGrade(g).getGrainType() == type) {
                sand = g;
            }
        }
        reach.getSedimentInflow().setWindow(START, START.plusHours(2), 60);
        reach.getSedimentRouteInflow().setWindow(START, START.plusHours(2), 60);
        reach.getSedimentDeposit().setWindow(START, START.plusHours(2), 60);
        model.setRouteInput(adapter);
        model.prepare();
        TimeStep step = TimeStep.of(START, 60).next();
        ComputeBuffer load = new ComputeBuffer(grades);
        load.set(sand, 1.0e6);
        reach.getSedimentInflow().setLoad(step, load);
        model.computeSediment(step);
        diameter[0] = model.getMedianDiameter();
        diameter[diameter.length - 1] = diameter.length > 1 ? model.getTemperature() : diameter[0];
        return reach.getSedimentRouteInflow().getLoad(step).get(sand);
    }

    /**
     * Meyer-Peter and Mueller: the flow carries its capacity of the bed's median sand, q = 8 (θ −
     * 0.047)^1.5 √((s − 1) g d³) per metre of width over the hour, the rest deposits; three times
     * the flow carries more.
     */
    @Test
    void meyerPeterMuellerLoadFollowsTheFlow() {
        RouteSedimentAdapter low = channel(50.0);
        double[] d = new double[1];
        double out = sandOut(SedimentKind.MEYER_PETER_MUELLER, low, d);
        double g = 9.80665, h = low.getDepth(), dm = d[0] / 1000.0;
        double radius = 20.0 * h / (20.0 + 2.0 * h);
        double theta = 1000.0 * g * radius * 0.001 / (1650.0 * g * dm);
        double tonnesPerDay = 8.0 * Math.pow(theta - 0.047, 1.5) * Math.sqrt(1.65 * g * dm * dm * dm) * 20.0 * 2650.0
                * 86400.0 / 1000.0;
        assertEquals(tonnesPerDay / 24.0, out, out * 1e-9);
        assertTrue(sandOut(SedimentKind.MEYER_PETER_MUELLER, channel(150.0), d) > out);
    }

    /**
     * Each other method computes in the run: three times the flow carries more sand (Ackers-White,
     * Yang, Wilcock, Laursen-Copeland, Toffaleti) or keeps more silt from settling (Krone and Partheniades);
     * Ackers-White's sand load by hand, with the 1990 coefficients.
     */
    @Test
    void otherMethodsLoadsFollowTheFlow() {
        double[] t = new double[2];
        for (SedimentKind kind : List.of(SedimentKind.ACKERS_WHITE, SedimentKind.YANG, SedimentKind.WILCOCK,
                SedimentKind.LAURSEN_COPELAND, SedimentKind.TOFFALETI, SedimentKind.KRONE_PARTHENAIDES)) {
            GrainType type = kind == SedimentKind.KRONE_PARTHENAIDES ? GrainType.SILT : GrainType.SAND;
            double low = gradeOut(kind, type, channel(50.0), t);
            assertTrue(low > 0.0 && low < 1.0e6, kind + " " + low);
            assertTrue(gradeOut(kind, type, channel(150.0), t) > low, kind.toString());
        }
        RouteSedimentAdapter flow = channel(50.0);
        double out = sandOut(SedimentKind.ACKERS_WHITE, flow, t);
        double g = 9.80665, h = flow.getDepth(), v = 50.0 / (20.0 * h), d = Math.sqrt(0.0625 * 2.0) / 1000.0;
        double nu = 1.79e-6 / (1.0 + 0.0337 * t[1] + 0.000221 * t[1] * t[1]);
        double dgr = d * Math.cbrt(g * 1.65 / (nu * nu)), lg = Math.log10(dgr);
        double n = 1.0 - 0.56 * lg, a = 0.23 / Math.sqrt(dgr) + 0.14, m = 6.83 / dgr + 1.67;
        double c = Math.pow(10.0, 2.79 * lg - 0.98 * lg * lg - 3.46), ustar = Math.sqrt(g * h * 0.001);
        double fgr = Math.pow(ustar, n) / Math.sqrt(g * d * 1.65)
                * Math.pow(v / (Math.sqrt(32.0) * Math.log10(10.0 * h / d)), 1.0 - n);
        double x = c * Math.pow(fgr / a - 1.0, m) * 2.65 * d / (h * Math.pow(ustar / v, n));
        assertEquals(x * 1000.0 * 50.0 * 3600.0 / 1000.0, out, out * 1e-9);
    }

    /**
     * Toffaleti: the finer grade of the gradation (sand) stays in suspension over the upper zones
     * and the flow carries more of it than of the coarser gravel.
     */
    @Test
    void toffaletiCarriesMoreOfTheFinerGrade() {
        double[] t = new double[2];
        double sand = gradeOut(SedimentKind.TOFFALETI, GrainType.SAND, channel(100.0), t);
        double gravel = gradeOut(SedimentKind.TOFFALETI, GrainType.GRAVEL, channel(100.0), t);
        assertTrue(gravel > 0.0 && sand > 10.0 * gravel, sand + " " + gravel);
    }
}
