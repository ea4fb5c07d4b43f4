package hms.model.basin.diverter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.Diversion;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.element.ElementType;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/**
 * The inflow-diversion rule of a diversion element: the diverted flow is read from the element's
 * inflow-diversion table at the step's combined inflow, held to the maximum diversion flow, and
 * the rest of the inflow goes on downstream.
 */
class DiversionInflowDiversionTest {

	@Test
	void divertedFlowIsReadFromTheTableAndHeldToTheMaximum() {
		Basin basin = new Basin("Test", "", "Test.basin");
		Diversion diversion = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
		InflowDiversion diverter = (InflowDiversion) diversion.setDiverterType(DiversionType.INFLOW_DIVERSION);

		// inflow 0, 100, 200 diverts 0, 40, 140
		TableData table = new TableData("Diversion-1 table", PairedDataType.INFLOW_DIVERSION_TABLE);
		table.setValues(new HecDoubleArray(new double[] {0.0, 100.0, 200.0}),
			new HecDoubleArray(new double[] {0.0, 40.0, 140.0}));
		table.setUnits("M3/S", "M3/S", false);
		DiversionTables.link(diverter, table);
		diverter.setMaximumFlow(80.0);

		LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
		diversion.combinedInflow().setTimeWindow(start, start.plusHours(2), 60);
		TimeStep first = TimeStep.of(start, 60);
		TimeStep second = first.next();
		diversion.combinedInflow().setValue(first, 50.0);
		diversion.combinedInflow().setValue(second, 150.0);

		diverter.computeFlow(first);
		assertEquals(20.0, diverter.getDivertedFlow(), 1e-9);
		assertEquals(30.0, diverter.getOutflow(), 1e-9);

		// the table gives 90 at 150, more than the maximum of 80
		diverter.computeFlow(second);
		assertEquals(80.0, diverter.getDivertedFlow(), 1e-9);
		assertEquals(70.0, diverter.getOutflow(), 1e-9);
	}
}
