/*
 * An OutflowCurveListener whose callbacks for enabling, table, name, value, label and title
 * changes, dam add, remove and update, spillway, breach and evaporation events all have empty
 * bodies. A subclass can therefore override only the events it cares about and ignore the rest.
 */
package hms.model.basin.reservoir;

import hms.ParamRange;
import hms.model.basin.hydraulics.Breach;
import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.sediment.TailwaterMethod;

public class ReservoirChangeListener extends OutflowCurveListener
{
	public ReservoirChangeListener(OutflowCurve outflow)
	{
		super(outflow);
	}

	@Override
  public void handleEnabled(boolean change) {}
	public void handleTable(boolean change, TailwaterMethod table) {}
	public void handleNameChange(boolean change, String name) {}
	public void handleValueChange(boolean change, ParamRange value) {}
	public void handleLabelChange(boolean change, String label) {}
	public void handleTitleChange(boolean change, String title) {}
	public void handleDamAdded(HydraulicModel model) {}
	public void handleDamRemoved(HydraulicModel model) {}
	public void handleSpillwayChange(StructureType type, int k) {}

	@Override
  public void handleDamUpdated(HydraulicModel model) {}

	@Override
  public void handleBreach(Breach breach) {}
	public void handleEvaporation(EvaporationMethod type) {}
}
