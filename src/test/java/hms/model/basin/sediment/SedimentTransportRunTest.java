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
        Reach reach = new Reach(new ReachInput2("Reach-1", 0, new Basin("Basin 1", "", ""), 0, 0, 0, 0));
        reach.getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
        reach.getSedimentProperties().setSedimentTransportType(kind);
        reach.setSedimentRouteMethod(SedimentRouteMethod.NONE);
        BasinModel model = reach.getSedimentModel();
        BasinElement grades = model.getHydraulics();
        int sand = -1;
        for (int g = 0; g < grades.getCount(); ++g) {
            if (grades.getGrade(g).getGrainType() == GrainType.SAND) {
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
}
