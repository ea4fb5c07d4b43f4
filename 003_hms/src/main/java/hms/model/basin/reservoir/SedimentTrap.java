/*
 * Models a reservoir that traps a fixed percentage of incoming sediment for each grain type. A map
 * of efficiencies, one per grain type, is filled by the readers and setters, written out by the
 * writers and copied between instances. On each step, advance turns each node's efficiency into a
 * captured fraction. It stores the captured load as bottom sediment and splits the released load
 * between the base and auxiliary outflow series, while simulate only fills the bottom series with
 * a cleared buffer. Efficiency edits mark the reservoir changed and give EfficiencyListeners a
 * copy of the new value.
 */
package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.model.data.Units;
import hms.util.PropertyEntry;
import hms.util.DataTimeUtil;
import hms.model.TimeStep;
import hms.model.basin.ReservoirElement;
import hms.model.basin.sediment.ChildElement;
import hms.model.basin.sediment.ComputeBuffer;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.SedimentFactor;
import hms.model.basin.sediment.SedimentInflow;
import hms.model.data.ModelRegistry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SedimentTrap extends ReservoirSediment implements ConstantSedimentMethod
{
	/**
	 * Holds one entry for each grain type put in the constructor, so lookups for those keys find a
	 * value and callers use get without a null check.
	 */
	private final Map<GrainType, ParamRange> efficiencies;

	public SedimentTrap(ReservoirElement reservoir)
	{
		super(reservoir);
		int nodeCount = reservoir.getSize();
		efficiencies = new EnumMap<>(GrainType.class);
		// Each efficiency is a percent value sized by the reservoir's node count; while it is
		// unset, release and advance treat its grain type as trapping nothing.
		efficiencies.put(GrainType.CLAY, new ParamRange(Units.PERCENT, nodeCount));
		efficiencies.put(GrainType.SILT, new ParamRange(Units.PERCENT, nodeCount));
		efficiencies.put(GrainType.SAND, new ParamRange(Units.PERCENT, nodeCount));
		efficiencies.put(GrainType.GRAVEL, new ParamRange(Units.PERCENT, nodeCount));
		efficiencies.put(GrainType.COBBLE, new ParamRange(Units.PERCENT, nodeCount));
		efficiencies.put(GrainType.BOULDER, new ParamRange(Units.PERCENT, nodeCount));
		efficiencies.put(GrainType.UNSPECIFIED, new ParamRange(Units.PERCENT, nodeCount));
	}

	public SedimentTrap(SedimentTrap source, ReservoirElement reservoir)
	{
		super(source, reservoir);
		// Each Quantity is copied, so the copy's efficiencies are separate from the source's.
		efficiencies = new EnumMap<>(GrainType.class);
		for (Map.Entry<GrainType, ParamRange> entry : source.efficiencies.entrySet())
			efficiencies.put(entry.getKey(), new ParamRange(entry.getValue()));
	}

	@Override
	public SedimentMethodType getMethodType()
	{
		return SedimentMethodType.EFFICIENCY_TRAP;
	}

	@Override
	public SedimentMethodType getMethod()
	{
		return SedimentMethodType.EFFICIENCY_TRAP;
	}

	/** In a run of 002's reservoir: the grade's load less the efficiency of its grain type. */
	@Override
	protected double release(int i, int grade, double inflowLoad, double totalInflow)
	{
		// The grade's grain class selects the efficiency. For example, a load of 200 at 30 percent
		// releases 200 × (1 − 0.30) = 140, and an unset efficiency passes the whole load through.
		GrainType key = reservoir.getComputeSettings().getGrainClass(grade).getGrainType();
		ParamRange e = efficiencies.get(key);
		return e.isSet() ? inflowLoad * (1.0 - 0.01 * e.getValue().value()) : inflowLoad;
	}

	@Override
	protected void copySettings(ReservoirSediment source)
	{
		// The cast requires the source to be a SedimentTrap; values go into the existing entries,
		// so the ParamRange objects held in this map stay the same.
		for (Map.Entry<GrainType, ParamRange> entry : ((SedimentTrap) source).efficiencies.entrySet())
			efficiencies.get(entry.getKey()).setValue(entry.getValue());
	}

	/** A "Clay Efficiency" (or other grain's) record of 002's reservoir block. */
	@Override
	protected boolean readRecord(String key, String value)
	{
		// In "Clay Efficiency", the lowercase match is at index 5, so the text before it names the
		// grain type. A key that starts with the word (index 0) or lacks it (-1) returns false.
		int efficiencyIx = key.toLowerCase().indexOf("efficiency");
		if (efficiencyIx <= 0)
			return false;
		// Parses with precision 2 straight into the stored efficiency and notifies no listeners,
		// unlike updateEfficiency and setEfficiency.
		efficiencies.get(GrainType.forName(key.substring(0, efficiencyIx))).parse(value, 2);
		return true;
	}

	@Override
	protected void writeParameters(PrintWriter writer)
	{
		// UNSPECIFIED and unset efficiencies are skipped, so each line written is a grain type
		// that has a value, followed by " Efficiency: " and that value.
		for (Map.Entry<GrainType, ParamRange> entry : efficiencies.entrySet())
			if (entry.getKey() != GrainType.UNSPECIFIED && entry.getValue().isSet())
				writer.println("     " + entry.getKey() + " Efficiency: " + entry.getValue());
	}

	@Override
	public void setSequence(int n)
	{
	}

	@Override
	public void loadState(SedimentMethod source)
	{
	}

	@Override
	public void readParameters(List<PropertyEntry> params)
	{
		// Each unhandled efficiency record is parsed with precision 2 into one reused scratch
		// value and passed to updateEfficiency, which notifies only on a real change; scanning
		// stops at the end record.
		int efficiencyIx = -1;
		ParamRange efficiency = new ParamRange();
		for (PropertyEntry param : params)
		{
			if (param.handled)
				continue;
			// The name must have a grain prefix before "efficiency": a match at index 0 is
			// ignored, and the match is case-insensitive.
			if ((efficiencyIx = param.name.toLowerCase().indexOf("efficiency")) > 0)
			{
				GrainType key = GrainType.forName(param.name.substring(0, efficiencyIx));
				efficiency.parse(param.value, 2);
				updateEfficiency(key, efficiency.toHecDouble());
				param.handled = true;
			}
			else if (param.name.equalsIgnoreCase("EndSedimentMethod"))
			{
				// Runs only when the end record is found, after this loop has marked the
				// efficiency records as handled; if the list has no end record, the superclass
				// never reads it.
				super.readParameters(params);
				break;
			}
		}
	}

	@Override
	public synchronized void writeDetails(PrintWriter writer)
	{
		// The superclass part comes first, then one line per set named grain, then the line that
		// closes the block.
		super.writeDetails(writer);
		for (Map.Entry<GrainType, ParamRange> entry : efficiencies.entrySet())
		{
			GrainType key = entry.getKey();
			ParamRange e = entry.getValue();
			if (key != GrainType.UNSPECIFIED && e.isSet())
			{
				writer.println("     " + key.toString() + " Efficiency: " + e);
			}
		}
		writer.println("     End Sediment Method:");
	}

	public ParamRange getEfficiency(GrainType key)
	{
		// Returns a copy, so callers cannot change the stored efficiency without going through the
		// setters and their notifications.
		return new ParamRange(efficiencies.get(key));
	}

	private synchronized void updateEfficiency(GrainType key, HecDouble value)
	{
		ParamRange e = efficiencies.get(key);
		// An unchanged value returns early, so re-reading the same efficiencies neither marks the
		// reservoir changed nor notifies listeners.
		if (DataTimeUtil.sameValue(e, value))
			return;
		e.setValue(value);
		fireEfficiencyChanged(key, e);
	}

	public synchronized void setEfficiency(GrainType key, String value)
	{
		ParamRange efficiency = efficiencies.get(key);
		// Matching text returns early, so re-entering the displayed text does nothing; other text
		// is parsed with the registry's precision and then announced.
		if (efficiency.toString().equals(value))
			return;
		efficiency.parse(value, ModelRegistry.getInstance().getPrecision());
		fireEfficiencyChanged(key, efficiency);
	}

	@Override
	public int readRecords(List<PropertyEntry> stateRecords)
	{
		return 0;
	}

	@Override
	public int simulate(TimeStep timeStep, boolean restricted)
	{
		// The bottom series at this step gets a cleared buffer; the capture and release are
		// computed in advance.
		ComputeBuffer bottom = new ComputeBuffer(getElement());
		bottom.clear();
		getBottomSeries().setValues(timeStep, bottom);
		return 0;
	}

	@Override
	protected void advance(TimeStep timeStep)
	{
		SedimentInflow inflow = getInflowSeries();
		SedimentInflow outflow = getOutflowSeries();
		SedimentFactor factor = getReservoir().getSedimentFactor();
		// With no outflow series the whole step is skipped, including the bottom-sediment and
		// capacity updates.
		if (outflow == null)
			return;
		SedimentInflow auxiliary = getAuxiliarySeries();
		SedimentInflow suspended = getSuspendedSeries();
		SedimentInflow bottom = getBottomSeries();
		int nodeCount = getElement().getSize();
		double[] trap = new double[nodeCount];
		ChildElement[] children = getElement().getChildren();
		// Each node's percentage is looked up by its child's grain type and turned into a
		// fraction, so 25 percent becomes 0.25. An unset value gives 0, so that node passes
		// everything through.
		for (int n = 0; n < nodeCount; n++)
		{
			GrainType key = children[n].getGrainType();
			ParamRange e = efficiencies.get(key);
			if (e.isSet())
				trap[n] = 0.01 * e.getValue().value();
			else
				trap[n] = 0.0;
		}
		suspended.storeValues(timeStep, new ComputeBuffer(getElement()));
		ComputeBuffer rating = inflow.computeValues(timeStep);
		// This is the bottom series' buffer for the step; each node's old value is saved in prior
		// before being overwritten with the captured load, and prior later gives the new deposit.
		ComputeBuffer source = bottom.getValues(timeStep);
		ComputeBuffer prior = new ComputeBuffer(getElement());
		ReservoirElement reservoir = getReservoir();
		double baseQ = reservoir.getBaseFunction().evaluate(timeStep);
		ComputeBuffer baseFlow = new ComputeBuffer(getElement());
		double storageQ = 0.0;
		ComputeBuffer storageFlow = new ComputeBuffer(getElement());
		// storageQ stays 0 unless the reservoir has storage data; in that case the loop below
		// sends all released load to the base flow.
		if (reservoir.hasStorageData())
			storageQ = reservoir.getInflowSeries().evaluate(timeStep);
		double totalQ = baseQ + storageQ;
		for (int n = 0; n < nodeCount; n++)
		{
			double total = rating.get(n);
			double captured = total * trap[n];
			double released = total - captured;
			prior.set(n, source.get(n));
			source.set(n, captured);
			// With positive storage flow, the released load is split in proportion to the two
			// flows. For example, released 10, baseQ 30 and storageQ 10 give totalQ 40 and a
			// fraction of 0.25, so storage gets 2.5 and base gets 7.5, which add back to 10.
			if (storageQ > 0.0)
			{
				double fraction = released / totalQ;
				storageFlow.add(n, fraction * storageQ);
				baseFlow.add(n, fraction * baseQ);
			}
			else
			{
				baseFlow.add(n, released);
			}
		}
		// The captured load replaces the bottom values for this step and the base share goes to
		// outflow. The storage share is stored only when an auxiliary series exists, and the
		// sediment factor, when present, also receives the base share.
		bottom.storeValues(timeStep, source);
		outflow.storeValues(timeStep, baseFlow);
		if (auxiliary != null)
			auxiliary.storeValues(timeStep, storageFlow);
		if (factor != null)
			factor.storeValues(timeStep, baseFlow);
		if (isUpdateReservoirCapacity())
		{
			// adjust reservoir capacity by the amount of deposited sediment
			double surfaceElevation = reservoir.getRouteElement().getRouteFunction().evaluate(timeStep);
			ComputeBuffer buffer = new ComputeBuffer(getElement());
			ComputeBuffer cumulative = new ComputeBuffer(getElement());
			ComputeBuffer stored = prior;
			// Only the increase over the prior bottom value counts as new deposit, and a decrease
			// counts as 0. For example, prior 4 and now 7 routes 3, while prior 7 and now 4 routes
			// 0.
			for (int n = 0; n < nodeCount; n++)
				buffer.add(n, Math.max(source.get(n) - stored.get(n), 0.0));
			reservoir.getRouteElement().routeSediment(buffer, surfaceElevation, timeStep.getDuration(), cumulative);
		}
	}

	private void fireEfficiencyChanged(GrainType key, ParamRange e)
	{
		// The reservoir is marked changed before any listener runs. The listener list is copied
		// under its lock so callbacks run without holding it, and every listener shares one copy
		// of the value rather than the stored efficiency.
		getReservoir().fireChanged();
		List<SedimentListener> copy;
		synchronized (listeners)
		{
			copy = new ArrayList<>(listeners);
		}
		ParamRange p = new ParamRange(e);
		copy.stream().filter(EfficiencyListener.class::isInstance).map(EfficiencyListener.class::cast)
		 	.forEach(listener -> listener.efficiencyChanged(key, p));
	}
}
