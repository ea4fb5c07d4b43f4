/*
 * Holds one location's gridded relative humidity series and derives dew point from it using the
 * record's temperature source. Humidity is either fetched from the model's source on demand and
 * written into the series, or read back when it is already stored. Subbasin averaging goes through
 * a HumidityAccumulator. createAccumulator must build it before any of the other accumulator calls
 * are made.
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

public class GridHumidityElement extends MetElement {
	private Accumulator accumulator;

	public GridHumidityElement(MetRecord record, int index) {
		super(record, index);
	}

	public GridHumidityElement(MetGroup group, MetRecord record) {
		super(group, record);
	}

	@Override
	public ElementType getElementType() {
		return ElementType.GRID_HUMIDITY;
	}

	@Override
	public MetParameter getParameter() {
		return MetParameter.RELATIVE_HUMIDITY;
	}

	@Override
	public void setup() {
		// The series takes the element's grid type and the run control's time step, so stored
		// values line up with compute steps.
		this.getSeriesData().setGridType(this.getGridType());
		this.getSeriesData().setTimeStep(this.getRecord().getProjectInfo().getRunControl().getTimeStep());
	}

	@Override
	public void initializeRun(Project2 project) {
		// Gridded elements are never initialized through this call.
		throw new UnsupportedOperationException();
	}

	@Override
	public double getValue(TimeStep step) {
		// Dew point is derived here, so each call reruns getRelativeHumidity and may fetch and
		// store a humidity value as a side effect.
		return PsychrometricMath.dewPoint(this.getRelativeHumidity(step), this.getRecord().getTemperatureSource().getAverage(step));
	}

	@Override
	public double getRelativeHumidity(TimeStep step) {
		MetRecord record = this.getRecord();
		Locatable location = record.getLocation();
		TimeSeriesRecord series = this.getSeriesData();
		double humidity;
		// With no valid shape and nothing cached, humidity is fetched from the model's source and
		// stored at this step. Otherwise the stored series value is returned.
		if (!location.hasValidShape() && !this.isCached()) {
			humidity = record.getModel().getSource().getRelativeHumidity(location, step);
			series.setValue(step, humidity);
		} else {
			humidity = series.getValue(step);
		}

		return humidity;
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
		// The data type part of the path is always the humidity type from DataComparators.
		this.getSeriesData().setPathParts(partA, partB, DataComparators.getHumidityType(), partF);
	}

	@Override
	public void setSeriesRange(LocalDateTime start, LocalDateTime end, int interval) {
		this.getSeriesData().setRange(start, end, interval);
	}

	@Override
	public void setSeriesSize(int size) {
		this.getSeriesData().setSize(size);
	}

	@Override
	public List<HmsTimeSeries> getSeries(String name) {
		ArrayList list = new ArrayList();
		// Returns an empty list, not null, when no series is loaded.
		HmsTimeSeries series = this.getSeriesData().getSeries();
		if (series != null) {
			list.add(series);
		}

		return list;
	}

	@Override
	public List<DataElement> getDataElements() {
		ArrayList list = new ArrayList();
		list.add(DataElement.of(SeriesKind.HUMIDITY));
		return list;
	}

	@Override
	public void createAccumulator() {
		// Must run before reset, prepare, add, finish or store, because those calls delegate with
		// no null check.
		this.accumulator = new HumidityAccumulator(this);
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
