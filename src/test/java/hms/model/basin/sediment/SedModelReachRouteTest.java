/*
 * Runs a reach's sediment model hour by hour with linear reservoir routing and a percent
 * deposition limit, feeding 100 units of sand in the first hour and none after. The channel helper
 * reads a kinematic wave channel from a property block and wraps it in an adapter at a discharge
 * of 50. The grade scale, route method, retention, deposition limit, series windows and route
 * input are all set before prepare, and prepare comes before any computeSediment. Each step then
 * writes the leaving load and the deposit into the reach's series.
 */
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

/** A reach's sediment model moving a load made for the test through a linear reservoir route. */
class SedModelReachRouteTest {

    private static final LocalDateTime START = LocalDateTime.of(2020, 1, 1, 0, 0);

    private static RouteSedimentAdapter channel() {
        // applyParameter is overridden to do nothing, since the channel is built with a null
        // BasinChannel and has no route to pass edits to.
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
        adapter.setDischarge(50.0);
        return adapter;
    }

    /**
     * With no transport capacity the user-specified deposition percent of sand (25 %) settles on
     * the bed; the rest goes through a 2-hour linear reservoir, so it leaves over the following
     * hours, decaying by e^-0.5 an hour, and load plus bed keep the mass that came in.
     */
    @Test
    void sandDepositsItsPercentAndTheRestLeavesThroughTheReservoir() {
        Reach reach = new Reach(new ReachInput2("Reach-1", 0, new Basin("Basin 1", "", ""), 0, 0, 0, 0));
        reach.getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
        reach.setSedimentRouteMethod(SedimentRouteMethod.LINEAR_RESERVOIR);
        BasinModel model = reach.getSedimentModel();
        LinearReservoirRoute route = (LinearReservoirRoute) model.getRouteMethod();
        // Retention is keyed by the grain type's ordinal, not by the grade's index in the scale.
        route.setRetention(GrainType.SAND.ordinal(), "2");
        model.setDepositionLimitMethod(DepositionLimitMethod.PERCENT);
        List<PropertyEntry> percent = new ArrayList<>();
        percent.add(new PropertyEntry("GrainType", "Sand"));
        percent.add(new PropertyEntry("PercentDeposition", "25"));
        percent.add(new PropertyEntry("EndGrainType", ""));
        model.readProperties(percent);

        BasinElement grades = model.getHydraulics();
        int sand = -1;
        // Keeps the index of the last sand grade found; the assertion fails the test if the scale
        // has none.
        for (int g = 0; g < grades.getCount(); ++g) {
            if (grades.getGrade(g).getGrainType() == GrainType.SAND) {
                sand = g;
            }
        }
        assertTrue(sand >= 0, "a sand grade");

        int steps = 12;
        // The first computed step is one hour after START, so the windows run steps + 1 hours to
        // hold all twelve steps.
        reach.getSedimentInflow().setWindow(START, START.plusHours(steps + 1), 60);
        reach.getSedimentRouteInflow().setWindow(START, START.plusHours(steps + 1), 60);
        reach.getSedimentDeposit().setWindow(START, START.plusHours(steps + 1), 60);
        model.setRouteInput(channel());
        model.prepare();

        TimeStep step = TimeStep.of(START, 60).next();
        TimeStep at = step;
        for (int i = 0; i < steps; ++i) {
            ComputeBuffer load = new ComputeBuffer(grades);
            // Only the first hour carries load (100 of sand), so the later outflow comes from the
            // reservoir's storage alone.
            load.set(sand, i == 0 ? 100.0 : 0.0);
            reach.getSedimentInflow().setLoad(at, load);
            at = at.next();
        }

        double out = 0.0;
        double decay = Math.exp(-0.5);
        // 25 % settles and 75 stays in motion. The reservoir is expected to keep 75 × 2 × (1 −
        // e^-0.5) ≈ 59.02, so about 15.98 leaves in the first hour.
        double expected = 75.0 - 75.0 * 2.0 * (1.0 - decay);
        for (int i = 0; i < steps; ++i) {
            model.computeSediment(step);
            double leaving = reach.getSedimentRouteInflow().getLoad(step).get(sand);
            if (i == 0) {
                assertEquals(25.0, reach.getSedimentDeposit().getLoad(step).get(sand), 1e-9);
                assertEquals(expected, leaving, 1e-9);
            } else {
                // In hour two, 59.02 × (1 − 0.6065) ≈ 23.23 leaves. From then on, each hour's
                // outflow is the previous one times e^-0.5 ≈ 0.6065.
                expected = i == 1 ? 75.0 * 2.0 * (1.0 - decay) * (1.0 - decay) : expected * decay;
                assertEquals(expected, leaving, 1e-9, "hour " + (i + 1));
            }
            out += leaving;
            step = step.next();
        }
        // What is still held after the twelfth hour is 59.02 × 0.6065^11. Outflow, storage and the
        // 25 on the bed must add back to the 100 fed in.
        double stored = 75.0 * 2.0 * (1.0 - decay) * Math.pow(decay, steps - 1);
        assertEquals(25.0, model.getBedMass().get(sand), 1e-9);
        assertEquals(100.0, out + stored + model.getBedMass().get(sand), 1e-9);
    }
}
