package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.model.basin.sediment.StorageTableKind;
import hms.model.basin.sediment.StorageVariable;
import hms.model.data.PairedDataType;

/**
 * Told of the changes to a reservoir's storage settings (ReservoirStorage): constructing one
 * registers it with the settings, detach takes it off. Every callback does nothing here; a
 * subclass overrides the ones it needs. refresh tells every callback the current state, as if
 * all of it had just changed.
 */
public abstract class ReservoirStorageListener
{
	private ReservoirStorage storage;

	protected ReservoirStorageListener(ReservoirStorage storage)
	{
		this.storage = storage;
		if (storage != null)
			storage.addListener(this);
	}

	/** Stops listening; repeated calls do nothing. */
	public void detach()
	{
		ReservoirStorage s = storage;
		if (s == null)
			return;
		s.removeListener(this);
		storage = null;
	}

	/** Tells every callback the current settings. */
	public void refresh()
	{
		ReservoirStorage s = storage;
		if (s == null)
			return;
		onTypeChanged(s.getStoreType());
		onStorageChanged();
		onElevAreaChanged();
		onStorageOutflowChanged();
		onStageFlowChanged();
		onPrimaryTableChanged(s.getPrimaryType());
		onInitChanged(s.isOutflowEqualsInflow());
		onInitValueChanged(s.getInitVariable(), s.getInitValue().toHecDouble());
	}

	/** The storage kind changed; old is the kind it had before. */
	public void onTypeChanged(StorageTableKind old)
	{
	}

	/** The elevation-storage table changed. */
	public void onStorageChanged()
	{
	}

	/** The elevation-area table changed. */
	public void onElevAreaChanged()
	{
	}

	/** The initial-condition variable changed; the flag tells whether outflow equals inflow. */
	public void onInitChanged(boolean outflowEqualsInflow)
	{
	}

	/** The storage-outflow table changed. */
	public void onStorageOutflowChanged()
	{
	}

	/** The stage-flow (elevation-outflow) table changed. */
	public void onStageFlowChanged()
	{
	}

	/** The primary table changed to this paired data type. */
	public void onPrimaryTableChanged(PairedDataType type)
	{
	}

	/** The initial value changed. */
	public void onInitValueChanged(StorageVariable variable, HecDouble value)
	{
	}
}
