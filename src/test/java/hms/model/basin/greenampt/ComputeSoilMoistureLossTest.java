package hms.model.basin.greenampt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hec.heclib.util.HecTime;
import hms.model.basin.Basin;
import hms.model.basin.GridCell;
import hms.model.basin.SubbasinElement;
import hms.model.element.ElementType;
import hms.model.basin.loss.LossParameters;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin read with the soil moisture accounting loss: its loss-rate method
 * (SoilMoistureMethod) computes with a copy of the soil model, the soil taking water at the
 * maximum infiltration rate scaled down by how full it is, and its water above the tension zone
 * percolating into groundwater layer 1, which drains as a linear reservoir.
 */
class ComputeSoilMoistureLossTest {

    @Test
    void soilTakesWaterAsItsFillAllowsAndPercolatesToGroundwater(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("sma.basin");
        Files.writeString(file, String.join("\n",
                "Basin: Sma",
                "End:",
                "",
                "Subbasin: S-1",
                "     Area: 5",
                "     LossRate: Soil Moisture Accounting",
                "     Percent Impervious Area: 0",
                "     Initial Soil Storage Percent: 50",
                "     Initial Gw1 Storage Percent: 0",
                "     Maximum Infiltration: 10",
                "     Soil Storage: 100",
                "     Tension Storage: 50",
                "     Soil Percolation: 5",
                "     Gw1 Storage: 50",
                "     Gw1 Percolation: 2",
                "     Gw1 Coefficient: 10",
                "End:",
                ""));
        Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
        SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
        assertEquals(LossMethodType.SOIL_MOISTURE_ACCOUNT, sub.getLossRateMethod());
        SoilMoistureMethod method = assertInstanceOf(SoilMoistureMethod.class, sub.getLossMethod());
        assertEquals(0, method.computeLossRate((BasinElement) sub.getLossCalculation()));
        assertEquals(2, method.getLayerCount());

        // One hour of 20: the half-full soil takes 10 * (1 - 0.5) = 5, the rest runs off. Its 5
        // above the tension zone percolates at 5 * 0.55 = 2.75 into layer 1, which gives 10 % of
        // it as flow and percolates 2 * 2.475 / 50 further down.
        assertEquals(0, method.getState().computeLoss(null, 20.0, 0.0));
        assertEquals(15.0, method.getOutflow(), 1e-9);
        assertEquals(52.25, method.getLayer(0).storage, 1e-9);
        assertEquals(2.475 - 2.0 * 2.475 / 50.0, method.getLayer(1).storage, 1e-9);
        assertEquals(5.0, method.getRateValue(), 1e-9);
        // a dry hour: nothing runs off, the soil could take 10 * (1 - 0.5225)
        assertEquals(0, method.getState().computeLoss(null, 0.0, 0.0));
        assertEquals(0.0, method.getOutflow(), 1e-9);
        assertEquals(10.0 * (1.0 - 0.5225), method.getState().getCapacity(), 1e-9);
    }

    /** A cell whose soil moisture account starts the soil the percent full and keeps it there. */
    private static GridCell cell(SubbasinElement sub, int column, double weight, double initialPercent) {
        SoilModel soil = new SoilModel(sub);
        LossParameters p = new LossParameters(LossMethodType.SOIL_MOISTURE_ACCOUNT);
        p.setValue("Soil Storage", 100.0);
        p.setValue("Tension Storage", 100.0);
        p.setValue("Initial Soil Storage Percent", initialPercent);
        soil.setParameters(p);
        GridCell cell = new GridCell(null, column, 0, 1.0, weight);
        SoilMoistureMethod method = new SoilMoistureMethod(cell);
        method.computeLossRate(soil);
        method.getState().computeLoss(null, 0.0, 0.0);
        cell.setLossMethod(method);
        return cell;
    }

    @Test
    void griddedLossPublishesAreaWeightedSoilStorage() {
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        GriddedSmaLoss loss = new GriddedSmaLoss(sub);
        loss.getSoilStorageSeries().setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"), 60);
        loss.createAccumulator();
        ParameterAccumulator accumulator = (ParameterAccumulator) loss.accumulator;
        accumulator.addSample(cell(sub, 0, 0.25, 20.0));
        accumulator.addSample(cell(sub, 1, 0.75, 60.0));
        loss.finishRun();
        // 0.25 * 20 + 0.75 * 60
        assertEquals(50.0, loss.getSoilStorageSeries().getValue(0), 1e-9);
    }

    @Test
    void griddedLossPublishesAreaWeightedGroundwaterStorage() {
        Basin basin = new Basin("b", "", "b.basin");
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        GriddedSmaLoss loss = new GriddedSmaLoss(sub);
        loss.setGrid(SoilModel.SOIL_STORAGE, "Soil");
        loss.setGrid(SoilModel.GW1_STORAGE, "Gw1");
        loss.getSoilStorageSeries().setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"), 60);
        loss.getGw1StorageSeries().setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"), 60);
        loss.createAccumulator();
        ParameterAccumulator accumulator = (ParameterAccumulator) loss.accumulator;
        GridCell first = cell(sub, 0, 0.25, 50.0);
        GridCell second = cell(sub, 1, 0.75, 50.0);
        ((SoilModel) ((SoilMoistureMethod) first.getLossMethod()).getState()).getLayer(1).storage = 20.0;
        ((SoilModel) ((SoilMoistureMethod) second.getLossMethod()).getState()).getLayer(1).storage = 60.0;
        accumulator.addSample(first);
        accumulator.addSample(second);
        loss.finishRun();
        // 0.25 * 20 + 0.75 * 60
        assertEquals(50.0, loss.getGw1StorageSeries().getValue(0), 1e-9);
    }
}
