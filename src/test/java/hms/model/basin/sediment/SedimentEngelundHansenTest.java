/*
 * Checks that the Engelund-Hansen transport made by SedimentParams.create gives, over one hour, a
 * twenty-fourth of a daily load worked out by hand. The flow depth used is the channel's depth, or
 * the reach's depth setting where that is shallower. The reach helper wraps a kinematic wave
 * channel read from a property block in an adapter at the given flow. It returns a SedimentReach
 * stub whose settings carry the depth setting, while its other members return fixed values.
 */
package hms.model.basin.sediment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.ParamRange;
import hms.model.Parameter2;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.ReachElement;
import hms.model.basin.ReachInput2;
import hms.model.basin.kwave.BasinChannel;
import hms.model.basin.kwave.KWaveChannel;
import hms.model.basin.kwave.RouteSedimentAdapter;
import hms.util.PropertyEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SedimentEngelundHansenTest {

    /** Engelund-Hansen total load (tonnes/day) of a wide channel, written out for the check. */
    private static double engelundHansen(double dMm, double q, double b, double h, double slope) {
        // The diameter arrives in millimetres and is turned into metres; s = 2.65 is the relative
        // density of the grains.
        double g = 9.80665, rho = 1000.0, rhoS = 2650.0, d = dMm / 1000.0, s = rhoS / rho;
        // Mean velocity of a rectangular section of width b and depth h.
        double v = q / (b * h);
        // Shields parameter, with the depth standing in for the hydraulic radius as in a wide
        // channel.
        double theta = rho * g * h * slope / ((rhoS - rho) * g * d);
        double unit = 0.05 * v * v * Math.sqrt(d / ((s - 1.0) * g)) * Math.pow(theta, 1.5);
        // The unit load is in m²/s. Times width and grain density it gives kg/s, and × 86400 /
        // 1000 turns that into tonnes per day.
        return unit * b * rhoS * 86400.0 / 1000.0;
    }

    /** A reach with a kinematic wave channel read from its block; the depth setting caps the depth. */
    private static SedimentReach reach(double depthSetting, double flow) {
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
        return new SedimentReach() {
            public ParamRange getSettings() { return new ParamRange(depthSetting); }
            public double getTemperature() { return 15.0; }
            public BasinElement getHydraulics() { return null; }
            public RouteSedimentAdapter getRouteAdapter() { return adapter; }
            public ReachElement getReach() { return new Reach(new ReachInput2("Reach-1", 0, new Basin("Basin 1", "", ""), 0, 0, 0, 0)); }
            public double getFallVelocity(ChildElement grade) { return 0.0; }
            public double getMedianDiameter() { return 0.35; }
        };
    }

    /**
     * A basin naming Engelund-Hansen gets that method; over an hour it moves 1/24 of the daily load
     * of the grade, at the channel's depth for the flow, or at the reach's depth setting when that
     * is shallower.
     */
    @Test
    void transportOverAStepUsesChannelDepthCappedByTheReachSetting() {
        SedimentParams method = SedimentParams.create(SedimentKind.ENGELUND_HANSEN, null, 2);
        assertInstanceOf(EngelundHansenTransport.class, method);
        ChildElement sand = new ChildElement("medium sand", GrainType.SAND, 0.25, 0.5);
        // The geometric mean of the grade's bounds, sqrt(0.125) ≈ 0.354 mm, is the diameter the
        // hand formula uses.
        double d = Math.sqrt(0.25 * 0.5);

        SedimentReach deep = reach(100.0, 50.0);
        double h = deep.getRouteAdapter().getDepth();
        // The flow depth must fall between 0.5 and 100. Then the setting of 100 leaves it alone,
        // while the setting of 0.5 below is shallower and takes over.
        assertTrue(h > 0.5 && h < 100.0, "flow depth " + h);
        double expected = engelundHansen(d, 50.0, 20.0, h, 0.001) / 24.0;
        // The tolerance is relative, a billionth of the expected load.
        assertEquals(expected, method.computeTransport(deep, sand, 50.0, 3600.0), expected * 1e-9);

        SedimentReach capped = reach(0.5, 50.0);
        // Here the hand formula uses the 0.5 setting in place of the channel's flow depth.
        expected = engelundHansen(d, 50.0, 20.0, 0.5, 0.001) / 24.0;
        assertEquals(expected, method.computeTransport(capped, sand, 50.0, 3600.0), expected * 1e-9);
    }
}
