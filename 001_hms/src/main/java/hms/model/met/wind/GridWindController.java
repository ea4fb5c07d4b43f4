/*
 * Supplies wind speed from a wind-speed grid record found by name in ModelRegistry. updateElements
 * walks every time step of the run, fetches the raster for the step shifted by the disaggregation
 * index, and writes each active element's value at its grid cell. getValue and getValues instead
 * read the raster for the requested step on demand, caching one value per location until the step
 * window changes. The grid name is guarded by a lock, and each change re-opens a GridWindListener
 * on the new record and notifies GridWindObserver components, while the cell lookup is rebuilt
 * lazily whenever it reports itself invalid.
 */
package hms.model.met.wind;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatRaster;
import hms.util.PropertyEntry;
import hms.model.CachedLookup;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.data.DataComparators;
import hms.model.data.DataSet;
import hms.model.data.DataReference;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.CachedGrid;
import hms.model.data.ModelRegistry;
import hms.model.met.MetKind;
import hms.model.met.MetRecord;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.MetMethod;
import hms.model.project.Project2;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * GridWindController takes wind speed from a wind speed grid. It holds the name of the grid from
 * which it pulls information and creates a listener to check on any updates to the grid. Values are
 * interpolated from the grid per location and cached for the current time step.
 */
public class GridWindController extends WindController implements MetMethod {

    /**
     * Disaggregation settings, which decide the shift that getIndex computes and are written out
     * with the controller. The default is NONE.
     */
    private DisaggregationSettings gridSource;
    /**
     * Step offset taken from getIndex in initialize and added to each step before a raster is
     * fetched. It changes only on the next initialize.
     */
    private int timeIndex;
    private String gridName;
    /**
     * Watches the current grid record, and is replaced or cleared whenever openGrid runs.
     */
    private GridWindListener listener;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Raster wrapper for one step window. getInterpolator rebuilds it when the requested step's
     * start or end differs, and updateElements overwrites it as it walks the run.
     */
    private CachedGrid interpolator;
    /**
     * Per-location values for the step window held by interpolator. It is cleared whenever that
     * window changes or reset runs, so its entries never outlive their step.
     */
    private final Map<Locatable, Double> valueCache = new HashMap<>();

    /**
     * Volatile so that a lookup built under the monitor in getGridLookup is seen by threads that
     * read it without locking.
     */
    private volatile CachedLookup gridLookup;

    GridWindController(MetModel model) {
        super( model );
        gridName = "";
        listener = null;
        this.gridSource = DisaggregationSettings.of( DisaggregationType.NONE );  // Set default to NONE
    }

    GridWindController(GridWindController other, MetModel model) {
        super( other, model );
        this.gridName = other.getGridName();
        // The copy opens its own listener on the same grid instead of sharing the source
        // controller's listener.
        openGrid( gridName );
        this.gridSource = other.gridSource;
    }

    @Override
    public void reset() {
        super.reset();
        if ( gridLookup != null ) {
            // Releasing keeps the reference. getGridLookup rebuilds the lookup only when it
            // reports itself invalid.
            gridLookup.release();
        }
        valueCache.clear();
    }

    @Override
    public WindType getType() {
        return WindType.GRID_WIND;
    }

    @Override
    public boolean isGageBased() {
        return false;
    }

    @Override
    public boolean hasGrid() {
        return true;
    }

    @Override
    public WindElement createElement(MetRecord mr) {
        WindElement elem = new GridWindSpeed( mr, getElementIndex() );
        elem.setDataSet(getData());
        return elem;
    }

    @Override
    public WindElement copyElement(WindElement elem, MetRecord mr) {
        WindElement copy = new GridWindSpeed( elem, mr );
        copy.setIndex( mr.getIndex() );

        return copy;
    }

    @Override
    public int countErrors(List<? extends MetRecord> activeRecords) {
        int errors = 0;
        final String name = getGridName();
        // A missing name and a missing or incomplete grid record are each reported with their own
        // code, and the base count for the active records is added on top.
        if ( name == null || name.length() == 0 ) {
            errors++;
            reportError( 24500, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
        } else {
            final GridRecord source = getWindSeries();
            if ( source == null ) {
                errors++;
                reportError( 24501, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            } else if ( !source.checkAllRecords( false ) ) {
                errors++;
                reportError( 24502, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            }
        }
        return errors + super.countErrors( activeRecords );
    }

    @Override
    public void initialize(List<? extends MetRecord> records) {
        super.initialize( records );
        // timeIndex is fixed here, so later changes to the disaggregation settings take effect
        // only at the next initialize.
        timeIndex = getIndex();
        reloadData();
    }

    @Override
    public void updateElements(List<? extends MetRecord> records, String reason, Set<MetKind> elements) {
        List<MetRecord> activeRecords;
        // If this controller's own kind is among the changed kinds, every record is processed.
        // Otherwise filterElements narrows the list.
        if ( elements.contains( getMetKind() ) ) {
            activeRecords = new ArrayList<>( records );
        } else {
            // figure out which elements we have to work with
            activeRecords = filterElements( records );
        }

        if ( activeRecords.isEmpty() ) {
            return;
        }

        final Project2 p = getProject();
        final HecTime runEndTime = p.getRunEndTime();
        // When the run end is later than the latest time over all active records, nothing needs
        // recomputing.
        if ( runEndTime.isDefined() && runEndTime.greaterThan( latestTime( activeRecords ) ) ) {
            return;
        }

        // first, collect the elements whose data need updating
        List<WindElement> active = new ArrayList<>();
        List<MetRecord> sublist = new ArrayList<>();
        for ( MetRecord record : activeRecords ) {
            sublist.clear();
            sublist.add( record );
            if ( runEndTime.isDefined() && runEndTime.greaterThan( latestTime( sublist ) ) ) {
                continue;
            }
            active.add( record.getElement() );
        }

        // then compute values
        final GridRecord series = getWindSeries();
        if ( series != null ) {
            // The record's index is rewound before the pass over all steps.
            series.resetIndex();
        }
        LocalDateTime simulationEnd = p.getTimeWindow().getEndTime().getLocalDateTime();
        // Steps run from the project start up to, but not including, the time window's end. An
        // hourly run with a 24-hour window therefore writes 24 values per element.
        for (TimeStep t = TimeStep.of(p); t.getDateTime().isBefore(simulationEnd); t = t.next()) {
            // Only the raster fetch uses the shifted step, and values are stored at the unshifted
            // step t. A nonzero timeIndex therefore places another step's raster at t.
            TimeStep ts = t.shift( timeIndex );
            FloatRaster raster = series == null ? null : series.getFloatRaster( ts, 2 );
            if (raster != null) {
                valueCache.clear();
                interpolator = CachedGrid.builder()
                        .raster(raster)
                        .start(t.getDateTime())
                        .end(t.getEndTime())
                        .build();

                for (WindElement element : active) {
                    Locatable locatable = element.getRecord().getLocatable();
                    // Each element's cell is found through the shared lookup, keyed by the
                    // record's locatable.
                    int[] indexPair = getGridLookup().indexOf(locatable);
                    double value = interpolator.valueAt(indexPair);
                    element.getData().setValue(t, value);
                }
            } else {
                // no grid for this step: store the missing value
                for (WindElement element : active) {
                    // Steps without a raster are still written, with -Float.MAX_VALUE, so no value
                    // from an earlier pass stays in that slot.
                    element.getData().setValue(t, -Float.MAX_VALUE);
                }
            }
        }
        for ( WindElement element : active ) {
            // Only elements whose data changed after the flush are re-enabled, and unchanged ones
            // keep their current enabled state.
            element.getData().flush();
            if ( element.getData().hasChanged() ) {
                element.setEnabled( true );
            }
        }
    }

    @Override
    public double getValue(Locatable loc, TimeStep step) {
        // The factor 1000/3600 converts kilometres per hour to metres per second, so a grid value
        // of 36 becomes 10.
        double kph_2_mps = 1000. / 3600.;

        final WindElement elem = findElement( loc.getShape().getName() );
        // A location with a valid shape whose element holds values is served from the element.
        // Every other location falls through to the grid for the requested step.
        if ( loc.hasValidShape() && elem.hasValue() ) {
            return elem.getValue( step );
        } else {
            // The interpolator is fetched before the cache is checked because fetching clears the
            // cache when the step window changed. The check below therefore only sees values from
            // this step.
            CachedGrid interpolator = getInterpolator( step );
            if ( valueCache.containsKey( loc ) ) {
                return valueCache.get( loc );
            } else {
                double value = interpolator.valueAt(getGridLookup().indexOf(loc)) * kph_2_mps;
                valueCache.put( loc, value );
                return value;
            }
        }
    }

    @Override
    public double[] getValues(Locatable[] locations, TimeStep step) {
        double kph_2_mps = 1000. / 3600.;

        final double[] result = new double[locations.length];
        Arrays.fill(result, Double.NaN);

        // One interpolator serves the whole batch, and fetching it also drops values cached for a
        // previous step.
        CachedGrid interpolator = getInterpolator( step );
        for (int i = 0; i < locations.length; i++) {
            Locatable locatable = locations[i];

            // Check the cache
            if ( valueCache.containsKey( locatable ) ) {
                result[i] = valueCache.get(locatable);
            } else {
                // compute and cache the value
                final WindElement elem = findElement( locatable.getShape().getName() );
                if ( locatable.hasValidShape() && elem.hasValue() ) {
                    result[i] = elem.getValue( step );
                } else {
                    result[i] = interpolator.valueAt(getGridLookup().indexOf(locatable)) * kph_2_mps;
                }
                valueCache.put( locatable, result[i] );
            }
        }

        return result;
    }

    private CachedGrid getInterpolator(TimeStep step) {
        if (interpolator == null
                || !interpolator.getStartTime().equals(step.getDateTime())
                || !interpolator.getEndTime().equals(step.getEndTime())) {

            valueCache.clear();

            GridRecord series = getWindSeries();
            // With no grid record, or no raster for the shifted step, an empty grid is returned
            // and the current interpolator is left in place, although the cache has already been
            // cleared.
            if(series == null) return CachedGrid.empty();
            FloatRaster raster = series.getFloatRaster(step.shift(timeIndex), 2);
            if (raster == null) {
                return CachedGrid.empty();
            }
            interpolator = CachedGrid.builder()
                    .raster(raster)
                    .start(step.getDateTime())
                    .end(step.getEndTime())
                    .build();
        }
        return interpolator;
    }

    @Override
    public double getCurrentValue(Locatable loc) {
        // This reports the grid record's reference height rather than a value at loc.
        return getWindSeries().getReferenceHeight().value();
    }

    private CachedLookup getGridLookup()
    {
        CachedLookup lookup = gridLookup;
        // The fast path takes no lock, and the volatile read sees a lookup published by another
        // thread.
        if ( lookup != null && lookup.isValid() ) {
            return lookup;
        } else {
            // recompute
            synchronized ( this ) {
                // The lookup is rebuilt from the current grid record's grid, so it follows a new
                // grid once the old lookup reports itself invalid.
                gridLookup = new CachedLookup( getWindSeries().getGrid() );
            }
            return gridLookup;
        }
    }

    GridRecord getWindSeries()
    {
        // The record is resolved by name on every call, so a rename is seen at once. The result is
        // null when no wind-speed record has that name.
        return ModelRegistry.getRecordStore().getGridRecord( getGridName(), GridType.WIND_SPEED );
    }

    @Override
    public String getGridName()
    {
        // The lock keeps this read consistent with setGridName, which replaces the name and the
        // listener together.
        lock.lock();
        try {
            return gridName;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setGridName(String name)
    {
        lock.lock();
        boolean flag = false;
        String gridNameCopy = "";
        try {
            // A name equal to the current one under the string comparator changes nothing: no
            // listener is re-opened and nobody is notified. A null on either side always counts as
            // a change.
            if ( gridName != null && name != null && DataComparators.stringComparator().equals( gridName, name ) ) {
                return;
            }
            gridName = name;
            openGrid( gridName );
            flag = true;
            gridNameCopy = gridName;
        } finally {
            // Observers are notified only after the lock is released and only when the name
            // actually changed. They receive the copy of the name taken under the lock.
            lock.unlock();
            if ( flag ) {
                notifyGridChanged( gridNameCopy );
            }
        }
    }

    /**
     * @param name the name of the series to look up in the datamanager, and to keep track of
     */
    private void openGrid(String name)
    {
        // detach any current listener
        if ( listener != null ) {
            // The previous listener is always detached first, so at most one listener watches a
            // grid. An empty or unknown name leaves no listener at all.
            listener.detach();
            listener = null;
        }

        if ( name != null && name.length() > 0 ) {
            GridRecord series = ModelRegistry.findRecord( name, GridType.WIND_SPEED );
            if ( series != null ) {
                // create new listener
                listener = new GridWindListener( this, series );
            }
        }
    }

    @Override
    public int renameItem(String currentSubName, String subName, GridType type) {
        int count = super.renameItem( currentSubName, subName, type );
        // Only a wind-speed rename whose old name equals the current grid name retargets this
        // controller, and it adds one to the count.
        if ( type.equals( GridType.WIND_SPEED ) && DataComparators.stringComparator().equals( currentSubName, getGridName() ) ) {
            if (subName.length() > 0) {
                setGridName(subName);
            } else {
                setGridName("");
            }
            count++;
        }
        return count;
    }

    @Override
    public void registerWith(DataSet data)
    {
        final String name = getGridName();
        if ( name != null && name.length() > 0 ) {
            // A reference is added only for a non-empty name, and requireNonNull makes a null data
            // set fail here.
            Objects.requireNonNull( data ).addReference( new DataReference( data, name, GridType.WIND_SPEED ) );
        }
    }

    @Override
    public void attach(DataSet data) {
        super.attach( data );
        // After the base attach, the grid name is registered as a reference in the data set.
        registerWith( data );
    }

    @Override
    public void readFrom(List<PropertyEntry> entries) {
        setEnabled( false );
        loadEntries( entries );

        // read to End:
        for ( PropertyEntry entry : entries ) {
            if ( entry.used ) {
                continue;
            }
            PropertyEntry pe = entry;
            // The grid is set through setGridName, so reading re-opens the listener and notifies
            // observers like any other change.
            if ( pe.key.equalsIgnoreCase( "WindSpeedGridName" ) ) {
                setGridName( pe.value );
                pe.used = true;
            } else if ( pe.key.equalsIgnoreCase( "End" ) ) {
                pe.used = true;
                break;
            }
        }
        // Disaggregation settings are read from the whole entry list, not only the part before
        // End:. They are assigned directly, without notifying observers.
        gridSource = DisaggregationSettings.fromList( entries );
        setEnabled( true );
    }

    @Override
    public synchronized int writeTo(PrintWriter fp) {
        super.writeTo( fp );

        String name = getGridName();
        if ( name != null && name.length() > 0 ) {
            // The name line is left out when the name is empty, so a reload keeps the empty
            // default.
            fp.println( "     Wind Speed Grid Name: " + name );
        }
        gridSource.describe( fp );

        fp.println( "End:" );
        return 0;
    }

    @Override
    public void setIndex(int index) {
        // intentionally blank
    }

    /**************************************************************************************
     * Grid value controller
     **************************************************************************************/

    private synchronized List<GridWindObserver> getListeners()
    {
        // restrict our listeners to grid wind observers
        List<GridWindObserver> list = new ArrayList<>();
        // Only components that are GridWindObserver instances receive grid callbacks, and the list
        // is rebuilt for every notification.
        for ( MetComponent component : getComponents() ) {
            if ( component instanceof GridWindObserver ) {
                list.add( (GridWindObserver) component );
            }
        }
        return list;
    }

    private void notifyGridChanged(String gridName)
    {
        // need to mark our cached lookup values dirty
        resetCachedValues();
        // and tell our children
        for ( GridWindObserver listener : getListeners() ) {
            listener.onGridNameChanged( gridName );
        }
    }

    private void notifyDataSetChanged()
    {
        // need to mark our cached lookup values dirty
        resetCachedValues();
        // and tell our children
        for ( GridWindObserver listener : getListeners() ) {
            listener.onDataSetChanged( gridSource );
        }

    }

    @Override
    public void setGridNameValue(String value)
    {
        setGridName( value );
    }

    @Override
    public String getName()
    {
        return getGridName();
    }

    @Override
    public GridType getGridType()
    {
        return GridType.WIND_SPEED;
    }

    @Override
    public synchronized void setDataSet(DisaggregationSettings d)
    {
        // Equal settings are ignored, so observers hear only of real changes.
        if ( gridSource.equals( d ) ) {
            return;
        }
        gridSource = d;
        notifyDataSetChanged();
    }

    @Override
    public DisaggregationType getDataSetType()
    {
        return gridSource.getType();
    }

    @Override
    public synchronized int getIndex()
    {
        // This is recomputed on every call, while updateElements and getInterpolator use the copy
        // stored in timeIndex at initialize.
        return gridSource.computeIndex( getProject(), getWindSeries() );
    }

    @Override
    public HecTime getTime()
    {
        // The time is taken from the current grid record.
        return getWindSeries().getEndTime();
    }
}
