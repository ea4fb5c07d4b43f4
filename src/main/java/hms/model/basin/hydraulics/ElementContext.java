package hms.model.basin.hydraulics;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinElement2;
import hms.model.basin.SimulationContext;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.data.TimeSeriesRecord;

/**
 * The reservoir element of a structure (HydraulicStructure) as its gate controls see it
 * (Outlet.getContext): its name and unit system, the messages it logs and its modified flag; its
 * flows are the element's inflow and outflow. A structure's gate has no stage or connections of
 * its own.
 */
public class ElementContext implements SimulationContext
{
	private final BasinElement2 element;
	private final HydraulicStructure structure;

	ElementContext(HydraulicStructure structure)
	{
		this.structure = structure;
		this.element = structure.getElement();
	}

	/** The element itself (a pool's evaporation), with its own unit system. */
	public ElementContext(BasinElement2 element)
	{
		this.structure = null;
		this.element = element;
	}

	/** The reservoir element. */
	BasinElement2 getElement()
	{
		return element;
	}

	@Override
	public Basin getBasinModel()
	{
		return element.getNetwork();
	}

	@Override
	public String getName()
	{
		return element.getName();
	}

	@Override
	public int getUnitSystem()
	{
		return structure == null ? element.getUnitSystem() : structure.getUnitSystem();
	}

	@Override
	public void report(int code, Object[] args, ErrorLevel level, ErrorDestination destination)
	{
		element.addMessage(code, args, level, destination);
	}

	@Override
	public void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination)
	{
		element.addMessage(code, args, level, destination);
	}

	@Override
	public void markModified()
	{
		element.setModified(true);
	}

	@Override
	public int getTimeStep()
	{
		return element.getInflowSeries() == null ? 0 : element.getInflowSeries().getIntervalMinutes();
	}

	@Override
	public TimeSeriesRecord getInflowSeries()
	{
		return element.getInflowSeries();
	}

	@Override
	public TimeSeriesRecord getLocalFlowSeries()
	{
		return null;
	}

	@Override
	public TimeSeriesRecord getIncludedFlowSeries()
	{
		return null;
	}

	@Override
	public boolean isIncludedFlowUsed()
	{
		return false;
	}

	@Override
	public TimeSeriesRecord getMainRecord()
	{
		return element.getOutflowRecord();
	}

	@Override
	public TimeSeriesRecord getAuxiliaryRecord()
	{
		return null;
	}

	@Override
	public boolean hasAuxiliary()
	{
		return false;
	}

	@Override
	public ProjectTemperatureMethod getSedimentGrades()
	{
		return null;
	}

	@Override
	public boolean hasStage()
	{
		return false;
	}

	@Override
	public double getCurrentStage()
	{
		return -3.4028234663852886E38;
	}

	@Override
	public int connect(BasinElement other, boolean reciprocal)
	{
		return -1;
	}

	@Override
	public void clearConnection()
	{
	}
}
