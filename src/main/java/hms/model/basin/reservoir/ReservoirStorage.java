package hms.model.basin.reservoir;

import hms.ParamRange;
import hms.model.basin.Reservoir;
import hms.model.basin.sediment.OutflowTableType;
import hms.model.basin.sediment.StorageTableKind;
import hms.model.basin.sediment.StorageVariable;
import hms.model.data.PairedDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The storage settings of a reservoir as its editor sees them: the storage kind, the paired-data
 * tables of that kind, the primary table and the initial condition. The kind (the route's storage
 * method, its table type), the storage-outflow table, the elevation-storage table and the initial
 * condition are those of the reservoir's current route (Modified Puls reads the storage-outflow
 * table; every route reads the elevation-storage table and the initial condition), so a change
 * here reaches the next compute; the other tables are kept here. Each change that alters a value
 * is told to the registered ReservoirStorageListeners.
 */
public class ReservoirStorage
{
	private final Reservoir reservoir;
	private final List<ReservoirStorageListener> listeners = new ArrayList<>();
	private StorageTableKind storeType;
	private String storageOutflowTable = "";
	private String elevAreaTable = "";
	private String stageFlowTable = "";
	private PairedDataType primaryType = PairedDataType.UNKNOWN_PD;
	private boolean outflowEqualsInflow;

	/**
	 * The kind is the route's table type; while it has none, storage-outflow for a Modified Puls
	 * route, else elevation-storage-outflow.
	 */
	public ReservoirStorage(Reservoir reservoir)
	{
		this.reservoir = reservoir;
		ReservoirRoute route = route();
		StorageTableKind kind = route == null ? StorageTableKind.UNSPECIFIED_TABLE
				: StorageTableKind.valueOf(route.getTableType().name());
		storeType = kind != StorageTableKind.UNSPECIFIED_TABLE ? kind
				: route instanceof ModifiedPulsRoute ? StorageTableKind.STORAGE_OUTFLOW
				: StorageTableKind.ELEVATION_STORAGE_OUTFLOW;
		outflowEqualsInflow = route == null
				|| (route.getInitialType() == InitialCondition.INITIAL_OUTFLOW && !route.initialValue.hasValue()
						&& !route.outflowChosen);
	}

	private ReservoirRoute route()
	{
		return reservoir.findComputationAncestor();
	}

	/** The storage kinds a reservoir can use (all but the unspecified one). */
	public List<StorageTableKind> getStorageTableKinds()
	{
		List<StorageTableKind> kinds = new ArrayList<>(Arrays.asList(StorageTableKind.values()));
		kinds.remove(StorageTableKind.UNSPECIFIED_TABLE);
		return kinds;
	}

	public StorageTableKind getStoreType()
	{
		return storeType;
	}

	public void setType(StorageTableKind kind)
	{
		if (kind == null || kind == storeType)
			return;
		StorageTableKind old = storeType;
		storeType = kind;
		if (route() != null)
			route().setTableType(OutflowType.valueOf(kind.name()));
		fire(l -> l.onTypeChanged(old));
	}

	/** The storage-outflow table; null when none is chosen (as for the other three tables). */
	public String getStorageOutflowTable()
	{
		return orNull(storageOutflowName());
	}

	private String storageOutflowName()
	{
		return route() instanceof ModifiedPulsRoute puls ? puls.getStorageOutflowTable() : storageOutflowTable;
	}

	private static String orNull(String name)
	{
		return name == null || name.isEmpty() ? null : name;
	}

	public void setStorageOutflowTable(String name)
	{
		String value = name == null ? "" : name;
		if (value.equals(storageOutflowName()))
			return;
		storageOutflowTable = value;
		if (route() instanceof ModifiedPulsRoute puls)
			puls.setStorageOutflowTable(value);
		fire(ReservoirStorageListener::onStorageOutflowChanged);
	}

	public String getElevStorageTable()
	{
		ReservoirRoute route = route();
		return route == null ? null : orNull(route.getElevationStorageTable());
	}

	public void setElevStorageTable(String name)
	{
		ReservoirRoute route = route();
		String value = name == null ? "" : name;
		if (route == null || value.equals(route.getElevationStorageTable()))
			return;
		route.setElevationStorageTable(value);
		fire(ReservoirStorageListener::onStorageChanged);
	}

	public String getElevAreaTable()
	{
		return orNull(elevAreaTable);
	}

	public void setElevAreaTable(String name)
	{
		String value = name == null ? "" : name;
		if (value.equals(elevAreaTable))
			return;
		elevAreaTable = value;
		fire(ReservoirStorageListener::onElevAreaChanged);
	}

	public String getStageFlowTable()
	{
		return orNull(stageFlowTable);
	}

	public void setStageFlowTable(String name)
	{
		String value = name == null ? "" : name;
		if (value.equals(stageFlowTable))
			return;
		stageFlowTable = value;
		fire(ReservoirStorageListener::onStageFlowChanged);
	}

	/**
	 * The label of the primary table type; while none is chosen, the first table the storage
	 * kind offers as primary.
	 */
	public String getPrimaryTable()
	{
		OutflowTableType type = OutflowTableType.of(primaryType);
		List<OutflowTableType> offered = storeType.getTableTypes();
		if (type == OutflowTableType.NONE && !offered.isEmpty())
			type = offered.get(0);
		return type.getLabel();
	}

	public PairedDataType getPrimaryType()
	{
		return primaryType;
	}

	public void setPrimaryType(PairedDataType type)
	{
		PairedDataType value = type == null ? PairedDataType.UNKNOWN_PD : type;
		if (value == primaryType)
			return;
		primaryType = value;
		fire(l -> l.onPrimaryTableChanged(value));
	}

	/** What decides the initial variables offered: the reservoir's route method. */
	public BasinOutflowType getInitContext()
	{
		ReservoirRoute route = route();
		return route == null ? BasinOutflowType.NONE : route.getMethod();
	}

	public boolean isOutflowEqualsInflow()
	{
		return outflowEqualsInflow;
	}

	public StorageVariable getInitVariable()
	{
		ReservoirRoute route = route();
		if (outflowEqualsInflow || route == null)
			return StorageVariable.OUTFLOW_EQUALS_INFLOW;
		return switch (route.getInitialType()) {
			case INITIAL_STORAGE -> StorageVariable.STORAGE;
			case INITIAL_ELEVATION -> StorageVariable.ELEVATION;
			default -> StorageVariable.OUTFLOW;
		};
	}

	/** The initial value of the route (unset when outflow equals inflow). */
	public ParamRange getInitValue()
	{
		ReservoirRoute route = route();
		return route == null ? new ParamRange() : route.initialValue;
	}

	/** The decimals the initial value is shown with. */
	public int getInitPrecision()
	{
		return getInitValue().getValue().precision();
	}

	/**
	 * Gives the route this initial condition; an empty or unreadable value leaves it unset (the
	 * route then starts with outflow equal to inflow).
	 */
	public void setInitialCondition(StorageVariable variable, String value)
	{
		ReservoirRoute route = route();
		if (route == null || variable == null)
			return;
		ParamRange parsed = new ParamRange();
		parsed.setValue(value == null ? "" : value);
		// inflow = outflow and outflow share the route's key: the flags tell them apart (the route's
		// for the editors made next), set before the listeners reload the variable shown
		boolean sameKey = getInitVariable() == variable;
		boolean sameValue = parsed.toString().equals(route.initialValue.toString());
		if (sameKey && sameValue)
			return;
		route.initialType = variable.getKey();
		outflowEqualsInflow = variable == StorageVariable.OUTFLOW_EQUALS_INFLOW;
		route.outflowChosen = variable == StorageVariable.OUTFLOW;
		route.initialValue.setValue(parsed);
		fire(l -> l.onInitValueChanged(variable, route.initialValue.toHecDouble()));
	}

	public void setOutflowEqualsInflow(boolean value)
	{
		if (value == outflowEqualsInflow)
			return;
		outflowEqualsInflow = value;
		ReservoirRoute route = route();
		if (value && route != null)
		{
			route.initialType = StorageVariable.OUTFLOW_EQUALS_INFLOW.getKey();
			route.outflowChosen = false;
			route.initialValue.setValue("");
		}
		fire(l -> l.onInitChanged(value));
	}

	void addListener(ReservoirStorageListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	void removeListener(ReservoirStorageListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	private void fire(Consumer<ReservoirStorageListener> callback)
	{
		List<ReservoirStorageListener> copy;
		synchronized (listeners)
		{
			copy = new ArrayList<>(listeners);
		}
		copy.forEach(callback);
	}
}
