/*
 * Keeps a sliding window of one time series record's values in memory, indexed by time step and
 * capped at the model's maximum buffer size. loadWindow moves the window to cover a requested
 * index, first writing back the old window if it was modified. It can also read the new span and
 * convert it to the record's unit system. readAll and writeValues walk the record window by
 * window. writeBlock samples the window to the series' interval and writes it through run, holding
 * a one-permit semaphore from its setup until run ends.
 */
package hms.model.data;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelContext;
import hms.model.ModelException;
import hms.util.TimeConverter;

import java.util.Arrays;
import java.util.concurrent.Semaphore;

class TimeSeriesBuffer implements Runnable
{
	private TimeSeriesRecord definition;
	/**
	 * Missing slots hold -Float.MAX_VALUE; the field is null before the first loadWindow and after
	 * flush.
	 */
	private double[] cache;
	private int startIndex;
	private HecTime bufferStart;
	private HecTime bufferEnd;
	/**
	 * True while the window holds values from writeValues that are not yet written to the series.
	 */
	private boolean loaded;
	private Semaphore lock;
	/**
	 * These fields, through type, are filled by writeBlock and used by run.
	 */
	private MeasuredValue converter;
	private HmsTimeSeries timeSeries;
	private double[] writeBuffer;
	private int writeCount;
	private int unitIndex;
	private String units;
	private String type;

	protected TimeSeriesBuffer(TimeSeriesRecord control)
	{
		lock = new Semaphore(1);
		definition = control;
		cache = null;
		bufferStart = new HecTime();
		bufferEnd = new HecTime();
		loaded = false;
	}

	private int getMaxValues()
	{
		return ModelContext.getInstance().getMaxBufferSize();
	}
	
	private TimeSeriesRecord getDefinition()
	{
		return definition;
	}

	protected void setLoaded(boolean value)
	{
		loaded = value;
	}

	protected boolean isLoaded()
	{
		return loaded;
	}

	protected void convertUnits(int unitIndex)
	{
		if (getDefinition().getUnitSystem() == unitIndex)
			return;
		double[] cache = getCache();
		if (cache != null)
			getDefinition().getConverter().convert(cache, unitIndex);
	}

	protected int getStartIndex()
	{
		return startIndex;
	}

	protected synchronized double[] loadWindow(int index, boolean read)
	{
		boolean isReset = false;
		TimeSeriesRecord control = getDefinition();
		int interval = control.getInterval();
		HecTime startTime = TimeConverter.toHecTime(control.getStartTime());
		HecTime endTime = TimeConverter.toHecTime(control.getEndTime());
		double[] cache = getCache();
		if (cache == null)
		{
			int size = control.getIntervalCount();
			if (control.hasInitialValue())
				size += 1;
			// Example: 96 intervals plus an initial value need 97 slots; with a maximum of 50, the
			// cache holds 50.
			int cacheLength = Math.min(size, getMaxValues());
			startIndex = index;
			cache = new double[cacheLength];
			Arrays.fill(cache, -Float.MAX_VALUE);
			setCache(cache);
			bufferStart.set(TimeConverter.toHecTime(control.getStartTime()));
			// Index 0 maps to the start. Index 1 starts one interval later only when there is an
			// initial value. Larger indexes start (index - 1) intervals in: with interval 60,
			// index 5 starts 240 minutes in.
			if (index > 0)
			{
				if (index == 1 && control.hasInitialValue())
					bufferStart.addMinutes(interval);
				else
					bufferStart.addMinutes((index - 1) * interval);
			}
			bufferEnd.set(bufferStart);
			bufferEnd.addMinutes((cacheLength - 1) * interval);
			if (bufferEnd.greaterThan(endTime))
				bufferEnd.set(endTime);
			setLoaded(false);
			isReset = true;
		}
		else
		{
			int bufferSize = cache.length;
			// Example: startIndex 1 with 50 slots covers 1 to 50, so index 51 moves the window to
			// start at 51.
			if (index < startIndex || index > startIndex + bufferSize - 1)
			{
				// Modified values must be written before the refill below overwrites them.
				if (isLoaded())
					writeBlock(control.getOutputUnitSystem());
				startIndex = index;
				bufferStart.set(startTime);
				if (index > 0)
				{
					if (getDefinition().isOneBasedIndex())
						bufferStart.addMinutes((index - 1) * interval);
					else
						bufferStart.addMinutes(index * interval);
				}
				bufferEnd.set(bufferStart);
				bufferEnd.addMinutes((bufferSize - 1) * interval);
				if (bufferEnd.greaterThan(endTime))
					bufferEnd.set(endTime);
				Arrays.fill(cache, -Float.MAX_VALUE);
				isReset = true;
			}
		}
		if (read && isReset)
		{
			HmsTimeSeries ts = control.getTimeSeries();
			ts.setStartTime(bufferStart);
			ts.setEndTime(bufferEnd);
			TimeSeriesContainer container = new TimeSeriesContainer();
			ts.read(container, false);
			// Slots beyond what was read keep the missing marker.
			int length = Math.min(cache.length, container.numberValues);
			if (length > 0)
				System.arraycopy(container.values, 0, cache, 0, length);
			int unitIndex = 0;
			// With no stored units, the unit system can be inferred only when every value is
			// missing; the record's own system is then assumed.
			if (container.units.length() > 0)
				unitIndex = HecDataConversion.getUnitSystem(container.units);
			else
			{
				boolean hasValues = false;
				if (container.values != null)
				{
					for (double value: container.values)
					{
						if (value != -Float.MAX_VALUE)
						{
							hasValues = true;
							break;
						}
					}
				}
				if (!hasValues)
					unitIndex = control.getUnitSystem();
			}
			if (unitIndex == 0)
			{
				// Certain units like '%' are not understood by Heclib so we can't identify the
				// unit system. In that case we use the unit system of the time series
				// as defined in HMS.
				if (!container.units.equals("%")){
					// Values whose units are unidentified are reported as error 15500 and abort
					// the run with ModelException.
					Object[] args = {container.fullName, container.units};
					ErrorProcessor.notifyError(15500, args,
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new ModelException(ErrorProcessor.getMessage(15500, args));
				}
				unitIndex = control.getUnitSystem();
			}
			if (unitIndex != control.getUnitSystem())
				control.getConverter().convert(cache, control.getUnitSystem());
		}
		return cache;
	}

	protected double[] readAll()
	{
		int length = getDefinition().getValueCount();
		double[] values = new double[length];
		// Starts at index 0 with an initial value, else at 1. Example: 120 values in 50-slot
		// windows are copied as 50, 50 and 20.
		int index = 1;
		if (getDefinition().hasInitialValue())
			index = 0;
		int readIndex = 0;
		while (readIndex < length)
		{
			double[] buffer = loadWindow(index, true);
			int blockSize = Math.min(buffer.length, length - readIndex);
			System.arraycopy(buffer, 0, values, readIndex, blockSize);
			readIndex += blockSize;
			index += blockSize;
		}
		return values;
	}

	protected synchronized void writeValues(double[] values)
	{
		int length = values.length;
		int index = 1;
		if (getDefinition().hasInitialValue())
			index = 0;
		int writeIndex = 0;
		while (writeIndex < length)
		{
			// The window is not read from the series; each filled window is marked loaded, so the
			// next move writes it back. The last window is written only by writeBlock or
			// configure.
			double[] buffer = loadWindow(index, false);
			int blockSize = Math.min(buffer.length, length - writeIndex);
			System.arraycopy(values, writeIndex, buffer, 0, blockSize);
			setLoaded(true);
			writeIndex += blockSize;
			index += blockSize;
		}
	}

	protected synchronized void writeBlock(int unitIndex)
	{
		double[] cache = getCache();
		if (cache == null)
			return;
		if (!isLoaded())
			return;
		// Skips a window with no time span.
		if (bufferEnd.lessThanEqualTo(bufferStart))
			return;
		if (!getDefinition().isWritable())
			return;
		try
		{
			// The permit is held until run releases it, so a second writeBlock waits for the
			// previous write.
			lock.acquire();
			HmsTimeSeries ts = getDefinition().getTimeSeries();
			timeSeries = new HmsTimeSeries(ts.getSource());
			timeSeries.setDSSFileName(ts.DSSFileName());
			timeSeries.setPathname(ts.pathname());
			timeSeries.setInterval(ts.interval());
			timeSeries.setStartTime(bufferStart);
			timeSeries.setEndTime(bufferEnd);
			HecTime writeTime = new HecTime(bufferStart);
			int timeInterval = timeSeries.interval();
			// Counts window points at the series interval and at the record interval; their
			// integer ratio is the sampling step.
			writeCount = writeTime.computeNumberIntervals(bufferEnd, timeInterval) + 1;
			int cacheCount = writeTime.computeNumberIntervals(bufferEnd, getDefinition().getInterval()) + 1;
			writeBuffer = new double[writeCount];
			double[] buffer = writeBuffer;
			sample(cache, buffer, cacheCount / writeCount);
			this.unitIndex = unitIndex;
			if (getDefinition().getUnitSystem() != this.unitIndex)
				converter = new MeasuredValue(getDefinition().getConverter());
			else
				converter = null;
			units = getDefinition().getUnits(unitIndex);
			type = getDefinition().getDataType().toString();
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag and returns without writing, leaving the window marked
			// loaded.
			Thread.currentThread().interrupt();
			return;
		}
		run();
		setLoaded(false);
	}
	
	private static void sample(double[] source, double[] target, int interval)
	{
		for (int targetIndex = 0; targetIndex < target.length; targetIndex++)
		{
			if ((targetIndex + 1) * interval - 1 < source.length)
				target[targetIndex] = source[(targetIndex + 1) * interval - 1];
		}
	}
	
	@Override
	public void run()
	{
		// Converts only the sampled buffer, never the cache, and then releases the permit that
		// writeBlock took.
		if (converter != null)
			converter.convert(writeBuffer, unitIndex);
		timeSeries.setStoreDoubles(true);
		timeSeries.setUnits(units);
		timeSeries.setType(type);
		timeSeries.write(writeBuffer, writeCount, true);
		writeBuffer = null;
		lock.release();
	}

	protected void flush()
	{
		// Drops the cache without writing, so call writeBlock first if the window was modified.
		clearCache();
	}

	private void clearCache()
	{
		cache = null;
	}

	private double[] getCache()
	{
		return cache;
	}

	private void setCache(double[] value)
	{
		cache = value;
	}

	protected synchronized void configure(int unitIndex, int interval)
	{
		// The interval is set first, so writeBlock samples the current window at the new interval.
		getDefinition().getTimeSeries().setInterval(interval);
		writeBlock(unitIndex);
	}
}
