package hms.model.basin.hydraulics;

import hec.heclib.util.doubleContainer;

import hms.model.Parameter2;
import hms.model.basin.BasinElement4;
import hms.model.data.DataSet;
import hms.model.data.PairedDataType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A control structure of a reservoir's dam that is not an outlet (sediment.DamSeepage): it gives
 * a flow for the pool stage (computeOutflow) or for the stage below the dam
 * (computeReverseOutflow), released to the reservoir's main or auxiliary outflow. The route hands
 * it the pool stage of the step (setPoolStage). Its listeners (HydraulicComponentListener) are
 * kept in listenerList.
 */
public abstract class HydraulicComponent
{
	private static final double MISSING = -3.4028234663852886E38;

	protected final ReentrantLock stateLock = new ReentrantLock();
	protected final List<Object> listenerList = new ArrayList<>();

	private final BasinElement4 element;
	private double outflow;
	private double poolStage = MISSING;
	private boolean auxiliary;

	protected HydraulicComponent(BasinElement4 element)
	{
		this.element = element;
	}

	protected HydraulicComponent(HydraulicComponent source, BasinElement4 element)
	{
		this(element);
		auxiliary = source.auxiliary;
	}

	public abstract ControlStructureComponent getType();

	/** The flow through the structure at the pool stage. */
	public abstract double computeOutflow(double stage);

	/** The flow through the structure at the stage below the dam (negative when it flows back). */
	public abstract double computeReverseOutflow(double downstreamStage);

	/** Counts the problems that keep the structure from computing. */
	public abstract int validate();

	public abstract void writeDetails(PrintWriter writer);

	/** Reads the records of the structure's block (after its first record). */
	public abstract void readRecords(List<PropertyEntry> records);

	protected abstract void parameterChanged(Parameter2<?> newValue);

	/** The lowest value of the structure's table; missing without one. */
	public double getMinimumValue()
	{
		return MISSING;
	}

	/** The reservoir the structure belongs to. */
	public BasinElement4 getElement()
	{
		return element;
	}

	public synchronized void copyFrom(HydraulicComponent source)
	{
		setAuxiliary(source.isAuxiliary());
	}

	/** Whether the structure releases to the auxiliary outflow. */
	public boolean isAuxiliary()
	{
		return auxiliary;
	}

	public void setAuxiliary(boolean auxiliary)
	{
		this.auxiliary = auxiliary;
	}

	/** The flow computed last. */
	public double getOutflow()
	{
		return outflow;
	}

	protected void setOutflow(double outflow)
	{
		this.outflow = outflow;
	}

	/** The pool stage of the step being computed. */
	public double getPoolStage()
	{
		return poolStage;
	}

	public void setPoolStage(double stage)
	{
		poolStage = stage;
	}

	/** Keeps the flow from leaving more than the structure passes: no negative outflow from the pool. */
	protected void applyLimits(double stage, doubleContainer flow)
	{
		if (flow.value < 0.0)
			flow.value = 0.0;
	}

	/** Clears the state of a run. */
	protected void reset()
	{
		outflow = 0.0;
		poolStage = MISSING;
	}

	/** Renames a table the structure uses; the number of names changed. */
	public int renameTable(String oldName, String newName, PairedDataType type)
	{
		return 0;
	}

	/** Forgets a table the structure uses; the number of names cleared. */
	public int clearTable(String tableID, PairedDataType type)
	{
		return 0;
	}

	/** Adds the tables the structure uses to the data set. */
	public void addTables(DataSet ds)
	{
	}
}
