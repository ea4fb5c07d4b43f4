package hms.model.data;

import hms.model.basin.BasinElement4;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one element in the run being computed, as the element hands them over while it
 * computes: from which index each of its output series (outflow, unregulated outflow, stage) holds
 * this run's values, the last stage values and outflow, and whether they are the regulated or
 * unregulated results. Its entries are the element's result series. 002 also calls it
 * hms.model.data.results.DataModel.
 */
public class DataModel
{
	private final BasinElement4 element;
	private int outflowIndex;
	private int unregulatedOutflowIndex;
	private int stageIndex;
	private double[] stage = new double[0];
	private boolean stageRegulated;
	private boolean unregulated;
	private double outflow = -3.4028234663852886E38;

	public DataModel( BasinElement4 element )
	{
		this.element = element;
	}

	public BasinElement4 getElement()
	{
		return element;
	}

	/** The element's result series (outflow, cumulative, observed, stage ...). */
	public List getEntries()
	{
		return element == null ? new ArrayList() : element.getTimeSeriesList();
	}

	public void setOutflowIndex( int index )
	{
		outflowIndex = index;
	}

	public int getOutflowIndex()
	{
		return outflowIndex;
	}

	public void setUnregulatedOutflowIndex( int index )
	{
		unregulatedOutflowIndex = index;
	}

	public int getUnregulatedOutflowIndex()
	{
		return unregulatedOutflowIndex;
	}

	public void setStageIndex( int index )
	{
		stageIndex = index;
	}

	public int getStageIndex()
	{
		return stageIndex;
	}

	/** The stage the element computed from its outflow; regulated tells which outflow it was. */
	public void updateStage( double[] values, boolean regulated )
	{
		stage = values == null ? new double[0] : values.clone();
		stageRegulated = regulated;
	}

	public double[] getStage()
	{
		return stage.clone();
	}

	public boolean isStageRegulated()
	{
		return stageRegulated;
	}

	/** Whether the element's results are its unregulated ones. */
	public void setUnregulated( boolean unregulated )
	{
		this.unregulated = unregulated;
	}

	public boolean isUnregulated()
	{
		return unregulated;
	}

	/** The outflow at the end of the last computed period. */
	public void setOutflow( double outflow, boolean unregulated )
	{
		this.outflow = outflow;
		this.unregulated = unregulated;
	}

	public double getOutflow()
	{
		return outflow;
	}
}
