/*
 * Sediment method of type ZERO for a diverter: index, settings validation and source attachment do
 * nothing. Each step applies the stage table to that step's target amount and the flow table to a
 * source amount built from the sediment data.
 */
package hms.model.basin.diverter;

import hms.MessageLog;
import hms.util.PropertyEntry;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.sediment2.SedimentAmount;
import hms.model.basin.sediment2.SedimentComponent;
import hms.model.basin.sediment2.SedimentListener;

import java.io.PrintWriter;
import java.util.List;

public class SedimentDiverter extends SedimentMethod {

	public SedimentDiverter(BasinElement2 bdm) {
		super(bdm);
	}

	public SedimentDiverter(SedimentMethod method, BasinElement2 bdm) {
		super(method, bdm);
	}

	@Override
	public hms.model.basin.diversion.SedimentMethod getSedimentType() {
		return hms.model.basin.diversion.SedimentMethod.ZERO;
	}

	@Override
	public void setIndex(int i) {
	}

	@Override
	public int validateSettings(MessageLog dest) {
		return 0;
	}

	@Override
	public void computeSediment(TimeStep tw) {
		SedimentAmount target = this.getSedimentTable().getAmount(tw);
		SedimentAmount source = new SedimentAmount(this.getSedimentData());
		SedimentComponent stageTable = this.getStageTable();
		// Without a stage table the step ends before any table is applied or the listener is told.
		if (stageTable == null) {
			return;
		}
		stageTable.apply(tw, target);
		this.getFlowTable().apply(tw, source);
		// The basin's listener, when present, receives the target amount after the stage table has
		// changed it.
		SedimentListener listener = this.basin.getSedimentListener();
		if (listener != null) {
			listener.sedimentComputed(tw, target);
		}
	}

	@Override
	public void attachSource(SedimentMethod otherMethod) {
	}

	@Override
	public void parseProperties(List<PropertyEntry> properties) {
		// Consumes entries only up to EndSedimentMethod; the base parser is not called.
		for (PropertyEntry pe : properties) {
			if (!pe.consumed) {
				if (pe.key.equalsIgnoreCase("EndSedimentMethod")) { 
					pe.consumed = true;
					break;
				}
			}
		}
	}

	@Override
	public void writeDetails(PrintWriter out) {
		super.writeDetails(out);
		out.println("     End Sediment Method: ");
	}

}
