package hms.model.basin.sediment;

import hms.Messages;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.InitialCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * The quantity a reservoir's initial condition is given in: storage, pool elevation or outflow,
 * or none at all when the initial outflow is the initial inflow. Each of the three quantities is
 * the initial-condition key the route reads.
 */
public enum StorageVariable
{
	OUTFLOW_EQUALS_INFLOW("Inflow = Outflow", "ElementReservoir_Init_InflowOutflow", InitialCondition.INITIAL_OUTFLOW),
	STORAGE("Storage", "ElementReservoir_Init_Storage", InitialCondition.INITIAL_STORAGE),
	ELEVATION("Elevation", "ElementReservoir_Init_Elevation", InitialCondition.INITIAL_ELEVATION),
	OUTFLOW("Outflow", "ElementReservoir_Init_Outflow", InitialCondition.INITIAL_OUTFLOW);

	private final String internalName;
	private final String displayKey;
	private final InitialCondition key;

	private StorageVariable(String internalName, String displayKey, InitialCondition key)
	{
		this.internalName = internalName;
		this.displayKey = displayKey;
		this.key = key;
	}

	@Override
	public String toString()
	{
		return internalName;
	}

	public String getLabel()
	{
		return Messages.get(displayKey);
	}

	/** The initial-condition key of the route this variable sets. */
	public InitialCondition getKey()
	{
		return key;
	}

	/**
	 * The variables an initial condition can be given in for this storage kind and route method:
	 * inflow = outflow and storage always; elevation when one of the kind's tables gives
	 * elevation; outflow when one of them gives outflow or the method computes the outflow from
	 * the outlet structures rather than from a storage-outflow table.
	 */
	public static List<StorageVariable> applicableVariables(StorageTableKind kind, BasinOutflowType method)
	{
		List<StorageVariable> list = new ArrayList<>();
		list.add(OUTFLOW_EQUALS_INFLOW);
		list.add(STORAGE);
		if (kind.hasElevation())
			list.add(ELEVATION);
		if (kind.hasOutflow() || method != BasinOutflowType.MODIFIED_PULS)
			list.add(OUTFLOW);
		return list;
	}

	/** The variable with this label or internal name; OUTFLOW_EQUALS_INFLOW when none has it. */
	public static StorageVariable fromName(String name)
	{
		for (StorageVariable variable : values())
		{
			if (variable.getLabel().equalsIgnoreCase(String.valueOf(name)) || variable.internalName.equalsIgnoreCase(String.valueOf(name)))
				return variable;
		}
		return OUTFLOW_EQUALS_INFLOW;
	}
}
