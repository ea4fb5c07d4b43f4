/*
 * Holds one location's gridded dew point series and converts it to relative humidity using the
 * record's temperature source. A value is either pulled from the model's source on demand and
 * written into the series, or read back from a series that is already filled. Subbasin averaging
 * goes through a DewPointAccumulator. createAccumulator must build it before any of the other
 * accumulator calls are made.
 */
package hms.model.met.humidity;

import hms.util.PropertyEntry;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.met.MetGroup;
import hms.model.met.MetParameter;
import hms.model.met.MetRecord;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class GridDewPointElement extends MetElement {
	private Accumulator accumulator;

	public GridDewPointElement(MetRecord record, int index) {
		super(record, index);
	}

	public GridDewPointElement(MetGroup group, MetRecord record) {
		super(group, record);
	}

	@Override
	public ElementType getElementType() {
		return ElementType.GRID_DEW_POINT;
	}

	@Override
	public MetParameter getParameter() {
		return MetParameter.DEW_POINT;
	}

	@Override
	public void setup() {
		// The series takes the element's grid type and the run control's time step, so stored
		// values line up with compute steps.
		this.getSeriesRecord().setGridType(this.getGridType());
		this.getSeriesRecord().setTimeStep(this.getRecord().getProjectInfo().getRunControl().getTimeStep());
	}

	@Override
	public void initializeRun(Project2 project) {
		// Gridded elements are never initialized through this call; GridDewPointMet.updateElements
		// writes their series directly.
		throw new UnsupportedOperationException();
	}

	@Override
	public double getValue(TimeStep step) {
		MetRecord record = this.getRecord();
		Locatable location = record.getLocation();
		TimeSeriesRecord series = this.getSeriesRecord();
		double value;
		// With no valid shape and nothing cached, the value is fetched from the model's source and
		// written to the series, so later reads at this step can use it. Otherwise the stored
		// series value is returned.
		if (!location.hasValidShape() && !this.isCached()) {
			value = record.getModel().getSource().getValue(location, step);
			series.setValue(step, value);
		} else {
			value = series.getValue(step);
		}

		return value;
	}

	@Override
	public double getRelativeHumidity(TimeStep step) {
		// Pairs the dew point at this step with the average of the record's temperature source at
		// the same step.
		return PsychrometricMath.relativeHumidity(this.getValue(step), this.getRecord().getTemperatureSource().getAverage(step));
	}

	@Override
	public double getMinValue() {
		return 0.0D;
	}

	@Override
	public double getMaxValue() {
		return 1.6D;
	}

	@Override
	public void readProperties(List<PropertyEntry> entries) {
	}

	@Override
	public int writeProperties(PrintWriter writer) {
		return 0;
	}

	@Override
	public void setSeriesPath(String partA, String partB, String partF) {
		// The data type part of the path is always the dew point type from DataComparators,
		// whatever the caller passes in.
		this.getSeriesRecord().setPathParts(partA, partB, DataComparators.getDewPointType(), partF);
	}

	@Override
	public void setSeriesRange(LocalDateTime start, LocalDateTime end, int interval) {
		this.getSeriesRecord().setRange(start, end, interval);
	}

	@Override
	public void setSeriesSize(int size) {
		this.getSeriesRecord().setSize(size);
	}

	@Override
	public List<HmsTimeSeries> getSeries(String name) {
		ArrayList list = new ArrayList();
		// Returns an empty list, not null, when no series is loaded.
		HmsTimeSeries series = this.getSeriesRecord().getSeries();
		if (series != null) {
			list.add(series);
		}

		return list;
	}

	@Override
	public List<DataElement> getDataElements() {
		ArrayList list = new ArrayList();
		list.add(DataElement.of(SeriesKind.DEW_POINT_TEMPERATURE));
		return list;
	}

	@Override
	public void createAccumulator() {
		// Must run before reset, prepare, add, finish or store, because those calls delegate with
		// no null check.
		this.accumulator = new DewPointAccumulator(this);
	}

	@Override
	public void resetAccumulator() {
		this.accumulator.reset();
	}

	@Override
	public void prepare(Subbasin subbasin) {
		this.accumulator.prepare(subbasin);
	}

	@Override
	public void finishAccumulator() {
		this.accumulator.finish();
	}

	@Override
	public void addSubbasin(Subbasin subbasin) {
		this.accumulator.add(subbasin);
	}

	@Override
	public void storeAccumulator(TimeStep step) {
		this.accumulator.store(step);
	}
}
