/*
 * Supplies gridded dew point from a temperature-type grid record, found by name in ModelRegistry
 * and sampled at each element's location cells. updateElements walks every run step, fetches the
 * grid at the step shifted by timeOffset, and writes each selected element's series. The on-demand
 * getters instead cache one grid per step in gridData and one value per location in valueCache,
 * and both caches are dropped when the step changes. Relative humidity pairs these dew points with
 * model temperatures. A change of grid name rebinds a change listener and notifies the
 * DewPointGridSink components.
 */
package hms.model.met.humidity;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatRaster;
import hms.util.PropertyEntry;
import hms.model.CachedLookup;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.basin.BasinComponent;
import hms.model.data.CachedGrid;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;
import hms.model.met.MetComponent;
import hms.model.met.MetKind;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.met.MetParameter;
import hms.model.met.MetRecord;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class GridDewPointMet extends PatternRecord implements MetMethod {
	private DisaggregationSettings gridSource;
	/**
	 * The number of steps that grid lookups are shifted by. It is set from computeCount on each
	 * update.
	 */
	private int timeOffset;
	private String gridName;
	/**
	 * The last grid built, shared by updateElements and getCurrentGrid. Its start and end times
	 * decide whether valueCache still matches the current step.
	 */
	private CachedGrid gridData;
	/**
	 * Per-location values for the grid held in gridData. They are valid only while that grid's
	 * step is unchanged.
	 */
	private final Map<Locatable, Double> valueCache = new HashMap();
	/**
	 * Volatile so that getLookup can read the current lookup without locking.
	 */
	private volatile CachedLookup lookup;
	private DewPointGridListener listener;
	/**
	 * Guards gridName in getGridName and setGridName.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	GridDewPointMet(MetModel model) {
		super(model);
		this.gridName = "";
		this.listener = null;
		this.gridSource = DisaggregationSettings.forType(DisaggregationType.NONE);
	}

	GridDewPointMet(GridDewPointMet other, MetModel model) {
		super(other, model);
		this.gridName = other.getGridName();
		// Rebinding attaches a listener to the copy's own grid record rather than sharing the
		// original's listener.
		this.rebindGrid(this.gridName);
		this.gridSource = other.gridSource;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (this.lookup != null) {
			this.lookup.clear();
		}

		if (this.listener != null) {
			this.listener.detach();
			this.listener = null;
		}

		// Both caches are emptied so no lookup cells or sampled values outlive disposal.
		this.valueCache.clear();
	}

	@Override
	public ElementType getElementType() {
		return ElementType.GRID_DEW_POINT;
	}

	@Override
	public boolean isPointBased() {
		return false;
	}

	@Override
	public boolean isGridded() {
		return true;
	}

	@Override
	public MetParameter getParameter() {
		return MetParameter.DEW_POINT;
	}

	@Override
	public MetElement createElement(MetRecord record) {
		MetElement element = new GridDewPointElement(record, this.getElementIndex());
		// New elements inherit this method's settings, while copied elements take the record's
		// active flag instead.
		element.setSettings(this.getSettings());
		return element;
	}

	@Override
	public MetElement copyElement(MetElement original, MetRecord record) {
		MetElement element = new GridDewPointElement(original, record);
		element.setActive(record.isActive());
		return element;
	}

	@Override
	public int validate(List<? extends MetRecord> records) {
		int errors = 0;
		String name = this.getGridName();
		GridRecord grid;
		Object[] args;
		// A null or empty name reports 24600. A name with no registered temperature grid reports
		// 24601, and a grid that fails checkAllRecords(false) reports 24602. Errors from the
		// superclass are added to the count.
		if (name != null && name.length() != 0) {
			grid = this.getTemperatureSeries();
			if (grid == null) {
				++errors;
				args = new Object[]{name};
				this.reportError(24601, args, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
			} else if (!grid.checkAllRecords(false)) {
				++errors;
				args = new Object[]{name};
				this.reportError(24602, args, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
			}
		} else {
			++errors;
			args = new Object[0];
			this.reportError(24600, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
		}

		return errors + super.validate(records);
	}

	@Override
	public void update(List<? extends MetRecord> records) {
		super.update(records);
		// The offset is refreshed after the base update, so it reflects the current settings and
		// grid.
		this.timeOffset = this.computeCount();
		this.refreshRecords();
	}

	@Override
	public void updateElements(List<? extends MetRecord> recordList, String name, Set<MetKind> kinds) {
		List records;
		// If this method's kind is in the requested set, all records are processed; otherwise
		// filterRecords narrows them down first.
		if (kinds.contains(this.getKind())) {
			records = new ArrayList(recordList);
		} else {
			records = this.filterRecords(recordList);
		}

		if (!records.isEmpty()) {
			Project2 project = this.getProject();
			HecTime startTime = project.getRunStartTime();
			// Uses the same gate as the per-record test below: the batch proceeds when the run
			// start is undefined or not after the latest record start.
			if (!startTime.isDefined() || !startTime.greaterThan(getLatestStart(records))) {
				ArrayList elements = new ArrayList();
				List single = new ArrayList();
				Iterator recordIterator = records.iterator();

				MetElement element;
				while (recordIterator.hasNext()) {
					MetRecord record = (MetRecord) recordIterator.next();
					single.clear();
					single.add(record);
					if (!startTime.isDefined() || !startTime.greaterThan(getLatestStart(single))) {
						element = record.getElement();
						elements.add(element);
					}
				}

				GridRecord grid = this.getTemperatureSeries();
				if (grid != null) {
					// Resets the grid's read position before the step loop walks it from the first
					// step.
					grid.resetIndex();
				}

				LocalDateTime endTime = project.getTimeWindow().getEndTime().getLocalDateTime();

				// Steps run from the first step up to, but not including, a step that starts at
				// the end of the time window.
				for (TimeStep step = TimeStep.first(project);
					 step.getStartTime().isBefore(endTime); step = step.next()) {
					// The grid is read at the shifted step, but the value is stored under the
					// unshifted step. With a nonzero offset, this step's values come from another
					// step's grid.
					TimeStep shifted = step.shift(this.timeOffset);
					FloatRaster raster = grid != null ? grid.getFloatRaster(shifted, 2) : null;
					if (raster != null) {
						// Here gridData is stamped with the unshifted step's start and end times,
						// as in getCurrentGrid, and values cached for the previous grid are dropped.
						this.valueCache.clear();
						this.gridData = CachedGrid.builder()
								.grid(raster)
								.startTime(step.getStartTime())
								.endTime(step.getEndTime())
								.build();
						Iterator elementIterator = elements.iterator();

						while (elementIterator.hasNext()) {
							element = (MetElement) elementIterator.next();
							Locatable location = element.getRecord().getLocation();
							// Cell indices for the location come from the lookup, which is rebuilt
							// if it has gone stale.
							int[] cells = this.getLookup().getCellIndices(location);
							double value = this.gridData.getValueAt(cells);
							element.getSeriesRecord().setValue(step, value);
						}
					} else {
						// No grid for this step: store the missing-value marker
						Iterator elementIterator = elements.iterator();

						while (elementIterator.hasNext()) {
							element = (MetElement) elementIterator.next();
							element.getSeriesRecord().setValue(step, -3.4028234663852886E38D);
						}
					}
				}

				Iterator finishIterator = elements.iterator();

				while (finishIterator.hasNext()) {
					MetElement finished = (MetElement) finishIterator.next();
					// Each series is finished, and elements that ended up with data are marked
					// active. Elements without data keep their previous active state.
					finished.getSeriesRecord().finishUpdate();
					if (finished.getSeriesRecord().hasData()) {
						finished.setActive(true);
					}
				}

			}
		}
	}

	@Override
	public double getValue(Locatable location, TimeStep step) {
		String name = location.getShape().getName();
		MetElement element = this.getElement(name);
		// Cached elements with a valid shape answer from their own series. Otherwise the grid for
		// this step is sampled, and the result is stored per location.
		if (location.hasValidShape() && element.isCached()) {
			return element.getValue(step);
		} else {
			// Fetched before the cache check, so a step change clears valueCache first.
			CachedGrid grid = this.getCurrentGrid(step);
			if (this.valueCache.containsKey(location)) {
				return this.valueCache.get(location);
			} else {
				int[] cells = this.getLookup().getCellIndices(location);
				double value = grid.getValueAt(cells);
				this.valueCache.put(location, value);
				return value;
			}
		}
	}

	@Override
	public double[] getValues(Locatable[] locations, TimeStep step) {
		double[] values = new double[locations.length];
		Arrays.fill(values, Double.NaN);
		// The grid is fetched once for all locations, which also clears valueCache if the step
		// changed.
		CachedGrid grid = this.getCurrentGrid(step);

		for (int i = 0; i < locations.length; ++i) {
			Locatable location = locations[i];
			if (this.valueCache.containsKey(location)) {
				values[i] = this.valueCache.get(location);
			} else {
				String name = location.getShape().getName();
				MetElement element = this.getElement(name);
				// Values read from an element's own series are also put into valueCache here,
				// unlike in getValue.
				if (location.hasValidShape() && element.isCached()) {
					values[i] = element.getValue(step);
				} else {
					int[] cells = this.getLookup().getCellIndices(location);
					values[i] = grid.getValueAt(cells);
				}

				this.valueCache.put(location, values[i]);
			}
		}

		return values;
	}

	// Reloads the grid (and drops cached values) when the step differs from the cached one
	private CachedGrid getCurrentGrid(TimeStep step) {
		// The match is on exact start and end times, and any difference clears valueCache. A
		// missing grid record or raster returns an empty grid without replacing gridData, so the
		// next call tries the load again.
		if (this.gridData == null || !this.gridData.startTime().equals(step.getStartTime())
				|| !this.gridData.endTime().equals(step.getEndTime())) {
			this.valueCache.clear();
			GridRecord grid = this.getTemperatureSeries();
			if (grid == null) {
				return CachedGrid.empty();
			}

			TimeStep shifted = step.shift(this.timeOffset);
			FloatRaster raster = grid.getFloatRaster(shifted, 2);
			if (raster == null) {
				return CachedGrid.empty();
			}

			// Stamped with the unshifted step times, so the next call for this same step reuses
			// the grid.
			this.gridData = CachedGrid.builder()
					.grid(raster)
					.startTime(step.getStartTime())
					.endTime(step.getEndTime())
					.build();
		}

		return this.gridData;
	}

	@Override
	public double getRelativeHumidity(Locatable location, TimeStep step) {
		double dewPoint = this.getValue(location, step);
		// Temperature comes from the model for each location, while the batch method uses the
		// model's default source instead.
		double temperature = this.getModel().getTemperature(location, step);
		return PsychrometricMath.relativeHumidity(dewPoint, temperature);
	}

	@Override
	public double[] getRelativeHumidities(Locatable[] locations, TimeStep step) {
		double[] dewPoints = this.getValues(locations, step);
		double[] temperatures = this.getModel().getDefaultSource().getValues(locations, step);
		double[] humidities = new double[locations.length];

		for (int i = 0; i < humidities.length; ++i) {
			humidities[i] = PsychrometricMath.relativeHumidity(dewPoints[i], temperatures[i]);
		}

		return humidities;
	}

	@Override
	public synchronized void setDisaggregation(DisaggregationSettings settings) {
		// Only a real change stores the new settings and notifies the sinks.
		if (!this.gridSource.equals(settings)) {
			this.gridSource = settings;
			this.pushSource();
		}
	}

	@Override
	public DisaggregationType getDisaggregationType() {
		return this.gridSource.getType();
	}

	@Override
	public synchronized int computeCount() {
		// The count depends on both the current settings and the temperature grid found by name.
		return this.gridSource.computeCount(this.getProject(), this.getTemperatureSeries());
	}

	@Override
	public HecTime getLatestTime() {
		return this.getTemperatureSeries().getLatestTime();
	}

	private CachedLookup getLookup() {
		// The volatile field is read once, so the check and the return use the same object.
		CachedLookup current = this.lookup;
		if (current != null && current.isCurrent()) {
			return current;
		}

		// Builds a lookup on the temperature grid when none exists or the current one reports that
		// it is stale.
		synchronized (this) {
			this.lookup = new CachedLookup(this.getTemperatureSeries().getGrid());
		}

		return this.lookup;
	}

	GridRecord getTemperatureSeries() {
		// Resolved by name on every call, so a null result means no temperature grid of that name
		// is registered right now.
		return ModelRegistry.getRecordStore().getGridRecord(this.getGridName(), GridType.TEMPERATURE);
	}

	@Override
	public String getGridName() {
		this.lock.lock();

		String name;
		try {
			name = this.gridName;
		} finally {
			this.lock.unlock();
		}

		return name;
	}

	@Override
	public void setGridName(String name) {
		int changed = 0;
		String newName = "";
		this.lock.lock();

		try {
			// Names that are equal by the DataComparators string comparator return early without
			// any notification. A null on either side always counts as a change.
			if (this.gridName != null && name != null) {
				if (DataComparators.getStringComparator().equals(this.gridName, name)) {
					return;
				}
			}

			this.gridName = name;
			// Rebinding happens under the lock, so the listener always matches the stored name.
			this.rebindGrid(this.gridName);
			changed = 1;
			newName = this.gridName;
		} finally {
			this.lock.unlock();
			// Sinks are notified after the lock is released, and only when the name was actually
			// replaced.
			if (changed != 0) {
				this.pushName(newName);
			}

		}

	}

	private void rebindGrid(String name) {
		// The old listener is detached first, so events from the previously named grid no longer
		// reach this object.
		if (this.listener != null) {
			this.listener.detach();
			this.listener = null;
		}

		// No listener is attached for an empty name, or for a name with no registered temperature
		// grid.
		if (name != null && name.length() > 0) {
			GridRecord grid = ModelRegistry.findRecord(name, GridType.TEMPERATURE);
			if (grid != null) {
				this.listener = new DewPointGridListener(this, grid);
			}
		}

	}

	@Override
	public int onReferenceChanged(String oldName, String newName, GridType type) {
		int count = super.onReferenceChanged(oldName, newName, type);
		// Only temperature-grid renames that match the current name by the string comparator are
		// followed, and an empty new name clears the name. Each rename that is followed adds one
		// to the count.
		if (type.equals(GridType.TEMPERATURE) && DataComparators.getStringComparator().equals(oldName, this.getGridName())) {
			if (newName.length() > 0) {
				this.setGridName(newName);
			} else {
				this.setGridName("");
			}

			++count;
		}

		return count;
	}

	@Override
	public void addDataReferences(DataSet dataSet) {
		String name = this.getGridName();
		if (name != null && name.length() > 0) {
			// Fails fast on a null data set before the reference is built.
			Objects.requireNonNull(dataSet);
			dataSet.add(new DataReference(dataSet, name, GridType.TEMPERATURE));
		}

	}

	@Override
	public void attach(DataSet dataSet) {
		super.attach(dataSet);
		// Attaching also registers the temperature grid name as a data reference.
		this.addDataReferences(dataSet);
	}

	@Override
	public void readProperties(List<PropertyEntry> entries) {
		this.setReadingProperties(false);
		this.beginProperties(entries);
		Iterator iterator = entries.iterator();

		while (iterator.hasNext()) {
			PropertyEntry entry = (PropertyEntry) iterator.next();
			if (!entry.handled) {
				if (entry.name.equalsIgnoreCase("DewPointGridName")) {
					// Setting the name here also rebinds the listener and notifies the sinks.
					this.setGridName(entry.value);
					entry.handled = true;
				} else if (entry.name.equalsIgnoreCase("End")) {
					entry.handled = true;
					break;
				}
			}
		}

		// Disaggregation settings are rebuilt from the full entry list, including any entries
		// after End.
		this.gridSource = DisaggregationSettings.forProperties(entries);
		this.setReadingProperties(true);
	}

	@Override
	public synchronized int writeProperties(PrintWriter writer) {
		super.writeProperties(writer);
		String name = this.getGridName();
		if (name != null && name.length() > 0) {
			// The line is omitted when the name is empty.
			writer.println("     Dew Point Grid Name: " + name);
		}

		this.gridSource.writeProperties(writer);
		writer.println("End:");
		return 0;
	}

	/**
	 * Takes a separate snapshot of the components that are DewPointGridSink instances, built under
	 * this object's monitor.
	 */
	private synchronized List<DewPointGridSink> getSinks() {
		ArrayList sinks = new ArrayList();
		Iterator iterator = this.getComponents().iterator();

		while (iterator.hasNext()) {
			MetComponent component = (MetComponent) iterator.next();
			if (component instanceof DewPointGridSink) {
				sinks.add((DewPointGridSink) component);
			}
		}

		return sinks;
	}

	private void pushName(String name) {
		// Marks the method as modified before the sinks hear of the change.
		this.markModified();
		Iterator iterator = this.getSinks().iterator();

		while (iterator.hasNext()) {
			DewPointGridSink sink = (DewPointGridSink) iterator.next();
			sink.onGridName(name);
		}

	}

	private void pushSource() {
		this.markModified();
		Iterator iterator = this.getSinks().iterator();

		while (iterator.hasNext()) {
			DewPointGridSink sink = (DewPointGridSink) iterator.next();
			sink.onSourceChanged(this.gridSource);
		}

	}

	@Override
	public void setName(String name) {
		// This method's name is the grid name, so setName and getName route through the locked
		// accessors.
		this.setGridName(name);
	}

	@Override
	public String getName() {
		return this.getGridName();
	}

	@Override
	public GridType getGridType() {
		return GridType.TEMPERATURE;
	}

	@Override
	public int validateBasins(List<BasinComponent> components) {
		return 0;
	}

	@Override
	public void setIndex(int index) {
	}
}
