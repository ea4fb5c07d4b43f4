/*
 * Point precipitation metric whose values come from its own values container, which callers such
 * as InterpolatedPrecip.setValueAt and resizeValues fill, rather than from stored data.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.model.data.DataContext;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.met.MetDataset;
import hms.model.met.gage.GageDataSet;

/**
 * Precipitation metric that supplies values from an intermediate array
 * rather than computing them.
 */
class ArrayPrecip extends SeriesPrecipMethod
{
	/**
	 * The intermediate array of values.
	 */
	final doubleArrayContainer values = new doubleArrayContainer();

	/**
	 * The argument order differs from the superclass call: parent comes first here, interval first
	 * there.
	 */
	public ArrayPrecip(MetDataset parent, int interval, DataContext data)
	{
		super(interval, parent, data);
	}

	public ArrayPrecip(ArrayPrecip source, MetDataset parent, DataContext data)
	{
		// Only base state is copied; the copy starts with its own new values container.
		super(source, parent, data);
	}

	/**
	 * Creates a new gage data set instance using the values 
	 * array held by this metric.
	 * @return the new gage data set instance.
	 */
	@Override
	DataGage createDataSet(boolean loading)
	{
		// Passes the values container and the current data set to a precipitation GageDataSet.
		return new GageDataSet(values, GageType.PRECIP_GAGE, getDataSet());
	}

	/**
	 * Returns a copy of the values held by this precipitation metric.
	 * The arguments are ignored.
	 * @return a copy of the values.
	 */
	@Override
	double[] getValues(String name, HecTime start, HecTime end, boolean tabular)
	{
		double[] ret = new double[values.length];
		System.arraycopy(values.array, 0, ret, 0, ret.length);
		return ret;
	}

	@Override
	void setName(String newName)
	{

	}

}
