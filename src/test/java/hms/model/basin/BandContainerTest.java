/*
 * Builds a subbasin with simple canopy and surface, initial and constant loss and two temperature
 * index snow bands, wraps it in a BandContainer, then drives the container directly: processInput,
 * beginStep and computeStep for one step, or writeState followed by applyBandParameters. Results
 * are read back from the subbasin's loss, surface and storage components, where a computed step
 * leaves one entry per band.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.TimeStep;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.element.ElementType;
import hms.model.input.InputData;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A subbasin's elevation bands (BandContainer) computing a step into its components' band totals. */
class BandContainerTest {

    /**
     * Shared by every test; each test builds its own subbasin and container, so no state carries
     * from one test to the next.
     */
    private static final TimeStep STEP = TimeStep.of(LocalDateTime.of(2020, 1, 1, 0, 0), 60);

    /** A subbasin with initial and constant loss (10, then none) and two snow bands: 40 % with 20 of snow, 60 % bare. */
    private static BandContainer bands(SubbasinElement sub) {
        sub.setCanopyMethod(GriddingMode.SIMPLE);
        sub.setSurfaceMethod(SurfaceMethod.SIMPLE);
        sub.setLossRateMethod(LossMethodType.INITIAL_CONSTANT);
        LossParameters loss = sub.getLossComponent();
        loss.setValue(LossParameters.INITIAL_LOSS, 10.0);
        loss.setValue(LossParameters.CONSTANT_RATE, 0.0);
        loss.setValue(LossParameters.PERCENT_IMPERVIOUS, 0.0);
        sub.setSnowMethod(SnowMethod.TEMPERATURE_INDEX);
        SnowMethod.LumpedSnow snow = (SnowMethod.LumpedSnow) sub.getRoutingComponent();
        SnowMethod.TempIndexSnow first = (SnowMethod.TempIndexSnow) snow.getElements().get(0);
        first.setPercent("40");
        first.setInitSwe("20");
        SnowMethod.TempIndexSnow second = new SnowMethod.TempIndexSnow("Band 2");
        second.setPercent("60");
        snow.getElements().add(second);
        // Built only after both snow bands are in the list, so the container's refresh sees both.
        BandContainer container = new BandContainer(sub);
        container.refresh();
        container.resetState();
        return container;
    }

    private static SubbasinElement subbasin() {
        return (SubbasinElement) new Basin("b", "", "b.basin").createElement("S", ElementType.SUBBASIN);
    }

    @Test
    void stepSumsEachBandsFiguresByItsShare() {
        SubbasinElement sub = subbasin();
        BandContainer container = bands(sub);
        // The units that go with the 15.0 of input: a short length in MM or IN, chosen by the
        // subbasin's unit system.
        ParamRange units = new ParamRange(0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN");
        units.setUnitSystem(sub.getUnitSystem());
        container.processInput(new InputData(15.0), units);
        container.beginStep(STEP);
        // 0 is the return of a step that computed; compare the -1 in the next test, where no input
        // was given.
        assertEquals(0, container.computeStep(STEP, 60.0));
        // each band loses its initial 10 of the 15; the first band's pack is 0.4 * 20 of the canopy's
        assertEquals(List.of(0.0, 10.0), sub.getLossComponent().getBandResults());
        assertEquals(List.of(0.0, 5.0), sub.getSurfaceComponent().getBandResults());
        assertEquals(List.of(8.0, 8.0), sub.getStorageComponent().getBandResults());
    }

    @Test
    void stepWithoutPrecipitationStopsBeforeAnyBand() {
        SubbasinElement sub = subbasin();
        BandContainer container = bands(sub);
        container.beginStep(STEP);
        // No processInput call here, so the step has no precipitation and returns -1.
        assertEquals(-1, container.computeStep(STEP, 60.0));
        // A single 0.0 rather than one entry per band shows that no band added its result.
        assertEquals(List.of(0.0), sub.getLossComponent().getBandResults());
    }

    @Test
    void writtenBandStateIsReadBackIntoTheNamedBand() {
        BandContainer container = bands(subbasin());
        StringWriter text = new StringWriter();
        container.writeState(new PrintWriter(text, true));
        ElementBand second = container.getBands().get(1);
        ((SnowMethod.ElementItem) second.getElementItem()).setPercent("5");
        List<PropertyEntry> records = new ArrayList<>();
        // Each written line becomes a record, split at its first colon only, with spaces removed
        // from the key.
        for (String line : text.toString().split("\\R")) {
            String[] parts = line.split(":", 2);
            records.add(new PropertyEntry(parts[0].trim().replace(" ", ""), parts[1].trim()));
        }
        // one call applies one set: the second band's starts at the second ElevationBand
        int start = records.size() - 3;
        assertEquals("Band 2", records.get(start).value);
        container.applyBandParameters(records.subList(start, records.size()));
        assertEquals(60.0, ((SnowMethod.ElementItem) second.getElementItem()).getPercent().doubleValue(), 1e-9);
        // The share follows the applied percent: 60 % gives 0.6.
        assertEquals(0.6, second.getShare(), 1e-9);
    }
}
