/*
 * Supplies gridded precipitation to a meteorologic model. It resolves a named precipitation grid
 * record or, for older settings, a DSS file plus pathname parts that become a computed grid, then
 * serves per-element values for each time step. Each step is shifted by baseIndex, read once into
 * cachedGrid, passed through an optional bias adjuster, and looked up through cell indexes that
 * may move the grid so its storm center sits on the configured center coordinates.
 * prepareComputation must run before values are read, because it sets the locator and baseIndex.
 * Setters reset these caches and notify observers.
 */
package hms.model.met.frequency;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.AbortFlag;
import hms.model.CachedLookup;
import hms.model.DoubleParameter;
import hms.model.Locatable;
import hms.model.Parameter;
import hms.model.Parameter2;
import hms.model.SamplerParameter;
import hms.model.TimeStep;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinStateManager;
import hms.model.basin.identifiers.IndexedIdentifier;
import hms.model.data.BasinState;
import hms.model.data.CachedGrid;
import hms.model.data.DataComparators;
import hms.model.data.DataContext;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GridManager;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.grid.DataItem;
import hms.model.data.grid.disaggregation.DisaggregationSettings;
import hms.model.data.grid.disaggregation.DisaggregationType;
import hms.model.met.MetDataset;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.PropertyEntry;
import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.FloatRaster;
import hms.terrain.raster.Grid;
import hms.terrain.raster.io.RasterFiles;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;

import systems.uom.common.USCustomary;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public class GriddedPrecipitation extends BasePrecipMethod implements MetMethod {

    /**
     * Used only by notifyModeChanged, to log observers that are not NoOpListener instances.
     */
    private static final Logger logger = Logger.getLogger(GriddedPrecipitation.class.getName());


    /**
     * Shared templates for the three parameters. Constructors and findParameter copy them, so
     * per-instance values never change these statics. The center coordinates accept -1e8 to 1e8
     * with 4 decimals, in metres or feet.
     */
    private static final SamplerParameter PRECIPITATION_GRID_PARAM = new SamplerParameter(GriddedPrecipParameter.PRECIPITATION_GRID);
    private static final DoubleParameter CENTER_X_PARAM = new DoubleParameter(GriddedPrecipParameter.CENTER_X_COORD, new ParamRange(-100000000D, 100000000D, 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));
    private static final DoubleParameter CENTER_Y_PARAM = new DoubleParameter(GriddedPrecipParameter.CENTER_Y_COORD, new ParamRange(-100000000D, 100000000D, 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));

    /** Parameters that can be looked up by name. */
    private static final List<Parameter2<?>> PARAMETERS = new ArrayList<>(Arrays.asList(PRECIPITATION_GRID_PARAM, CENTER_X_PARAM, CENTER_Y_PARAM));

    /**
     * Legacy DSS source: a file name and the A, B, C and F pathname parts. updatePathname turns
     * them into a computed grid, and it does so only when a B part is present.
     */
    protected String dssFileName;
    protected String pathAPart;
    protected String pathBPart;
    protected String pathCPart;
    protected String pathFPart;

    private final SamplerParameter precipGridParam;
    /**
     * Last resolved record. getPrecipData reuses it only while its name matches the current grid
     * name under the shared name comparator.
     */
    private GridRecord precipData = null;
    /**
     * Resetter bound to the current grid record. It is released when the grid name changes or when
     * resources are released.
     */
    private ModelStateResetter precipDataSource;
    /**
     * Receives the legacy file name and pathname parts from the deprecated setters and from the
     * copy constructor.
     */
    private final hec.heclib.grid.GriddedData griddedData = new hec.heclib.grid.GriddedData();

    /**
     * Raster for the most recently read shifted time step, tagged with that step's start and end.
     * getValue and getValues reread it whenever the requested step differs.
     */
    private CachedGrid cachedGrid;
    /**
     * Enables storm-centering. It turns on when either center property is read, and it also gates
     * validation of the centers, the offset lookup and which parameters are exposed.
     */
    private boolean useCenters;
    /**
     * Storm-center locator for the current record. getGridCache rebuilds it lazily once it reports
     * itself invalid.
     */
    private StormCenterLocator gridCache;
    private final DoubleParameter centerXParam;
    private final DoubleParameter centerYParam;
    /**
     * Volatile so the unlocked fast path in getResult sees a fully built lookup. Center changes
     * and releaseResources invalidate it so that it is rebuilt.
     */
    private volatile CachedLookup cachedResult;
    private String biasGridName;

    /**
     * Volatile for the same unlocked read in getBias. It is disabled whenever the bias grid or a
     * center changes, which forces a rebuild.
     */
    private volatile GridAdjuster cachedBias;

    private DisaggregationSettings precipMode;
    /**
     * Time-step offset derived from the disaggregation settings. prepareComputation sets it, and
     * value reads apply it through ci.offset.
     */
    private int baseIndex;

    /**
     * A new method starts with no disaggregation and no data source. Its center parameters use the
     * model's decimal places.
     */
    GriddedPrecipitation(MetModel model) {
        super(model);
        precipGridParam = new SamplerParameter(GriddedPrecipitation.PRECIPITATION_GRID_PARAM);
        precipMode = DisaggregationSettings.of(DisaggregationType.NONE);
        final int decimals = model.getUnitSystem();
        centerXParam = new DoubleParameter(GriddedPrecipitation.CENTER_X_PARAM, decimals);
        centerYParam = new DoubleParameter(GriddedPrecipitation.CENTER_Y_PARAM, decimals);
        precipDataSource = null;
    }

    /**
     * Copies the settings but not the caches: the resolved record, cached grid, lookup and bias
     * adjuster all start empty and are rebuilt on demand.
     */
    GriddedPrecipitation(GriddedPrecipitation source, MetModel targetModel) {
        super(source, targetModel);
        precipGridParam = new SamplerParameter(source.precipGridParam);
        precipMode = source.precipMode;
        useCenters = source.useCenters;
        centerXParam = new DoubleParameter(source.centerXParam);
        centerYParam = new DoubleParameter(source.centerYParam);
        biasGridName = source.biasGridName;
        dssFileName = source.dssFileName;
        pathAPart = source.pathAPart;
        pathBPart = source.pathBPart;
        pathCPart = source.pathCPart;
        pathFPart = source.pathFPart;
        final String precipName = precipGridParam.getValue();
        // The legacy path is pushed into griddedData only when no grid name is set and the file
        // name and all four parts are non-null.
        if ((precipName == null || precipName.length() < 1) && source.dssFileName != null
                && source.pathAPart != null
                && source.pathBPart != null
                && source.pathCPart != null
                && source.pathFPart != null) {
            griddedData.setDSSFileName(dssFileName);
            griddedData.setGriddedPathnameParts(pathAPart, pathBPart, pathCPart, pathFPart);
        }
        precipDataSource = null;
        // A resetter is attached only when the registry holds a precipitation record with the
        // copied name.
        if (precipName != null && precipName.length() > 0) {
            GridRecord gridRecord = ModelRegistry.findRecord(precipName, GridType.PRECIPITATION);
            if (gridRecord != null) {
                precipDataSource = new ModelStateResetter(this, gridRecord);
            }
        }
    }

   @Override
    public void releaseResources() {
        // The base class releases first. Then the resetter is dropped, and the lookup and bias
        // adjuster are marked stale so the next use rebuilds them.
        super.releaseResources();
        Optional.ofNullable(precipDataSource).ifPresent(ModelStateResetter::release);
        precipDataSource = null;
        Optional.ofNullable(cachedResult).ifPresent(CachedLookup::invalidate);
        Optional.ofNullable(cachedBias).ifPresent(GridAdjuster::disable);
    }

    public void readProperties(List<PropertyEntry> propertyEntries) {
        // Change notifications are paused while loading so each setter does not fire events. They
        // are re-enabled at the end.
        setNotificationsEnabled(false);
        for (final PropertyEntry propertyEntry : propertyEntries) {
            // Entries already consumed by another reader are skipped. Each key matched here is
            // marked handled so later readers skip it.
            if (propertyEntry.handled) {
                continue;
            }
            if (propertyEntry.key.compareToIgnoreCase("PrecipGridName") == 0) {
                setPrecipGridName(propertyEntry.value);
                propertyEntry.handled = true;
            } else if (propertyEntry.key.compareToIgnoreCase("GriddedPrecipFilename") == 0) {
                setDssFileName(propertyEntry.value);
                propertyEntry.handled = true;
            } else if (propertyEntry.key.compareToIgnoreCase("GriddedPrecipPath") == 0) {
                setGriddedPathname(propertyEntry.value);
                propertyEntry.handled = true;
            } else if (propertyEntry.key.compareToIgnoreCase("MissingRecordAction") == 0) {
                propertyEntry.handled = true;
            } else if (propertyEntry.key.compareToIgnoreCase("End") == 0) {
                propertyEntry.handled = true;
            } else if (propertyEntry.key.compareToIgnoreCase("BiasGridName") == 0) {
                setBiasGridName(propertyEntry.value);
                propertyEntry.handled = true;
            } else {
                // Remaining keys are matched against parameter names written without blanks.
                // Reading either center coordinate also turns centering on.
                switch(GriddedPrecipParameter.fromNoBlanksName(propertyEntry.getKey())) {
                    case CENTER_X_COORD:
                        setCenterXValue(propertyEntry.getValue());
                        useCenters = true;
                        propertyEntry.setHandled(true);
                        break;
                    case CENTER_Y_COORD:
                        setCenterYValue(propertyEntry.getValue());
                        useCenters = true;
                        propertyEntry.setHandled(true);
                        break;
                    default:
                        /* ignore */
                        break;
                }
            }
        }
        // Disaggregation is read from the whole list after the loop, replacing the NONE default
        // set by the constructor.
        precipMode = DisaggregationSettings.fromProperties(propertyEntries);
        // Runs after every key is read so the legacy file name and path parts are both in place
        // when the computed grid is built.
        updatePathname();
        setNotificationsEnabled(true);
    }

    @Override
    public PrecipMethod getMethodType() {
        return PrecipMethod.GRIDDED_PRECIP;
    }

    /**
     * Members of this method cannot be used as links from a basin.
     *
     * @return false, because this method does not support the concept of basin links
     */
    @Override
    public boolean supportsBasinLinks() {
        return false;
    }

    /**
     * An empty name triggers a rebuild of the legacy computed grid, yet the empty name is still
     * what is returned. A null name is returned without a rebuild.
     */
    public synchronized String getPrecipGridName() {
        String paramVal = precipGridParam.getValue();

        if (paramVal != null && paramVal.length() == 0) {
            updatePathname();
        }
        return paramVal;
    }

    /**
     * Sets the basin state according to the unit system in use.
     *
     * @param isPreRun not used
     */
    public synchronized void updateBasinStatus(boolean isPreRun) {
        // The state is set through a static call on BasinElement5, so it is not tied to this
        // method instance.
        if (getUnitSystem() == 2) {
            BasinStateManager.setState(BasinState.METRIC);
        } else {
            BasinStateManager.setState(BasinState.ENGLISH);
        }
    }

    @Override
    protected boolean isMetric() {
        return getUnitSystem() == 2;
    }

    @Deprecated
    public void setDssFileName(String newName) {
        dssFileName = newName;
        griddedData.setDSSFileName(dssFileName);
    }

    @Override
    public void setGridName(String name) {
        setPrecipGridName(name);
    }

    @Override
    public String getGridName() {
        return getPrecipGridName();
    }

    @Override
    public GridType getDataType() {
        return GridType.PRECIPITATION;
    }

    public synchronized void setPrecipGridName(String newGridName) {
        // Null-safe equality makes an unchanged name a no-op, so caches survive and observers are
        // not notified.
        if (Objects.equals(precipGridParam.getValue(), newGridName)) {
            return;
        }
        precipGridParam.setValue(newGridName);
        // Clearing the resolved record, releasing the old resetter and invalidating the locator
        // makes the next read resolve the new grid from scratch.
        precipData = null;
        Optional.ofNullable(precipDataSource).ifPresent(ModelStateResetter::release);
        // only a locator already built is invalidated: none is built here, where the grids may not be read yet
        Optional.ofNullable(gridCache).ifPresent(StormCenterLocator::invalidate);

        // A resetter is attached only when the registry has a precipitation record with the new
        // name.
        GridRecord gridRecord = ModelRegistry.findRecord(newGridName, GridType.PRECIPITATION);
        if (gridRecord != null) {
            precipDataSource = new ModelStateResetter(this, gridRecord);
        }
        notifyPrecipChanged();
    }

    @Deprecated
    public void setGriddedPathname(String pathname) {
        // The full pathname is parsed, but only the A, B, C and F parts are kept. The D and E
        // parts are later written as single spaces by updatePathname.
        final DSSPathname pathFileName = new DSSPathname();
        pathFileName.setPathnameParts(pathname);
        pathAPart = pathFileName.aPart();
        pathBPart = pathFileName.bPart();
        pathCPart = pathFileName.cPart();
        pathFPart = pathFileName.fPart();
        // Empty parts become a single space. After this call the parts are therefore never empty,
        // and updatePathname will run because the B part is set.
        if (pathAPart.length() == 0) {
            pathAPart = " ";
        }
        if (pathBPart.length() == 0) {
            pathBPart = " ";
        }
        if (pathCPart.length() == 0) {
            pathCPart = " ";
        }
        if (pathFPart.length() == 0) {
            pathFPart = " ";
        }
        griddedData.setGriddedPathnameParts(pathAPart, pathBPart, pathCPart, pathFPart);
    }


    @Override
    public synchronized void setDisaggregationSettings(DisaggregationSettings settings) {
        // Equal settings return early, so observers are not notified for a repeated value.
        if (precipMode.equals(settings)) {
            return;
        }
        precipMode = settings;
        notifyModeChanged();
    }

    @Override
    public DisaggregationType getModeType() {
        return precipMode.getType();
    }

    @Override
    public HecTime getStartTime() {
        return getPrecipData().getEarliestTime();
    }

    /**
     * The offset depends on the project and the current record, which is why prepareComputation
     * recomputes it before each run.
     */
    @Override
    public synchronized int computeBaseIndex() {
        return precipMode.computeOffset(getProject(), getPrecipData());
    }

    public synchronized void setUseCenters(boolean useCenters) {
        if (this.useCenters != useCenters) {
            this.useCenters = useCenters;
            notifyUseCentersChanged();
        }
    }

    public synchronized boolean isUseCenters() {
        return useCenters;
    }

    /**
     * The text is parsed and stored through the base class string setter.
     */
    public synchronized void setCenterXValue(String newXString) {
        setParameterString(centerXParam, newXString);
    }

    /**
     * Wraps the current value in a new ParamRange rather than handing out the parameter itself.
     */
    public synchronized ParamRange getCenterX() {
        return new ParamRange(centerXParam.getValue());
    }

    public synchronized void setCenterYValue(String newY) {
        setParameterString(centerYParam, newY);
    }

    public synchronized ParamRange getCenterY() {
        return new ParamRange(centerYParam.getValue());
    }

    public synchronized String getBiasGridName() {
        return biasGridName;
    }

    /**
     * An unchanged name is a no-op. Otherwise the old adjuster is disabled first so getBias will
     * build a new one.
     */
    public synchronized void setBiasGridName(String newBiasGridName) {
        if (Objects.equals(biasGridName, newBiasGridName)) {
            return;
        }
        Optional.ofNullable(cachedBias).ifPresent(GridAdjuster::disable);

        // The stored name is taken from the matching precipitation-normal item in the record
        // store. An unknown name clears the bias grid to null, and observers are still notified.
        DataItem item = ModelRegistry.getRecordStore().getGrid(newBiasGridName, GridType.PRECIPITATION_NORMAL);
        biasGridName = item != null ? item.getName3() : null;
        notifyBiasChanged();
    }

    @Override
    public ParamRange getParameter(Parameter2<?> p) {
        // Only the two center coordinates are readable here. Any other parameter type throws
        // IllegalStateException.
        Object category = p.getType();
        if (GriddedPrecipParameter.CENTER_X_COORD.equals(category)) {
            return getCenterX();
        } else if (GriddedPrecipParameter.CENTER_Y_COORD.equals(category)) {
            return getCenterY();
        }
        throw new IllegalStateException("Parameter not recognized.");
    }

    @Override
    public int setParameterText(Parameter2<?> p, String value) {
        // The grid name is handled as text and counts as one change. Every other parameter is
        // parsed into a HecDouble and set by value.
        if (p.getType().equals(GriddedPrecipParameter.PRECIPITATION_GRID)) {
            setPrecipGridName(value);
            return 1;
        }
        return setParameterValue(p, new HecDouble(value));
    }

    @Override
    public int setParameterValue(Parameter2<?> p, HecDouble value) {
        int retval = 0;

        // The base class handles its own parameters and returns a count. Each center set here adds
        // one. Any other GriddedPrecipParameter, including the grid name, throws
        // IllegalArgumentException, so the grid name must be set through setParameterText.
        retval = super.setParameterValue(p, value);
        if (p.getType() instanceof GriddedPrecipParameter) {
            switch((GriddedPrecipParameter)p.getType()) {
                case CENTER_X_COORD:
                    centerXParam.setValue(value);
                    ++retval;
                    break;
                case CENTER_Y_COORD:
                    centerYParam.setValue(value);
                    ++retval;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + p.getType());
            }
            // Both the lookup and the bias adjuster depend on the center offsets, so they are
            // marked stale after a center change.
            Optional.ofNullable(cachedResult).ifPresent(CachedLookup::invalidate);
            Optional.ofNullable(cachedBias).ifPresent(GridAdjuster::disable);
        }
        return retval;
    }

    @Override
    public synchronized Computation createComputation(MetDataset dataset) {
        try {
            // Any construction failure is reported against the dataset name and null is returned,
            // so callers must handle null.
            Computation comp = new GriddedPrecipMet(getUnitSystem(), dataset);
            comp.setContext(getContext());
            return comp;

        } catch (Exception e) {
            ErrorProcessor.notifyError(20125,
                    new Object[]{dataset.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return null;
    }

    public synchronized Computation copyComputation(Computation c, MetDataset dataset) {
        try {
            // c must be a GriddedPrecipMet. A failed cast is caught like any other exception,
            // reported, and yields null.
            return new GriddedPrecipMet((GriddedPrecipMet)c, dataset);
        } catch (Exception e) {
            ErrorProcessor.notifyError(20125,
                    new Object[]{dataset.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return null;
    }

    @Override
    public Computation copyComputationWithContext(Computation c, MetDataset thisData, DataContext newContext) {
        // newContext is not applied here; the copy is made exactly as in copyComputation.
        return copyComputation(c, thisData);
    }

    @Override
    public void registerDataRequest(DataSet data) {
        // Only a named grid is registered. A setup that uses only legacy path parts adds no data
        // reference.
        final String precipGridName = precipGridParam.getValue();
        if (precipGridName != null && precipGridName.length() > 0) {
            Objects.requireNonNull(data).addReference(new DataReference(data, precipGridName, GridType.PRECIPITATION));
        }
    }

    @Override
    public void addListener(DataSet observer) {
        // Every new observer also gets a reference to the precipitation grid.
        super.addListener(observer);
        registerDataRequest(observer);
    }

    @Override
    public int renameDataSource(String oldName, String newName, GridType dataType) {
        // The result is the base class count plus one for each of this method's precipitation and
        // bias grids that matched oldName. Renaming goes through the setters, so caches reset and
        // observers are told.
        int connectionCount = super.renameDataSource(oldName, newName, dataType);
        if (dataType.equals(GridType.PRECIPITATION)
                && DataComparators.getNameComparator().equals(getPrecipGridName(), oldName)) {
            setPrecipGridName(newName);
            ++connectionCount;
        }
        if (dataType.equals(GridType.PRECIPITATION_NORMAL) && getBiasGridName() != null
                && DataComparators.getNameComparator().equals(getBiasGridName(), oldName)) {
            setBiasGridName(newName);
            ++connectionCount;
        }
        return connectionCount;
    }


    @Override
    public int computeFromBasins(List<BasinLink> baseLinks, TimeStep ci) {
        // Returns 0 without computing when the base class says basins cannot compute. Otherwise it
        // stops at the first basin that returns a nonzero code.
        if (!canComputeFromBasins(baseLinks)) {
            return 0;
        }
        int responseCode = 0;
        for (BasinLink link : baseLinks) {
            if (link.isComputedByBasin()) {
                responseCode = link.compute(ci);
            }
            if (responseCode != 0){
                return responseCode;
            }
        }
        return responseCode;
    }

    @Override
    public GridInfo getGridInfo() {
        // Grid info from the base class takes precedence. Otherwise it comes from the
        // precipitation record, and a missing value is reported as a warning before null is
        // returned.
        GridInfo info = super.getGridInfo();
        if (info != null) {
            return info;
        } else {
            GridRecord record = getPrecipData();
            if (record == null) {
                return null;
            }
            GridInfo recordInfo = record.getGridInfo();
            if (recordInfo == null) {
                ErrorProcessor.notifyError(20138, new Object[]{record.getDescription()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            return recordInfo;
        }

    }

    @Override
    public void setCenterIndex(int centerIndex) {
        // Both centers get the same index so the X and Y values stay paired.
        centerXParam.setIndex(centerIndex);
        centerYParam.setIndex(centerIndex);
    }

    @Override
    public int validate(List<MetDataset> sinks) {
        // Counts failures: a missing source, a missing record and an unavailable record each add
        // one, and the base class count is added at the end.
        int result = 0;

        String paramVal = precipGridParam.getValue();
        // The source counts as missing only when the grid name and all four path parts are null or
        // empty.
        if ((paramVal == null || paramVal.length() == 0)
                && (pathAPart == null || pathAPart.length() == 0)
                && (pathBPart == null || pathBPart.length() == 0)
                && (pathCPart == null || pathCPart.length() == 0)
                && (pathFPart == null || pathFPart.length() == 0)) {
            reportError(20135, null,
                               ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result += 1;
        } else {
            // getPrecipData reports its own error when the record cannot be found, so only the
            // count is raised here.
            GridRecord sett = getPrecipData();
            if (sett == null) {
                result++;
            } else {
                if (!sett.checkAllRecords(false)) {
                    reportError(20137, new Object[]{paramVal},
                                   ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    result += 1;
                }
            }
        }

        // Missing center coordinates are reported but do not count as failures
        if (useCenters) {
            if (!centerXParam.getValue().isDefined()) {
                reportError(20141, null,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            if (!centerYParam.getValue().isDefined()) {
                reportError(20142, null,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            // The bias file is checked only when centering is on. Its path is resolved through the
            // record store's precipitation-normal item.
            if (hasBiasGrid()) {
                String fullName = ModelRegistry.getRecordStore().getGrid(biasGridName, GridType.PRECIPITATION_NORMAL).getDataSource().getPath();
                if (!RasterFiles.exists(fullName)) {
                    reportError(20144, new String[]{fullName},
                            ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        result += super.validate(sinks);
        return result;
    }

    @Override
    public void prepareComputation(List<MetDataset> sinks) {
        // Order matters: the locator is built only for centering, then baseIndex is computed
        // because it reads the precipitation record, and only after that is preparation finished.
        super.prepareComputation(sinks);
        if (useCenters) {
            gridCache = getGridCache();
        }
        baseIndex = computeBaseIndex();
        finishPreparation();
    }

    @Override
    public int computeRecords(List<MetDataset> metDatasets, String currentWatershedParam) {
        // Clearing the record cache makes this run read fresh data.
        GridRecord record = getPrecipData();
        if (record != null) {
            record.resetIndex();
        }

        int responseCode = 0;

        // With no active datasets, 0 is returned without stepping through time.
        List<MetDataset> activeDatasets = getActiveDatasets(metDatasets);

        if (!activeDatasets.isEmpty()) {
            responseCode = computeTimeSteps(activeDatasets);
        }

        return responseCode;
    }

    private int computeTimeSteps(List<MetDataset> e) {
        final Project2 project = getProject();
        // An undefined start or end is reported and returns -2. An abort during stepping returns
        // -1 before any computation is finished.
        final HecTime sTime = project.getStartTime();
        final HecTime eTime = project.getEndTime();
        if ((!sTime.isDefined()) || (!eTime.isDefined())) {
            ErrorProcessor.notifyError(20127, new Object[0],
                                       ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -2;
        }
        final LocalDateTime end = eTime.getLocalDateTime();
        // Steps begin at the project's first step and continue while a step starts before the end
        // time, so a step starting exactly at the end is not computed.
        for (TimeStep ci = TimeStep.first(project); ci.getStart().isBefore(end); ci = ci.next()) {
            if (computeAll(e, ci) < 0) {
                return -1;
            }
        }

        // Every computation is finished only after all time steps have run.
        computeEach(e);

        return 0;
    }

    /**
     * Resolves the record for the current grid name, reusing precipData while the names match.
     */
    public GridRecord getPrecipData() {
        final String precipGridName = precipGridParam.getValue();
        if (precipData != null && DataComparators.getNameComparator().equals(precipData.getName(),precipGridName)) {
            return precipData;
        }
        // With no name, updatePathname still runs, but the else branch below reports the missing
        // name and leaves precipData null.
        if (precipGridName == null || precipGridName.length() == 0) {
            updatePathname();
        }
        if (precipGridName != null && precipGridName.length() > 0) {
            // A named grid that is absent from the record store is reported, and null is returned.
            precipData = ModelRegistry.getRecordStore().getGridRecord(precipGridName, GridType.PRECIPITATION);
            if (precipData == null) {
                ErrorProcessor.notifyError(20136, new Object[]{precipGridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        } else {
            ErrorProcessor.notifyError(20135, null,
                                       ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            precipData = null;
        }
        return precipData;
    }

    private Quantity<Length> toQuantity(DoubleParameter xParam) {
        // A unit label of FT in any case means feet, and anything else means metres. For example,
        // a value of 1000 with label ft becomes 1000 feet.
        final Unit<Length> u = xParam.getUnits().equalsIgnoreCase("FT") ? USCustomary.FOOT : Units.METRE;
        return Quantities.getQuantity(xParam.getValue().getDouble(), u);
    }

    private void updatePathname() {
        // Only legacy setups with a B part build a computed grid. It gets a unique generated name,
        // the unit system name, the DSS file and a pathname with blank D and E parts, and the
        // method is marked modified.
        if (pathBPart != null) {
            GridManager gridSet = ModelRegistry.getRecordStore();
            String precipName = gridSet.generateUniqueName(GridType.PRECIPITATION, "");

            String projectName = ModelRegistry.getProject().name();
            precipData = gridSet.getOrCreateComputedGrid(precipName, GridType.PRECIPITATION);
            if(precipData != null) {
                precipData.setDescription(projectName);
                precipData.setFileName(dssFileName, true);
                final DSSPathname combined = new DSSPathname();
                combined.setAPart(pathAPart);
                combined.setBPart(pathBPart);
                combined.setCPart(pathCPart);
                combined.setDPart(" ");
                combined.setEPart(" ");
                combined.setFPart(pathFPart);
                precipData.setDssPathname(combined.getPathname());
                setModified(true);
            }
        }
    }

    /**
     * Checked without a lock first. Under the lock the locator is always rebuilt from the current
     * record, without re-checking validity.
     */
    private StormCenterLocator getGridCache() {
        StormCenterLocator result = gridCache;
        if (result != null && gridCache.isValid()) {
            return result;
        }
        synchronized (this) {
            gridCache = new StormCenterLocator(getPrecipData());
            result = gridCache;
        }
        return result;
    }

    /**
     * Builds the index lookup for cachedGrid. It must be called after cachedGrid is set, as
     * getValue and getValues do.
     */
    private CachedLookup getResult() {
        CachedLookup result = cachedResult;
        if (result != null && result.isValid()) {
            return result;
        }
        synchronized (this) {
            // Each offset is the configured center minus the record's storm center, or the
            // locator's offset when the record's center is NaN. For example, a center X of 5000 m
            // against a storm center of 4200 m gives 800 m.
            if (useCenters) {
                Quantity<Length> myx = toQuantity(centerXParam);
                Quantity<Length> myy = toQuantity(centerYParam);
                Unit<Length> lengthUnit = SpatialReferenceUtils.getLengthUnit(precipData.getGrid().getSpatialReference());
                final Quantity<Length> deltaX;
                if (!Double.isNaN(precipData.getStormCenterX())) {
                    deltaX = myx.subtract(Quantities.getQuantity(precipData.getStormCenterX(), lengthUnit));
                } else {
                    deltaX = getGridCache().relativeToCenterX(myx);
                }
                final Quantity<Length> deltaY;
                if (!Double.isNaN(precipData.getStormCenterY())) {
                    deltaY = myy.subtract(Quantities.getQuantity(precipData.getStormCenterY(), lengthUnit));
                } else {
                    deltaY = getGridCache().relativeToCenterY(myy);
                }
                // The note formats offsets to three decimals, so 800 becomes 800.000 and 0.5
                // becomes .500, followed by the unit.
                DecimalFormat df = new DecimalFormat("#.000");
                ErrorProcessor.notifyError(20143, new Object[]{df.format(deltaX.getValue().doubleValue())+" "+deltaX.getUnit(),df.format(deltaY.getValue().doubleValue())+" "+deltaY.getUnit()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                cachedResult = CachedLookup.builder().withGrid(cachedGrid.getGrid()).withOffsetX(deltaX).withOffsetY(deltaY).build();
            } else {
                cachedResult = new CachedLookup(cachedGrid.getGrid());
            }
            result = cachedResult;
        }
        return result;
    }

    /**
     * Returns the cached adjuster while it is still valid. Otherwise it rebuilds one under the
     * lock.
     */
    private GridAdjuster getBias() {
        GridAdjuster result = cachedBias;
        if (result != null && result.isEnabled()) {
            return result;
        }
        synchronized (this) {
            // With a bias grid, the offsets are computed exactly as in getResult, and the adjuster
            // is built from the bias file path, the precipitation grid and those offsets. This
            // happens whether or not centering is on.
            if (hasBiasGrid()) {
                Quantity<Length> myx = toQuantity(centerXParam);
                Quantity<Length> myy = toQuantity(centerYParam);
                Unit<Length> lengthUnit = SpatialReferenceUtils.getLengthUnit(precipData.getGrid().getSpatialReference());
                final Quantity<Length> deltaX;
                if (!Double.isNaN(precipData.getStormCenterX())) {
                    deltaX = myx.subtract(Quantities.getQuantity(precipData.getStormCenterX(), lengthUnit));
                } else {
                    deltaX = getGridCache().relativeToCenterX(myx);
                }
                final Quantity<Length> deltaY;
                if (!Double.isNaN(precipData.getStormCenterY())) {
                    deltaY = myy.subtract(Quantities.getQuantity(precipData.getStormCenterY(), lengthUnit));
                } else {
                    deltaY = getGridCache().relativeToCenterY(myy);
                }
                String fullName = ModelRegistry.getRecordStore().getGrid(biasGridName, GridType.PRECIPITATION_NORMAL).getDataSource().getPath();
                cachedBias = SpatialGridAdjuster.builder().withName(fullName).withGrid(precipData.getGrid()).withMinDistance(deltaX).withMaxDistance(deltaY).build();
            } else {
                cachedBias = new ActiveFlagProcessor();
            }
            result = cachedBias;
        }
        return result;
    }

    private boolean hasBiasGrid() {
        return biasGridName != null && !biasGridName.isEmpty();
    }


    @Override
    public double getValue(Locatable c, TimeStep ci) {
        // Elements that are grid cells, or griddable elements with a gridded computation, read the
        // shared raster. All others use their own computation at the unshifted step.
        final Computation computation = getComputationFor(c.getShape().getName());
        if (c.getShape() instanceof IndexedIdentifier || (c.getGeometry() != null && computation.isGridded())) {
            // The raster is read at the step shifted by baseIndex, so precipitation can come from
            // a different period than the one being computed.
            TimeStep bci = ci.offset(baseIndex);


            // Only one raster is cached. Alternating between two steps rereads and re-adjusts the
            // grid each time.
            if (cachedGrid == null ||
                !cachedGrid.getStart().equals(bci.getStart()) ||
                !cachedGrid.getEnd().equals(bci.getEnd())) {
                GridRecord grid = getPrecipData();
                // With no record, the value is NaN.
                if (grid == null) {
                    return Double.NaN;
                }
                FloatRaster source = grid.getFloatRaster(bci, 2);
                FloatRaster dest = getBias().adjust(source);
                if (source == null) {
                    return Double.NaN;
                }
                cachedGrid = CachedGrid.builder().withRaster(dest).withStart(bci.getStart()).withEnd(bci.getEnd()).build();
            }
            // The lookup maps the element to cell indexes in the cached raster, shifted when
            // centering is on.
            int[] indexes = getResult().getIndexes(c);
            return cachedGrid.getValue(indexes);
        }
        return computation.getValue(ci);
    }

    @Override
    public double[] getValues(Locatable[] items, TimeStep ci) {
        // Every slot starts as NaN. An early return for a missing record or raster therefore
        // leaves NaN for all items, including ones that are not gridded.
        final double[] out = new double[items.length];
        Arrays.fill(out, Double.NaN);
        // The shifted raster is loaded once for the whole batch, before the per-item loop.
        TimeStep bci = ci.offset(baseIndex);

        if (cachedGrid == null ||
            !cachedGrid.getStart().equals(bci.getStart()) ||
            !cachedGrid.getEnd().equals(bci.getEnd())) {
            GridRecord grid = getPrecipData();
            if (grid == null) {
                return out;
            }
            FloatRaster source = grid.getFloatRaster(bci, 2);
            FloatRaster dest = getBias().adjust(source);
            if (source == null) {
                return out;
            }
            cachedGrid = CachedGrid.builder().withRaster(dest).withStart(bci.getStart()).withEnd(bci.getEnd()).build();
        }

        for (int index = 0; index < items.length; index++) {
            Locatable c = items[index];
            final Computation computation = getComputationFor(c.getShape().getName());
            // Uses the same gridded-or-computed test as getValue. Non-gridded items use the
            // unshifted step.
            if (c.getShape() instanceof IndexedIdentifier || (c.getGeometry() != null && computation.isGridded())) {
                int[] indexes = getResult().getIndexes(c);
                out[index] = cachedGrid.getValue(indexes);
            } else {
                out[index] = computation.getValue(ci);
            }
        }
        return out;
    }

    @Override
    public int computeAll(List<MetDataset> es, TimeStep ci) {
        for (MetDataset e : es) {
            GriddedPrecipMet precipMet = (GriddedPrecipMet)e.getComputation();
            precipMet.computeAverages(this, ci);
        }
        int result = checkAbort();
        // Any abort turns into -1, which makes computeTimeSteps stop.
        if (result != 0) {
            return -1;
        }
        return 0;
    }

    @Override
    public int computeEach(List<MetDataset> es) {
        int result = 0;
        for (MetDataset e : es) {
            final Computation thisEvap = e.getComputation();
            result = thisEvap.finish();
            if (result < 0)
            {
                return result;
            }
        }
        return result;
    }

    @Override
    public synchronized int printParameters(PrintWriter writer) {
        int retCode = 0;
        writer.println();
        writer.println("Precip Method Parameters: " + getMethodType().toString());

        printName(writer);
        final String printedGridName = getPrecipGridName();
        if (printedGridName != null && printedGridName.length() > 0) {
            writer.println("     Precip Grid Name: " + precipGridParam.getValue());
        }
        precipMode.print(writer);
        if (useCenters) {
            centerXParam.print(writer, true);
            centerYParam.print(writer, true);
        }
        if (biasGridName != null && !biasGridName.isEmpty()) {
            writer.println("     Bias Grid Name: " + biasGridName);
        }
        writer.println("End:");
        super.printParameters(writer);
        return retCode;
    }

    @Override
    public int countTimeSteps(List<BasinElement4> elements) {
        int result = 0;
        boolean hasLink = false;
        for (BasinElement4 element : elements) {
            if (element instanceof BasinLink) {
                BasinLink bl = (BasinLink) element;
                if (!bl.isComputedByBasin()) {
                    hasLink = true;
                    break;
                }
            }
        }
        if (hasLink) {
            final Project2 project = getProject();
            final HecTime sTime = project.getStartTime();
            final HecTime eTime = project.getEndTime();

            // Uses integer division plus one. For example, a value difference of 1440 with an
            // interval of 60 gives 25.
            int myTS = project.getTimeInterval();


            HecTime ht = new HecTime(sTime);
            ht.addMinutes(myTS);
            result = 1 + (eTime.value()-sTime.value())/myTS;
        }
        return result;
    }

    /**
     * Reports the abort as a note and returns -1, otherwise 0.
     */
    public int checkAbort() {
        if (AbortFlag.isAborted()) {
            ErrorProcessor.notifyError(20134, new Object[0], ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        return 0;
    }

    /**
     * A generic change event fires first. Only observers that are NoOpListener instances receive
     * the typed callback.
     */
    private void notifyPrecipChanged() {
        fireChanged();
        getObservers().stream()
                .filter(NoOpListener.class::isInstance)
                .map(NoOpListener.class::cast)
                .forEach(l -> l.onNameChanged(precipGridParam.getValue()));
    }
    /**
     * Unlike the other notifiers, every observer is cast. A non-listener raises
     * ClassCastException, which is logged as a warning and skipped.
     */
    private void notifyModeChanged() {
        fireChanged();
        for (Object mde : getObservers()) {
            try {
                NoOpListener listener = (NoOpListener) mde;
                listener.onDataChanged(precipMode);
            } catch (ClassCastException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
        }
    }

    /**
     * Observers are collected into a list before any callback runs.
     */
    private void notifyUseCentersChanged() {
        fireChanged();
        getObservers().stream()
                .filter(NoOpListener.class::isInstance)
                .map(NoOpListener.class::cast)
                .toList().forEach(l -> l.onFlagChanged(useCenters));
    }

    /**
     * The raw value must be a ParamRange and the type a GriddedPrecipParameter, or the casts
     * throw. Types other than the centers notify no one.
     */
    @Override
    protected void notifyParameterChanged(Parameter2<?> p) {
        fireChanged();
        // Each listener receives this new ParamRange built from the raw value.
        ParamRange paramRange = new ParamRange((ParamRange)p.getRawValue());
        GriddedPrecipParameter param = (GriddedPrecipParameter) p.getType();

        List<NoOpListener> list = getObservers().stream()
                .filter(NoOpListener.class::isInstance)
                .map(NoOpListener.class::cast)
                .toList();
        for (NoOpListener l : list) {
            switch (param) {
                case CENTER_X_COORD:
                    l.onItemAdded(paramRange);
                    break;
                case CENTER_Y_COORD:
                    l.onItemRemoved(paramRange);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the stored bias name, which is null when the requested grid was not found.
     */
    private void notifyBiasChanged() {
        fireChanged();
        getObservers().stream()
                .filter(NoOpListener.class::isInstance)
                .map(NoOpListener.class::cast)
                .toList()
                .forEach(l -> l.onLabelChanged(biasGridName));
    }

    @Override
    public List<DoubleParameter> getCenterParams() {
        List<DoubleParameter> retval = super.getCenterParams();
        if (useCenters) {
            retval.add(centerXParam);
            retval.add(centerYParam);

        }
        return retval;
    }

    @Override
    public List<Parameter2<?>> getAllParams() {
        // All three gridded parameters, including the grid name, are appended only when centering
        // is on. Otherwise only the base parameters are returned.
        List<Parameter2<?>> retval = super.getAllParams();
        if (useCenters) {
            retval.add(precipGridParam);
            retval.add(centerXParam);
            retval.add(centerYParam);
        }
        return retval;
    }

    /**
     * Names match case-insensitively. The match is returned as a copy with the given index, and an
     * unknown name throws IllegalArgumentException.
     */
    public static Parameter2<?> findParameter(String paramName, int startIndex) {
        Parameter2<?> match = null;
        for (Parameter2<?> param : PARAMETERS){
            if (param.getName().equalsIgnoreCase(paramName)) {
                match = param.copy();
                match.setIndex(startIndex);
                return match;
            }
        }

        throw new IllegalArgumentException(paramName + " is not a valid Gridded Precipitation parameter");
    }

    /**
     * Builds a raster using relative offsets between the grid's storm center
     * and the configured center coordinates.
     *
     * @return the shifted, bias-adjusted raster
     */
    public FloatRaster buildGrid() {
        // The locator and record are fetched first because both the storm center and the source
        // raster come from them.
        StormCenterLocator gridCache = getGridCache();
        GridRecord grid = getPrecipData();
        Grid sourceGrid = grid.getGrid();
        Unit<Length> lengthUnit = SpatialReferenceUtils.getLengthUnit(sourceGrid.getSpatialReference());
        double xTarget = getCenterX().getHecDouble().value();
        double yTarget = getCenterY().getHecDouble().value();

        final Coordinate coord = gridCache.getCenter();
        // The record's storm center is used when it is not NaN. Otherwise the locator's computed
        // center is used.
        double x0 = Double.isNaN(grid.getStormCenterX()) ? coord.getX() : grid.getStormCenterX();
        double y0 = Double.isNaN(grid.getStormCenterY()) ? coord.getY() : grid.getStormCenterY();

        // An undefined target leaves that axis unshifted. For example, a target of 10000 against a
        // center of 9400 moves the grid by 600 in the grid's length unit, with the target read as
        // a raw number in that unit.
        double deltaX = getCenterX().isDefined() ? xTarget - x0 : 0d;
        double deltaY = getCenterY().isDefined() ? yTarget - y0 : 0d;
        Grid offGrid = sourceGrid.translate(Quantities.getQuantity(deltaX, lengthUnit),
                                    Quantities.getQuantity(deltaY, lengthUnit));

        // Data comes from the locator's raster, not from cachedGrid, and it is bias-adjusted the
        // same way as in value reads.
        FloatRaster fRaster = gridCache.buildGridPrecip();
        FloatRaster biased = getBias().adjust(fRaster);

        // Band 1 of the adjusted data is placed on the translated grid, with -Float.MAX_VALUE
        // marking no data.
        FloatRaster raster = FloatRaster.builder()
                .setGrid(offGrid.toDefinition())
                .setData(biased.getBand(1))
                .setBands(1)
                .setNoData(-Float.MAX_VALUE)
                .build();


        return raster;
    }
}
