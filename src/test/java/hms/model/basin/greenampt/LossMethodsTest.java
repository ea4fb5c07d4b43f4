/*
 * Each test builds a fresh basin holding one subbasin, fills that subbasin's loss parameters, and
 * copies them into a loss object. It passes that object to a loss-rate method bound to a new
 * BasinElement5, then steps the method's state with computeLoss and reads getOutflow. A return of
 * 0 from computeLossRate and computeLoss is checked before any result is read. The layered test
 * follows the wetting front across the layer boundary over three steps, and the simple test checks
 * that the loss already taken survives a second computeLossRate.
 */
package hms.model.basin.greenampt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement5;
import hms.model.basin.SubbasinElement;
import hms.model.basin.loss.LossParameters;
import hms.model.element.ElementType;

import org.junit.jupiter.api.Test;

/**
 * The layered Green and Ampt and the simple loss-rate methods (LayeredGreenAmptLossMethod,
 * SimpleLossMethod) computing with their copy of a subbasin's loss.
 */
class LossMethodsTest {

    /**
     * Sets the loss type before the test reads getLossComponent, so the parameters it gets back
     * belong to that type; a new basin per call keeps tests from sharing a subbasin.
     */
    private static SubbasinElement subbasin(LossMethodType type) {
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        sub.setLossRateMethod(type);
        return sub;
    }

    @Test
    void layeredGreenAmptTakesLowerLayerRateOnceUpperLayerIsFull() {
        SubbasinElement sub = subbasin(LossMethodType.LAYERED_GREEN_AMPT);
        LossParameters p = sub.getLossComponent();
        p.setValue(LossParameters.MOISTURE_DEFICIT, 0.3);
        p.setValue(LossParameters.WETTING_FRONT_SUCTION, 100.0);
        p.setValue(LossParameters.HYDRAULIC_CONDUCTIVITY, 5.0);
        p.setValue(LossParameters.PERCENT_IMPERVIOUS, 0.0);
        LayeredGreenAmptLoss loss = new LayeredGreenAmptLoss(sub);
        loss.setParameters(p);
        loss.setUpperThickness(10.0); // the upper layer holds 10 * 0.3 = 3
        // The worked numbers below use these as lower-layer conductivity 1, suction 50 and
        // moisture deficit 0.2.
        loss.setLowerLayer(1.0, 50.0, 0.2);

        LayeredGreenAmptLossMethod method = new LayeredGreenAmptLossMethod(new BasinElement5(null, 0, 0, 1.0));
        assertEquals(0, method.computeLossRate(loss));
        LossCalculation state = method.getState();
        // 3 of rain fills the upper layer
        assertEquals(0, state.computeLoss(null, 3.0, 0.0));
        assertEquals(0.0, method.getOutflow(), 1e-9);
        // The maximum deficit is the upper layer's capacity: thickness 10 times deficit 0.3.
        assertEquals(3.0, method.getMaximumDeficit(), 1e-9);
        // front at the layer boundary (Z = 10): f = (10 + 50) / (10 / 5) = 30 per hour
        assertEquals(0, state.computeLoss(null, 60.0, 0.0));
        assertEquals(30.0, method.getOutflow(), 1e-9);
        assertEquals(30.0, method.getLayerValue(2), 1e-9);
        // Z = 10 + 30 / 0.2 = 160: f = (160 + 50) / (2 + 150 / 1)
        assertEquals(0, state.computeLoss(null, 60.0, 0.0));
        // Only 210 / 152 ≈ 1.38 infiltrates below the deeper front, so about 58.62 of the 60 runs
        // off.
        assertEquals(60.0 - 210.0 / 152.0, method.getOutflow(), 1e-9);
    }

    @Test
    void layeredGreenAmptMethodRefusesAnotherLossType() {
        // A plain Green and Ampt subbasin, whose loss the layered method must reject by throwing
        // rather than by returning an error code.
        SubbasinElement sub = subbasin(LossMethodType.GREEN_AMPT);
        LayeredGreenAmptLossMethod method = new LayeredGreenAmptLossMethod(new BasinElement5(null, 0, 0, 1.0));
        assertThrows(IllegalArgumentException.class,
                () -> method.computeLossRate((BasinElement) sub.getLossCalculation()));
    }

    @Test
    void simpleLossMethodKeepsInitialLossTakenAcrossUpdates() {
        SubbasinElement sub = subbasin(LossMethodType.INITIAL_CONSTANT);
        LossParameters p = sub.getLossComponent();
        p.setValue(LossParameters.INITIAL_LOSS, 10.0);
        p.setValue(LossParameters.CONSTANT_RATE, 2.0);
        p.setValue(LossParameters.PERCENT_IMPERVIOUS, 0.0);
        SimpleLoss loss = new SimpleLoss(sub);
        loss.setParameters(p);

        SimpleLossMethod method = new SimpleLossMethod(new BasinElement5(null, 0, 0, 1.0));
        assertEquals(0, method.computeLossRate(loss));
        // 6 of rain all goes to the initial loss
        assertEquals(0, method.getState().computeLoss(null, 6.0, 0.0));
        assertEquals(0.0, method.getOutflow(), 1e-9);
        // a second call updates the copy's parameters and keeps the 6 taken
        assertEquals(0, method.computeLossRate(loss));
        // 4 more satisfy the initial loss, then 2 per hour: 10 - 4 - 2 = 4 of excess
        assertEquals(0, method.getState().computeLoss(null, 10.0, 0.0));
        // Had the second computeLossRate reset the copy, all 10 would have gone to the initial
        // loss and the outflow would be 0.
        assertEquals(4.0, method.getOutflow(), 1e-9);
    }
}
