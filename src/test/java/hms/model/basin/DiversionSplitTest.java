package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.model.basin.diverter.DiversionTables;
import hms.model.basin.diverter.DiversionType;
import hms.model.basin.diverter.InflowDiversion;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.element.ElementType;

import org.junit.jupiter.api.Test;

/**
 * A diversion's period compute in a network: the flow its input sends it is split by the
 * diverter, the downstream element gets the outflow and the divert-to element the diverted flow.
 */
class DiversionSplitTest {

	@Test
	void periodInflowIsSplitBetweenDownstreamAndDivertTarget() {
		Basin basin = new Basin("Test", "", "Test.basin");
		BasinElement4 upstream = basin.createElement("Upstream", ElementType.JUNCTION);
		Diversion diversion = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
		BasinElement4 downstream = basin.createElement("Downstream", ElementType.JUNCTION);
		BasinElement4 target = basin.createElement("Target", ElementType.JUNCTION);
		assertEquals(0, basin.connect("Upstream", "Diversion-1", true));
		assertEquals(0, basin.connect("Diversion-1", "Downstream", true));
		assertEquals(0, basin.connectDivert("Diversion-1", "Target", true));

		// the table diverts 40% of the inflow
		InflowDiversion diverter = (InflowDiversion) diversion.setDiverterType(DiversionType.INFLOW_DIVERSION);
		TableData table = new TableData("Diversion-1 table", PairedDataType.INFLOW_DIVERSION_TABLE);
		table.setValues(new HecDoubleArray(new double[] {0.0, 100.0}), new HecDoubleArray(new double[] {0.0, 40.0}));
		table.setUnits("M3/S", "M3/S", false);
		DiversionTables.link(diverter, table);

		HecTime start = new HecTime("01Jan2020", "0000");
		HecTime end = new HecTime("01Jan2020", "0200");
		diversion.setTimeWindow(start, end, 60);
		upstream.setTimeWindow(start, end, 60);
		// the upstream junction has computed its period: its outflow is 50
		upstream.getTimeSeries().setValue(1, 50.0);
		upstream.setPreviousState(ComputeState.PERIOD_COMPUTED);

		HecTime time = new HecTime("01Jan2020", "0100");
		assertEquals(ComputeState.PERIOD_COMPUTED, diversion.computeStep(1, time, 60));

		assertEquals(50.0, diversion.combinedInflow().getValue(1), 1e-9);
		assertEquals(30.0, diversion.getFlowTo(downstream, 1), 1e-9);
		assertEquals(20.0, diversion.getFlowTo(target, 1), 1e-9);
	}
}
