/*
 * Turns a daily precipitation grid into per-step depths by spreading each cell's daily total over
 * a triangular storm hyetograph. The hyetograph's time to peak and duration come from fixed
 * values, annual patterns or grids, chosen by the storm characteristic method. Configuration
 * arrives through readProperties and the setters, which notify PrecipDependent listeners. A run
 * goes through initializeStart, runStormSimulation, runForPeriod and one runMethod per step, and
 * each computation calls back into getPrecipValue or computeValues. The day's precipitation,
 * time-to-peak and duration rasters are cached per day window with lazily built index lookups, and
 * storms that run past midnight leave pending per-location adjustments that later steps add on.
 */
package hms.model.met.frequency;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.Dimension2;
import hms.util.PropertyEntry;
import hms.grid.FloatRaster;
import hms.model.AbortFlag;
import hms.model.CachedLookup;
import hms.model.DoubleParameter;
import hms.model.Locatable;
import hms.model.Parameter2;
import hms.model.NamedElement;
import hms.model.SamplerParameter;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinStateManager;
import hms.model.data.BasinState;
import hms.model.data.CachedGrid;
import hms.model.data.DataComparators;
import hms.model.data.DataContext;
import hms.model.data.PatternData2;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.DataSourceSubject;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataNode;
import hms.model.data.PairedDataType;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.math.NonMonotonicLinearInterpolator;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;
import hms.model.met.MetDataset;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.project.ProjectSettings;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.math3.analysis.UnivariateFunction;

/**
 * Met method that distributes daily precipitation grid values over the day
 * using a triangular storm hyetograph defined by a storm time to peak and a storm duration.
 */
public class MetSimPrecipMethod extends MetMethodBase implements MetMethod
{
	/** Keeps track of previously reported warning messages to avoid duplicates. */
	private final Set<String> reportedMessages = new HashSet<>();

	/**
	 * Static template for the precipitation grid name parameter; each instance builds its own
	 * parameter from it, and createParameter copies it on demand.
	 */
	private static final SamplerParameter precipGridParam = new SamplerParameter(ParameterKind.PRECIPITATION_GRID);
	/**
	 * Duration template, limited to 1 through 1440 minutes, so a storm lasts at most one full day;
	 * computeValues divides the value by 60 to work in hours.
	 */
	private static final DoubleParameter stormDurationParam = new DoubleParameter(ParameterKind.STORM_DURATION,
			new ParamRange(1.0, 1440.0, 1, Dimension2.NON_DIMENSIONAL, "MIN", "MIN"));

	/**
	 * Time-to-peak template in minutes from midnight, limited to 0 through 1439, so the peak falls
	 * inside the day before the hyetograph is built.
	 */
	private static final DoubleParameter stormTimeToPeakParam = new DoubleParameter(ParameterKind.STORM_TIME_TO_PEAK,
			new ParamRange(0.0, 1439.0, 1, Dimension2.NON_DIMENSIONAL, "MIN", "MIN"));

	/**
	 * Pattern templates are absent from parameterList, so createParameter rejects their names.
	 */
	private static final SamplerParameter stormDurationPatternParam = new SamplerParameter(ParameterKind.STORM_DURATION_PATTERN);

	private static final SamplerParameter stormTimeToPeakPatternParam = new SamplerParameter(ParameterKind.STORM_TIME_TO_PEAK_PATTERN);

	/**
	 * The only templates createParameter searches: the precipitation grid, duration and
	 * time-to-peak parameters.
	 */
	private static final List<Parameter2<?>> parameterList = List.of(precipGridParam, stormDurationParam, stormTimeToPeakParam);

	/** Label of this instance */
	private String label;

	/** The precipitation grid parameter */
	private final SamplerParameter precipGrid;

	/** Cached reference to the current precipitation grid */
	private GridRecord cachedPrecipGrid = null;

	/** Precip DataSource listener */
	private ParameterTableAdapter precipSource;

	/** Daily precipitation depth series */
	private CachedGrid dailyLookupSeries;

	/** Storm time-to-peak series */
	private CachedGrid timeToPeakSeries;

	/** Storm duration series */
	private CachedGrid durationSeries;

	/** Precalculated daily precip index lookup */
	private volatile CachedLookup dailyLookup;

	/** Precalculated TTP index lookup */
	private volatile CachedLookup timeToPeakLookup;

	/** Precalculated Duration index lookup */
	private volatile CachedLookup durationLookup;

	/** Type of Temporal Disaggregation Method */
	private TemporalMethod temporalMethod;

	/** Type of Storm Characteristic Method */
	private StormCharacteristic stormCharacteristicMethod;

	/** Storm Time to Peak parameter */
	private final DoubleParameter timeToPeakParam;

	/** Storm Time to Peak Pattern parameter */
	private final SamplerParameter timeToPeakPatternParam;

	/** Storm Time to Peak Pattern DataSource listener */
	private PairedDataNode timeToPeakPatternSource;

	/** Storm Duration parameter */
	private final DoubleParameter durationParam;

	/** Storm Duration Pattern parameter */
	private final SamplerParameter durationPatternParam;

	/** Storm Duration Pattern DataSource listener */
	private PairedDataNode durationPatternSource;

	/** Storm Time to Peak grid name parameter */
	private String timeToPeakGridName;

	/** Storm duration grid name parameter */
	private String durationGridName;

	/** Adjustments for locations where storm hyetograph crosses day boundary */
	private final Map<Locatable, Map<Instant, Double>> pendingAdjustments = new HashMap<>();

	/**
	 * Create a new MetSimPrecipMethod instance
	 * @param parent MetModel parent
	 */
	public MetSimPrecipMethod(MetModel parent)
	{
		super(parent);

		// Builds the instance parameter from the static template rather than holding the template
		// itself.
		precipGrid = new SamplerParameter(precipGridParam);

		// Starts with no disaggregation; readProperties or setDisaggregation replace it later.
		disaggregation = DisaggregationSettings.of(DisaggregationType.NONE);

		// The parent's data count sizes the two numeric storm parameters built below.
		int dataCount = parent.getUnitSystem();

		// New instances default to fixed storm values and the BOHN_2019 temporal method.
		stormCharacteristicMethod = StormCharacteristic.FIXED_VALUE;
		temporalMethod = TemporalMethod.BOHN_2019;
		timeToPeakParam = new DoubleParameter(stormTimeToPeakParam, dataCount);
		durationParam = new DoubleParameter(stormDurationParam, dataCount);
		timeToPeakPatternParam = new SamplerParameter(stormTimeToPeakPatternParam);
		durationPatternParam = new SamplerParameter(stormDurationPatternParam);

		// No grid listener exists until a precipitation grid name is set.
		precipSource = null;
	}

	/**
	 * Create a new MetSimPrecipMethod instance from an existing one
	 * @param other other instance to copy from
	 * @param parent MetModel parent
	 */
	public MetSimPrecipMethod(MetSimPrecipMethod other, MetModel parent)
	{
		super(other, parent);

		// Parameters are rebuilt from the other instance's parameters, while the disaggregation
		// settings, names and label are taken as the same references.
		precipGrid = new SamplerParameter(other.precipGrid);

		disaggregation = other.disaggregation;
		stormCharacteristicMethod = other.stormCharacteristicMethod;
		temporalMethod = other.temporalMethod;
		timeToPeakParam = new DoubleParameter(other.timeToPeakParam);
		durationParam = new DoubleParameter(other.durationParam);
		timeToPeakPatternParam = new SamplerParameter(other.timeToPeakPatternParam);
		durationPatternParam = new SamplerParameter(other.durationPatternParam);
		timeToPeakGridName = other.timeToPeakGridName;
		durationGridName = other.durationGridName;
		label = other.label;

		// Only the precipitation listener is recreated, and only when the named grid is
		// registered. Pattern sources, cached rasters and lookups start out null, so pattern data
		// is first fetched from the registry by name.
		String gridName = precipGrid.getValue();

		precipSource = null;

		if (gridName != null && !gridName.isEmpty()) {
			GridRecord record = ModelRegistry.findGrid(gridName, GridType.PRECIPITATION);

			if (record != null) {
				precipSource = createPrecipSource(record);
			}
		}
	}

	/**
	 * Release this MetMethod instance
	 */
	@Override
	public void release()
	{
		super.release();

		// Detaches the grid listener, then clears the three index lookups that hold row and column
		// indices for the cached rasters.
		if (precipSource != null) {
			precipSource.release();
		}

		if (timeToPeakPatternSource != null) {
			timeToPeakPatternSource.release();
		}

		if (durationPatternSource != null) {
			durationPatternSource.release();
		}

		if (dailyLookup != null) {
			dailyLookup.clear();
		}

		if (timeToPeakLookup != null) {
			timeToPeakLookup.clear();
		}

		if (durationLookup != null) {
			durationLookup.clear();
		}
	}

	/**
	 * Create and return a data source for a precipitation grid
	 * @param record grid used to create the source
	 * @return Data source listener for the grid
	 */
	private ParameterTableAdapter createPrecipSource(GridRecord record)
	{
		// The listener is bound to both this method and the grid record.
		return new PrecipSourceListenerImpl(this, record);
	}

	/**
	 * Read configuration file properties.
	 * @param values Descriptor values
	 */
	public void readProperties(List<PropertyEntry> values)
	{
		// Notifications are switched off while parsing, so the setters below fire no listener
		// events one property at a time.
		setNotifying(false);

		for (PropertyEntry entry : values) {
			// Entries already consumed by another reader are skipped, so each key is handled once.
			if (!entry.handled) {
				// Keys are compared ignoring case.
				if (entry.key.compareToIgnoreCase("PrecipGridName") == 0) {
					setPrecipGridName(entry.value);
					entry.handled = true;
				} else if (entry.key.compareToIgnoreCase("End") == 0) {
					// The End marker is consumed with no other action.
					entry.handled = true;
				} else if (entry.key.compareToIgnoreCase("TemporalDisaggregationMethod") == 0) {
					setTemporalMethodName(entry.value);
					entry.handled = true;
				} else if (entry.key.compareToIgnoreCase("StormCharacteristicMethod") == 0) {
					setStormCharacteristicMethodName(entry.value);
					entry.handled = true;
				} else if (entry.key.compareToIgnoreCase("StormTimeToPeakPatternName") == 0) {
					setTimeToPeakPatternName(entry.value);
					entry.handled = true;
				} else if (entry.key.compareToIgnoreCase("StormDurationPatternName") == 0) {
					setDurationPatternName(entry.value);
					entry.handled = true;
				} else if (entry.key.compareToIgnoreCase("StormTimeToPeakGridName") == 0) {
					setTimeToPeakGridName(entry.value);
					entry.handled = true;
				} else if (entry.key.compareToIgnoreCase("StormDurationGridName") == 0) {
					setDurationGridName(entry.value);
					entry.handled = true;
				} else {
					// Any other key is mapped to a ParameterKind; kinds without a case here leave
					// the entry unhandled for other readers.
					switch (ParameterKind.fromName(entry.getKey())) {
						case STORM_TIME_TO_PEAK -> {
							setStormTimeToPeakParam(entry.getValue());
							entry.setHandled(true);
						}
						case STORM_DURATION -> {
							setStormDurationParam(entry.getValue());
							entry.setHandled(true);
						}
						case STORM_TIME_TO_PEAK_PATTERN -> {
							setTimeToPeakPatternName(entry.getValue());
							entry.setHandled(true);
						}
						case STORM_DURATION_PATTERN -> {
							setDurationPatternName(entry.getValue());
							entry.setHandled(true);
						}
					}
				}
			}
		}

		// Read the disaggregation settings
		disaggregation = DisaggregationSettings.fromProperties(values);

		// Notifications resume only after every setter has run and the disaggregation settings
		// have been replaced directly, without the event setDisaggregation would send.
		setNotifying(true);
	}

	/**
	 * @return <code>METSIM_PRECIP</code>
	 */
	@Override
	public PrecipMethod getPrecipMethodType()
	{
		return PrecipMethod.METSIM_PRECIP;
	}

	/**
	 * A <code>MetSimPrecipMethod</code> is not spatial.
	 * @return <code>false</code>
	 */
	@Override
	public boolean isSpatial()
	{
		return false;
	}

	/**
	 * Synchronized getter
	 * @return Name of precipitation grid
	 */
	private synchronized String getPrecipGridName()
	{
		// Held under the instance lock to match the synchronized setter.
		return precipGrid.getValue();
	}

	/**
	 * Set the basin state according to the flag
	 * @param useGrid selects the active or the inactive state
	 */
	public synchronized void setGridEnabled(boolean useGrid)
	{
		// Sets state through the static BasinStateManager rather than on this instance.
		if (useGrid) {
			BasinStateManager.setState(BasinState.ACTIVE);
		} else {
			BasinStateManager.setState(BasinState.INACTIVE);
		}
	}

	/**
	 * Check whether the parent has met inputs.
	 * @return <code>true</code> if the parent has inputs
	 */
	protected boolean hasMetInputs()
	{
		return getParent().hasInputs();
	}

	/**
	 * Synchronized setter: Set the precipitation grid
	 * @param name Name of precipitation grid for set (<code>null</code> for none)
	 */
	@Override
	public void setDataName(String name)
	{
		// Routes through the private setter, so an unchanged name is ignored and listeners hear
		// only real changes.
		setPrecipGridName(name);
	}

	/**
	 * @return Name of the precipitation grid
	 */
	@Override
	public String getDataName()
	{
		return getPrecipGridName();
	}

	/**
	 * Get grid type
	 * @return PRECIPITATION
	 */
	@Override
	public GridType getDataType()
	{
		return GridType.PRECIPITATION;
	}

	/**
	 * Set the precipitation grid
	 * @param name Name of precipitation grid for set (<code>null</code> for none)
	 */
	private synchronized void setPrecipGridName(String name)
	{
		// Objects.equals treats two nulls as equal, so clearing an already empty name does
		// nothing.
		if (Objects.equals(precipGrid.getValue(), name)) {
			return;
		}

		precipGrid.setValue(name);
		// Drops the cached record so getPrecipGrid resolves the new name on its next call.
		cachedPrecipGrid = null;

		if (precipSource != null) {
			// The old grid listener is released before a new one is attached.
			precipSource.release();
		}

		// When no grid of that name is registered, no new listener is created.
		GridRecord record = ModelRegistry.findGrid(name, GridType.PRECIPITATION);

		if (record != null) {
			precipSource = createPrecipSource(record);
		}

		// Listeners are told of the new name even when no grid was found for it.
		notifyPrecipGridChanged();
	}

	/**
	 * Set the precipitation disaggregation method and parameters
	 * @param newDisagg new disaggregation method
	 */
	@Override
	public synchronized void setDisaggregation(DisaggregationSettings newDisagg)
	{
		// Settings equal to the current ones cause no assignment and no notification.
		if (disaggregation.equals(newDisagg)) {
			return;
		}

		disaggregation = newDisagg;

		notifyDisaggregationChanged();
	}

	/** The disaggregation method and parameters */
	private DisaggregationSettings disaggregation;

	/**
	 * Return Precipitation Disaggregation Method
	 * @return precipitation disaggregation method type
	 */
	@Override
	public DisaggregationType getDisaggregationType()
	{
		return disaggregation.getType();
	}

	/**
	 * @return Start time of grid
	 */
	@Override
	public HecTime getGridStartTime()
	{
		// Resolves the record through the name-checked cache in getPrecipGrid, which returns null
		// after reporting an error when no grid is found.
		GridRecord record = getPrecipGrid();
		return record != null ? record.getEarliestTime() : null;
	}

	/**
	 * The disaggregation settings derive the offset from the project settings and the
	 * precipitation grid; initializeStart stores it, and computeValues adds it in minutes to
	 * midnight to start each day window.
	 */
	@Override
	public synchronized int computeStartOffset()
	{
		return disaggregation.getStartOffset(getProjectSettings(), getPrecipGrid());
	}

	/**
	 * Set the storm time to peak parameter value
	 * @param value parameter value as text
	 */
	public synchronized void setStormTimeToPeakParam(String value)
	{
		// Delegates to the inherited applyParameter while holding this instance's lock.
		applyParameter(timeToPeakParam, value);
	}

	/**
	 * Set the storm duration parameter value
	 * @param value parameter value as text
	 */
	public synchronized void setStormDurationParam(String value)
	{
		applyParameter(durationParam, value);
	}

	/**
	 * Set the name of the storm time to peak pattern table
	 * @param name Name of paired data container
	 */
	public synchronized void setTimeToPeakPatternName(String name)
	{
		// Set the parameter value
		if (!timeToPeakPatternParam.setValue(name)) {
			// When setValue returns false, the call ends with no source change and no
			// notification.
			return;
		}

		// The previous source is released and forgotten before the new name is looked up, so an
		// unknown name leaves no source and resolveTimeToPeakPattern falls back to a registry
		// lookup.
		if (timeToPeakPatternSource != null) {
			timeToPeakPatternSource.release();
			timeToPeakPatternSource = null;
		}

		PatternData2 source = ModelRegistry.findPattern(name, PairedDataType.PARAMETER_VALUE_PATTERN);

		if (source != null) {
			setTimeToPeakPatternSource(source);
		}

		// The name is also passed through applyParameter after the source is attached.
		applyParameter(timeToPeakPatternParam, name);

		// Listeners receive the value held after applyParameter, not the raw argument.
		notifyTimeToPeakPatternName(timeToPeakPatternParam.getValue());
	}

	/**
	 * Set the name of the annual storm duration pattern table
	 * @param name Name of paired data container
	 */
	public synchronized void setDurationPatternName(String name)
	{
		// Set the parameter value
		if (!durationPatternParam.setValue(name)) {
			// A false result from setValue ends the call unchanged, as for the time-to-peak
			// pattern.
			return;
		}

		if (durationPatternSource != null) {
			durationPatternSource.release();
			durationPatternSource = null;
		}

		// Only paired data of the parameter value pattern type is accepted as a duration pattern.
		PatternData2 source = ModelRegistry.findPattern(name, PairedDataType.PARAMETER_VALUE_PATTERN);

		if (source != null) {
			setDurationPatternSource(source);
		}

		applyParameter(durationPatternParam, name);

		// Listeners receive the stored value after applyParameter.
		notifyDurationPatternName(durationPatternParam.getValue());
	}

	/**
	 * Set the time pattern source for the specified storm characteristics
	 * @param newSource DataSource
	 */
	private void setTimeToPeakPatternSource(PairedData newSource)
	{
		if (timeToPeakPatternSource != null) {
			timeToPeakPatternSource.release();
		}

		// The paired data is cast to DataSourceSubject, so data of another type raises
		// ClassCastException.
		timeToPeakPatternSource = new TimePatternSource(this, (DataSourceSubject) newSource);
	}

	/**
	 * Set the duration pattern source for the specified storm characteristics
	 * @param newSource DataSource
	 */
	private void setDurationPatternSource(PairedData newSource)
	{
		if (durationPatternSource != null) {
			timeToPeakPatternSource.release();
		}

		// Wraps the duration paired data the same way, cast to DataSourceSubject.
		durationPatternSource = new DurationPatternSource(this, (DataSourceSubject) newSource);
	}

	/**
	 * Mark this method as modified.
	 */
	final void resetCache()
	{
		// A cache reset here only fires the modified event; the cached rasters and lookups are
		// left as they are.
		fireModified();
	}

	/**
	 * Call registered listeners that are expecting
	 * a nontrivial change in the Storm TTP pattern name.
	 * @param newName new name of Storm Time to Peak pattern data
	 */
	private void notifyTimeToPeakPatternName(String newName)
	{
		// Dead listeners are pruned, then PrecipDependent listeners are copied into a list by
		// toList, so the loop iterates a snapshot.
		pruneListeners();

		for (PrecipDependent next : getListeners()
				.stream()
				.filter(PrecipDependent.class::isInstance)
				.map(PrecipDependent.class::cast)
				.toList()) {
			next.timeToPeakPatternChanged(newName);
		}
	}

	/**
	 * Call registered listeners that are expecting
	 * a nontrivial change in the Storm Duration pattern name.
	 * @param newName new name of Storm Duration pattern data
	 */
	private void notifyDurationPatternName(String newName)
	{
		// Same pruning and snapshot as the time-to-peak pattern notification.
		pruneListeners();

		for (PrecipDependent next : getListeners()
				.stream()
				.filter(PrecipDependent.class::isInstance)
				.map(PrecipDependent.class::cast)
				.toList()) {
			next.durationPatternChanged(newName);
		}
	}

	/**
	 * Call registered listeners that are expecting
	 * a nontrivial change in the Storm TTP grid name.
	 */
	private void notifyTimeToPeakGridName()
	{
		pruneListeners();

		for (PrecipDependent next : getListeners()
				.stream()
				.filter(PrecipDependent.class::isInstance)
				.map(PrecipDependent.class::cast)
				.toList()) {
			// Listeners get the stored name, which setTimeToPeakGridName may have replaced with
			// the registry name or the empty string.
			next.timeToPeakGridChanged(timeToPeakGridName);
		}
	}

	/**
	 * Call registered listeners that are expecting
	 * a nontrivial change in the Storm Duration grid name.
	 */
	private void notifyDurationGridName()
	{
		pruneListeners();

		for (PrecipDependent next : getListeners()
				.stream()
				.filter(PrecipDependent.class::isInstance)
				.map(PrecipDependent.class::cast)
				.toList()) {
			// Sends the stored duration grid name, resolved through the registry, not the caller's
			// argument.
			next.durationGridChanged(durationGridName);
		}
	}

	/**
	 * Sets the storm time-to-peak grid from which to read the time-to-peak values in case 
	 * the grid option is selected
	 * @param newName Name of the new precipitation TTP grid
	 */
	public synchronized void setTimeToPeakGridName(String newName)
	{
		// The name is resolved through the registry: a found grid stores the record's own name,
		// otherwise the empty string, which validateParameters reports as no grid chosen.
		if (!Objects.equals(timeToPeakGridName, newName)) {
			GridRecord record = ModelRegistry.getInstance().getGrid(newName, GridType.PRECIPITATION_STORM_TIME_TO_PEAK);
			timeToPeakGridName = record != null ? record.getName() : "";

			notifyTimeToPeakGridName();
		}
	}

	/**
	 * Sets the storm-duration grid from which to read the duration values in case 
	 * the grid option is selected
	 * @param newName Name of the new precipitation duration grid
	 */
	public synchronized void setDurationGridName(String newName)
	{
		if (!Objects.equals(durationGridName, newName)) {
			// Only grids of the storm duration type match; any other name is stored as the empty
			// string.
			GridRecord record = ModelRegistry.getInstance().getGrid(newName, GridType.PRECIPITATION_STORM_DURATION);
			durationGridName = record != null ? record.getName() : "";

			notifyDurationGridName();
		}
	}

	/**
	 * Returns the storm duration parameter
	 * @return Storm Duration Parameter
	 */
	public synchronized ParamRange getDurationParam()
	{
		// Returns the parameter's ParamRange, which computeValues reads as minutes.
		return durationParam.getValue();
	}

	/**
	 * Returns the storm time to peak parameter
	 * @return Storm Time to Peak Parameter
	 */
	public synchronized ParamRange getTimeToPeakParam()
	{
		return timeToPeakParam.getValue();
	}

	/**
	 * Returns the storm duration pattern name
	 * @return String name of storm duration pattern table
	 */
	public synchronized String getDurationPatternName()
	{
		return durationPatternParam.getValue();
	}

	/**
	 * Returns the storm time to peak pattern name
	 * @return String name of storm time to peak pattern table
	 */
	public synchronized String getTimeToPeakPatternName()
	{
		return timeToPeakPatternParam.getValue();
	}

	/**
	 * Returns the storm time to peak pattern paired data
	 * @return storm time to peak pattern data, or <code>null</code> if no name is set
	 */
	private PatternData2 getTimeToPeakPatternData()
	{
		// A null or empty name gives null, which registerDataRequests passes on as default data
		// and validateParameters reports.
		String name = getTimeToPeakPatternName();

		if (name == null || name.isEmpty()) {
			return null;
		}

		return resolveTimeToPeakPattern();
	}

	/**
	 * Returns the storm duration pattern paired data
	 * @return storm duration pattern data, or <code>null</code> if no name is set
	 */
	private PatternData2 getDurationPatternData()
	{
		// Null or empty duration pattern names give null without a registry lookup.
		String name = getDurationPatternName();

		if (name == null || name.isEmpty()) {
			return null;
		}

		return resolveDurationPattern();
	}

	/**
	 * Get the effective storm time to peak pattern data
	 * @return Storm time to peak pattern paired data
	 */
	private PatternData2 resolveTimeToPeakPattern()
	{
		PatternData2 source;

		// An attached source supplies the data; without one, the name is looked up in the registry
		// on every call.
		if (timeToPeakPatternSource != null) {
			source = (PatternData2) timeToPeakPatternSource.getData();
		} else {
			source = ModelRegistry.findPattern(getTimeToPeakPatternName(), PairedDataType.PARAMETER_VALUE_PATTERN);
		}

		return source;
	}

	/**
	 * Get the effective storm duration pattern data
	 * @return Storm duration pattern paired data
	 */
	private PatternData2 resolveDurationPattern()
	{
		PatternData2 source;

		// Falls back to a registry lookup by name when no duration source is attached.
		if (durationPatternSource != null) {
			source = (PatternData2) durationPatternSource.getData();
		} else {
			source = ModelRegistry.findPattern(getDurationPatternName(), PairedDataType.PARAMETER_VALUE_PATTERN);
		}

		return source;
	}

	/**
	 * Returns the storm duration grid name
	 * @return String name of storm duration grid
	 */
	public synchronized String getDurationGridName()
	{
		return durationGridName;
	}

	/**
	 * Returns the storm time to peak grid name
	 * @return String name of storm time to peak grid
	 */
	public synchronized String getTimeToPeakGridName()
	{
		return timeToPeakGridName;
	}

	/**
	 * Return the storm time to peak values for the specified targets
	 * @param targets Objects of interest
	 * @param currentStep Start of the day window
	 * @param nextStep End of the day window
	 * @return time to peak values, NaN where not available
	 */
	private synchronized double[] interpolateTimeToPeak(Locatable[] targets,
														LocalDateTime currentStep,
														LocalDateTime nextStep)
	{
		// Results start as NaN, so skipped targets or a missing grid yield NaN.
		double[] results = new double[targets.length];
		Arrays.fill(results, Float.NaN);

		// The cached raster is reused only when its start and end match this window exactly; a new
		// day window forces a read.
		boolean noValues = timeToPeakSeries == null ||
				!timeToPeakSeries.getStart().equals(currentStep) ||
				!timeToPeakSeries.getEnd().equals(nextStep);

		if (noValues) {
			GridRecord record = ModelRegistry.getInstance().getGrid(timeToPeakGridName,
					GridType.PRECIPITATION_STORM_TIME_TO_PEAK);

			// A missing record or an empty read returns all NaN and leaves the previous cache in
			// place.
			if (record == null) {
				return results;
			}

			FloatRaster grid = record.getFloatRaster(currentStep, nextStep, 2);

			if (grid == null) {
				return results;
			}

			// The new raster replaces the cache together with its window bounds, so later calls
			// for the same day reuse it.
			timeToPeakSeries = CachedGrid.builder()
					.grid(grid)
					.start(currentStep)
					.end(nextStep)
					.build();
		}

		for (int t = 0; t < targets.length; t++) {
			Locatable target = targets[t];

			// Only selectable or labelled targets are looked up on the grid; the others stay NaN.
			if (target.isSelectable() || target.hasLabel()) {
				// Row and column come from the lookup built over the cached time-to-peak raster.
				int[] rowCol = getTimeToPeakLookup().getIndices(target);

				results[t] = timeToPeakSeries.getValue(rowCol);
			}
		}

		return results;
	}

	/**
	 * Return the storm duration values for the specified targets
	 * @param targets Objects of interest
	 * @param currentStep Start of the day window
	 * @param nextStep End of the day window
	 * @return duration values, NaN where not available
	 */
	private synchronized double[] interpolateDuration(Locatable[] targets,
													  LocalDateTime currentStep,
													  LocalDateTime nextStep)
	{
		double[] results = new double[targets.length];
		// NaN marks targets that receive no duration value.
		Arrays.fill(results, Float.NaN);

		// Same exact-window reuse rule as the time-to-peak cache.
		boolean noValues = durationSeries == null ||
				!durationSeries.getStart().equals(currentStep) ||
				!durationSeries.getEnd().equals(nextStep);

		if (noValues) {
			GridRecord record = ModelRegistry.getInstance().getGrid(durationGridName,
					GridType.PRECIPITATION_STORM_DURATION);

			// A missing duration grid record leaves every result NaN.
			if (record == null) {
				return results;
			}

			FloatRaster grid = record.getFloatRaster(currentStep, nextStep, 2);

			if (grid == null) {
				return results;
			}

			durationSeries = CachedGrid.builder()
					.grid(grid)
					.start(currentStep)
					.end(nextStep)
					.build();
		}

		for (int t = 0; t < targets.length; t++) {
			Locatable target = targets[t];

			if (target.isSelectable() || target.hasLabel()) {
				// Indices come from the lookup over the cached duration raster.
				int[] rowCol = getDurationLookup().getIndices(target);

				results[t] = durationSeries.getValue(rowCol);
			}
		}

		return results;
	}

	/**
	 * @return the temporal method type
	 */
	public TemporalMethod getTemporalMethod()
	{
		return temporalMethod;
	}

	/**
	 * @return the storm characteristic method type
	 */
	public StormCharacteristic getStormCharacteristicMethod()
	{
		return stormCharacteristicMethod;
	}

	/**
	 * Set the Temporal Method Type for this method, notifying listeners if the method type changes
	 * @param newTemporalMethod new temporal method type
	 */
	public void setTemporalMethod(TemporalMethod newTemporalMethod)
	{
		// Listeners are notified only when the method actually changes; null compares safely
		// through Objects.equals.
		if (!Objects.equals(temporalMethod, newTemporalMethod)) {
			temporalMethod = newTemporalMethod;
			notifyTemporalMethodChanged();
		}
	}

	/**
	 * Parses a stored name into a TemporalMethod and applies it with change notification.
	 */
	private void setTemporalMethodName(String name)
	{
		this.setTemporalMethod(TemporalMethod.fromName(name));
	}

	/**
	 * Set the Storm Characteristic Method Type for this method, notifying listeners if the method type
	 * changes
	 * @param newStormMethod new storm characteristic method type
	 */
	public void setStormCharacteristicMethod(StormCharacteristic newStormMethod)
	{
		// Fires the storm method event only on an actual change.
		if (!Objects.equals(stormCharacteristicMethod, newStormMethod)) {
			stormCharacteristicMethod = newStormMethod;
			notifyStormMethodChanged();
		}
	}

	private void setStormCharacteristicMethodName(String name)
	{
		// Parses a stored name into a StormCharacteristic before applying it.
		this.setStormCharacteristicMethod(StormCharacteristic.fromName(name));
	}

	/**
	 * Returns the value associated with the specified parameter type
	 * @param parameter specifies whether to return the Storm Time to Peak or the Storm Duration parameter
	 * @return parameter's value
	 */
	@Override
	public ParamRange getParameterValue(Parameter2<?> parameter)
	{
		// Only the two numeric storm parameters have values here; any other kind throws
		// IllegalStateException.
		NamedElement type = parameter.getKind();

		if (ParameterKind.STORM_TIME_TO_PEAK.equals(type)) {
			return getTimeToPeakParam();
		} else if (ParameterKind.STORM_DURATION.equals(type)) {
			return getDurationParam();
		}

		throw new IllegalStateException("Parameter not recognized.");
	}

	/**
	 * Sets the parameter corresponding to the specified type to the parameter specified by name
	 * @param parameter specifies which parameter to set the value for
	 * @param value String name of the new parameter source, or the value as text
	 * @return the number of parameters set
	 */
	@Override
	public int setParameterFromString(Parameter2<?> parameter, String value)
	{
		// Name-valued kinds go to their setters and count as one each; every other kind is parsed
		// as a number and goes through setParameterValue.
		NamedElement type = parameter.getKind();

		if (ParameterKind.PRECIPITATION_GRID.equals(type)) {
			setPrecipGridName(value);
			return 1;
		} else if (ParameterKind.STORM_TIME_TO_PEAK_PATTERN.equals(type)) {
			setTimeToPeakPatternName(value);
			return 1;
		} else if (ParameterKind.STORM_DURATION_PATTERN.equals(type)) {
			setDurationPatternName(value);
			return 1;
		} else if (ParameterKind.STORM_TIME_TO_PEAK_GRID.equals(type)) {
			setTimeToPeakGridName(value);
			return 1;
		} else if (ParameterKind.STORM_DURATION_GRID.equals(type)) {
			setDurationGridName(value);
			return 1;
		}

		// HecDouble parses the text; in setParameterValue only the time-to-peak and duration kinds
		// get past the switch.
		return setParameterValue(parameter, new HecDouble(value));
	}

	/**
	 * Sets the parameter corresponding to the specified type to the value given as a HecDouble
	 * @param parameter specifies which parameter to set the value for
	 * @param value the value to set to the parameter
	 * @return the number of parameters set
	 */
	@Override
	public int setParameterValue(Parameter2<?> parameter, HecDouble value)
	{
		// The base class sets its own parameters first, and this count is then added to.
		int valuesSet = super.setParameterValue(parameter, value);

		NamedElement type = parameter.getKind();

		if (type instanceof ParameterKind actual) {
			// Any ParameterKind other than the two storm values throws, so name-valued kinds must
			// arrive through setParameterFromString; kinds that are not ParameterKind skip both
			// the switch and the lookup clearing.
			switch (actual) {
				case STORM_TIME_TO_PEAK -> {
					timeToPeakParam.setValue(value);
					valuesSet++;
				}
				case STORM_DURATION -> {
					durationParam.setValue(value);
					valuesSet++;
				}
				default -> throw new IllegalArgumentException("parameter type = " + type);
			}

			// ------ Clear cached lookup tables
			if (dailyLookup != null) {
				dailyLookup.clear();
			}

			if (timeToPeakLookup != null) {
				timeToPeakLookup.clear();
			}

			if (durationLookup != null) {
				durationLookup.clear();
			}
		}

		return valuesSet;
	}

	/**
	 * Prepare a new computation object for use by this method
	 * @param dataSet MetDataset used to create the computation
	 * @return a new Computation instance
	 */
	@Override
	public synchronized Computation createComputation(MetDataset dataSet)
	{
		// Any exception while building is reported against the dataset name and turns into a null
		// result, so callers must handle null.
		try {
			Computation computation = new PrecipComputation(getMethodSettings(), dataSet);
			computation.setOptions(getOptions());
			return computation;
		} catch (Exception e) {
			ErrorProcessor.notifyError(20125,
					new Object[] { dataSet.getName() },
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return null;
		}
	}

	/**
	 * Copy a computation instance
	 * @param computation Computation to be copied
	 * @param dataSet MetDataset used by the new computation
	 * @return copy of the computation instance
	 */
	public synchronized Computation copyComputation(Computation computation,
													MetDataset dataSet)
	{
		try {
			// The cast assumes the computation came from this class; any other type raises
			// ClassCastException, which is caught and reported like a construction failure.
			return new PrecipComputation((PrecipComputation) computation, dataSet);
		} catch (Exception e) {
			ErrorProcessor.notifyError(20125,
					new Object[] { dataSet.getName() },
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return null;
		}
	}

	/**
	 * Create a copy of an existing computation
	 * @param computation the computation instance to copy
	 * @param dataSet the met dataset for which the computation was prepared
	 * @param dataContext the data context (not used)
	 * @return a new computation instance prepared for this MetMethod
	 */
	@Override
	public Computation copyComputationWithData(Computation computation,
											   MetDataset dataSet,
											   DataContext dataContext)
	{
		// The data context is ignored; copying works the same as copyComputation.
		return copyComputation(computation, dataSet);
	}

	/**
	 * Register all data requests on the specified data set
	 * @param dataSet a DataSet on which to register data requests
	 */
	@Override
	public void registerDataRequests(DataSet dataSet)
	{
		String precipGridName = precipGrid.getValue();

		// A request is added only for a non-empty grid name.
		if (precipGridName != null && !precipGridName.isEmpty()) {
			dataSet.add(new DataReference(dataSet, precipGridName, GridType.PRECIPITATION));
		}

		StormCharacteristic method = getStormCharacteristicMethod();

		// Annual pattern references carry the currently resolved pattern data, possibly null, as
		// default data.
		if (method == StormCharacteristic.ANNUAL_PATTERN) {
			String name = getTimeToPeakPatternName();
			PatternData2 defaultData = getTimeToPeakPatternData();
			dataSet.add(new DataReference(dataSet, name,
					PairedDataType.PARAMETER_VALUE_PATTERN, defaultData));

			String name2 = getDurationPatternName();
			PatternData2 defaultData2 = getDurationPatternData();
			dataSet.add(new DataReference(dataSet, name2,
					PairedDataType.PARAMETER_VALUE_PATTERN, defaultData2));
		}

		// Grid names are added as stored, including the empty string kept for an unresolved name;
		// fixed values add no requests beyond the precipitation grid.
		if (method == StormCharacteristic.GRID) {
			dataSet.add(new DataReference(dataSet, timeToPeakGridName,
					GridType.PRECIPITATION_STORM_TIME_TO_PEAK));
			dataSet.add(new DataReference(dataSet, durationGridName,
					GridType.PRECIPITATION_STORM_DURATION));
		}
	}

	/**
	 * Collect all data for a <code>DataSet</code>
	 * @param dataSet DataSet to fill
	 */
	@Override
	public void collectDataRequests(DataSet dataSet)
	{
		// Base requests are collected before this method's own.
		super.collectDataRequests(dataSet);

		registerDataRequests(dataSet);
	}

	/**
	 * Rename a data source name reference.
	 * @param oldName Old name of the data source
	 * @param newName New name of the data source
	 * @param sourceType Type of data source name to replace
	 * @return the number of renamed data references
	 */
	@Override
	public int renameDataSource(String oldName, String newName, GridType sourceType)
	{
		// The base count is kept, and each matching reference adds one; names are compared with
		// the shared name comparator.
		int renamed = super.renameDataSource(oldName, newName, sourceType);

		if (sourceType.equals(GridType.PRECIPITATION)) {
			String gridName = getPrecipGridName();

			if (DataComparators.nameComparator().equals(gridName, oldName)) {
				// Renaming goes through the setter, which rebinds the grid listener and notifies.
				setPrecipGridName(newName);
				renamed++;
			}
		}

		if (sourceType.equals(GridType.PRECIPITATION_STORM_TIME_TO_PEAK)) {
			if (DataComparators.nameComparator().equals(timeToPeakGridName, oldName)) {
				// The setter resolves newName through the registry, so a name not yet registered
				// is stored as empty.
				setTimeToPeakGridName(newName);
				renamed++;
			}
		}

		if (sourceType.equals(GridType.PRECIPITATION_STORM_DURATION)) {
			if (DataComparators.nameComparator().equals(durationGridName, oldName)) {
				setDurationGridName(newName);
				renamed++;
			}
		}

		return renamed;
	}

	/**
	 * Rename a data source name reference.
	 * @param oldName Old name of the data source
	 * @param newName New name of the data source
	 * @param sourceType Type of data source name to replace
	 * @return the number of renamed data references
	 */
	@Override
	public int renamePatternRef(String oldName, String newName, PairedDataType sourceType)
	{
		int renamed = super.renamePatternRef(oldName, newName, sourceType);

		if (sourceType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
			String valueName = getDurationPatternName();

			// Blank names are skipped, so renaming from a blank old name never matches an unset
			// pattern.
			if (valueName != null && !valueName.isBlank() && DataComparators.nameComparator().equals(oldName, valueName)) {
				setDurationPatternName(newName);
				renamed++;
			}

			valueName = getTimeToPeakPatternName();

			if (valueName != null && !valueName.isBlank() && DataComparators.nameComparator().equals(oldName, valueName)) {
				setTimeToPeakPatternName(newName);
				renamed++;
			}
		}

		return renamed;
	}

	/**
	 * Runs the linked computations of the basins for the given time window
	 * @param basins List of basin links
	 * @param timeWindow active run period window
	 * @return 0 if nothing applies or all succeed, otherwise the first nonzero result
	 */
	@Override
	public int applyBasins(List<BasinLink> basins, TimeStep timeWindow)
	{
		// Returns 0 at once when no basin is linked.
		if (!hasLinkedBasins(basins)) {
			return 0;
		}

		int result = 0;

		// Basins without a met computation are skipped; the loop stops at the first nonzero
		// compute result, which becomes the return value.
		for (BasinLink basin : basins) {
			if (basin.isComputedByBasin()) {
				result = basin.compute(timeWindow);
			}

			if (result != 0) {
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the precip grid's grid info (if one is available), otherwise returns null
	 * @return the grid info if there is a valid input precip grid
	 */
	@Override
	public GridInfo getGridInfo()
	{
		// A grid info supplied by the base class takes priority.
		GridInfo gridInfo = super.getGridInfo();

		if (gridInfo != null) {
			return gridInfo;
		}

		// get the gridinfo from the precip grid
		GridRecord record = getPrecipGrid();

		if (record != null) {
			gridInfo = record.getGridInfo();

			// A grid without grid info triggers a warning, and null is returned.
			if (gridInfo == null) {
				ErrorProcessor.notifyError(20138,
						new Object[] { record.getName5() },
						ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
			}
		}

		return gridInfo;
	}

	/**
	 * Verify parameter values for each component.
	 * This method is called prior to the simulation run.
	 * @param dataSets Target array of MetComputations
	 * @return Number of validation checks that failed
	 */
	@Override
	public int validateParameters(List<MetDataset> dataSets)
	{
		int errorCount = 0;

		// ------ Make sure a precipitation grid name has been chosen

		String precipGridName = precipGrid.getValue();

		// A null name and a zero-length name both count as no grid chosen.
		if (precipGridName == null || precipGridName.length() == 0) {
			reportError(20135, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else {
			GridRecord precipGridSource = getPrecipGrid();

			// getPrecipGrid has already reported the missing grid, so only the count is raised
			// here.
			if (precipGridSource == null) {
				errorCount++;
			} else {
				// ------ Make sure there are some data in the precipitation grid

				if (!precipGridSource.checkAllRecords(false)) {
					reportError(20137,
							new Object[] { precipGridName },
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errorCount++;
				}
			}
		}

		// ------ Check the storm characteristic method selection/parameters

		String method = stormCharacteristicMethod.getName();

		// --------- Fixed Value

		if (StormCharacteristic.FIXED_VALUE.getName().equals(method)) {
			// Fixed-value errors are reported with the parent's name.
			Object[] prm = new Object[] { getParent().name() };

			// The local durationParam holds the time-to-peak range and peakParam the duration
			// range; the error codes follow that order.
			ParamRange durationParam = getTimeToPeakParam();

			if (!durationParam.hasValue()) {
				reportError(25700, prm, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else if (durationParam.checkRange() != 0) {
				reportError(25701, prm, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}

			ParamRange peakParam = getDurationParam();

			if (!peakParam.hasValue()) {
				reportError(25702, prm, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else if (peakParam.checkRange() != 0) {
				reportError(25703, prm, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}

			// The storm duration must be at least half the project time interval: with a 60-minute
			// interval, a duration under 30 minutes fails.
			if (0.5 * getProjectSettings().getTimeInterval() > peakParam.value()) {
				reportError(25712, prm, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}

			// The storm start, time to peak minus half the duration, may not fall before midnight:
			// a time to peak of 60 with a duration of 180 gives -30 and fails.
			double end = durationParam.value() - 0.5 * peakParam.value();

			if (end < 0.0) {
				reportError(25713, prm, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}

			// --------- Annual Pattern

		} else if (StormCharacteristic.ANNUAL_PATTERN.getName().equals(method)) {
			String peakPatt = getTimeToPeakPatternName();
			PatternData2 peakPattern = getTimeToPeakPatternData();

			if (peakPattern == null) {
				reportError(25704,
						new Object[] { peakPatt },
						ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else {
				// The pattern's own validation failures are added, then its values are read out to
				// check how many are defined.
				errorCount += peakPattern.validate();

				HecTimeArray dateTimes = new HecTimeArray();
				HecDoubleArray values = new HecDoubleArray();

				peakPattern.getValues(dateTimes, values);

				// The pattern fails when lastDefined() returns less than 1.
				if (values.lastDefined() < 1) {
					reportError(25705,
							new Object[] { peakPatt },
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errorCount++;
				}
			}

			String durationPatt = getDurationPatternName();
			PatternData2 durationPattern = getDurationPatternData();

			if (durationPattern == null) {
				reportError(25706,
						new Object[] { durationPatt },
						ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				errorCount++;

			} else {
				errorCount += durationPattern.validate();

				HecTimeArray dateTimes = new HecTimeArray();
				HecDoubleArray values = new HecDoubleArray();

				// The duration pattern gets the same value count check as the time-to-peak
				// pattern.
				durationPattern.getValues(dateTimes, values);

				if (values.lastDefined() < 1) {
					reportError(25707,
							new Object[] { durationPatt },
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errorCount++;
				}
			}
		} else {
			// --------- Grids

			// ------ Make sure a TTP grid name has been chosen

			if (timeToPeakGridName == null || timeToPeakGridName.isBlank()) {
				reportError(25708, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else {
				// A named grid must be registered and hold data; either failure gives the same
				// error.
				GridRecord timeSource = ModelRegistry.findGrid(timeToPeakGridName,
						GridType.PRECIPITATION_STORM_TIME_TO_PEAK);

				if (timeSource == null || !timeSource.checkAllRecords(false)) {
					reportError(25709,
							new Object[] { timeToPeakGridName },
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errorCount++;
				}
			}

			// ------ Make sure a duration grid name has been chosen

			if (durationGridName == null || durationGridName.isBlank()) {
				reportError(25710, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else {
				// The duration grid gets the same registry and data checks.
				GridRecord durationSource = ModelRegistry.findGrid(durationGridName,
						GridType.PRECIPITATION_STORM_DURATION);

				if (durationSource == null || !durationSource.checkAllRecords(false)) {
					reportError(25711,
							new Object[] { durationGridName },
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errorCount++;
				}
			}
		}

		// Base-class validation failures are added to this count.
		return errorCount + super.validateParameters(dataSets);
	}

	/**
	 * Offset in minutes from midnight to the start of each day window; set once per run by
	 * initializeStart.
	 */
	private int startOffset;

	/**
	 * Preparations to begin to run.
	 *
	 * @param dataSets Target array of MetDatasets
	 */
	@Override
	public void initializeStart(List<MetDataset> dataSets)
	{
		super.initializeStart(dataSets);

		// The offset is fixed before prepareComputations, so a later disaggregation change affects
		// only the next run.
		startOffset = computeStartOffset();

		prepareComputations();
	}

	/**
	 * Main loop for computing Simulated Precip values.
	 * Iterates through all the time steps.
	 * 
	 * @param dataSets List containing array of Computation objects
	 * @param stormID Storm identifier
	 * @return 0 on success, nonzero for errors
	 */
	@Override
	public int runStormSimulation(List<MetDataset> dataSets, String stormID)
	{
		int status = 0;

		// Reloads the grid so the run reads current data; a missing grid is not treated as an
		// error here, because getPrecipGrid has already reported it.
		GridRecord grid = getPrecipGrid();

		if (grid != null) {
			grid.resetIndex();
		}

		// Only active datasets are run; with none, the status stays 0.
		List<MetDataset> validSets = getActiveDatasets(dataSets);

		if (!validSets.isEmpty()) {
			status = runForPeriod(validSets);
		}

		return status;
	}

	/**
	 * Process metdata records from the run period start-time to end-time.
	 * @param dataSets List of active met computations
	 * @return 0 on success, nonzero for errors
	 */
	private int runForPeriod(List<MetDataset> dataSets)
	{
		ProjectSettings projectProps = getProjectSettings();

		// Both run times must be defined; otherwise an error is reported and -2 returned.
		if (projectProps.getStartTime().isDefined() && projectProps.getEndTime().isDefined())
		{
			LocalDateTime endTime = projectProps.getEndTime().getLocalDateTime();

			// Steps advance from the first project step while their start time is before the end
			// time.
			for (TimeStep dateWindow = TimeStep.first(projectProps);
					dateWindow.getStartTime().isBefore(endTime);
					dateWindow = dateWindow.next()
					) {

				int result = runMethod(dataSets, dateWindow);

				// A negative step result, such as an abort, ends the run at once with -1 and skips
				// finishing.
				if (result < 0) {
					return -1;
				}
			}

			// Computations are finished after the last step; the finishing result is not passed
			// on, so a completed loop returns 0.
			validateTimeRange(dataSets);

		} else {
			ErrorProcessor.notifyError(20127, new Object[] { },
									   ErrorLevel.ERROR,
									   ErrorDestination.DISPLAYLIST);
			return -2;
		}

		return 0;
	}

	/**
	 * @return the precipitation grid.
	 */
	private GridRecord getPrecipGrid()
	{
		String name = precipGrid.getValue();

		// The cached record is reused while its source name matches the current name under the
		// name comparator.
		if (cachedPrecipGrid != null &&
				DataComparators.nameComparator().equals(cachedPrecipGrid.getName5(), name)) {
			return cachedPrecipGrid;
		}

		// A missing name or an unregistered grid reports an error and leaves the cache null, so
		// every later call looks it up and reports again.
		if (name == null || name.isEmpty()) {
			ErrorProcessor.notifyError(20135,
									   null,
									   ErrorLevel.ERROR,
									   ErrorDestination.DISPLAYLIST);
			cachedPrecipGrid = null;
		} else {
			cachedPrecipGrid = ModelRegistry.getInstance().getGrid(name, GridType.PRECIPITATION);

			if (cachedPrecipGrid == null) {
				ErrorProcessor.notifyError(20136, new Object[] { name },
										   ErrorLevel.ERROR,
										   ErrorDestination.DISPLAYLIST);
			}
		}

		return cachedPrecipGrid;
	}

	/**
	 * @return the daily lookup table (assumes grid data exists)
	 */
	private CachedLookup getDailyLookup()
	{
		// The volatile field is read once into a local, so the check and the return see the same
		// table; a new one is built under the lock only when it is missing or invalid.
		var table = dailyLookup;

		if (table != null && table.isValid()) {
			return table;
		}

		synchronized (this) {
			// Built from dailyLookupSeries, so computeValues must have cached the daily raster
			// first.
			dailyLookup = new CachedLookup(dailyLookupSeries.getRaster());
			return dailyLookup;
		}
	}

	/**
	 * @return the time-to-peak lookup table
	 */
	private CachedLookup getTimeToPeakLookup()
	{
		var table = timeToPeakLookup;

		if (table != null && table.isValid()) {
			return table;
		}

		synchronized (this) {
			// Built from the time-to-peak raster, which interpolateTimeToPeak caches just before
			// calling this.
			timeToPeakLookup = new CachedLookup(timeToPeakSeries.getRaster());
			return timeToPeakLookup;
		}
	}

	/**
	 * @return the storm duration lookup table
	 */
	private CachedLookup getDurationLookup()
	{
		var table = durationLookup;

		if (table != null && table.isValid()) {
			return table;
		}

		synchronized (this) {
			// Built from the duration raster cached by interpolateDuration.
			durationLookup = new CachedLookup(durationSeries.getRaster());
			return durationLookup;
		}
	}

	/**
	 * Return the precipitation value for the specified target using the current time step
	 * @param target object of interest, set, or basin
	 * @param currentStep Active time step
	 * @return the precipitation value in target units
	 */
	@Override
	public double getPrecipValue(Locatable target, TimeStep currentStep)
	{
		// The computation is found by the target's shape name.
		Computation comp = getComputation(target.getShape().getName());

		// An unselectable target takes the computation's own value unless it is labelled and the
		// computation uses the grid; computeValues applies the same rule to each target.
		if (!target.isSelectable() && (!target.hasLabel() || !comp.usesGrid())) {
			return comp.getValue(currentStep);
		}

		// Otherwise the single target goes through computeValues, which also applies day-boundary
		// adjustments.
		double[] vals = computeValues(
				new Locatable[] { target }, currentStep);

		return vals[0];
	}

	/**
	 * Compute precipitation depth values at regular time interval
	 * @param targets objects of interest, sets, or basins
	 * @param currentStep Active time step
	 * @return Precipitation depth in target units
	 */
	@Override
	public double[] computeValues(Locatable[] targets, TimeStep currentStep)
	{
		double[] values = new double[targets.length];
		// NaN stays in place when no grid or raster can be read.
		Arrays.fill(values, Float.NaN);

		// The day window runs from midnight of the step's date plus startOffset minutes, for one
		// day: with an offset of 480 it runs from 08:00 to 08:00 the next day.
		LocalDateTime usableStartTime = currentStep.getDate()
				.atStartOfDay()
				.plusMinutes(startOffset);

		LocalDateTime usableEndTime = usableStartTime.plusDays(1);

		// The raster is re-read only when the window changes, so all steps of one day share a
		// single read.
		boolean noValues = dailyLookupSeries == null ||
				!dailyLookupSeries.getStart().equals(usableStartTime) ||
				!dailyLookupSeries.getEnd().equals(usableEndTime);

		if (noValues) {
			GridRecord record = getPrecipGrid();

			if (record == null) {
				return values;
			}

			FloatRaster oneDayMinutes = record
					.getFloatRaster(usableStartTime, usableEndTime, 2);

			if (oneDayMinutes == null) {
				return values;
			}

			dailyLookupSeries = CachedGrid.builder()
					.grid(oneDayMinutes)
					.start(usableStartTime)
					.end(usableEndTime)
					.build();
		}

		// ------ Determine storm parameters
		StormCharacteristic type = getStormCharacteristicMethod();

		double[] timesToPeak = new double[targets.length];
		double[] durations = new double[targets.length];
		// These defaults apply only to annual patterns, and only when the pattern data is missing.
		float defaultTimeToPeak = 720.0f; // 12 hours in minutes
		float defaultDuration = 180.0f; // 3 hours in minutes

		switch (type) {
			// Fixed values give every target the same minutes.
			case FIXED_VALUE -> {
				Arrays.fill(timesToPeak, getTimeToPeakParam().value());
				Arrays.fill(durations, getDurationParam().value());
			}
			// Annual patterns give one value per step for all targets, falling back to 720 and 180
			// minutes when no pattern is set.
			case ANNUAL_PATTERN -> {
				Arrays.fill(timesToPeak, getAnnualPatternValue(getTimeToPeakPatternData(),
						currentStep, defaultTimeToPeak));
				Arrays.fill(durations, getAnnualPatternValue(getDurationPatternData(),
						currentStep, defaultDuration));
			}
			// Grid values are per target and may be NaN for targets that are not looked up or when
			// a grid is missing.
			case GRID ->
			{
				timesToPeak = interpolateTimeToPeak(targets,
						usableStartTime, usableEndTime);
				durations = interpolateDuration(targets,
						usableStartTime, usableEndTime);
			}
			default -> throw new IllegalArgumentException("Invalid storm characteristics method: "
					+ type);
		}

		for (int t = 0; t < targets.length; t++) {
			Locatable target = targets[t];
			Computation comp = getComputation(target.getShape().getName());

			// Same direct-value rule as in getPrecipValue, applied to each target.
			if (!target.isSelectable() && (!target.hasLabel() || !comp.usesGrid())) {
				values[t] = comp.getValue(currentStep);
				continue;
			}

			// Cell indices for the target come from the lookup over the daily raster.
			int[] rowCol = getDailyLookup().getIndices(target);
			double precip = dailyLookupSeries.getValue(rowCol);

			// Minutes become hours: 720 and 180 give 12 and 3.
			double timeToPeak = timesToPeak[t] / 60.0;
			double duration = durations[t] / 60.0;
			values[t] = computeStormDepth(currentStep, precip, timeToPeak, duration);

			// ------ Check for storm hyetograph crossing day boundary for this location

			Instant currentTime = currentStep.getEndTime().toInstant(ZoneOffset.ofHours(0));
			// An adjustment stored on an earlier day is added when this step's end, taken as UTC,
			// matches a stored instant; otherwise nothing is added.
			double gridAdjustment = (pendingAdjustments.containsKey(target) &&
					pendingAdjustments.get(target).containsKey(currentTime))
					? pendingAdjustments.get(target).get(currentTime)
					: 0.0;

			values[t] += gridAdjustment;

			// Adjustments are stored only when the cell has precipitation, the storm ends after
			// hour 24, and this step starts and ends on different days of the year. For example, a
			// time to peak of 23 h with a duration of 6 h gives 24 − 23 = 1, which is less than 3.
			boolean hasStormPrecip = precip > 0.0d;
			boolean crossesDayBoundary = 24.0d - timeToPeak < 0.50d * duration;
			boolean crossesDay = currentStep.getStartTime().getDayOfYear() != currentStep.getEndTime().getDayOfYear();

			if (hasStormPrecip && crossesDayBoundary && crossesDay) {
				Object[] params = new Object[] { target.getShape(), currentStep.getEndTime() };

				// ------ Check whether the message has been previously reported

				String alreadyReported = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING,
						25714,
						params);

				// Each formatted message is reported once per instance; reportedMessages is never
				// cleared in this class, so later runs stay silent for the same location and time.
				if (!reportedMessages.contains(alreadyReported)) {
					ErrorProcessor.notifyError(25714,
							params,
							ErrorLevel.WARNING,
							ErrorDestination.DISPLAYLIST);
					reportedMessages.add(alreadyReported);
				}

				// Replaces any earlier pending adjustments for this target.
				storeAdjustments(target, timeToPeak, duration, precip, currentStep);
			}
		}

		return values;
	}

	/**
	 * Compute storm depth values for a given time slice using given storm characteristics
	 * @param currentTime The current model time step
	 * @param precipDepth The precipitation depth for the storm
	 * @param timeToPeak The time of the storm peak, in hours from midnight
	 * @param stormDuration The duration of the storm (in hours)
	 * @return The interpolated value for the storm depth at this point in time
	 */
	double computeStormDepth(TimeStep currentTime,
							 double precipDepth,
							 double timeToPeak,
							 double stormDuration)
	{
		// This is the peak intensity that gives the full triangle unit area, since half the
		// duration times 2/duration is 1; a 3-hour storm gives about 0.667.
		double peakDepth = 2.0d / stormDuration;
		double timeInterval = currentTime.getIntervalMinutes() / 60.d;

		UnivariateFunction hs = buildHyetograph(timeToPeak, stormDuration);

		// The hyetograph is sampled at the step's end, in hours since midnight of the step's date,
		// so each step's share is driven by the intensity at its end.
		double values = hs.value(Duration.between(
				currentTime.getDate().atStartOfDay(),
				currentTime.getEndTime()).toMinutes() / 60.f);

		// Dividing by the peak scales the sample into the range 0 to 1.
		double hyetographValue = values / peakDepth;
		// The sum of samples over the 48-hour window at the step interval serves as the
		// normaliser.
		double area = integrateHyetograph(hs, timeInterval);

		// The depth is the daily total times this step's sample over the sum of all samples, so
		// the shares over 48 hours add up to the total. With a 12 h peak, a 3 h duration and
		// hourly steps, the scaled samples at 11, 12 and 13 are 1/3, 1 and 1/3, summing to 5/3.
		// The step ending at 12:00 gets 0.6 of the depth and each neighbour gets 0.2.
		if (peakDepth > 0.0 && area / peakDepth > 0.0) {
			return (precipDepth / (area / peakDepth)) * hyetographValue;
		}

		// A zero sum gives zero, as when the storm falls between samples: a 12.25 h peak with a
		// 0.5 h duration spans 12:00 to 12:30, and its hourly samples are all zero.
		return 0.0d;
	}

	/**
	 * Stores adjustment values (used to resolve discontinuities at day boundaries)
	 * @param locatable Location of storm
	 * @param timeToPeak Time of the storm peak in hours from midnight
	 * @param stormDuration Duration of storm in hours
	 * @param precipDepth Precipitation depth of storm
	 * @param currentTime Current run time window
	 */
	private void storeAdjustments(Locatable locatable,
								  double timeToPeak,
								  double stormDuration,
								  double precipDepth,
								  TimeStep currentTime
	)
	{
		Map<Instant, Double> adjustments = new HashMap<>();

		int timeInterval = currentTime.getIntervalMinutes();
		double timeIntervalHours = timeInterval / 60.d;
		// Hours from midnight of the step's date to its end; adjustment sampling starts one
		// interval later.
		double elapsedHours = Duration.between(currentTime.getDate().atStartOfDay(),
				currentTime.getEndTime()).toMinutes() / 60.f;
		double startTime = elapsedHours + timeIntervalHours;

		// Adjustment keys start at the step after this one.
		TimeStep futureTime = currentTime.plusMinutes(timeInterval);
		// Enough later steps to reach the storm end, plus one. A 23 h peak with a 6 h duration, 24
		// elapsed hours and hourly steps gives ceil(2 / 1) + 1 = 3.
		int timeSteps = (int) Math.ceil((timeToPeak + 0.50d * stormDuration - elapsedHours) / timeIntervalHours) + 1;
		double peakDepth = 2.0 / stormDuration;

		UnivariateFunction hyetograph = buildHyetograph(timeToPeak, stormDuration);

		for (int i = 0; i < timeSteps; i++) {
			// Uses the same scaling as computeStormDepth. In the 23 h / 6 h example, the sample at
			// hour 25 is 1/3 of the peak and the sum is 3, so the step ending at 01:00 carries one
			// ninth of the depth.
			double hyetographValue = hyetograph.value(startTime) / peakDepth;
			double area = integrateHyetograph(hyetograph, timeIntervalHours);
			if (peakDepth > 0.0 && area / peakDepth > 0.0) {
				// putIfAbsent keeps the first value for each instant; keys are step ends taken as
				// UTC, matching the lookup in computeValues.
				adjustments.putIfAbsent(futureTime.getEndTime().toInstant(ZoneOffset.ofHours(0)),
						(precipDepth / (area / peakDepth)) * hyetographValue);
				futureTime = futureTime.plusMinutes(timeInterval);
			}

			startTime += timeIntervalHours;
		}

		// The new map replaces all of the target's previous pending adjustments.
		pendingAdjustments.put(locatable, adjustments);
	}

	/**
	 * Produces a triangular hyetograph from the time to peak and storm duration
	 * @param timeToPeak Time of the storm peak (in hours from midnight)
	 * @param stormDuration Duration of the storm (in hours)
	 * @return a hyetograph in terms of "intensity vs. hours from midnight"
	 */
	UnivariateFunction buildHyetograph(double timeToPeak, double stormDuration)
	{
		List<Double> hours = new ArrayList<>();
		List<Double> intensities = new ArrayList<>();

		// The start and end lie half a duration either side of the peak, giving a symmetric
		// triangle.
		double stormStart = timeToPeak - 0.50d * stormDuration;
		double stormEnd = timeToPeak + 0.50d * stormDuration;

		// Start of the window
		hours.add(0.0);
		intensities.add(0.0);

		// Storm start (if after midnight)
		if (timeToPeak - 0.50d * stormDuration > 0.0) {
			// The start vertex is added only when it falls after midnight; otherwise the rising
			// limb runs from (0, 0) straight to the peak.
			hours.add(stormStart);
			intensities.add(0.0);
		}

		// Storm peak
		hours.add(timeToPeak);
		intensities.add(2.0 / stormDuration);

		// Storm end
		hours.add(stormEnd);
		intensities.add(0.0);

		// End of the 48-hour window
		hours.add(48.0);
		intensities.add(0.0);

		double[] hourDoubles = hours.stream().mapToDouble(Double::doubleValue).toArray();
		double[] intensityDoubles = intensities.stream().mapToDouble(Double::doubleValue).toArray();

		// Points go to the interpolator in insertion order. A 12 h peak with a 3 h duration gives
		// (0,0), (10.5,0), (12,0.667), (13.5,0) and (48,0).
		return new NonMonotonicLinearInterpolator().interpolate(hourDoubles, intensityDoubles);
	}

	/**
	 * Integrates a function in discrete steps
	 * @param hs Hyetograph
	 * @param timeIntervalHours time interval (in hours)
	 * @return approximate area under the curve sampled at each time interval
	 */
	private double integrateHyetograph(UnivariateFunction hs,
									   double timeIntervalHours)
	{
		double area = 0.0;

		// Samples at every interval from one interval up to just below hour 48, without
		// multiplying by the width; callers use only ratios to this sum, so the width cancels.
		// Hourly steps give 47 samples, at hours 1 to 47.
		for (double i = timeIntervalHours; i < 48.0; i += timeIntervalHours) {
			area += hs.value(i);
		}

		return area;
	}

	/**
	 * Read a value from an annual pattern
	 * @param pattern Pattern to read
	 * @param currentTime Current time step
	 * @param defaultValue value used when there is no pattern
	 * @return the pattern value
	 */
	private double getAnnualPatternValue(PatternData2 pattern,
										 TimeStep currentTime,
										 double defaultValue)
	{
		// Without pattern data, the caller's default minutes are used.
		if (pattern == null) {
			return defaultValue;
		} else {
			return pattern.interpolate(currentTime, 1);
		}
	}

	/**
	 * Run a single method step
	 * @param dataSets List of active met computations
	 * @param currentTime Active run period window
	 * @return 0 on success, nonzero for errors
	 */
	@Override
	public int runMethod(List<MetDataset> dataSets, TimeStep currentTime)
	{
		for (MetDataset next : dataSets) {
			// The cast assumes each dataset holds a PrecipComputation created by this class.
			PrecipComputation comp = (PrecipComputation) next.getComputation();

			// Compute results are not checked; only the abort flag decides the return value.
			comp.compute(this, currentTime);
		}

		if (checkRunMode() != 0) {
			return -1;
		}

		return 0;
	}

	/**
	 * Finish the run of each computation.
	 * @param dataSets List of MetDataset instances for each Met Computation
	 * @return the first negative result, otherwise the last result
	 */
	@Override
	public int validateTimeRange(List<MetDataset> dataSets)
	{
		int count = 0;

		for (MetDataset dataset : dataSets) {
			// Stops at the first negative finishRun result; otherwise returns the last result, or
			// 0 for an empty list.
			count = dataset.getComputation().finishRun();

			if (count < 0) {
				return count;
			}
		}

		return count;
	}

	/**
	 * Write the parameters for this method to <code>PrintWriter</code>
	 * @param ostream output destination
	 * @return 0
	 */
	@Override
	public synchronized int writeParameters(PrintWriter ostream)
	{
		int count = 0;

		ostream.println();
		ostream.println("Precip Method Parameters: " + getPrecipMethodType().toString());

		writeCommonParameters(ostream);

		if (getPrecipGridName() != null && !getPrecipGridName().isEmpty()) {
			ostream.println("     Precip Grid Name: " + precipGrid.getValue());
		}

		disaggregation.write(ostream);

		ostream.println("     Temporal Disaggregation Method: " + temporalMethod.getName());

		String currentSCMethod = stormCharacteristicMethod.getName();
		ostream.println("     Storm Characteristic Method: " + currentSCMethod);

		// Compared ignoring case; any method other than fixed value or annual pattern writes the
		// grid names, and only the non-empty ones.
		if (StormCharacteristic.FIXED_VALUE.getName().equalsIgnoreCase(currentSCMethod)) {
			timeToPeakParam.write(ostream, true);
			durationParam.write(ostream, true);

		} else if (StormCharacteristic.ANNUAL_PATTERN.getName().equalsIgnoreCase(currentSCMethod)) {
			timeToPeakPatternParam.writeValue(ostream);
			durationPatternParam.writeValue(ostream);

		} else {
			if (durationGridName != null && !durationGridName.isEmpty()) {
				ostream.println("     Storm Duration Grid Name: " + durationGridName);
			}

			if (timeToPeakGridName != null && !timeToPeakGridName.isEmpty()) {
				ostream.println("     Storm Time to Peak Grid Name: " + timeToPeakGridName);
			}
		}

		// The End: line closes this block before the base class writes its part.
		ostream.println("End:");

		super.writeParameters(ostream);

		// Always returns 0.
		return count;
	}

	/**
	 * Returns the number of computation time-steps required for this method based on the basins associated with it
	 * @param basins List of basins associated with this met method
	 * @return number of computation time-steps required for this component
	 */
	@Override
	public int countStepsForBasins(List<BasinElement> basins)
	{
		boolean containsNux = false;

		for (BasinElement basin : basins) {
			// Steps are counted only when some linked basin lacks a met computation; otherwise the
			// result is 0.
			if (basin instanceof BasinLink asLink &&
					!asLink.isComputedByBasin()) {
				containsNux = true;
				break;
			}
		}

		int computationTimeSteps = 0;

		if (containsNux) {
			ProjectSettings projectProps = getProjectSettings();
			HecTime start = projectProps.getStartTime();
			HecTime end = projectProps.getEndTime();
			int timeInterval = projectProps.getTimeInterval();
			HecTime startPlusOne = new HecTime(start);
			startPlusOne.addMinutes(timeInterval);
			// Computed as 1 plus the span over the interval, using integer division: a value
			// difference of 1440 with an interval of 60 gives 25.
			computationTimeSteps = 1 + (end.value() - start.value()) / timeInterval;
		}

		return computationTimeSteps;
	}

	/**
	 * Exit cleanly when the abort flag has been set.
	 * @return result code: -1 for aborted run, 0 for normal exit
	 */
	private int checkRunMode()
	{
		// An aborted run is reported as a note, and -1 is returned so runForPeriod stops.
		if (AbortFlag.isSet()) {
			ErrorProcessor.notifyError(20134,
									   new Object[] {},
									   ErrorLevel.NOTE,
									   ErrorDestination.DISPLAYLIST);

			return -1;
		}

		return 0;
	}

	/**
	 * Call registered listeners that are expecting a nontrivial change in the grid name.
	 */
	private void notifyPrecipGridChanged()
	{
		pruneListeners();

		// Listeners receive the stored grid name, which may be null.
		getListeners()
				.stream()
				.filter(PrecipDependent.class::isInstance)
				.map(PrecipDependent.class::cast)
				.forEach(x -> x.precipGridChanged(precipGrid.getValue()));
	}

	/**
	 * Call registered listeners that are expecting a nontrivial change in the disaggregation.
	 */
	private void notifyDisaggregationChanged()
	{
		pruneListeners();

		getListeners()
				.stream()
				.filter(PrecipDependent.class::isInstance)
				.map(PrecipDependent.class::cast)
				.forEach(x -> x.disaggregationChanged(disaggregation));
	}

	/**
	 * Listeners receive a ParamRange built from the changed parameter's data; kinds other than the
	 * two storm values are ignored.
	 */
	@Override
	protected void notifyParameterChanged(Parameter2<?> changedParameter)
	{
		pruneListeners();

		ParamRange range = new ParamRange((ParamRange) changedParameter.getData());
		ParameterKind kind = (ParameterKind) changedParameter.getKind();

		List<PrecipDependent> listenerList = getListeners()
				.stream()
				.filter(PrecipDependent.class::isInstance)
				.map(PrecipDependent.class::cast)
				.toList();

		for (PrecipDependent listener : listenerList) {
			switch (kind) {
				case STORM_TIME_TO_PEAK -> listener.timeToPeakChanged(range);
				case STORM_DURATION -> listener.durationChanged(range);
				default -> {}
			}
		}
	}

	/**
	 * Call registered listeners that are expecting a nontrivial change in the temporal method type
	 */
	private void notifyTemporalMethodChanged()
	{
		pruneListeners();

		// A snapshot list is taken, so listeners can change registration while being notified.
		var x = getListeners().stream()
				.filter(PrecipDependent.class::isInstance)
				.map(PrecipDependent.class::cast)
				.toList();

		for (PrecipDependent next : x) {
			next.temporalMethodChanged(temporalMethod);
		}
	}

	/**
	 * Call registered listeners that are expecting
	 * a nontrivial change in the storm timing method type.
	 */
	private void notifyStormMethodChanged()
	{
		pruneListeners();

		for (PrecipDependent next : getListeners()
				.stream()
				.filter(PrecipDependent.class::isInstance)
				.map(PrecipDependent.class::cast)
				.toList()) {
			next.stormCharacteristicMethodChanged(stormCharacteristicMethod);
		}
	}

	/**
	 * Create a parameter for this method type.
	 * @param type name of the parameter
	 * @param size size of the new parameter
	 * @return a new instance of the parameter indicated by the type
	 */
	public static Parameter2<?> createParameter(String type, int size)
	{
		// Template names are matched ignoring case; the matching template is copied and sized, and
		// an unknown name throws IllegalArgumentException.
		for (var parameter : parameterList) {
			if (parameter.getName().equalsIgnoreCase(type)) {
				var newParameter = parameter.copy();
				newParameter.setSize(size);
				return newParameter;
			}
		}

		throw new IllegalArgumentException(
				type + " is not a valid MetSim Precipitation parameter");
	}
}
