/*
 * Interpolated subbasin precipitation metric that forwards its work to a delegate. The delegate is
 * an ArrayPrecip in point mode or a GriddedPrecipMet in gridded mode, created by switchMode. Path
 * parts and the time window are stored here as well as forwarded, so a delegate created later can
 * receive them. Until switchMode runs, enabled state, active state and data sets come from the
 * base class, while refresh, setDepth, getValueFor and setTimeIndex need a delegate to exist.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecTime;

import hms.model.TimeStep;
import hms.model.basin.BasinLink;
import hms.model.data.DataSet;
import hms.model.met.MetDataset;
import hms.model.met.gage.PrecipSource;

import java.time.LocalDateTime;

public class InterpolatedPrecip extends Computation implements PrecipSource
{
	/** The point or gridded precipitation metric that does the work. */
	private Computation delegate;
	/** Pathname parts passed on to the delegate. */
	private String pathPartA = null;
	private String pathPartB = null;
	private String pathPartC = null;
	private LocalDateTime startTime = null;
	private LocalDateTime endTime = null;
	private int timeStep = 0;

	public InterpolatedPrecip(int interval, MetDataset parent)
	{
		super(interval, parent);
	}

	public InterpolatedPrecip(Computation source, MetDataset parent)
	{
		super(source, parent);
		// Only an interpolated source has a delegate to copy; any other source leaves this copy
		// without one until switchMode. Delegates that are not ArrayPrecip are copied as
		// GriddedPrecipMet.
		if (source instanceof InterpolatedPrecip)
		{
			Computation precip = ((InterpolatedPrecip)source).delegate;
			if (precip != null)
			{
				if (precip instanceof ArrayPrecip)
				{
					delegate = new ArrayPrecip((ArrayPrecip)precip, parent, parent.getModel().getDataContext());
				}
				else
				{
					delegate = new GriddedPrecipMet((GriddedPrecipMet)precip, parent);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled()
	{
		if(delegate == null)
		{
			return super.isEnabled();
		}
		else
		{
			return delegate.isEnabled();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isActive()
	{
		if(delegate == null)
		{
			return super.isActive();
		}
		else
		{
			return delegate.isActive();
		}
	}

	/**
	 * Retrieves the category {@link PrecipMethod#INTERPOLATED}.
	 * @return the {@link PrecipMethod#INTERPOLATED}
	 */
	@Override
	public PrecipMethod getCategory()
	{
		return PrecipMethod.INTERPOLATED;
	}

	/**
	 * {@inheritDoc}
	 */	
	@Override
	public void refresh()
	{
		delegate.refresh();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int setDepth(double newDepth)
	{
		return delegate.setDepth(newDepth);
	}

	@Override
	public double getValueFor(TimeStep step)
	{
		return delegate.getValueFor(step);
	}

	/**
	 * Compute the end time for this interpolated precip metric.
	 * The base end time is moved forward to the effective time of the
	 * basin link when that time is later.
	 * @return the end time.
	 */
	@Override
	public HecTime getEndTime()
	{
		// For example, a base end of 12:00 and a link effective time of 14:00 give 14:00; an
		// earlier or undefined link time leaves the base end.
		HecTime ret = super.getEndTime();
		BasinLink basin = getDataset().getBasinLink();
		if (basin != null)
		{
			HecTime endTime = basin.getLastModifiedTime();
			if ((endTime != null) && endTime.greaterThan(ret))
				ret.set(endTime);
		}
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTimeIndex(int newIndex)
	{
		delegate.setTimeIndex(newIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setPathParts(String a, String b, String c)
	{
		this.pathPartA = a;
		this.pathPartB = b;
		this.pathPartC = c;
		// Without a delegate the parts are only stored, for switchMode to replay later.
		if (delegate != null)
			delegate.setPathParts(a, b, c);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTimeWindow(LocalDateTime start, LocalDateTime end, 
		int duration)
	{
		this.startTime = start;
		this.endTime = end;
		this.timeStep = duration;
		if (delegate != null)
			delegate.setTimeWindow(start, end, duration);
	}

	/** 
	 * Switches the behavior of this precipitation metric to gridded when
	 * provided with a value of {@code true}, and to point when provided
	 * with {@code false}.
	 * @param gridded flag set to {@code true} for gridded or to
	 * {@code false} for point behavior.
	 */
	public void switchMode(boolean gridded)
	{
		// Each call replaces any earlier delegate with a fresh one, so its data set and state are
		// not carried over. Only the end time, path parts and time window are handed on below.
		MetDataset parent = getDataset();
		if (gridded)
		{
			delegate = new GriddedPrecipMet(getIndex(), parent);
		}
		else
		{
			delegate = new ArrayPrecip(parent, getIndex(), parent.getModel().getDataContext());
		}
		// Replaying depends on stored values: a null pathPartA skips all three parts, and a null
		// start time skips the whole window.
		delegate.setTime(getEndTime());
		// transfer any data stored upstream
		if (pathPartA != null)
			delegate.setPathParts(pathPartA, pathPartB, pathPartC);
		if (startTime != null)
			delegate.setTimeWindow(startTime, endTime, this.timeStep);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DataSet getDataSet()
	{
		if(delegate == null)
		{
			return super.getDataSet();
		}
		return delegate.getDataSet();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DataSet getSourceDataSet()
	{
		if(delegate == null)
		{
			return super.getSourceDataSet();
		}
		return delegate.getSourceDataSet();
	}

	public Computation getDelegate()
	{
		return delegate;
	}
	
	@Override
	public void setValueAt(int index, float value)
	{
		// Writes straight into the array delegate's values; in gridded mode or without a delegate
		// nothing happens. resizeValues behaves the same way.
		if(delegate instanceof ArrayPrecip)
		{
			((ArrayPrecip)delegate).values.set(index, value);
		}
	}

	@Override
	public void resizeValues(int size)
	{
		if(delegate instanceof ArrayPrecip)
		{
			((ArrayPrecip)delegate).values.setSize(size);
		}
	}

}
