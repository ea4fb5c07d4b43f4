package hms.model.basin.hydraulics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.ParamRange;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A tainter gate's exponents (trunnion, opening, head) must add up to 1.5, so that the gate
 * equation Q = C sqrt(2g) W T^te B^be H^he gives a flow; a gate without trunnion height is an
 * error too. Both are reported to the reservoir that owns the spillway.
 */
class HydraulicsTainterGateTest {

    @Test
    void exponentsMustSumToOneAndAHalf() {
        HydraulicsContext pond = new HydraulicsContext();
        RatingCurveSpillway spillway = new RatingCurveSpillway(pond);
        spillway.setGateMethod(GateMethod.TAINTER, 1);
        TainterGate gate = (TainterGate) spillway.getGate(1);
        gate.setWidth("6.0");
        gate.setGateCoefficient("0.7");
        gate.setOrificeCoefficient("0.8");
        gate.setTrunnionHeight("4.0");
        assertEquals(0, gate.validate());

        gate.setTrunnionExponent("0.2");
        assertEquals(1, gate.validate());
        assertEquals(42938, pond.errors.get(0));

        List<Double> heard = new ArrayList<>();
        new RadialGateChangeListener(gate) {
            @Override
            public void onTrunnExpChanged(ParamRange trunnExp) {
                heard.add(trunnExp.getDoubleValue());
            }
        };
        gate.setTrunnionExponent("0.0");
        assertEquals(List.of(0.0), heard);
        assertEquals(0, gate.validate());
    }

    @Test
    void missingTrunnionHeightIsReported() {
        HydraulicsContext pond = new HydraulicsContext();
        TainterGate gate = new TainterGate(new RatingCurveSpillway(pond));
        gate.setWidth("6.0");
        gate.setGateCoefficient("0.7");
        gate.setOrificeCoefficient("0.8");
        assertEquals(1, gate.validate());
        assertEquals(42930, pond.errors.get(0));
    }
}
