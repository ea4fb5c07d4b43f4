/*
 * Computes gridded shortwave radiation for each location and time step. It derives a daily
 * air-temperature range from an hourly temperature grid and hands it, with the month's configured
 * range and the location's coordinates, to a shared PatternRecord. computeValue drives the work:
 * computeDailyGrid rebuilds the daily range grid once per date and keeps the next day's extremes
 * for reuse on the following date, then averageOverIndices reduces that grid over the location's
 * cached cell indices. Transmittance, exponent and the twelve monthly ranges sit behind a lock,
 * and their setters notify dependents that are ParameterListener instances. The temperature grid
 * record is found by name, and a GridDataListener bound to it invalidates this method whenever the
 * record changes.
 */
package hms.model.met.radiation.bristowcampbell;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.ErrorProcessor;
import hms.model.DoubleParameter;
import hms.model.Locatable;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetDataset;
import hms.model.met.MetComponent;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.project.Project2;
import hms.util.PropertyEntry;
import hms.grid.FloatRaster;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Component that computes shortwave solar radiation using the Bristow-Campbell
 * formulation.
 */
public class BristowCampbellRadiation extends RadiationMethod {

    private static final Logger LOGGER =
        Logger.getLogger(BristowCampbellRadiation.class.getName());

    /**
     * Kept for binding the grid listener and for data references; getGridName reads the owner's
     * settings instead, and setGridName updates both.
     */
    @Deprecated
    private String gridName = "";

    /**
     * Resolved lazily by getTemperatureGrid; a failed lookup leaves it null, so the next call
     * searches again.
     */
    private GridRecord temperatureGrid = null;

    /**
     * Bound to the current temperature grid record; replaced whenever the grid name changes and
     * detached in dispose.
     */
    private GridDataListener gridListener = null;

    /**
     * Created on first use and shared by every computeValue call, so its x, y and temperature
     * range are overwritten for each location.
     */
    private PatternRecord calculator;

    /**
     * Date whose range grid is held in dailyGrid; null until the first grid is built.
     */
    private LocalDate currentDate;

    /**
     * Per-cell daily temperature range for currentDate, returned unchanged while calls stay on
     * that date.
     */
    private FloatRaster dailyGrid;

    /**
     * Together with minGrid, the extremes of the day after currentDate; on the next date
     * computeDailyGrid takes them as that day's extremes instead of rescanning its hourly grids.
     */
    private FloatRaster maxGrid;

    private FloatRaster minGrid;

    /**
     * Cell indices of each location within the daily grid geometry, computed once per location and
     * reused across time steps.
     */
    private final Map<Locatable, int[]> indexCache;

    /**
     * Guards the parameter getters and setters; getGridName and setGridName use the object monitor
     * instead.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Shared prototypes carrying the valid ranges 0 to 1, 1 to 4 and 0 to 60 (DEG C or DEG F);
     * each instance builds its own parameters from them in its model's unit system.
     */
    private static final DoubleParameter transmittanceParam = new DoubleParameter(
        RadiationParameter.TRANSMITTANCE, new ParamRange(0.0, 1.0, 4, Dimension2.NON_DIMENSIONAL, "", ""));

    private static final DoubleParameter tempExponentParam = new DoubleParameter(
        RadiationParameter.TEMP_EXPONENT, new ParamRange(1.0, 4.0, 3, Dimension2.NON_DIMENSIONAL, "", ""));

    private static final DoubleParameter tempRangeParam = new DoubleParameter(
        RadiationParameter.TEMP_RANGE, new ParamRange(0.0, 60.0, 3, Dimension2.TEMPERATURE_RANGE, "DEG C", "DEG F"));

    /**
     * Holds the three prototypes, filled once by the static block below.
     */
    private static final List<Parameter2<?>> parameters = new ArrayList<>();

    private DoubleParameter transmittance;

    private DoubleParameter tempExponent;

    private DoubleParameter[] monthlyTempRanges;

    static {
        parameters.add(transmittanceParam);
        parameters.add(tempExponentParam);
        parameters.add(tempRangeParam);
    }

    /**
     * Sets defaults of 0.7 for transmittance and 2.4 for the exponent, and creates twelve monthly
     * range parameters tagged with months 1 to 12, so array index i holds month i + 1.
     */
    BristowCampbellRadiation(final MetModel improvedHyetograph) {
        super(improvedHyetograph);

        this.indexCache = new ConcurrentHashMap<>();

        final int dd = improvedHyetograph.getUnitSystem();

        this.transmittance = new DoubleParameter(transmittanceParam, dd);
        this.transmittance.getRange().setValue(0.7, 2);

        this.tempExponent = new DoubleParameter(tempExponentParam, dd);
        this.tempExponent.getRange().setValue(2.4, 1);

        monthlyTempRanges = new DoubleParameter[12];
        for (int i = 0; i < 12; i++) {
            monthlyTempRanges[i] = new DoubleParameter(tempRangeParam, dd);
            monthlyTempRanges[i].setMonth(i + 1);
        }
    }

    /**
     * Builds a copy bound to a new model: it takes the source's grid name, resolves the
     * temperature grid record by that name and attaches a listener only if the record exists.
     */
    BristowCampbellRadiation(final BristowCampbellRadiation improvedHyetograph,
            final MetModel improvedHyetograph1) {
        super(improvedHyetograph, improvedHyetograph1);

        this.gridName = improvedHyetograph.getGridName();

        final GridRecord grid = ModelRegistry.findRecord(this.gridName, GridType.TEMPERATURE);
        if (grid != null) {
            this.gridListener = new GridDataListener(this, grid);
        }

        this.temperatureGrid = grid;
        this.indexCache = new ConcurrentHashMap<>();

        final int dd = improvedHyetograph1.getUnitSystem();
        this.transmittance = new DoubleParameter(improvedHyetograph.getTransmittance(), dd);
        this.tempExponent = new DoubleParameter(improvedHyetograph.getTempExponent(), dd);
        monthlyTempRanges = new DoubleParameter[12];
        for (int i = 0; i < 12; i++) {
            monthlyTempRanges[i] = new DoubleParameter(improvedHyetograph.getMonthlyTempRanges()[i], dd);
            monthlyTempRanges[i].setMonth(i + 1);
        }
    }

    @Override
    public void dispose() {
        // Detaching first stops events from the grid record from invalidating a disposed method.
        if (this.gridListener != null) {
            this.gridListener.detach();
            this.gridListener = null;
        }

        this.temperatureGrid = null;
        super.dispose();
    }

    /**
     * Does nothing.
     */
    @Override
    public void updateIndex(final int zoneId) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int validate(final List<? extends MetRecord> shapeZones) {

        int errorCount = 0;

        // Flags, per month index 0 to 11, whether any simulation step falls in that month; only
        // flagged months must have a valid temperature range. Steps running from late January into
        // February flag entries 0 and 1.
        final int[] interval_months = new int[12];
        for (int ix = 0; ix < 12; ix++) {
            interval_months[ix] = 0;
        }

        // Check which months we have to include parameter values for
        final Project2 project2 = getProject();
        final HecTime valueTime = new HecTime(project2.getStartTime());
        final int intervalMinutes = project2.getIntervalMinutes();
        valueTime.add(intervalMinutes);
        final int simulationSteps = project2.getStepCount();
        valueTime.addMinutes(0);
        // Walks the steps one interval at a time and marks the month of each.
        for (int i = 0; i < simulationSteps; i++) {
            interval_months[valueTime.month() - 1] = 1;
            valueTime.addMinutes(intervalMinutes);
        }

        int nMonths = 0;
        final String monthName[] =
        { "January", "February", "March", "April", "May", "June", "July", "August", "September",
                "October", "November", "December" };

        for (int month = 0; month < 12; month++) {
            if (interval_months[month] == 1) {
                // Is there a month parameter?
                if (!getMonthlyTempRange(month + 1).isDefined()) {
                    // Each simulated month without a defined range is reported by name and
                    // counted.
                    reportError(22406, new Object[]
                        { monthName[month] }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        // Check the parameter values of the simulated months
        if (errorCount == 0) {
            // Range checks run only when every simulated month has a value, and all failing months
            // go into one comma-separated message together with their count.
            final StringBuilder tempRangeMonths = new StringBuilder();
            for (int month = 0; month < 12; month++) {
                if (interval_months[month] == 1) {
                    if (getMonthlyTempRange(month + 1).checkRange() != 0) {
                        if (errorCount > 0) {
                            tempRangeMonths.append(", ");
                        }
                        tempRangeMonths.append(monthName[month]);
                        nMonths++;
                        errorCount++;
                    }
                }
            }
            if (nMonths > 0) {
                reportError(22407, new Object[]
                { null, Integer.toString(nMonths), tempRangeMonths.toString() }, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            }
        }

        // Check for a gridName
        final String gridName = getGridName();
        // An empty or missing name is reported without consulting the grid store; otherwise the
        // named grid must exist and pass its validity check.
        if (gridName == null || gridName.length() == 0) {
            errorCount++;
            reportError(22400, new Object[1], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            final GridRecord tempGridRecord = getTemperatureGrid();
            if (tempGridRecord == null || !tempGridRecord.checkAllRecords(false)) {
                errorCount++;
                reportError(22401, new Object[]
                { gridName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        // Check for bad transmittance values
        final ParamRange t = getTransmittanceValue();
        // Transmittance, and the exponent below, each yield at most one error, and undefined takes
        // precedence over out of range.
        if (!t.isDefined()) {
            errorCount++;
            reportError(22408, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else if (t.checkRange() != 0) {
            errorCount++;
            reportError(22409, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        // Check for bad tempExponent values
        final ParamRange e = getTempExponentValue();
        if (!e.isDefined()) {
            errorCount++;
            reportError(22410, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else if (e.checkRange() != 0) {
            errorCount++;
            reportError(22411, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return errorCount + super.validate(shapeZones);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RadiationRecord copyRecord(final RadiationRecord old, final MetRecord rec) {

        // The old record must be a CurrentRecord, or the cast throws ClassCastException; the copy
        // then takes the identifier of the new MetRecord.
        final CurrentRecord rvalue = new CurrentRecord((CurrentRecord) old, rec);
        rvalue.setIdentifier(rec.getIdentifier());

        return rvalue;
    }

    @Override
    public RadiationRecord createRecord(final MetRecord rec) {

        // New records start from this method's calculator range and carry the identifier of the
        // given MetRecord.
        final CurrentRecord rvalue = new CurrentRecord(rec, this.getCalculatorRange());
        rvalue.setIdentifier(rec.getIdentifier());

        return rvalue;
    }

    @Override
    public void initializeCompute(final List<? extends MetRecord> shapeZones) {
        super.initializeCompute(shapeZones);

        // Resets the shared calculator's initial and previous values and clears the cached grids
        // and their date, so the early exit in computeDailyGrid cannot return a grid from an
        // earlier run and its first date scans its own extremes.
        final PatternRecord calc = getCalculator();
        calc.setInitialValue(0.0);
        calc.setPreviousValue(0.0);

        this.dailyGrid = null;
        this.maxGrid = null;
        this.minGrid = null;
        this.currentDate = null;
    }

    // ----------------------------------------------------------------------------------------------
    // Daily Temperature State:

    private PatternRecord getCalculator() {

        // Lazily created so either initializeCompute or computeValue can be the first to use it.
        if (this.calculator == null) {
            this.calculator = new PatternRecord();
        }

        return this.calculator;
    }

    /**
     * Returns the per-cell daily temperature range for simDate's date, or null when no grid can be
     * built. The range is the absolute difference between the day's max and the mean of the day's
     * min and the next day's min. Example: max 20, min 8 and next min 10 give |20 - 9| = 11; if
     * the next min is the marker value, 8 is used and the range is 12.
     */
    private FloatRaster computeDailyGrid(final TimeStep simDate) {
        FloatRaster minGridLocal;
        FloatRaster maxGridLocal;

        // check if we have the correct daily grid
        if (this.dailyGrid != null && isSameDate(simDate)) {

            return this.dailyGrid;
        }

        final GridRecord tempGrid = getTemperatureGrid();
        if (tempGrid != null) {
            // Opens reading on the record; endRead follows once the daily grid is built.
            tempGrid.beginRead();

            // First date of the run: no stored extremes exist, so this day's max and min are
            // scanned from the hourly grids starting at simDate.
            if (getCurrentDate() == null) {
                // We want to search for the min / max day temperatures
                LocalDate dateToFind = simDate.getDate();

                TimeStep searchDate = simDate.copy();

                // The grid at simDate seeds both max and min; without it no range can be formed,
                // so an error is reported and null returned.
                FloatRaster firstGrid = tempGrid.getFloatRaster(searchDate, 2);

                if (firstGrid == null) {
                    reportError(22402, new Object[]
                    { simDate.getDateText(), simDate.getTimeText() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    tempGrid.endRead();
                    return null;
                }

                FloatRaster tempMaxGrid = copyGrid(firstGrid);
                FloatRaster tempMinGrid = copyGrid(firstGrid);
                float[] tempMaxGridData =  tempMaxGrid.getData(1);
                float[] tempMinGridData =  tempMinGrid.getData(1);

                // Steps an hour at a time until the date changes and folds each found grid into
                // the running max and min cell by cell. Cells holding -3.4028235E38f in the new
                // grid are ignored, and a seed cell holding that value keeps it.
                while (searchDate.getDate().equals(dateToFind)) {
                    searchDate = searchDate.plusMinutes(60);

                    FloatRaster currentGrid = tempGrid.getFloatRaster(searchDate, 2);
                    if (currentGrid != null) {
                        float[] currentGridData =  currentGrid.getData(1);
                        if (currentGridData != null) {
                            for (int i = 0; i < currentGridData.length; i++) {
                                if(currentGridData[i] !=  - 3.4028235E38f) {
                                    if(tempMaxGridData[i] !=  - 3.4028235E38f) {
                                        tempMaxGridData[i] = Math.max(tempMaxGridData[i], currentGridData[i]);
                                    }
                                    if(tempMinGridData[i] !=  - 3.4028235E38f) {
                                        tempMinGridData[i] = Math.min(tempMinGridData[i], currentGridData[i]);
                                    }
                                }
                            }
                        }
                    }
                }

                // The folded arrays become new rasters with the seed grid's geometry and metadata.
                maxGridLocal = copyGridWithValues(tempMaxGrid, tempMaxGridData);
                minGridLocal = copyGridWithValues(tempMinGrid, tempMinGridData);
            } else {
                // Later dates take the previous call's next-day extremes as this date's max and
                // min, which holds only while successive calls move forward one date at a time.
                maxGridLocal = this.maxGrid;
                minGridLocal = this.minGrid;
            }

            // we need to compute the max/min of the next day based upon the
            // current time
            FloatRaster tempMaxGrid = copyGrid(maxGridLocal);
            FloatRaster tempMinGrid = copyGrid(minGridLocal);

            // The next day is scanned from midnight so the two minimums can be averaged.
            LocalDate dateToFind = simDate.getDate().plusDays(1);

            TimeStep searchDate =
                    TimeStep.of(LocalDateTime.of(dateToFind, LocalTime.of(0, 0)), 60);

            FloatRaster firstGrid = tempGrid.getFloatRaster(searchDate, 2);

            // A missing midnight grid for the next day is only a warning; the next-day grids then
            // stay equal to this day's extremes.
            if (firstGrid == null) {
                reportError(22402, new Object[]
                { searchDate.getDateText(), searchDate.getTimeText() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }

            if (firstGrid != null) {
                float[] tempMaxGridData =  tempMaxGrid.getData(1);
                float[] tempMinGridData =  tempMinGrid.getData(1);

                // Same cell-wise folding as above, advancing with searchDate.next() until the date
                // changes.
                while (searchDate.getDate().equals(dateToFind)) {
                    searchDate = searchDate.next();

                    FloatRaster currentGrid = tempGrid.getFloatRaster(searchDate, 2);
                    if (currentGrid != null) {
                        float[] currentGridData =  currentGrid.getData(1);
                        if (currentGridData != null) {
                            for (int i = 0; i < currentGridData.length; i++) {
                                if(currentGridData[i] !=  - 3.4028235E38f) {
                                    if(tempMaxGridData[i] !=  - 3.4028235E38f) {
                                        tempMaxGridData[i] = Math.max(tempMaxGridData[i], currentGridData[i]);
                                    }
                                    if(tempMinGridData[i] !=  - 3.4028235E38f) {
                                        tempMinGridData[i] = Math.min(tempMinGridData[i], currentGridData[i]);
                                    }
                                }
                            }
                        }
                    }
                }

                tempMaxGrid = copyGridWithValues(tempMaxGrid, tempMaxGridData);
                tempMinGrid = copyGridWithValues(tempMinGrid, tempMinGridData);
            }

            // Storing the next-day extremes and the date here lets the following date skip its own
            // scan.
            this.minGrid = tempMinGrid;
            this.maxGrid = tempMaxGrid;
            setCurrentDate(simDate);

            // The daily grid takes its geometry and metadata from the max grid; its values are
            // rewritten cell by cell below.
            this.dailyGrid = copyGrid(this.maxGrid);

            float[] dailyGridData =  this.dailyGrid.getData(1);
            float[] currentMaxGridData =  maxGridLocal.getData(1);
            float[] currentMinGridData =  minGridLocal.getData(1);
            float[] nextMinGridData =  this.minGrid.getData(1);

            for (int i = 0; i < dailyGridData.length; i++) {
                float adjustedMin;

                // A marker in either minimum falls back to the other one; their mean is used only
                // when both exist.
                if(nextMinGridData[i] ==  - 3.4028235E38f) {
                    adjustedMin = currentMinGridData[i];
                } else if(currentMinGridData[i] ==  - 3.4028235E38f) {
                    adjustedMin = nextMinGridData[i];
                } else {
                    adjustedMin = (float)(0.5 * (currentMinGridData[i] + nextMinGridData[i]));
                }

                // Cells lacking a max or any minimum are set to the marker value.
                if (currentMaxGridData[i] != -3.4028235E38f
                        && adjustedMin != -3.4028235E38f) {
                    dailyGridData[i] = Math.abs(currentMaxGridData[i] - adjustedMin);
                } else {
                    dailyGridData[i] = -3.4028235E38f;
                }

            }
            this.dailyGrid = copyGridWithValues(this.dailyGrid, dailyGridData);
            tempGrid.endRead();
        }

        // Without a temperature grid nothing new is built, so a grid kept from another date is not
        // returned and the result is null.
        if (this.dailyGrid != null && isSameDate(simDate)) {
            return this.dailyGrid;
        } else {
            return null;
        }
    }

    // Creates a copy of a grid
    private FloatRaster copyGrid(FloatRaster sourceGrid) {
        // Builds a new raster from the source's geometry, metadata and band 1 data.
        return FloatRaster.builder().withGeometry(sourceGrid.getGeometry())
                              .withMetadata(sourceGrid.getMetadata())
                              .withData(sourceGrid.getData(1))
                              .build();
    }

    /**
     * Like copyGrid, but with the given values as the band 1 data.
     */
    private FloatRaster copyGridWithValues(FloatRaster sourceGrid, float[] faFloats) {
        return FloatRaster.builder().withGeometry(sourceGrid.getGeometry())
                              .withMetadata(sourceGrid.getMetadata())
                              .withData(faFloats)
                              .build();
    }

    @Override
    public GridInfo getGridInfo() {
        // Grid info from the base class takes precedence; the temperature grid's own info is read
        // only when none is set, and a missing one is reported as a warning and returned as null.
        final GridInfo gi = super.getGridInfo();
        if (gi != null) {
            return gi;
        }

        final GridRecord tempGrid = getTemperatureGrid();
        if (tempGrid == null) {
            return null;
        }
        final GridInfo tempGridInfo = tempGrid.readGridInfo();

        if (tempGridInfo == null) {
            reportError(23404, new Object[]
                { tempGrid.getName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return tempGridInfo;
    }

    private GridRecord getTemperatureGrid() {

        // Looks the name up in the record store only while no record is held; a missing name or
        // record reports an error each time this runs.
        if (this.temperatureGrid == null) {

            GridRecord temperatureGrid = null;

            String gridName = getGridName();
            if (gridName != null && gridName.length() > 0) {

                temperatureGrid = ModelRegistry.getRecordStore().getGridRecord(gridName, GridType.TEMPERATURE);
            }

            if (temperatureGrid == null) {

                ErrorProcessor.notifyError(21600, new Object[]
                { gridName }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            this.temperatureGrid = temperatureGrid;
        }

        return this.temperatureGrid;
    }

    /**
     * Requires currentDate to be set; callers check dailyGrid first, and it is non-null only after
     * currentDate has been set.
     */
    private boolean isSameDate(final TimeStep currTime) {
        return getCurrentDate().equals(currTime.getDate());
    }

    private LocalDate getCurrentDate() {
        return this.currentDate;
    }

    private void setCurrentDate(final TimeStep currTime) {
        this.currentDate = currTime.getDate();
    }

    // --------------------------------------------------------------------------------------------------

    @Override
    public void readProperties(final List<PropertyEntry> params) {

        // Notifications stay off while the parsed values are applied and come back on at the end.
        // Entries already handled by readCommonProperties, or without a name, are skipped, and
        // unknown names are left unhandled.
        setNotificationsEnabled(false);
        readCommonProperties(params);

        int number = 0;
        final HecDouble[] tmin = new HecDouble[12];
        final ParamRange hd = new ParamRange();

        for (final PropertyEntry property : params) {
            if (property.handled) {
                continue;
            } else {
                if (property.name == null || property.name.length() < 1) {
                    property.handled = true;
                    continue;
                }
            }

            // Property names compare ignoring case.
            if (property.name.equalsIgnoreCase("AirTemperatureGridName")) {
                setGridName(property.value);
                property.handled = true;
            } else if (property.name.equalsIgnoreCase("ClearSkyTransmittance")) {
                hd.setUnitSystem(2);
                hd.parse(property.value);
                setTransmittanceValue(hd.toHecDouble());
                property.handled = true;
            } else if (property.name.equalsIgnoreCase("Temperature-RangeExponent")) {
                hd.setUnitSystem(2);
                hd.parse(property.value);
                setTempExponentValue(hd.toHecDouble());
                property.handled = true;
            } else if (property.name.equalsIgnoreCase("AverageDailyTemperatureRange")) {
                // Monthly ranges are taken in order of appearance, the first being January;
                // entries after the twelfth are marked handled but dropped.
                if (number < 12) {
                    hd.parse(property.value);
                    tmin[number] = new HecDouble(hd.toHecDouble());
                    number++;
                }
                property.handled = true;
            } else if (property.name.equalsIgnoreCase("End")) {
                property.handled = true;
            }
        }

        // Only the months read are assigned, so three entries set January to March and leave the
        // other months as they were.
        if (number > 0) {
            setMonthlyTempRanges(tmin, number);
        }

        setNotificationsEnabled(true);
    }

    /**
     * Writes the base properties, then transmittance, exponent, the twelve labeled monthly ranges,
     * the grid name when set and the closing End: line; the result is always 0.
     */
    @Override
    public int write(final PrintWriter writer) {
        super.write(writer);

        getTransmittance().write(writer);
        getTempExponent().write(writer);

        if (getMethodType().equals(RadiationMethodType.GRIDDED_BRISTOW_CAMPBELL)) {
            // Monthly Temperature ranges
            final DoubleParameter[] tmin = getMonthlyTempRanges();
            for (int i = 0; i < 12; i++) {
                tmin[i].writeLabeled(writer, true);
            }
        }

        final String gridName = getGridName();
        if (gridName != null && gridName.length() > 0) {
            writer.println("     Air Temperature Grid Name: " + gridName);
        }

        writer.println("End:");

        return 0;
    }

    private DoubleParameter getTransmittance() {
        return this.transmittance;
    }

    /**
     * Builds a new ParamRange from the stored range while holding the lock.
     */
    public ParamRange getTransmittanceValue() {
        this.lock.lock();
        try {
            return new ParamRange(getTransmittance().getRange());
        } finally {
            this.lock.unlock();
        }
    }

    private DoubleParameter getTempExponent() {
        return this.tempExponent;
    }

    public ParamRange getTempExponentValue() {
        this.lock.lock();
        try {
            return new ParamRange(getTempExponent().getRange());
        } finally {
            this.lock.unlock();
        }
    }

    private DoubleParameter[] getMonthlyTempRanges() {
        return this.monthlyTempRanges;
    }

    /**
     * Delegates to setParameterValue under the lock and returns its result code.
     */
    public int setTransmittanceValue(final HecDouble val) {
        this.lock.lock();
        try {
            return setParameterValue(getTransmittance(), val);
        } finally {
            this.lock.unlock();
        }
    }

    public int setTempExponentValue(final HecDouble val) {
        this.lock.lock();
        try {
            return setParameterValue(getTempExponent(), val);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Assigns the first count months, at most 12. It returns 0 when every given value already
     * matches; otherwise it stops at the first negative assignValue result and returns it, or
     * returns 0. Example: count 3 with January to March unchanged returns 0 and notifies no one.
     */
    public int setMonthlyTempRanges(final HecDouble[] val, final int count) {
        int response_code;
        boolean changed = false;
        this.lock.lock();
        try {
            int unchangedCount = 0;
            for (int i = 0; i < count && i < 12; i++) {
                if (this.monthlyTempRanges[i].getRange().toHecDouble().equals(val[i])) {
                    unchangedCount++;
                }
            }
            // Nothing to change: return before marking changed, so dependents are not notified.
            if (unchangedCount == count) {
                return 0;
            }

            response_code = 0;
            for (int i = 0; i < count && i < 12; i++) {
                final int result = this.monthlyTempRanges[i].getRange().assignValue(val[i]);
                if (result < 0) {
                    response_code = result;
                    break;
                }
            }
            changed = true;
        } finally {
            this.lock.unlock();
            // Dependents are notified only after the lock is released, once any assignment has
            // been attempted.
            if (changed) {
                notifyListenersInvalidated();
            }
        }
        return response_code;
    }

    /**
     * i is a month number from 1 to 12 and maps to array index i - 1.
     */
    public ParamRange getMonthlyTempRange(final int i) {
        this.lock.lock();
        try {
            return new ParamRange(getMonthlyTempRanges()[i - 1].getRange());
        } finally {
            this.lock.unlock();
        }
    }

    //
    // --------------------------------------------------------------------------------------------------
    //
    // Parameter Model Interface
    //
    // --------------------------------------------------------------------------------------------------

    @Override
    public RadiationMethodType getMethodType() {
        return RadiationMethodType.GRIDDED_BRISTOW_CAMPBELL;
    }

    @Override
    public boolean isSubbasinBased() {
        return false;
    }

    /**
     * Reads the name from the owner's settings, not from the gridName field.
     */
    public synchronized String getGridName() {
        return getOwner().getSettings().getAirTemperatureGridName();
    }

    /**
     * The settings are updated in every case; the listener rebind, record lookup and dependent
     * notification run only when the name differs from the held one under the name comparator.
     */
    public synchronized void setGridName(String val) {
        getOwner().getSettings().setAirTemperatureGridName(val);

        if (this.gridName != null && val != null && DataComparators.nameComparator().equals(this.gridName, val)) {
            return;
        }

        this.gridName = val;

        // The old listener is detached before a new one is bound, so the previous record stops
        // invalidating this method.
        if (this.gridListener != null) {
            this.gridListener.detach();
            this.gridListener = null;
        }

        final GridRecord record = ModelRegistry.findRecord(this.gridName,
                GridType.TEMPERATURE);
        if (record != null) {
            this.gridListener = new GridDataListener(this, record);
        }

        // May be set to null when no record has that name; getTemperatureGrid then retries the
        // lookup on demand.
        this.temperatureGrid = record;
        propagateGridName(this.gridName);
    }

    @Override
    public void addGridReference(final DataSet set) {
        // Adds a temperature grid reference only when the gridName field holds a name.
        if (this.gridName != null && this.gridName.length() > 0) {
            Objects.requireNonNull(set);
            set.add(new DataReference(set, this.gridName, GridType.TEMPERATURE));
        }
    }

    @Override
    public void collectReferences(final DataSet set) {
        super.collectReferences(set);
        addGridReference(set);
    }

    @Override
    public int renameReference(final String oldName, final String newName, final GridType type) {
        // Beyond the base class renames, a temperature grid whose name matches oldName is renamed
        // through setGridName, which also rebinds the listener, and counts as one more rename.
        int count = super.renameReference(oldName, newName, type);
        if (type.equals(GridType.TEMPERATURE)) {
            String currentGridName = getGridName();
            if (DataComparators.nameComparator().equals(oldName, currentGridName)) {
                setGridName(newName);
                count++;
            }
        }

        return count;
    }

    // --------------------------------------------------------------------------------------------------
    //
    // Parameter Listeners
    //
    // --------------------------------------------------------------------------------------------------

    private List<ParameterListener> getListeners() {
        // Keeps only dependents that are ParameterListener instances, so onParameterChanged can
        // call them without casting each dependent.
        final List<ParameterListener> listeners = new ArrayList<>();
        for (final MetComponent obj : getDependents()) {
            if (obj instanceof ParameterListener) {
                final ParameterListener listener = (ParameterListener) obj;
                listeners.add(listener);
            }
        }
        return listeners;
    }

    private void propagateGridName(String gridName) {
        // Every dependent is cast to ParameterListener; a dependent of another type throws
        // ClassCastException, which is logged as a warning before the loop moves on to the rest.
        refreshDependents();
        final Iterator<?> iterator = getDependents().iterator();
        while (iterator.hasNext()) {
            try {
                ((ParameterListener) iterator.next()).onGridNameChanged(gridName);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void notifyListenersInvalidated() {
        // Same dispatch as propagateGridName, calling onInvalidated instead.
        refreshDependents();
        final Iterator<?> iterator = getDependents().iterator();
        while (iterator.hasNext()) {
            try {
                ((ParameterListener) iterator.next()).onInvalidated();
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    @Override
    protected void onParameterChanged(Parameter2<?> newParam) {
        refreshDependents();
        // Each listener gets a ParamRange built from the new value; only exponent and
        // transmittance changes are forwarded, and other kinds reach no listener.
        final ParamRange paramRange = new ParamRange((ParamRange) newParam.getValue());
        final RadiationParameter kind = (RadiationParameter) newParam.getType();
        for (final ParameterListener listener : getListeners()) {
            switch (kind) {
                case TEMP_EXPONENT:
                    listener.onTempExponentChanged(paramRange);
                    break;
                case TRANSMITTANCE:
                    listener.onTransmittanceChanged(paramRange);
                    break;
            }
        }
    }

    @Override
    public boolean isGridBased() {
        return true;
    }

    @Override
    public final Set<MetKind> getRequiredKinds() {
        return Collections.emptySet();
    }

    @Override
    public void loadData(final List<? extends MetRecord> subbasinRecords,
            final String gridName,
            final Set<MetKind> kinds) {
        // Nothing is loaded unless this method's kind is among the requested kinds.
        if (!kinds.contains(this.getKind())) {
            return;
        }

        // check if we have to no-op.
        final Project2 project = getProject();
        final HecTime runTime = project.getRunTime();

        // With a run time set, records that all end before it mean no data is needed.
        if (runTime.isDefined()) {
            final HecTime lastRecordTime = getLastTime(subbasinRecords);
            if (runTime.greaterThan(lastRecordTime)) {
                return;
            }
        }

        // Restrict the gridded data to only records that could be used in the simulation
        final List<MetRecord> records = new ArrayList<>();
        // Each dataset is tested alone by reusing a one-element list, and only datasets whose data
        // reach the run time are loaded for the project.
        for (final MetRecord rec : subbasinRecords) {

            if (rec instanceof MetDataset) {

                final MetDataset ds = (MetDataset) rec;

                records.clear();
                records.add(rec);
                if (runTime.isDefined()) {
                    final HecTime lastDataTime = getLastTime(records);

                    if (runTime.greaterThan(lastDataTime)) {
                        continue;
                    }
                }

                ds.getSource().load(project);

            }
        }

        Thread.yield();
    }

    @Override
    public double computeValue(final Locatable raw, final TimeStep dateTime) {
        double hourMetric;

        // Selectable locations are computed from the gridded daily range; others take the value of
        // their shape's radiation record, or NaN when there is none.
        if (raw.isSelectable()) {
            final FloatRaster dailyGrid = computeDailyGrid(dateTime);
            int[] indices;
            // cell indices of the location, cached per location
            if (this.indexCache.containsKey(raw) || dailyGrid == null) {
                indices = this.indexCache.get(raw);
            } else {
                indices = raw.getCellIndices(dailyGrid.getGeometry());
                this.indexCache.put(raw, indices);
            }

            final double gridValue = averageOverIndices(dailyGrid, indices);

            // The shared calculator is loaded with the location's canvas coordinates, the
            // converted temperature range of the step's month, the transmittance and the exponent
            // before it computes the value.
            final PatternRecord pattern = getCalculator();
            pattern.setY(raw.getFromCanvasY());
            pattern.setX(raw.getFromCanvasX());
            pattern.setTempRange(
                getMonthlyTempRange(dateTime.getDate().getMonthValue()).getConvertedValue().value());
            pattern.setTransmittance(getTransmittanceValue().getConvertedValue().value());
            pattern.setExponent(getTempExponentValue().getConvertedValue().value());

            hourMetric = pattern.compute(dateTime, gridValue);
        } else {

            final RadiationRecord upstream = getRecord(raw.getShape().getId());

            if (upstream != null) {
                hourMetric = upstream.getValueAt(dateTime);
            } else {
                hourMetric = Double.NaN;
            }
        }
        return hourMetric;
    }

    /**
     * Mean of the grid's band 1 values over the given cells, or NaN when there is no grid or there
     * are no cells. Example: values 10, 12 and 14 give 12.
     */
    private double averageOverIndices(FloatRaster currentGrid, int[] indices) {
        if (currentGrid == null) {
            return Double.NaN;
        }

        final int n = indices.length;

        if (n == 0) {
            return Double.NaN;
        }

        if (n == 1) {
            return currentGrid.getValue(indices[0], 1);
        } else {
            double avgValue = 0.0;
            for (final int index : indices) {
                avgValue += (currentGrid.getValue(index, 1));
            }
            return (avgValue / (double) n);
        }
    }
}
