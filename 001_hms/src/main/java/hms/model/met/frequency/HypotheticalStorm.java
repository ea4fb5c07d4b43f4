/*
 * Builds synthetic storm precipitation from three pieces: a storm depth, a temporal pattern chosen
 * by type, and a depth-area reduction applied over the storm area. The depth is either one point
 * value or derived from a precipitation-frequency grid. Choosing a pattern or reduction type
 * replaces the held object and pushes the new type to every handler adapter among the components;
 * changed area or depth values are pushed through updateParam. validate checks the setup and tells
 * each holder whether to use its own depth. compute then fills each dataset's holder with a
 * computed series, and loadFrom and print read and write the persisted key/value form.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.grid.DataItemAdapter;
import hms.model.element.ElementType;
import hms.util.PropertyEntry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * HypotheticalStorm is the storm precipitation method
 * which creates hypothetical precipitation events.
 * An event is built from a storm depth, a temporal storm pattern
 * and a depth-area reduction method applied over the storm area.
 *
 * @see BasePrecipMethod
 */
public class HypotheticalStorm extends BasePrecipMethod implements PropertyChangeListener {

    /**
     * Used only by initListeners, to log a NullPointerException raised while wiring listeners.
     */
    private static final Logger LOG = Logger.getLogger(HypotheticalStorm.class.getName());

    /**
     * Static templates: each instance holds copies made with the model's decimals, and createParam
     * copies these by name.
     */
    private static final hms.model.SamplerParameter STORM_PATTERN_PARAM
            = new hms.model.SamplerParameter(HypotheticalStormParameter.STORM_PATTERN);
    private static final hms.model.SamplerParameter STORM_AREA_REDUCTION_PARAM
            = new hms.model.SamplerParameter(HypotheticalStormParameter.STORM_AREA_REDUCTION_CURVE);
    /**
     * Storm area is bounded from 0 to 600000, with unit labels KM2 and MI2 for the large-area
     * dimension.
     */
    private static final hms.model.DoubleParameter STORM_AREA_PARAM
            = new hms.model.DoubleParameter(HypotheticalStormParameter.STORM_AREA,
            new hms.ParamRange(0, 600000D, 2, hms.Dimension2.AREA_LARGE, "KM2", "MI2"));
    /**
     * Storm depth is bounded from 0 to 5000, with unit labels MM and IN for the short-length
     * dimension.
     */
    private static final hms.model.DoubleParameter STORM_DEPTH_PARAM
            = new hms.model.DoubleParameter(HypotheticalStormParameter.STORM_DEPTH,
            new hms.ParamRange(0, 5000D, 4, hms.Dimension2.LENGTH_SHORT, "MM", "IN"));

    /**
     * createParam scans this list in insertion order and returns a copy of the first entry whose
     * name matches, ignoring case.
     */
    private static final List<hms.model.Parameter2<?>> PARAMETERS = new ArrayList<>();

    static {
        PARAMETERS.add(STORM_PATTERN_PARAM);
        PARAMETERS.add(STORM_AREA_REDUCTION_PARAM);
        PARAMETERS.add(STORM_AREA_PARAM);
        PARAMETERS.add(STORM_DEPTH_PARAM);
    }

    /**
     * Hypothetical storm area parameter (level and dimension)
     * for this storm event.
     */
    private final hms.model.DoubleParameter areaParam;
    /**
     * Hypothetical storm depth parameter (level and dimension)
     * for this storm event.
     * Defines the total depth of the precipitation event.
     */
    private final hms.model.DoubleParameter depthParam;
    /**
     * Temporal storm pattern (defines the time distribution of the storm).
     */
    private PrecipListener stormPattern = null;
    /**
     * Depth-area reduction method used to determine average values.
     * The area over which the method is applied is defined by the
     * {@link #areaParam}
     */
    private DepthAreaReduction depthAreaReduction;
    /**
     * Selects point depth or frequency-grid depth. The first constructor leaves it null, and then
     * neither depth branch in validate, compute or print runs.
     */
    private DepthSourceType precipMethod;
    /**
     * Must be a ParamGridData or a GridData2 for applyFrequencyGrid to work; any other non-null
     * type makes it throw IllegalStateException.
     */
    hms.model.data.grid.DataItem precipFreqGrid;
    /**
     * Computation-point basin recorded with the grid. validatePrecipGrid only warns, without
     * counting an error, when it differs from the current basin's name.
     */
    String basinName;
    /**
     * Passed to GridPrecipComputer as the element name. In grid mode a null value counts as one
     * validation error.
     */
    String elementName;
    /**
     * These four are created by initListeners and released by dispose; any of them may stay null
     * if initListeners failed partway.
     */
    private hms.model.data.DataListenerBase dataListener;
    private DataItemAdapter gridBinding;
    private hms.model.ProjectAdapter dataHandler;
    private hms.model.met.MetListener paramListener;
    /**
     * dispose releases each basin and disposes each observer, then empties both lists.
     */
    List<hms.model.basin.BasinModel> basins;
    List<hms.model.basin.BasinObserver2> basinListeners;
    /**
     * When true, one shared depth drives every holder. When false, the depth comes from each
     * holder: its own point depth, or for grid mode a value taken from the depth grid by element
     * name.
     */
    private boolean uniformDepth;

    /**
     * Creates a new instance of HypotheticalStorm without a storm pattern
     * and with no depth-area reduction.
     */
    HypotheticalStorm(hms.model.met.MetModel model) {
        super(model);

        // Both instance parameters are copied from the static templates using the model's decimal
        // count.
        int decimals = getDecimals();
        areaParam = new hms.model.DoubleParameter(STORM_AREA_PARAM, decimals);
        depthParam = new hms.model.DoubleParameter(STORM_DEPTH_PARAM, decimals);
        stormPattern = null;
        // The reduction starts as NONE, so getDepthAreaReductionType reports NONE rather than
        // UNDEFINED. The pattern stays null, so getStormType is UNKNOWN and validate reports an
        // error until setStormType is called.
        depthAreaReduction = new NoDepthAreaReduction(this);

        uniformDepth = true;

        // Runs last because createGridBinding reads precipFreqGrid; that field is null here, so no
        // grid binding is made.
        initListeners();
    }

    /**
     * Creates a new instance of HypotheticalStorm
     * based on the given storm.
     */
    HypotheticalStorm(HypotheticalStorm source, hms.model.met.MetModel model) {
        super(source, model);
        areaParam = new hms.model.DoubleParameter(source.getAreaParam());
        depthParam = new hms.model.DoubleParameter(source.getDepthParam());
        // Builds a new pattern of the same concrete class that belongs to this storm; a null
        // source pattern stays null.
        stormPattern = copyPattern(source.getStormPattern());
        // The source reduction must be non-null, because copyDepthAreaReduction calls getType on
        // it.
        depthAreaReduction = copyDepthAreaReduction(source.getDepthAreaReduction());

        this.precipMethod = source.getPrecipMethod();
        // The grid item is shared by reference with the source, not duplicated.
        this.precipFreqGrid = source.getPrecipFreqGrid();
        basinName = source.getBasinName();
        elementName = source.getElementName();

        uniformDepth = source.uniformDepth;

        // Runs after precipFreqGrid is copied, so the grid binding is made for the copied grid's
        // runtime type.
        initListeners();
    }

    /**
     * Creates a new instance of HypotheticalStorm
     * based on the given storm source.
     *
     * @param source Source data.
     */
    public HypotheticalStorm(StormSource source, hms.model.met.MetModel model) {
        super(source, model);

        StormPatternType type;
        ScsType scsType = source.getScsType();
        // Only the four SCS types map to a pattern. Any other value becomes UNKNOWN, and
        // setStormType throws IllegalArgumentException for UNKNOWN, so construction fails.
        switch (scsType) {
            case SCS_TYPE_I -> type = StormPatternType.SCS_TYPE_I;
            case SCS_TYPE_IA -> type = StormPatternType.SCS_TYPE_IA;
            case SCS_TYPE_II -> type = StormPatternType.SCS_TYPE_II;
            case SCS_TYPE_III -> type = StormPatternType.SCS_TYPE_III;
            default -> type = StormPatternType.UNKNOWN;
        }
        // The field initializer has already set stormPattern to null, so setStormType skips
        // disposal and creates a new pattern directly.
        setStormType(type);
        depthAreaReduction = new NoDepthAreaReduction(this);

        int decimals = getDecimals();
        areaParam = new hms.model.DoubleParameter(STORM_AREA_PARAM, decimals);
        depthParam = new hms.model.DoubleParameter(STORM_DEPTH_PARAM, decimals);

        // Only the depth comes from the source; the area keeps the template copy's initial value.
        setDepthValue(source.getDepth().getHecValue());

        initListeners();
    }

    /**
     * Binds listeners to the registry's record store and project and to dataContext. If a
     * NullPointerException is raised, it is logged at SEVERE and the fields after the failing
     * statement stay null; dispose tolerates each null.
     */
    private void initListeners() {
        try {
            dataListener = new StormDataListener(this, hms.model.data.ModelRegistry.getRecordStore());
            gridBinding = createGridBinding(precipFreqGrid);
            dataHandler = new StormProjectAdapter(this, hms.model.data.ModelRegistry.getProject());
            basins = new ArrayList<>();
            basinListeners = new ArrayList<>();
            paramListener = new PrecipSetting(this, dataContext);
        } catch (NullPointerException ex) {
            LOG.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * Picks the adapter by runtime type, testing ParamGridData first; null or any other type
     * yields null.
     */
    private DataItemAdapter createGridBinding(hms.model.data.grid.DataItem item) {
        if (item instanceof GridRecord paramGridData) {
            return createParamAdapter(paramGridData);
        } else if (item instanceof hms.model.data.grid.GridData2 gridData) {
            return createGridAdapter(gridData);
        }
        return null;
    }

    private ParameterTableAdapter createParamAdapter(GridRecord paramGridData) {
        return new WatcherDataListener(this, paramGridData);
    }

    private hms.model.data.grid.GridDataAdapter createGridAdapter(hms.model.data.grid.GridData2 gridData) {
        return new WatcherGridListener(this, gridData);
    }

    /**
     * Returns the hypothetical storm method.
     *
     * @return <code>PrecipMethod.HYPOTHETICAL_STORM</code>.
     */
    @Override
    public PrecipMethod getMethod() {
        return PrecipMethod.HYPOTHETICAL_STORM;
    }

    @Override
    public boolean isHypothetical() {
        return true;
    }

    /**
     * Forwards the value to both parameters, and to the pattern and the reduction when each is
     * present, so a storm without a pattern can still take this call.
     */
    @Override
    public synchronized void setTime(int time) {
        getAreaParam().setDecimals(time);
        getDepthParam().setDecimals(time);
        PrecipListener pattern = getStormPattern();
        if (pattern != null) {
            pattern.setTime(time);
        }

        DepthAreaReduction areaReduction = getDepthAreaReduction();
        if (areaReduction != null) {
            areaReduction.setTime(time);
        }
    }

    /**
     * Checks the details of the HypotheticalStorm method (depth-values,
     * patterns, etc) and returns the number of problems found.
     */
    @Override
    public int validate(List<hms.model.met.MetDataset> list) {
        int numErrors = 0;

        /*
         * Check point depth parameter
         */
        if (precipMethod == DepthSourceType.POINT_DEPTH && uniformDepth) {
            if (!isPointDepthValid()) {
                ++numErrors;
            }
        }
        // Adds every problem found for grid mode, counted one per issue.
        if (precipMethod == DepthSourceType.PRECIP_FREQ_GRID){
            numErrors += validatePrecipGrid();
        }

        /*
         * Check storm pattern
         */
        if (getStormType() == StormPatternType.UNKNOWN) {
            reportError(23402, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++numErrors;
        } else {
            numErrors += getStormPattern().validate(this);
        }

        /*
         * Check area reduction method
         */
        if (getDepthAreaReductionType() == RainfallType.UNDEFINED) {
            reportError(23403, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++numErrors;
        } else {
            /*
             *  Reset the storm area for the depth-area reduction
             *  object used by this update.
             */
            hms.ParamRange areaParam = getAreaValue();
            DepthAreaReduction depthAreaReduction = getDepthAreaReduction();
            depthAreaReduction.setArea(areaParam);
            numErrors += depthAreaReduction.validate(this);
        }

        List<?> components = getHandlers();
        if (components != null) {
            /*
             * Each holder uses its own depth only for point depth without uniform depth
             */
            boolean flag = !uniformDepth;
            flag = flag && (precipMethod == DepthSourceType.POINT_DEPTH);
            // Copied into an effectively final local so the lambda below can capture it.
            boolean ownDepth = flag;
            // Only handlers of the hypothetical holder type receive the flag; other handler types
            // are skipped.
            components.stream().filter(HypotheticalStormPrecip.class::isInstance)
                    .map(HypotheticalStormPrecip.class::cast).forEach(ah -> ah.setValidateDepth(ownDepth));
        }
        // The base class's error count is added to this method's own total.
        return numErrors + super.validate(list);
    }

    private int validatePrecipGrid() {
        int numErrors = 0;
        // A grid-based storm needs at least one subbasin in the current basin, so its absence
        // counts as one error.
        hms.model.basin.Basin basin = dataContext.getBasinModel().getBasin();
        if (!basin.contains(ElementType.SUBBASIN)) {
            reportError(23419, new Object[]{basin.name()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors += 1;
        }
        if (precipFreqGrid == null) {
            reportError(23408, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors += 1;
        } else {
            // Each error message the grid reports is sent to the display list, and each adds one
            // to the count.
            Collection<String> errors = precipFreqGrid.getErrors();
            errors.forEach(error -> ErrorProcessor.notifyError(error, ErrorDestination.DISPLAYLIST));
            numErrors += errors.size();
        }

        if (elementName == null) {
            reportError(23411, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors += 1;
        } else {
            String basinName = dataContext.getBasinModel().getBasin().name();
            if (!Objects.equals(basinName, this.basinName)){
                reportError(23418, new Object[]{this.basinName, basinName},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
        return numErrors;
    }

    /**
     * Generate precipitation events based on the defined method
     * and the list of time-histories.
     *
     * @param list     List of MetDataset objects whose values must be computed.
     * @param sourceID Source identifier (not used by this method).
     * @return Error status.
     * <code>0</code> - no error encountered.
     */
    @Override
    public int compute(List<hms.model.met.MetDataset> list, String sourceID) {
        hms.model.project.Project2 project = getProject();
        HecTime precipStartTime = project.getPrecipStartTime();
        // If the precipitation start time is defined and falls after the data end of all datasets,
        // there is nothing to compute and 0 is returned.
        if (precipStartTime.isDefined()) {
            if (precipStartTime.greaterThan(getDataEndTime(list))) {
                return 0;
            }
        }
        /*
         * Make sure that the time window is large enough,
         * i.e., End Time must be later than Begin Time by an
         * amount of time at least as large as the storm duration
         */
        PrecipListener stormPattern = getStormPattern();
        // The duration is in minutes, as the hours:minutes formatting below shows. A null pattern
        // fails here, so validate should have reported UNKNOWN first.
        int duration = stormPattern.getDuration();

        /*
         * Get the comp window
         * Get the time interval used by the simulation
         * Set up the time window object
         */
        int compWindow = project.getEndTime().value()
                - project.getStartTime().value();

        //checking if the duration of the storm pattern has been compleated
        if (compWindow < duration) {
            // Formats both values as H:MM. For example, a duration of 1440 gives "24:00" and a
            // window of 65 gives "1:05", with the zero padding applied only when minutes is below
            // 10.
            int hours = duration / 60;
            int minutes = duration % 60;
            StringBuilder sb;
            Object[] args = new Object[2];
            sb = new StringBuilder(Integer.toString(hours));
            sb.append(":");
            if (minutes < 10) {
                sb.append("0");
            }
            sb.append(minutes);
            args[0] = sb.toString();

            hours = compWindow / 60;
            minutes = compWindow % 60;
            sb = new StringBuilder(Integer.toString(hours));
            sb.append(":");
            if (minutes < 10) {
                sb.append("0");
            }
            sb.append(minutes);
            args[1] = sb.toString();
            reportError(23400, args,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            // The error is reported before the exception, so the display list shows both times
            // when compute aborts.
            throw new ModelException();
        }

        int interval = project.getInterval();

        HecTime beginTime = new HecTime(project.getEndTime());
        HecTime endTime = new HecTime(project.getStartTime());
        endTime.addMinutes(interval);
        beginTime.subtract(endTime);

        //initialize the array for the computed value  and set the begining of the comp window
        int numData = compWindow / interval + 1;
        // Allocated once and reused for every dataset. Each pass overwrites the first data.length
        // entries, and later entries keep earlier contents, which are zeros on the first pass.
        double[] shiftedData = new double[numData];

        if (precipMethod == DepthSourceType.PRECIP_FREQ_GRID) {
            // Must run before the area and depth are read below, because in grid mode it writes
            // the derived area and depths into this storm and its holders.
            applyFrequencyGrid(list);
        }

        double area = getAreaValue().getDoubleValue();

        // The area note is shown only for a positive area; zero or negative areas pass silently
        // here.
        if (area > 0.0) {
            Object[] args = new Object[2];
            args[0] = area;
            args[1] = getAreaValue().getUnits();
            ErrorProcessor.notifyError(23407, args,
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }
        /*
         * Force depth-area reduction curve to adjust
         * to adapt to new area.
         */
        DepthAreaReduction areaReducer = getDepthAreaReduction();
        // The reduction receives the area before the pattern is given the reduction and the shared
        // depth, so the pattern sees a reduction already sized to the storm.
        areaReducer.setArea(getAreaValue());
        stormPattern.setDepthAreaReduction(areaReducer);
        stormPattern.setDepth(getDepthValue());

        List<hms.model.met.MetDataset> shortList = new ArrayList<>();
        // A one-element list is reused so getDataEndTime tests each dataset alone, skipping only
        // those whose data ends before the precipitation start.
        for (hms.model.met.MetDataset ds : list) {
            shortList.clear();
            shortList.add(ds);
            /*
             * Make sure time-history has data within the time window
             */
            if (precipStartTime.isDefined()) {
                if (precipStartTime.greaterThan(getDataEndTime(shortList))) {
                    continue;
                }
            }

            // Every handler must be a HypotheticalStormPrecip, which createStorm produces;
            // any other handler type raises ClassCastException.
            HypotheticalStormPrecip hypPrecipHyd = (HypotheticalStormPrecip) ds.getHandler();

            //set the value to use in the patern
            hms.ParamRange value = stormPattern.getDepthRange();
            if (uniformDepth) {
                value.set(getDepthValue());
            } else {
                value.setValue(hypPrecipHyd.getDepth());
            }
            ErrorProcessor.notifyError(23414, new Object[]{
                    hypPrecipHyd.getName(),
                    value.getDoubleValue(), value.getUnits()},
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            //compute the hypPrecipHyd.
            double[] data = stormPattern.compute(interval);

            /*
             * !!! Should not clear shiftedData!!
             */
            System.arraycopy(data, 0, shiftedData, 0, Math.min(data.length, numData));

            //apply the computed data to the time history
            int errorStatus = hypPrecipHyd.setShiftedValues(shiftedData, numData);
            // The first non-zero status from a holder stops the loop and is returned, so later
            // datasets are left uncomputed.
            if (errorStatus != 0) {
                return errorStatus;
            }
            // Gives other threads a turn between datasets during long runs.
            Thread.yield();
        }
        return 0;
    }

    private void applyFrequencyGrid(List<hms.model.met.MetDataset> list) {

        String basinName = dataContext.getBasinModel().getBasin().name();

        // The element name is passed to the grid computer as the computation point.
        String gridID = this.elementName;
        hms.model.data.grid.GridData2 freqGrid;
        if (precipFreqGrid instanceof GridRecord paramGridData) {
            // Parameter grids are converted to a GridData2 first, so the computer always receives
            // a GridData2.
            freqGrid = hms.model.data.grid.GridDataConverter.convertToGrid(paramGridData);
        } else if (precipFreqGrid instanceof hms.model.data.grid.GridData2 gridData) {
            freqGrid = gridData;
        } else {
            throw new IllegalStateException("ManageableStaticGrid object not found");
        }
        GridPrecipComputer computer = GridPrecipComputer.builder().withGrid(freqGrid)
                .withBasin(basinName).withPoint(gridID)
                .withFlag(uniformDepth).build();

        // While attached, the computer's property-change events reach propertyChange and appear as
        // display messages.
        computer.addChangeListener(this);

        if (!computer.isPolygonal()) {
            throw new ModelException();
        }
        computer.removeChangeListener(this);
        Quantity stormArea = computer.area();
        hms.ParamRange areaParam = getAreaValue();
        // The area is written with 2 decimals, and the model's decimal count is restored
        // afterwards. areaParam here is a copy from getAreaValue, not the stored parameter.
        areaParam.setDecimals(2);
        areaParam.setValue(new HecDouble(stormArea.getValue().doubleValue()));
        areaParam.setDecimals(getDecimals());
        double value = areaParam.getHecValue().value();
        String areaUnit = areaParam.getUnits();

        // A positive area gives a note. A non-positive area gives an error and aborts when the
        // stored area is undefined, and only a warning when it is defined.
        if (value > 0.0) {
            ErrorProcessor.notifyError(23413,
                    new Object[]{value, areaUnit},
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

        } else if (!getAreaValue().isDefined()) {
            ErrorProcessor.notifyError(23415,
                    new Object[]{value, areaUnit},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        } else {
            ErrorProcessor.notifyError(23415,
                    new Object[]{value, areaUnit},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        /*
         * Check depth-area reduction method for valid area
         */
        if (!getAreaValue().isDefined()) {
            getAreaParam().getRange().assign(areaParam);
            DepthAreaReduction areaReduction = getDepthAreaReduction();
            areaReduction.setArea(getAreaValue());
            if (!areaReduction.isValid()) {
                throw new ModelException();
            }
        }

        // When the unit system reports 2, depths are converted to millimetres; otherwise they are
        // converted to inches.
        Unit depthUnit = getUnitSystem() == 2 ? MetricPrefix.MILLI(Units.METRE) : USCustomary.INCH;

        // In uniform mode one grid depth becomes the shared storm depth. Otherwise each holder
        // receives the depth-grid value found by its element name.
        if (uniformDepth) {
            Quantity depth = computer.computeDistance();
            double depthValue = depth.to(depthUnit).getValue().doubleValue();
            setDepthValue(new HecDouble(depthValue));
        } else {
            PrecipGrid precipGrid = computer.precipitationGrid();
            for (hms.model.met.MetDataset ds : list) {
                HypotheticalStormPrecip precipHolder = (HypotheticalStormPrecip) ds.getHandler();
                double depthValue = precipGrid.getDepth(precipHolder.getName())
                        .to(depthUnit).getValue().doubleValue();
                precipHolder.setDepth(new HecDouble(depthValue));
            }
        }
    }

    /**
     * Only the first problem is reported: an undefined depth is checked before a non-zero range
     * status.
     */
    boolean isPointDepthValid() {
        //check that the point depth is a valid value
        boolean retVal = true;

        hms.ParamRange depthPar = getDepthParam().getRange();
        if (!depthPar.isDefined()) {
            reportError(23404, null,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            retVal = false;
        } else if (depthPar.getStatus() != 0) {
            reportError(23405, null,
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            retVal = false;
        }
        return retVal;
    }

    /**
     * Sets the temporal pattern for the storm precipitation event.
     *
     * @param type Storm pattern type.
     */
    public synchronized void setStormType(StormPatternType type) {
        // Setting the current type again returns early with no notification. A different type
        // disposes the old pattern before the new one is built.
        if (stormPattern != null) {
            if (stormPattern.getType() == type) {
                return;
            } else {
                stormPattern.dispose();
                stormPattern = null;
            }
        }
        switch (type) {
            case SCS_TYPE_I:
            case SCS_TYPE_IA:
            case SCS_TYPE_II:
            case SCS_TYPE_III:
                // The four SCS variants share one class, so the variant is set on it after
                // construction.
                stormPattern = new ScsStormPattern(this);
                ((ScsStormPattern) stormPattern).setType(type);
                break;
            case AREA_DEPENDENT_PATTERN:
                stormPattern = new AreaDependentPattern(this);
                break;
            case SPECIFIED_PATTERN:
                stormPattern = new SpecifiedPattern(this);
                break;
            default:
                // UNKNOWN and any other unlisted type throw. If an old pattern existed, it has
                // already been disposed and the field left null.
                throw new IllegalArgumentException("Unknown storm type: " + type);
        }
        // Runs only after a new pattern is installed, so components are never told about a type
        // that failed.
        notifyStormType(type);
    }

    /**
     * Casts to the concrete class that matches the reported type; a type that does not match its
     * class raises ClassCastException.
     */
    private PrecipListener copyPattern(PrecipListener pattern) {
        if (pattern == null) {
            return null;
        }
        PrecipListener newPattern;
        StormPatternType type = pattern.getType();
        switch (type) {
            case SCS_TYPE_I:
            case SCS_TYPE_IA:
            case SCS_TYPE_II:
            case SCS_TYPE_III:
                newPattern = new ScsStormPattern((ScsStormPattern) pattern, this);
                break;
            case AREA_DEPENDENT_PATTERN:
                newPattern = new AreaDependentPattern((AreaDependentPattern) pattern, this);
                break;
            case SPECIFIED_PATTERN:
                newPattern = new SpecifiedPattern((SpecifiedPattern) pattern, this);
                break;
            default:
                throw new IllegalArgumentException("Unknown storm type: " + type);
        }
        return newPattern;
    }

    /**
     * Returns the temporal distribution pattern of the storm to
     * be used by this method.
     *
     * @return temporal distribution pattern of the storm.
     * If pattern has not been set then the returned value is <code>null</code>.
     */
    public synchronized PrecipListener getStormPattern() {
        return stormPattern;
    }

    /**
     * Returns the storm pattern type for this event.
     *
     * @return Returns type of storm pattern.
     * If pattern has not been set then the returned value is <code>UNKNOWN</code>.
     */
    public StormPatternType getStormType() {
        // UNKNOWN stands for a missing pattern, which is the value validate tests for.
        PrecipListener pattern = getStormPattern();
        if (pattern != null) {
            return pattern.getType();
        }
        return StormPatternType.UNKNOWN;
    }

    /**
     * Sets the reduction method for depth and area.
     *
     * @param type Reduction method type.
     */
    public synchronized void setDepthAreaReduction(RainfallType type) {
        // Returns early when the type is unchanged. Otherwise the old reduction is disposed, and
        // an UNDEFINED or unlisted type then throws from createDepthAreaReduction, leaving the
        // field null.
        if (depthAreaReduction != null) {
            if (depthAreaReduction.getType().equals(type)) {
                return;
            } else {
                depthAreaReduction.dispose();
                depthAreaReduction = null;
            }
        }
        depthAreaReduction = createDepthAreaReduction(type);
        notifyDepthArea(type);
    }

    /**
     * Switching to grid mode resets every holder's depth to an empty HecDouble. No change
     * notification is sent.
     */
    public synchronized void setPrecipMethod(DepthSourceType method) {
        this.precipMethod = method;
        if (method == DepthSourceType.PRECIP_FREQ_GRID) {
            refreshDepths();
        }
    }

    /**
     * These three setters only store a differing value; they neither mark the model modified nor
     * notify listeners.
     */
    public synchronized void setPrecipFreqGrid(hms.model.data.grid.DataItem item) {
        if (!Objects.equals(item, this.precipFreqGrid)) {
            this.precipFreqGrid = item;
        }
    }

    public synchronized void setBasinName(String basinName) {
        if (!Objects.equals(basinName, this.basinName)) {
            this.basinName = basinName;
        }
    }

    public synchronized void setElementName(String elementName) {
        if (!Objects.equals(elementName, this.elementName)) {
            this.elementName = elementName;
        }
    }

    private DepthAreaReduction createDepthAreaReduction(RainfallType type) {
        DepthAreaReduction reduction;
        switch (type) {
            case NONE -> reduction = new NoDepthAreaReduction(this);
            case TP_40_TP_49 -> reduction = new Tp40To49DepthAreaReduction(this);
            case USER_SPECIFIED -> reduction = new TableAreaReduction(this);
            default -> throw new IllegalArgumentException("Unknown depth-area reduction method: " + type);
        }
        return reduction;
    }

    /**
     * Only a user-specified reduction copies state from the source; NONE and TP-40/TP-49 are built
     * fresh for this storm. A null argument raises NullPointerException.
     */
    private DepthAreaReduction copyDepthAreaReduction(DepthAreaReduction reduction) {
        DepthAreaReduction newReduction;
        RainfallType type = reduction.getType();
        switch (type) {
            case NONE -> newReduction = new NoDepthAreaReduction(this);
            case TP_40_TP_49 -> newReduction = new Tp40To49DepthAreaReduction(this);
            case USER_SPECIFIED ->
                    newReduction = new TableAreaReduction((TableAreaReduction) reduction, this);
            default -> throw new IllegalArgumentException("Unknown depth-area reduction method: " + type);
        }
        return newReduction;
    }

    /**
     * Returns the depth-area reduction method for this model.
     *
     * @return Method for computing reductions on depths over areas.
     */
    public synchronized DepthAreaReduction getDepthAreaReduction() {
        return depthAreaReduction;
    }

    /**
     * Gets the depth-area reduction method type.
     *
     * @return Depth-area reduction method type, or <code>UNDEFINED</code> if none is set.
     */
    public RainfallType getDepthAreaReductionType() {
        DepthAreaReduction reduction = getDepthAreaReduction();
        if (reduction != null) {
            return reduction.getType();
        }
        return RainfallType.UNDEFINED;
    }

    /**
     * Returns the object which holds the value used by
     * the depth-area reduction method methods.
     * The value is the size of the area to be used for determining the average depth.
     */
    private synchronized hms.model.DoubleParameter getAreaParam() {
        // Returns the live parameter, so changes made through its range affect this storm
        // directly, whereas getAreaValue hands out copies.
        return areaParam;
    }

    /**
     * Sets the storm area values.
     * The parameter, <code>area</code>, should have both a
     * level value and a dimension identifier.
     *
     * @param range Storm area value.
     */
    @Override
    public synchronized boolean setAreaValues(hms.ParamRange range) {
        // Copies the given range into the stored area and marks the model modified; the result is
        // always true.
        getAreaParam().getRange().set(range);
        markModified();
        return true;
    }

    /**
     * Sets the editable flag of the storm area value.
     *
     * @param override New flag value.
     */
    public void setAreaFlag(boolean override) {
        getAreaParam().getRange().setEditable(override);
    }

    /**
     * Sets the storm area value.
     *
     * @param area HecDouble object which only has value.
     */
    public int setAreaValue(HecDouble area) {
        // Delegates parsing and storing to the base class and returns its status unchanged.
        return assignValue(getAreaParam(), area);
    }

    /**
     * Sets the storm area from a string.
     */
    public int setAreaString(String stringValue) {
        return assignString(getAreaParam(), stringValue);
    }

    /**
     * Returns the hypothetical storm area value.
     * The ParamRange contains both a level value and a dimension identifier.
     *
     * @return Storm area.
     */
    public hms.ParamRange getAreaValue() {
        // Callers may change the returned copy freely; stored values change only through setters
        // or getAreaParam().getRange().
        return new hms.ParamRange(getAreaParam().getRange());
    }

    /**
     * Gets the depth parameter object.
     *
     * @return Returns storm depth parameter, including the value and type (catalog).
     */
    private synchronized hms.model.DoubleParameter getDepthParam() {
        return depthParam;
    }

    /**
     * Sets the depth value.
     *
     * @param depth HecDouble object that holds only the value.
     */
    public int setDepthValue(HecDouble depth) {
        return assignValue(getDepthParam(), depth);
    }

    /**
     * Sets depth from a string.
     */
    public int setDepthString(String stringDepth) {
        return assignString(getDepthParam(), stringDepth);
    }

    /**
     * Returns the hypothetical storm depth value.
     * The ParamRange includes a level, type and units.
     *
     * @return Hypothetical storm depth
     */
    public hms.ParamRange getDepthValue() {
        // Returns a fresh copy, as getAreaValue does, so changing it leaves the stored depth
        // untouched.
        return new hms.ParamRange(getDepthParam().getRange());
    }

//------------------------------------------------ Output and Persistence

    /**
     * Writes precipitation criteria to a file.
     *
     * @param file PrintWriter object which represents the file where parameters are stored.
     */
    @Override
    public int print(PrintWriter file) {
        // Writes one line per setting in a fixed order ending with "End:", which is the entry
        // loadFrom stops at.
        file.println();
        file.println("Precip Method Parameters: " + getMethod().toString());
        printDescription(file);
        if (precipMethod != null) {
            if (precipMethod == DepthSourceType.POINT_DEPTH) {
                file.println("     Precipitation Method: " + DepthSourceType.POINT_DEPTH);
                getDepthParam().print(file);
            }
            if (precipMethod == DepthSourceType.PRECIP_FREQ_GRID) {
                file.println("     Precipitation Method: " + DepthSourceType.PRECIP_FREQ_GRID);
                if (precipFreqGrid != null) {
                    file.println("     Precip-Freq Grid Name: " + precipFreqGrid.getName());
                }
                if (basinName != null) {
                    file.println("     Computation Point Basin Name: " + basinName);
                }
                if (elementName != null) {
                    file.println("     Computation Point Element Name: " + elementName);
                }
            }
        }
        PrecipListener stormPattern = getStormPattern();
        if (stormPattern != null) {
            stormPattern.print(file);
        }
        DepthAreaReduction reduction = getDepthAreaReduction();
        // The area is printed only when the pattern or reduction actually uses it.
        if (usesAreaReduction()) {
            getAreaParam().print(file);
        }
        if (reduction != null) {
            reduction.print(file);
        }
        if (uniformDepth) {
            file.println("     Uniform Depth: Yes");
        } else {
            file.println("     Uniform Depth: No");
        }
        file.println("End:");
        return super.print(file);
    }

    /**
     * The area matters for an area-dependent pattern, and for TP-40/TP-49 or user-specified
     * reduction; NONE or a missing reduction gives false.
     */
    private boolean usesAreaReduction() {
        if (getStormType() == StormPatternType.AREA_DEPENDENT_PATTERN) {
            return true;
        }
        DepthAreaReduction depthAreaReduction = getDepthAreaReduction();
        if (depthAreaReduction == null) {
            return false;
        }
        RainfallType type = depthAreaReduction.getType();
        return (type == RainfallType.TP_40_TP_49) || (type == RainfallType.USER_SPECIFIED);
    }

    /**
     * Loads or reloads hypothetical storm information into this
     * precipitation method object.
     *
     * @param dataset List of PropertyEntry objects which contain the
     *                information for the hypothetical storm precip method.
     */
    public void loadFrom(List<PropertyEntry> dataset) {
        // The load is bracketed by setUniformDepthFlag(false) here and setUniformDepthFlag(true)
        // at the end.
        setUniformDepthFlag(false);
        /*
         * Set the precip method
         */
        dataset.stream().filter(entry -> entry.key.equals("PrecipitationMethod")).findAny()
                .ifPresentOrElse(entry -> setPrecipMethod(Objects.requireNonNull(DepthSourceType.fromString(entry.value))), () -> setPrecipMethod(DepthSourceType.POINT_DEPTH));
        for (PropertyEntry entry : dataset) {
            // Entries already marked processed are skipped, so each key is acted on at most once.
            if (entry.processed) {
                continue;
            }
            // Area and depth keys are matched by their blank-free names; any other key passes
            // through this switch unchanged.
            switch (HypotheticalStormParameter.fromNoBlanksName(entry.key)) {
                case STORM_AREA -> {
                    HecDouble area = hms.model.DoubleParameter.parseValue(entry.value);
                    setAreaValue(area);
                    entry.processed = true;
                }
                case STORM_DEPTH -> {
                    HecDouble depth = hms.model.DoubleParameter.parseValue(entry.value);
                    setDepthValue(depth);
                    entry.processed = true;
                }
            }
            // An UNKNOWN storm type is consumed but ignored, leaving the current pattern. A known
            // type replaces the pattern, which then reads its own keys from the whole dataset.
            if (entry.key.equalsIgnoreCase("StormType")) {
                StormPatternType type = StormPatternType.fromString(entry.value);
                entry.processed = true;
                if (type != StormPatternType.UNKNOWN) {
                    setStormType(type);
                    getStormPattern().loadFrom(dataset);
                }
            } else if (entry.key.equalsIgnoreCase("Depth-AreaReductionMethod")) {
                // UNDEFINED is consumed without changing the reduction; any other type installs it
                // and lets it load its own keys.
                RainfallType depthAreaType = RainfallType.fromString(entry.value);
                entry.processed = true;
                if (depthAreaType != RainfallType.UNDEFINED) {
                    setDepthAreaReduction(depthAreaType);
                    getDepthAreaReduction().loadFrom(dataset);
                }
            } else if (entry.key.equalsIgnoreCase("PrecipitationMethod")) {
                precipMethod = DepthSourceType.fromString(entry.value);
                entry.processed = true;
            } else if (entry.key.equalsIgnoreCase("Precip-FreqGridName")) {
                String gridName = entry.value;
                setPrecipFreqGrid(hms.model.data.ModelRegistry.getRecordStore()
                        .findGrid(gridName, GridType.PRECIPITATION_FREQUENCY));
                entry.processed = true;
            } else if (entry.key.equalsIgnoreCase("ComputationPointBasinName")) {
                basinName = entry.value;
                entry.processed = true;
            } else if (entry.key.equalsIgnoreCase("ComputationPointElementName")) {
                elementName = entry.value;
                entry.processed = true;
            } else if (entry.key.compareToIgnoreCase("UniformDepth") == 0) {
                if (entry.value.compareToIgnoreCase("Yes") == 0) {
                    setUniformDepth(true);
                } else if (entry.value.compareToIgnoreCase("No") == 0) { //make sure the user meant no
                    setUniformDepth(false);
                }
                entry.processed = true;
            } else if (entry.key.equalsIgnoreCase("End")) {
                // Loading stops at the first End entry, and entries after it stay unprocessed.
                entry.processed = true;
                break;
            }
        }
        /*
         * PrecipitationMethod must be loaded first
         */
        areaParam.getRange().setEditable(precipMethod != DepthSourceType.PRECIP_FREQ_GRID);
        setUniformDepthFlag(true);
    }

    /**
     * Validates the paired data used by this method, its
     * depth-area reduction and its storm pattern.
     *
     * @return Number of errors encountered in the paired data.
     */
    @Override
    public int validateParam(String basinName, String elementName, hms.model.data.PairedDataType type) {
        // Both the reduction and the pattern must be set, since each is called without a null
        // check.
        int errors = super.validateParam(basinName, elementName, type);
        errors += getDepthAreaReduction().validateParam(basinName, elementName, type);
        errors += getStormPattern().validateParam(basinName, elementName, type);

        return errors;
    }

    /**
     * Attaches this method to the given data set.
     *
     * @param record Data set to attach to.
     */
    @Override
    public void attach(hms.model.data.DataSet record) {
        super.attach(record);

        detach(record);
    }

    /**
     * Creates the precipitation holder for the given dataset.
     *
     * @param stormMet DataSet object for which the storm is created.
     * @return New holder, or null if it could not be created.
     */
    @Override
    public Computation createStorm(hms.model.met.MetDataset stormMet) {
        // If any step fails, the error is reported with the dataset's name and null is returned
        // instead of a half-built holder.
        Computation stormHandler = null;
        try {
            stormHandler
                    = new HypotheticalStormPrecip(getDecimals(), stormMet);
            stormHandler.setComputeContext(getComputeContext());
        } catch (Exception ex) {
            ErrorProcessor.notifyError(23401, new Object[]{stormMet.getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            stormHandler = null;
        }
        return stormHandler;
    }

    /**
     * Copies a precipitation holder for the given dataset.
     *
     * @param handler PrecipHandler object to be copied.
     * @param stormMet MetDataset object for which the storm is created.
     * @return New PrecipHandler copied from the given precipitation holder.
     * If the copy operation fails, then null is returned.
     */
    public Computation copyStorm(Computation handler, hms.model.met.MetDataset stormMet) {
        // The handler must be a HypotheticalStormPrecip. A failed cast is caught like any
        // other failure, reported, and null is returned. Unlike createStorm, no compute context is
        // set here.
        Computation stormHandler = null;
        try {
            stormHandler
                    = new HypotheticalStormPrecip((HypotheticalStormPrecip) handler, stormMet);
        } catch (Exception ex) {
            ErrorProcessor.notifyError(23401, new Object[]{stormMet.getName()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return stormHandler;
    }

    @Override
    public Computation copyStormWithContext(Computation holder, hms.model.met.MetDataset metSet, hms.model.data.DataContext newContext) {
        // The new context is ignored; the copy is made the same way as copyStorm.
        return copyStorm(holder, metSet);
    }

    @Override
    public void detach(hms.model.data.DataSet record) {
        // The reduction must be non-null, while the pattern is optional. In grid mode with a grid
        // set, the grid's name and type are added to the record as a data reference.
        getDepthAreaReduction().detach(record);
        PrecipListener stormPattern = getStormPattern();
        if (stormPattern != null) {
            stormPattern.detach(record);
        }

        if (precipMethod == DepthSourceType.PRECIP_FREQ_GRID && precipFreqGrid != null) {
            String name = precipFreqGrid.getName();
            GridType type = precipFreqGrid.getType();
            record.addReference(new hms.model.data.DataReference(record, name, type));
        }
    }

    /**
     * Gets the list of modifiable parameters for this object.
     *
     * @return List of modifiable parameters for the hypothetical storm.
     */
    @Override
    public List<hms.model.Parameter2<?>> getParams() {
        // Pattern parameters come first, then reduction parameters, then the depth only in uniform
        // mode; the area is never listed. A null pattern raises NullPointerException.
        List<hms.model.Parameter2<?>> list = new ArrayList<>(stormPattern.getParams());
        list.addAll(getDepthAreaReduction().getParams());
        if (isUniformDepth()) {
            list.add(getDepthParam());
        }
        return list;
    }

    /**
     * Sets the value for the given parameter from a string.
     *
     * @param param Parameter whose value is being set.
     * @param value String value for the parameter.
     * @return Number of parameters whose values were successfully set.
     */
    @Override
    public int setParamString(hms.model.Parameter2<?> param, String value) {
        // Pattern and curve values are strings handled by their owners. The curve branch needs a
        // user-specified reduction for its cast; all other values are parsed as HecDouble.
        if (param.getType() == HypotheticalStormParameter.STORM_PATTERN) {
            stormPattern.setPattern(value);
            return 1;
        } else if (param.getType() == HypotheticalStormParameter.STORM_AREA_REDUCTION_CURVE) {
            ((TableAreaReduction) getDepthAreaReduction()).setTableName(value);
            return 1;
        }

        HecDouble doubleValue = new HecDouble(value);
        return setParamValue(param, doubleValue);
    }

    /**
     * Sets the value for the given parameter.
     *
     * @param param Parameter whose value is being set.
     * @param value New value for the parameter.
     * @return Number of parameters whose values were successfully set.
     */
    @Override
    public int setParamValue(hms.model.Parameter2<?> param, HecDouble value) {
        // Only area and depth are set here. Parameters of other types return 0, and the pattern
        // and curve types throw.
        int count = 0;
        if (param.getType() instanceof HypotheticalStormParameter type) {
            switch (type) {
                case STORM_AREA -> {
                    setAreaValue(value);
                    ++count;
                }
                case STORM_DEPTH -> {
                    setDepthValue(value);
                    ++count;
                }
                default -> throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return count;
    }

    /**
     * Gets the value for the given parameter.
     *
     * @param param Parameter whose value will be returned.
     * @return Value of the parameter.
     */
    @Override
    public hms.ParamRange getParamValue(hms.model.Parameter2<?> param) {
        // Parameters that are not storm parameters get an empty ParamRange; the pattern and curve
        // types throw.
        hms.ParamRange value = new hms.ParamRange();
        if (param.getType() instanceof HypotheticalStormParameter type) {
            switch (type) {
                case STORM_AREA -> value = getAreaValue();
                case STORM_DEPTH -> value = getDepthValue();
                default -> throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return value;
    }

    /**
     * Creates an parameter with the same name and settings
     * as one of the HypotheticalStorm parameters.
     */
    public static hms.model.Parameter2<?> createParam(String name, int decimals) {
        for (hms.model.Parameter2<?> param : PARAMETERS) {
            if (param.getName().equalsIgnoreCase(name)) {
                // The stored template is copied before its decimals change, so the static entry
                // stays unmodified.
                hms.model.Parameter2<?> newParam = param.copy();
                newParam.setDecimals(decimals);
                return newParam;
            }
        }
        throw new IllegalArgumentException(
                name + " is not a valid HypotheticalStorm parameter");
    }

    private List<PrecipHandlerAdapter> getStormComponents() {
        List<PrecipHandlerAdapter> list = new ArrayList<>();
        // Only components that are precipitation handler adapters are collected; others are
        // ignored.
        for (hms.model.met.MetComponent element : getComponents()) {
            if (element instanceof PrecipHandlerAdapter) {
                list.add((PrecipHandlerAdapter) element);
            }
        }
        return list;
    }

    private void notifyStormType(StormPatternType type) {
        // Listeners are notified before the adapters receive the new type.
        notifyChanged();

        for (PrecipHandlerAdapter storm : getStormComponents()) {
            storm.onStormPattern(type);
        }
    }

    private void notifyDepthArea(RainfallType type) {
        notifyChanged();

        for (PrecipHandlerAdapter storm : getStormComponents()) {
            storm.onRainfallType(type);
        }
    }

    /**
     * Forwards a changed storm area or storm depth to the precipitation holders.
     *
     * @param param Parameter for which the property has been changed.
     */
    @Override
    protected void updateParam(hms.model.Parameter2<?> param) {
        // One copy of the value is made and the same object is given to every adapter. The type
        // cast expects a HypotheticalStormParameter.
        hms.ParamRange value = new hms.ParamRange((hms.ParamRange) param.getValue());
        HypotheticalStormParameter name = (HypotheticalStormParameter) param.getType();

        for (PrecipHandlerAdapter storm : getStormComponents()) {
            switch (name) {
                case STORM_AREA -> storm.onEvent(value);
                case STORM_DEPTH -> storm.onEventRemoved(value);
                // Pattern and curve changes are not forwarded to adapters, but notifyChanged still
                // runs.
                default -> {
                }
            }
        }
        notifyChanged();
    }

    @Override
    public void dispose() {
        // Each listener is released only if initListeners created it. Observers are disposed and
        // basins released before the lists are cleared, and the base class is disposed last.
        Optional.ofNullable(dataListener).ifPresent(hms.model.ModelListener::dispose);
        Optional.ofNullable(dataHandler).ifPresent(hms.model.ProjectAdapter::dispose);
        Optional.ofNullable(paramListener).ifPresent(hms.model.met.MetListener::dispose);
        if (gridBinding != null) {
            gridBinding.detach();
        }
        Optional.ofNullable(basinListeners).orElse(Collections.emptyList())
                .forEach(hms.model.basin.BasinObserver2::dispose);
        if (basinListeners != null) {
            basinListeners.clear();
        }
        Optional.ofNullable(basins).orElse(Collections.emptyList())
                .forEach(hms.model.basin.BasinModel::release);
        if (basins != null) {
            basins.clear();
        }
        super.dispose();
    }

    public DepthSourceType getPrecipMethod() {
        return precipMethod;
    }

    public hms.model.data.grid.DataItem getPrecipFreqGrid() {
        return precipFreqGrid;
    }

    public String getBasinName() {
        return basinName;
    }

    public String getElementName() {
        return elementName;
    }

    public synchronized boolean isUniformDepth() {
        return uniformDepth;
    }

    public synchronized void setUniformDepth(boolean uniformDepth) {
        // An unchanged value returns without notifying. Turning uniform depth on clears every
        // holder's own depth before listeners are told.
        if (this.uniformDepth == uniformDepth) {
            return;
        }
        this.uniformDepth = uniformDepth;
        if (uniformDepth) {
            refreshDepths();
        }
        notifyChanged();
    }

    private void refreshDepths() {
        // Only handlers of the hypothetical holder type are reset, each to an empty HecDouble.
        dataContext.getDatasets().stream().map(hms.model.met.MetDataset::getHandler)
                .filter(HypotheticalStormPrecip.class::isInstance)
                .map(HypotheticalStormPrecip.class::cast)
                .forEach(h -> h.setDepth(new HecDouble()));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The event's new value becomes the display message text; a null value shows as "null".
        ErrorProcessor.notifyError(String.valueOf(evt.getNewValue()), ErrorDestination.DISPLAYLIST);
    }
}
