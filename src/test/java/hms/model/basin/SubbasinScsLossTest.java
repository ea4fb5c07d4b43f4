package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hms.model.basin.greenampt.InitialConstantLoss;
import hms.model.basin.greenampt.InitialConstantLossMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.greenampt.ScsModel;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.lossrate.DeficitConstantLoss;
import hms.model.element.ElementType;
import hms.util.PropertyEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin block read by the basin reader gives the subbasin its loss parameters, and the loss
 * made from them (SCS curve number, deficit and constant, initial and constant through its 001
 * loss-rate method) splits a storm into excess and loss.
 */
class SubbasinScsLossTest {

    @Test
    void readsScsSubbasinAndComputesExcess(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("scs.basin");
        Files.writeString(file, String.join("\n",
                "Basin: Scs",
                "End:",
                "",
                "Subbasin: S-1",
                "     Area: 12.5",
                "     LossRate: SCS",
                "     Percent Impervious Area: 10",
                "     Curve Number: 80",
                "End:",
                ""));

        Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
        SubbasinElement sub = assertInstanceOf(SubbasinElement.class, basin.getElement("S-1"));
        assertEquals(LossMethodType.SCS_LOSS, sub.getLossRateMethod());

        // CN 80 in SI units: S = 25.4 (1000 / 80 - 10) = 63.5 mm, Ia = 0.2 S = 12.7 mm; three
        // steps of 25.4 mm of rain (cumulative pervious excess 25.4 * 0.5^2/3, 1.5^2/4, 2.5^2/5).
        sub.setUnitSystem(2);
        ScsModel scs = assertInstanceOf(ScsModel.class, sub.getLossCalculation());
        assertEquals(63.5, scs.getCapacity(), 1e-9);
        double[] pe = {0.0, 25.4 * 0.25 / 3.0, 25.4 * 2.25 / 4.0, 25.4 * 6.25 / 5.0};
        for (int i = 1; i < pe.length; i++) {
            double excess = 0.1 * 25.4 + 0.9 * (pe[i] - pe[i - 1]);
            assertEquals(0, scs.computeLoss(null, 25.4, 0.0));
            assertEquals(excess, scs.getOutflow(), 1e-9);
            assertEquals(25.4 - excess, scs.getLoss(), 1e-9);
        }
    }

    @Test
    void deficitConstantFillsDeficitThenLosesAtConstantRate(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("dc.basin");
        Files.writeString(file, String.join("\n",
                "Basin: Dc",
                "End:",
                "",
                "Subbasin: S-2",
                "     LossRate: Deficit Constant",
                "     Initial Deficit: 10",
                "     Maximum Deficit: 20",
                "     Constant Rate: 2",
                "     Percent Impervious Area: 0",
                "End:",
                ""));

        Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
        SubbasinElement sub = (SubbasinElement) basin.getElement("S-2");
        DeficitConstantLoss dc = assertInstanceOf(DeficitConstantLoss.class, sub.getLossCalculation());

        // One-hour steps: 8 of rain fits in deficit 10 + 2; the deficit falls to 10 - 8 + 2 = 4.
        dc.computeLoss(null, 8.0, 0.0);
        assertEquals(0.0, dc.getOutflow(), 1e-9);
        assertEquals(4.0, dc.getDeficit(), 1e-9);
        // 10 of rain: the soil takes 4 + 2, the other 4 runs off, and the soil ends saturated.
        dc.computeLoss(null, 10.0, 0.0);
        assertEquals(4.0, dc.getOutflow(), 1e-9);
        assertEquals(0.0, dc.getDeficit(), 1e-9);
        // No rain: the soil drains at the constant rate.
        dc.computeLoss(null, 0.0, 0.0);
        assertEquals(2.0, dc.getDeficit(), 1e-9);
    }

    @Test
    void initialConstantMethodSatisfiesInitialLossThenLosesAtConstantRate() {
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        LossParameters p = (LossParameters) sub.setLossRateMethod(LossMethodType.INITIAL_CONSTANT);
        p.read(List.of(new PropertyEntry("Initial Loss", "10"), new PropertyEntry("Constant Rate", "2"),
                new PropertyEntry("Percent Impervious Area", "0")));

        InitialConstantLossMethod method = new InitialConstantLossMethod(new BasinElement5(null, 0, 0, 1.0));
        assertEquals(0, method.computeLossRate((InitialConstantLoss) sub.getLossCalculation()));
        // One-hour steps: 6 goes to the initial loss; of 8, 4 ends it and 2 more is lost at the
        // constant rate, so 2 runs off; 1 is all lost at the constant rate.
        double[] rain = {6.0, 8.0, 1.0};
        double[] excess = {0.0, 2.0, 0.0};
        for (int i = 0; i < rain.length; i++) {
            assertEquals(0, method.getState().computeLoss(null, rain[i], 0.0));
            assertEquals(excess[i], method.getOutflow(), 1e-9);
        }
    }
}
