package hms.model.data.groups;

import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;
import hms.model.data.HmsTimeSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * The result series of an element over a run (003's reservoir): its outflow step by step with the
 * flows it is made from, the primary (the route's inflow) and the secondary (the auxiliary flow).
 * Each step's values are appended as the element computes them; a run over part of its window
 * (not full range) keeps only the latest value. The flag marks the group for writing.
 */
public class SeriesGroup {
	private final BasinElement2 element;
	private final HecTime start;
	private final HecTime end;
	private final List<Double> values = new ArrayList<>();
	private final List<Double> primaryValues = new ArrayList<>();
	private final List<Double> secondaryValues = new ArrayList<>();
	private HmsTimeSeries primary;
	private HmsTimeSeries secondary;
	private boolean flag;

	public SeriesGroup(BasinElement2 element, HecTime start, HecTime end) {
		this.element = element;
		this.start = start == null ? null : new HecTime(start);
		this.end = end == null ? null : new HecTime(end);
	}

	public BasinElement2 getElement() {
		return element;
	}

	public HecTime getStart() {
		return start;
	}

	public HecTime getEnd() {
		return end;
	}

	/** The series the primary values come from. */
	public void setPrimary(HmsTimeSeries series) {
		primary = series;
	}

	public void setSecondary(HmsTimeSeries series) {
		secondary = series;
	}

	public HmsTimeSeries getPrimary() {
		return primary;
	}

	public HmsTimeSeries getSecondary() {
		return secondary;
	}

	public void setPrimary(double value) {
		primaryValues.add(value);
	}

	public void setSecondary(double value) {
		secondaryValues.add(value);
	}

	/** The element's value of the step; a run over part of the window keeps only the latest. */
	public void setSeries(double value, boolean fullRange) {
		if (!fullRange) {
			values.clear();
		}
		values.add(value);
	}

	public double[] getValues() {
		return values.stream().mapToDouble(Double::doubleValue).toArray();
	}

	public double[] getPrimaryValues() {
		return primaryValues.stream().mapToDouble(Double::doubleValue).toArray();
	}

	public double[] getSecondaryValues() {
		return secondaryValues.stream().mapToDouble(Double::doubleValue).toArray();
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}
}
