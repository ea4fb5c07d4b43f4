package hms.model.basin.greenampt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement5;
import hms.model.basin.SubbasinElement;
import hms.model.basin.loss.CapillaryMode;
import hms.model.basin.loss.LossParameters;
import hms.model.element.ElementType;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The loss-rate methods of a subbasin cell (GreenAmptLossMethod, ScsLossMethod,
 * DeficitConstantLossMethod) computing from the loss the basin reader made for a subbasin: the
 * method takes a computing copy of the loss and splits each step's rain into excess and loss; a
 * gridded loss samples its grids at the cell.
 */
class ComputeGreenAmptLossMethodTest {

    @Test
    void greenAmptMethodInfiltratesUpToPondedCapacity(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("ga.basin");
        Files.writeString(file, String.join("\n",
                "Basin: Ga",
                "End:",
                "",
                "Subbasin: S-1",
                "     Area: 2",
                "     LossRate: Green and Ampt",
                "     Moisture Deficit: 0.3",
                "     Wetting Front Suction: 100",
                "     Hydraulic Conductivity: 5",
                "     Percent Impervious Area: 0",
                "End:",
                ""));
        Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
        SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
        GreenAmptLoss loss = assertInstanceOf(GreenAmptLoss.class, sub.getLossCalculation());

        GreenAmptLossMethod method = new GreenAmptLossMethod(new BasinElement5(null, 0, 0, 1.0));
        assertEquals(0, method.computeLossRate(loss));
        LossCalculation state = method.getState();
        // One-hour steps; psi dTheta = 100 * 0.3 = 30. 2 of rain is below the capacity: all lost.
        assertEquals(0, state.computeLoss(null, 2.0, 0.0));
        assertEquals(0.0, method.getOutflow(), 1e-9);
        // 60 of rain ponds at Fp = 5 * 30 / 55 (Mein and Larson), (Fp - 2) / 60 of the hour in: the soil
        // takes dF with 2 + dF - Fp - 30 ln((2 + dF + 30) / (Fp + 30)) = 5 * (1 - (Fp - 2) / 60).
        assertEquals(0, state.computeLoss(null, 60.0, 0.0));
        double taken = 60.0 - method.getOutflow();
        double ponding = 150.0 / 55.0;
        assertEquals(5.0 * (1.0 - (ponding - 2.0) / 60.0), 2.0 + taken - ponding - 30.0 * Math.log((2.0 + taken + 30.0) / (ponding + 30.0)), 1e-9);
        assertEquals(taken, state.getCapacity(), 1e-9);
    }

    /** The capillarity method and sorptivity chosen for the subbasin reach its loss. */
    @Test
    void greenAmptLossTakesTheSorptivityMethod() {
        SubbasinElement sub = (SubbasinElement) new Basin("b", "", "b.basin").createElement("S", ElementType.SUBBASIN);
        sub.setLossRateMethod(LossMethodType.GREEN_AMPT);
        LossParameters p = sub.getLossComponent();
        p.setCapillaryMode(CapillaryMode.SORPTIVITY);
        p.setSoilSorptivity("10");
        GreenAmptLoss loss = (GreenAmptLoss) sub.newLossModel(LossMethodType.GREEN_AMPT, p);
        assertEquals(CapillarityMethod.SORPTIVITY, loss.getCapillarityMethod());
        assertEquals(10.0, loss.getSorptivity().doubleValue(), 1e-9);
        p.setCapillaryMode(CapillaryMode.SUCTION);
        assertEquals(CapillarityMethod.SUCTION, ((GreenAmptLoss) sub.newLossModel(LossMethodType.GREEN_AMPT, p)).getCapillarityMethod());
    }

    @Test
    void greenAmptMethodRefusesAnotherLossType() {
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        sub.setLossRateMethod(LossMethodType.INITIAL_CONSTANT);
        GreenAmptLossMethod method = new GreenAmptLossMethod(new BasinElement5(null, 0, 0, 1.0));
        assertThrows(IllegalArgumentException.class,
                () -> method.computeLossRate((BasinElement) sub.getLossCalculation()));
    }

    @Test
    void deficitConstantMethodFailsWhenACellHasNoGridValue() {
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        GriddedDeficitConstantInput gridded = new GriddedDeficitConstantInput(sub);

        DeficitConstantLossMethod method = new DeficitConstantLossMethod(new BasinElement5(null, 3, 4, 1.0));
        // no grid named: every value of the cell is missing, so the method reports -1
        assertEquals(-1, method.computeLossRate(gridded));
    }

    @Test
    void scsMethodComputesWithCopyOfSubbasinCurveNumber() {
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        sub.setUnitSystem(2);
        LossParameters p =
                (LossParameters) sub.setLossRateMethod(LossMethodType.SCS_LOSS);
        p.setValue(LossParameters.CURVE_NUMBER, 80.0);
        p.setValue(LossParameters.PERCENT_IMPERVIOUS, 0.0);
        ScsModel scs = (ScsModel) sub.getLossCalculation();

        ScsLossMethod method = new ScsLossMethod(new BasinElement5(null, 0, 0, 1.0));
        assertEquals(0, method.computeLossRate(scs));
        // CN 80: S = 63.5 mm, Ia = 12.7 mm; 25.4 of rain gives 25.4 * 0.5^2 / 3 of excess.
        assertEquals(0, method.getState().computeLoss(null, 25.4, 0.0));
        assertEquals(25.4 * 0.25 / 3.0, method.getOutflow(), 1e-9);
    }
}
