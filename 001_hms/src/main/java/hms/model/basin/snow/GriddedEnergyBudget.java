/*
 * Feeds gridded snow state into the snow element of every grid cell of a basin element, and
 * reports area-weighted snow values for the whole element. configure takes the grid cells from the
 * basin state, and propagate registers this component with each cell once. prepareRun then loads
 * terrain parameters and, for day-based terrain, hourly shading. At each timestep applyUpdate
 * either passes forecast updates to the cells' snow elements or fills seven snow state variables,
 * taken either from named grid records or from fixed defaults. Grid names change through
 * synchronized setters that reopen the matching SnowGrid and notify parameter views;
 * readProperties and writeProperties move those names to and from the property text, and summarize
 * turns cell values into averages.
 */
package hms.model.basin.snow;

import hec.heclib.grid.GridData;
import hec.heclib.grid.HRAP;
import hec.heclib.util.intContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ComputeException;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinObserver;
import hms.model.basin.BasinState;
import hms.model.basin.GridCell;
import hms.model.basin.identifiers.Identifier;
import hms.model.data.DataComparators;
import hms.model.data.grid.DataItem;
import hms.model.data.DataSourceEditor;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.Sol;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.SnowMethod;
import hms.model.met.temperature.MetMethodType;
import hms.model.met.wind.WindMethod;
import hms.util.PropertyEntry;
import hms.terrain.ShadingDay;
import hms.terrain.ShadingResult;
import hms.terrain.TerrainData;
import hms.terrain.TerrainLayer;
import hms.terrain.TerrainStore;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the snow state grids at each timestep and passes the values to the snow element of each {@link GridCell}.
 */
public class GriddedEnergyBudget extends BasinComponent implements ParameterListener {

    /**
     * Used only to log the exception caught while loading terrain parameters; the message the user
     * sees goes through ErrorProcessor instead.
     */
    private final static Logger LOGGER = Logger.getLogger(GriddedEnergyBudget.class.getName());

    /**
     * List of grid cells of the basin element
     */
    private List<GridCell> subbasins;

    /**
     * Replaced by the basin state's origin in configure; this empty HRAP only stands until then.
     */
    private HRAP gridOrigin = new HRAP();

    /**
     * Replaced by the basin state's extent in configure, like gridOrigin.
     */
    private HRAP gridExtent = new HRAP();

    /**
     * Gate for propagate. It starts true, is cleared once every cell has been registered, and is
     * set true again by configure, so repeated propagate calls do nothing between configures.
     */
    private boolean initialized = true;

    // Grid properties

    private boolean useDefaultInitialValues;

    /**
     * Names of the grid records for each snow state variable. An empty or null name means no grid,
     * and findDataSource reports an error for such a name when applyGrids reads grids.
     */
    String liquidWaterGridName;
    String snowPackEnergyGridName;
    String snowPackTemperatureGridName;
    String surfaceAlbedoGridName;
    String snowPackDepthGridName;
    String snowWaterEquivalentGridName;
    String surfaceTemperatureGridName;
    private String terrainGridName;

    // Grids linked to the grid names

    private SnowGrid liquidWaterGrid;
    /**
     * SnowGrid handles opened for the names above. Each update method closes the old handle before
     * opening a new one, and a field stays null when its name is empty or no record of that type
     * matches.
     */
    private SnowGrid energyGrid;
    private SnowGrid snowPackTemperatureGrid;
    private SnowGrid albedoGrid;
    private SnowGrid depthGrid;
    private SnowGrid snowWaterEquivalentGrid;
    private SnowGrid surfaceTemperatureGrid;

    // Other grid properties

    private int gridTimeShift;

    /**
     * Built by initSource at the end of both constructors, over the registry's record store.
     */
    DataSourceEditor dataSource;


    /**
     * Creates the component.
     *
     * @param basinLink The BasinLink that this component belongs to.
     */
    public GriddedEnergyBudget(final BasinLink basinLink) {
        super(basinLink);

        // A new component starts with default initial values on, every grid name empty and no grid
        // open, so applyGrids uses the fixed defaults until a name is set and the flag is cleared.
        useDefaultInitialValues = true;
        liquidWaterGridName = "";
        snowPackEnergyGridName = "";
        snowPackTemperatureGridName = "";
        surfaceAlbedoGridName = "";
        snowPackDepthGridName = "";
        snowWaterEquivalentGridName = "";
        surfaceTemperatureGridName = "";
        terrainGridName = "";

        liquidWaterGrid = null;
        energyGrid = null;
        snowPackTemperatureGrid = null;
        albedoGrid = null;
        depthGrid = null;
        snowWaterEquivalentGrid = null;
        surfaceTemperatureGrid = null;
        gridTimeShift = 0;

        // Runs last so that every instance ends up with a SnowDataSource bound to this component.
        initSource();
    }

    /**
     * Copies the flag, the seven grid names and the time shift from source, but opens its own
     * SnowGrid for each name through loadGrid instead of sharing the source's handles.
     */
    public GriddedEnergyBudget(final GriddedEnergyBudget source, final BasinLink basinLink) {
        super(source, basinLink);
        useDefaultInitialValues = source.isUseDefaultInitialValues();
        liquidWaterGridName = source.getLiquidWaterGridName();
        snowPackEnergyGridName = source.getSnowPackEnergyGridName();
        snowPackTemperatureGridName = source.getSnowPackTemperatureGridName();
        surfaceAlbedoGridName = source.getSurfaceAlbedoGridName();
        snowPackDepthGridName = source.getSnowPackDepthGridName();
        snowWaterEquivalentGridName = source.getSnowWaterEquivalentGridName();
        surfaceTemperatureGridName = source.getSurfaceTemperatureGridName();

        // A name that resolves to no record leaves the field null without any message; an error
        // only appears when applyGrids looks the name up again at run time.
        liquidWaterGrid = loadGrid(liquidWaterGridName, GridType.LIQUID_WATER_CONTENT);
        energyGrid = loadGrid(snowPackEnergyGridName, GridType.ENERGY);
        snowPackTemperatureGrid = loadGrid(snowPackTemperatureGridName, GridType.TEMPERATURE);
        albedoGrid = loadGrid(surfaceAlbedoGridName, GridType.ALBEDO);
        depthGrid = loadGrid(snowPackDepthGridName, GridType.SNOW_DEPTH);
        snowWaterEquivalentGrid = loadGrid(snowWaterEquivalentGridName, GridType.SNOW_WATER_EQUIVALENT);
        surfaceTemperatureGrid = loadGrid(surfaceTemperatureGridName, GridType.TEMPERATURE);
        // Read through the synchronized getter, like the names above, so the copy sees a
        // consistent value from source.
        gridTimeShift = source.getGridTimeShift();

        initSource();
    }

    /**
     * Resolves a name to a SnowGrid through ModelRegistry.findRecord. A null or empty name, or a
     * name with no record of the given type, yields null and reports nothing.
     */
    private SnowGrid loadGrid(String gridName, GridType gridType) {
        SnowGrid grid = null;
        if (gridName != null && gridName.length() > 0) {
            GridRecord record = ModelRegistry.findRecord(gridName, gridType);
            if (record != null) {
                grid = new SnowGrid(this, record);
            }
        }
        return grid;
    }

    private void initSource() {
        // Both constructors call this, so dataSource is never left unset after construction.
        dataSource = new SnowDataSource(this, ModelRegistry.getRecordStore());
    }

    @Override
    public SnowMethod getComponentType() {
        return SnowMethod.GRIDDED_ENERGY_BUDGET;
    }

    @Override
    public boolean isCoupled() {
        return false;
    }

    @Override
    public boolean isGridded() {
        return true;
    }

    /**
     * Checks for possible run time errors.
     *
     * @return int error count
     */
    @Override
    public int validate() {
        // Starts from the superclass count and adds one for each meteorologic method left at its
        // none value. For example, with no precipitation method and no wind method the result is
        // the superclass count plus two.
        int errorCount = super.validate();
        BasinLink basinLink = this.getBasinLink();
        Object[] args = {basinLink.getName()};
        MetModel metModel = this.getMetModel();

        // An invalid grid definition is reported only as a warning and does not raise the count.
        if (!basinLink.getGridDefinition().isValid()) {
            reportError(49205, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // Make sure that all necessary met components are specified
        PrecipMethod precip = metModel.getPrecipMethod();
        // Each missing method is reported with the element name as its only argument and counted
        // as an error.
        if (PrecipMethod.NONE_PRECIP.equals(precip)) {
            reportError(49340, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        MetMethodType temperature = metModel.getTemperatureMethod();
        if (MetMethodType.NO_TEMPERATURE.equals(temperature)) {
            reportError(49341, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        ShortwaveMethod shortwave = metModel.getShortwaveMethod();
        if (ShortwaveMethod.NO_SHORTWAVE.equals(shortwave)) {
            reportError(49342, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        LongwaveMethod longwave = metModel.getLongwaveMethod();
        if (LongwaveMethod.NO_LONGWAVE.equals(longwave)) {
            reportError(49343, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        WindMethod wind = metModel.getWindMethod();
        if (WindMethod.NO_WIND.equals(wind)) {
            reportError(49344, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        PressureMethod pressure = metModel.getPressureMethod();
        if (PressureMethod.NO_PRESSURE.equals(pressure)) {
            reportError(49345, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        DewPointMethod dewPoint = metModel.getDewPointMethod();
        if (DewPointMethod.NO_DEW_POINT.equals(dewPoint)) {
            reportError(49346, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        return errorCount;
    }

    /**
     * Loads the datasets for the timestep.
     *
     * @param ts The TimeStep represents time of the scheduled operation.
     */
    @Override
    public void applyUpdate(TimeStep ts, boolean forecast) {
        // Forecast updates go straight to each cell's snow element. Other updates overwrite the
        // snow state from grids, or from defaults, at the step's time.
        if (forecast) {
            for (GridCell subbasin : this.getSubbasins()) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                snow.applyUpdate(ts, forecast);
            }

        } else {
            this.applyGrids(ts.getTime());
        }
    }

    /**
     * This method is called by applyUpdate. It reads the grids at the timestep and puts them into the grid cells.
     */
    private void applyGrids(LocalDateTime time) {
        // Either use the default initial values or read them from the grids.
        if (this.isUseDefaultInitialValues()) {
            // Default path: albedo starts at 0.2 and the other six variables at zero in every
            // cell, without opening any record.
            setDefaultAlbedo();
            zeroLiquidWater();
            zeroEnergy();
            zeroSnowPackTemperature();
            zeroSnowDepth();
            zeroSnowWaterEquivalent();
            zeroSurfaceTemperature();
        } else {
            // All seven lookups run before any check, so findDataSource reports every missing name
            // at once instead of only the first.
            GridRecord liquidWaterRecord = this.findLiquidWaterDataSource();
            GridRecord energyRecord = this.findEnergyDataSource();
            GridRecord temperatureRecord = this.findTemperatureDataSource();
            GridRecord albedoRecord = this.findAlbedoDataSource();
            GridRecord depthRecord = this.findDepthDataSource();
            GridRecord snowWaterEquivalentRecord = this.findSnowWaterEquivalentDataSource();
            GridRecord surfaceTemperatureRecord = this.findSurfaceTemperatureDataSource();

            // Any missing record stops the step with a ComputeException before a single cell has
            // been changed.
            if ((albedoRecord == null) || (liquidWaterRecord == null) ||
                    (energyRecord == null) || (temperatureRecord == null) ||
                    (depthRecord == null) || (snowWaterEquivalentRecord == null) ||
                    (surfaceTemperatureRecord == null)) {
                throw new ComputeException();
            }

            // Loads run in this order and each one writes every cell before the next starts, so a
            // failure in a later load leaves the earlier variables already updated for this step.
            if (this.loadAlbedo(time, albedoRecord) < 0) {
                throw new ComputeException();
            }

            if (this.loadLiquidWater(time, liquidWaterRecord) < 0) {
                throw new ComputeException();
            }
            if (this.loadEnergy(time, energyRecord) < 0) {
                throw new ComputeException();
            }
            if (this.loadTemperature(time, temperatureRecord) < 0) {
                throw new ComputeException();
            }

            if (this.loadDepth(time, depthRecord) < 0) {
                throw new ComputeException();
            }

            if (this.loadSnowWaterEquivalent(time, snowWaterEquivalentRecord) < 0) {
                throw new ComputeException();
            }

            if (this.loadSurfaceTemperature(time, surfaceTemperatureRecord) < 0) {
                throw new ComputeException();
            }
        }
    }

    /**
     * Like the other zero methods, this needs configure to have set the cell list, and needs every
     * cell's snow element to be a SnowElement.
     */
    private void zeroLiquidWater() {
        for (GridCell subbasin : this.getSubbasins()) {
            ((SnowElement) subbasin.getSnowElement()).setLiquidWater(0.0);
        }
    }

    /**
     * Loads the value of the liquid water grid for a specified time and assigns it to each grid cell.
     *
     * @param time The time at which the grid is desired
     * @param dss  the record from which this grid will be retrieved.
     * @return int
     */
    private int loadLiquidWater(LocalDateTime time, GridRecord dss) {
        // readGrid reports its outcome in dataExists. A value below -1 aborts with -1, zero means
        // the grid was read, and any other value, such as -1, is taken as an absent grid and fills
        // defaults.
        intContainer dataExists = new intContainer();
        GridData grid = dss.readGrid(time, 2, dataExists);

        if (dataExists.value < -1) {
            return -1;
        }

        // The cell count becomes the second argument of the warning, so the message can show
        // missing cells out of the total.
        List<GridCell> subbasins = this.getSubbasins();
        int numElements = subbasins.size();
        int numMissing = 0;
        // assign the data to be equal to the value on the grid if the grid value is not missing
        if (dataExists.value == 0) {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                // Each cell reads the grid at its location.
                double value = subbasin.getLocation().getValueIn(grid);

                // Cells holding exactly this sentinel count as missing and get the default of
                // zero. For example, 3 such cells out of 100 lead to a warning with arguments 3,
                // 100, the basin name and 0.0.
                if (value == -3.4028234663852886E38) {
                    ++numMissing;
                    value = 0.0;
                }

                snow.setLiquidWater(value);
            }

            // assign all of the data to be the default value if the grid is missing

        } else {
            // Absent grid: every cell gets zero and every cell counts as missing, so the warning
            // fires whenever there is at least one cell.
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                snow.setLiquidWater(0.0);
            }

            numMissing = numElements;
        }

        // issue a warning if any grid values were missing
        if (numMissing > 0) {
            Object[] args = new Object[4];
            args[0] = Integer.toString(numMissing);
            args[1] = Integer.toString(numElements);
            args[2] = this.getBasinName();
            // The fourth argument is the default that replaced the missing values.
            args[3] = 0.0;
            ErrorProcessor.notifyError(22450, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // Returns 0 even when values were missing; only a failed read returns -1 and makes
        // applyGrids throw.
        return 0;

    }

    private void zeroEnergy() {
        for (GridCell subbasin : this.getSubbasins()) {
            ((SnowElement) subbasin.getSnowElement()).setEnergy(0.0);
        }
    }

    /**
     * Same read, sentinel and default logic as loadLiquidWater, writing the snow pack energy with
     * a default of zero and warning code 22451.
     */
    private int loadEnergy(LocalDateTime time, GridRecord dss) {
        intContainer dataExists = new intContainer();
        GridData grid = dss.readGrid(time, 2, dataExists);

        if (dataExists.value < -1) {
            return -1;
        }

        List<GridCell> subbasins = this.getSubbasins();
        int numElements = subbasins.size();
        int numMissing = 0;
        // assign the data to be equal to the value on the grid if the grid value is not missing
        if (dataExists.value == 0) {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                double value = subbasin.getLocation().getValueIn(grid);

                if (value == -3.4028234663852886E38) {
                    ++numMissing;
                    value = 0.0;
                }

                snow.setEnergy(value);
            }

            // assign all of the data to be the default value if the grid is missing

        } else {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                snow.setEnergy(0.0);
            }

            numMissing = numElements;
        }

        // issue a warning if any grid values were missing
        if (numMissing > 0) {
            Object[] args = new Object[4];
            args[0] = Integer.toString(numMissing);
            args[1] = Integer.toString(numElements);
            args[2] = this.getBasinName();
            args[3] = 0.0;
            ErrorProcessor.notifyError(22451, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return 0;
    }

    private void zeroSnowPackTemperature() {
        for (GridCell subbasin : this.getSubbasins()) {
            ((SnowElement) subbasin.getSnowElement()).setSnowPackTemperature(0.0);
        }
    }

    /**
     * Same logic as loadLiquidWater, writing snow pack temperature with a default of zero and
     * warning code 22452.
     */
    private int loadTemperature(LocalDateTime time, GridRecord dss) {
        intContainer dataExists = new intContainer();
        GridData grid = dss.readGrid(time, 2, dataExists);

        if (dataExists.value < -1) {
            return -1;
        }

        List<GridCell> subbasins = this.getSubbasins();
        int numElements = subbasins.size();
        int numMissing = 0;
        // assign the data to be equal to the value on the grid if the grid value is not missing
        if (dataExists.value == 0) {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                double value = subbasin.getLocation().getValueIn(grid);

                if (value == -3.4028234663852886E38) {
                    ++numMissing;
                    value = 0.0;
                }

                snow.setSnowPackTemperature(value);
            }

            // assign all of the data to be the default value if the grid is missing

        } else {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                snow.setSnowPackTemperature(0.0);
            }

            numMissing = numElements;
        }

        // issue a warning if any grid values were missing
        if (numMissing > 0) {
            Object[] args = new Object[4];
            args[0] = Integer.toString(numMissing);
            args[1] = Integer.toString(numElements);
            args[2] = this.getBasinName();
            args[3] = 0.0;
            ErrorProcessor.notifyError(22452, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return 0;

    }

    /**
     * The default albedo of 0.2 here matches the fallback that loadAlbedo uses for missing cells
     * and absent grids.
     */
    private void setDefaultAlbedo() {
        for (GridCell subbasin : this.getSubbasins()) {
            ((SnowElement) subbasin.getSnowElement()).setAlbedo(0.2);
        }
    }

    /**
     * Differs from the other load methods only in its default: missing cells and an absent grid
     * get 0.2 instead of zero, and the warning, code 22453, carries 0.2 as the replacement value.
     */
    private int loadAlbedo(LocalDateTime time, GridRecord dss) {
        intContainer dataExists = new intContainer();
        GridData grid = dss.readGrid(time, 2, dataExists);

        if (dataExists.value < -1) {
            return -1;
        }

        List<GridCell> subbasins = this.getSubbasins();
        int numElements = subbasins.size();
        int numMissing = 0;
        // assign the data to be equal to the value on the grid if the grid value is not missing
        if (dataExists.value == 0) {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                double value = subbasin.getLocation().getValueIn(grid);

                if (value == -3.4028234663852886E38) {
                    ++numMissing;
                    // For example, a sentinel cell ends with albedo 0.2, the same as the default
                    // path in applyGrids.
                    value = 0.2;
                }

                snow.setAlbedo(value);
            }

            // assign all of the data to be the default value if the grid is missing

        } else {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                snow.setAlbedo(0.2);
            }

            numMissing = numElements;
        }

        // issue a warning if any grid values were missing
        if (numMissing > 0) {
            Object[] args = new Object[4];
            args[0] = Integer.toString(numMissing);
            args[1] = Integer.toString(numElements);
            args[2] = this.getBasinName();
            args[3] = 0.2;

            ErrorProcessor.notifyError(22453, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return 0;
    }

    private void zeroSnowDepth() {
        for (GridCell subbasin : this.getSubbasins()) {
            ((SnowElement) subbasin.getSnowElement()).setSnowDepth(0.0);
        }
    }

    /**
     * Same logic as loadLiquidWater, writing snow depth with a default of zero and warning code
     * 22454.
     */
    private int loadDepth(LocalDateTime time, GridRecord dss) {
        intContainer dataExists = new intContainer();
        GridData grid = dss.readGrid(time, 2, dataExists);

        if (dataExists.value < -1) {
            return -1;
        }

        List<GridCell> subbasins = this.getSubbasins();
        int numElements = subbasins.size();
        int numMissing = 0;
        // assign the data to be equal to the value on the grid if the grid value is not missing
        if (dataExists.value == 0) {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                double value = subbasin.getLocation().getValueIn(grid);

                if (value == -3.4028234663852886E38) {
                    ++numMissing;
                    value = 0.0;
                }

                snow.setSnowDepth(value);
            }

            // assign all of the data to be the default value if the grid is missing

        } else {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                snow.setSnowDepth(0.0);
            }

            numMissing = numElements;
        }

        // issue a warning if any grid values were missing
        if (numMissing > 0) {
            Object[] args = new Object[4];
            args[0] = Integer.toString(numMissing);
            args[1] = Integer.toString(numElements);
            args[2] = this.getBasinName();
            args[3] = 0.0;
            ErrorProcessor.notifyError(22454, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return 0;

    }

    private void zeroSnowWaterEquivalent() {
        for (GridCell subbasin : this.getSubbasins()) {
            ((SnowElement) subbasin.getSnowElement()).setSnowWaterEquivalent(0.0);
        }
    }

    /**
     * Same logic as loadLiquidWater, writing snow water equivalent with a default of zero and
     * warning code 22455.
     */
    private int loadSnowWaterEquivalent(LocalDateTime time, GridRecord dss) {
        intContainer dataExists = new intContainer();
        GridData grid = dss.readGrid(time, 2, dataExists);

        if (dataExists.value < -1) {
            return -1;
        }

        List<GridCell> subbasins = this.getSubbasins();
        int numElements = subbasins.size();
        int numMissing = 0;
        // assign the data to be equal to the value on the grid if the grid value is not missing
        if (dataExists.value == 0) {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                double value = subbasin.getLocation().getValueIn(grid);

                if (value == -3.4028234663852886E38) {
                    ++numMissing;
                    value = 0.0;
                }

                snow.setSnowWaterEquivalent(value);
            }

            // assign all of the data to be the default value if the grid is missing

        } else {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                snow.setSnowWaterEquivalent(0.0);
            }

            numMissing = numElements;
        }

        // issue a warning if any grid values were missing
        if (numMissing > 0) {
            Object[] args = new Object[4];
            args[0] = Integer.toString(numMissing);
            args[1] = Integer.toString(numElements);
            args[2] = this.getBasinName();
            args[3] = 0.0;
            ErrorProcessor.notifyError(22455, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return 0;
    }

    private void zeroSurfaceTemperature() {
        for (GridCell subbasin : this.getSubbasins()) {
            ((SnowElement) subbasin.getSnowElement()).setSurfaceTemperature(0.0);
        }
    }

    /**
     * Same logic as loadLiquidWater, writing surface temperature with a default of zero and
     * warning code 22456.
     */
    private int loadSurfaceTemperature(LocalDateTime time, GridRecord dss) {
        intContainer dataExists = new intContainer();
        GridData grid = dss.readGrid(time, 2, dataExists);

        if (dataExists.value < -1) {
            return -1;
        }

        List<GridCell> subbasins = this.getSubbasins();
        int numElements = subbasins.size();
        int numMissing = 0;
        // assign the data to be equal to the value on the grid if the grid value is not missing
        if (dataExists.value == 0) {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                double value = subbasin.getLocation().getValueIn(grid);

                if (value == -3.4028234663852886E38) {
                    ++numMissing;
                    value = 0.0;
                }

                snow.setSurfaceTemperature(value);
            }

            // assign all of the data to be the default value if the grid is missing

        } else {
            for (GridCell subbasin : subbasins) {
                SnowElement snow = (SnowElement) subbasin.getSnowElement();
                snow.setSurfaceTemperature(0.0);
            }

            numMissing = numElements;
        }

        // issue a warning if any grid values were missing
        if (numMissing > 0) {
            Object[] args = new Object[4];
            args[0] = Integer.toString(numMissing);
            args[1] = Integer.toString(numElements);
            args[2] = this.getBasinName();
            args[3] = 0.0;
            ErrorProcessor.notifyError(22456, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return 0;
    }

    /**
     * Registers this component as the snow component of every cell, once per configure. It returns
     * at once when initialized is false, and clears the flag only after every cell has accepted.
     */
    public void propagate() {
        if (!initialized) {
            return;
        }

        // Register this component with each grid cell

        List<GridCell> subbasins = this.getSubbasins();

        try {
            for (GridCell subbasin : subbasins) {
                if (initialized) {
                    subbasin.setSnowComponent(this);
                }
            }
        } catch (IllegalArgumentException e) {
            Object[] args = new Object[1];
            args[0] = this.getBasinName();
            ErrorProcessor.notifyError(22501, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ComputeException(e);
        }

        // Cleared only on success, so a later propagate call returns early until configure runs
        // again.
        initialized = false;
    }

    /**
     * Sets the grid cell list and calls propagate
     *
     * @param state the basin state holding the grid cells
     */
    @Override
    public void configure(final BasinState state) {

        // The cell list, origin and extent are stored before the check, so they are kept even when
        // this call throws.
        subbasins = state.getGridCells();

        int numSubbasins = subbasins.size();

        double totalArea = state.getTotalArea();

        gridOrigin = state.getOrigin();

        gridExtent = state.getExtent();

        // No cells or zero total area stops the run. Otherwise initialized is forced true, so
        // propagate registers the cells again even after an earlier configure.
        if ((numSubbasins == 0) || (totalArea == 0.0)) {
            throw new ComputeException();

        } else {
            initialized = true;
            propagate();
        }
    }

    /**
     * An accessor method for the grid cell list
     */
    private List<GridCell> getSubbasins() {
        // Returns the list stored by the last configure, or null before any configure. Every loop
        // in this class iterates it directly.
        return subbasins;
    }

    @Override
    public DataItem getDataSet() {
        // Returns null when the source name is null or empty; otherwise asks the source editor for
        // its data item, passing true.
        String name = this.getSourceName();
        DataItem grid = null;
        if (name != null && !name.isEmpty()) {
            grid = getSourceEditor().getDataItem(true);
        }
        return grid;
    }

    /**
     * Loads the terrain parameters into each grid cell's snow element.
     */
    private void loadInitialState() {
        // Needs configure first for the cell list. Each cell's snow element gets its own elevation
        // and the terrain layer stored under the cell's identifier.
        List<GridCell> subbasins = this.getSubbasins();
        Basin basin = this.getBasinLink().getBasin();

        try {
            // Get the terrain data parameters
            TerrainStore terrainStore = basin.getTerrainStore();
            for (GridCell element : subbasins) {
                SnowElement snow = (SnowElement) element.getSnowElement();
                TerrainLayer terrainLayer = terrainStore.getLayer(element.getIdentifier());

                snow.initializeTerrain(element.getCellData().getElevation(), terrainLayer);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, e, e::getMessage);
            Object[] args = new Object[1];
            args[0] = getBasinName();
            ErrorProcessor.notifyError(49203, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // Terrain data is found by the terrain name in the basin settings; when none is found the
        // method returns and no shading is set.
        TerrainData dayTerrain = ModelRegistry.findDataSourceByName(basin.getSettings().getTerrainName());

        if (dayTerrain == null) {
            return;
        }

        this.dayTerrain = dayTerrain;

        // Only day-based terrain gets shading here; other terrain data is stored but no shading is
        // applied from this method.
        if (dayTerrain.isDayBased()) {
            int jd = getTimeStep().getDateTime().dayOfYear();

            // Go back to the last day that the terrain data covers
            while (!dayTerrain.hasDay(jd) && jd > 0) jd--;
            if (jd > 0) {
                applySolar(jd);
            }
        }
    }

    /**
     * Computes terrain shading for one day and stores it hour by hour in every cell's snow
     * element. It does nothing when no terrain data is set or when the day is not covered.
     */
    @Override
    void applySolar(int jd) {
        List<GridCell> subbasins = this.getSubbasins();

        if (dayTerrain != null) {
            double latitude = getBasinLink().getLatitude().getDegrees();
            double longitude = getBasinLink().getLongitude().getDegrees();

            ShadingDay shadingDay = new ShadingDay(jd, latitude, longitude);

            if (!dayTerrain.hasDay(jd)) {
                return; // out of range
            }

            shadingDay.setActive(true);
            // Declination and equation of time are both computed from the same day, latitude and
            // longitude and stored on the shading day before the shading model runs.
            shadingDay.setDeclination(Sol.computeDeclination(jd, latitude, longitude));

            double eot = Sol.computeEquationOfTime(jd, latitude, longitude);
            shadingDay.setEquationOfTime(eot);

            int endHour = shadingDay.getEndHour();
            int startHour = shadingDay.getStartHour();
            // Hours are inclusive at both ends, so a day from hour 6 to hour 18 gives 13 hours.
            int nHours = (endHour - startHour) + 1;

            ShadingResult shadingResult = getBasinLink().getBasin().getShadingModel().computeShading(shadingDay);

            // The outer loop runs over hours, and startHour is advanced after each pass. With a
            // start of 6, pass 1 stores hour 6 and pass 13 stores hour 18; shading results are
            // indexed from 1 by dh.
            for (int dh = 1; dh <= nHours; dh++) {
                for (GridCell subbasin : subbasins) {
                    Identifier id = subbasin.getIdentifier();
                    SnowElement element = (SnowElement) subbasin.getSnowElement();

                    // The Julian day is stored on the first hour and completeShading is called on
                    // the last, so each cell sees the day, then the hourly values, then
                    // completion, in that order. If nHours is below 1 the loop never runs and
                    // completeShading is not called.
                    if (dh == 1) {
                        element.setJulianDay(jd); // Store the julian day
                    }

                    element.setShading(startHour, shadingResult.getHour(dh).getValue(id));

                    if (dh == nHours) {
                        element.completeShading();
                    }
                }

                startHour++;
            }
        }
    }

    @Override
    public void prepareRun() {
        // Superclass preparation runs before the terrain and shading load.
        super.prepareRun();
        this.loadInitialState();
    }


    /**
     * Computes area weighted averages of the snow state at the end of the run.
     */
    @Override
    public void summarize() {
        super.summarize();

        // Each sum weights a cell value by its area and is then divided by the element's drainage
        // area, not by the sum of the cell areas. Example: cells of area 2 and 3 with SWE 10 and
        // 20 and a drainage area of 5 give (20 + 60) / 5 = 16.
        double swe = 0.0;
        double depth = 0.0;
        double liquid = 0.0;
        double temperature = 0.0;
        double energy = 0.0;

        for (GridCell subbasin : this.getSubbasins()) {
            SnowElement snow = (SnowElement) subbasin.getSnowElement();
            double area = subbasin.getArea();
            energy += snow.getEnergy() * area;
            swe += snow.getSnowWaterEquivalent() * area;
            liquid += snow.getLiquidWater() * area;
            temperature += snow.getTemperature() * area;
            depth += snow.getSnowDepth() * area;
        }

        // All five averages share this denominator and go into index 0 of their outputs.
        double t = getBasinLink().getDrainageArea().getArea().value();
        getEnergyOutput().setValue(0, energy / t);
        getSnowWaterEquivalentOutput().setValue(0, swe / t);
        // Only liquid water is multiplied by 1000 before it is stored.
        getLiquidWaterOutput().setValue(0, liquid / t * 1000.0);
        getSnowDepthOutput().setValue(0, depth / t);
        getTemperatureOutput().setValue(0, temperature / t);
    }

    /**
     * Sets the component's settings from the file properties.
     *
     * @param properties A list of the properties relevant to the component being defined.
     */
    @Override
    public void readProperties(List<PropertyEntry> properties) {
        // get each property specified in the properties object.
        for (PropertyEntry p : properties) {
            // Entries already taken by another reader are skipped. Every name matched here is
            // marked processed, and names are compared without regard to case.
            if (p.processed) {
                continue;
            }

            //Grid time shift
            if (p.name.compareToIgnoreCase("GridTimeShift") == 0) {
                gridTimeShift = Integer.parseInt(p.value.trim());
                p.processed = true;
                continue;
            }

            if (p.name.equalsIgnoreCase("UseDefaultInitialValues")) {
                // Only a value of yes, in any case, turns the flag on; any other text turns it
                // off, and a change notifies parameter views.
                setUseDefaultInitialValues(p.value.equalsIgnoreCase("yes"));
                p.processed = true;
                continue;
            }

            if (p.name.equalsIgnoreCase("TerrainName")) {
                // The terrain name is accepted but not used here
                p.processed = true;
                continue;
            }

            if (p.name.equalsIgnoreCase("SnowWaterEquivalentGridName")) {
                // Each grid name goes through its setter, so a new name also reopens that grid and
                // notifies views while the properties are being read.
                setSnowWaterEquivalentGridName(p.value);
                p.processed = true;
                continue;
            }

            if (p.name.equalsIgnoreCase("SurfaceTemperatureGridName")) {
                setSurfaceTemperatureGridName(p.value);
                p.processed = true;
                continue;
            }

            if (p.name.equalsIgnoreCase("SnowPackTemperatureGridName")) {
                setSnowPackTemperatureGridName(p.value);
                p.processed = true;
                continue;
            }

            if (p.name.equalsIgnoreCase("LiquidWaterGridName")) {
                setLiquidWaterGridName(p.value);
                p.processed = true;
                continue;
            }

            if (p.name.equalsIgnoreCase("SurfaceAlbedoGridName")) {
                setSurfaceAlbedoGridName(p.value);
                p.processed = true;
                continue;
            }

            if (p.name.equalsIgnoreCase("SnowPackEnergyGridName")) {
                setSnowPackEnergyGridName(p.value);
                p.processed = true;
                continue;
            }

            if (p.name.equalsIgnoreCase("SnowPackDepthGridName")) {
                setSnowPackDepthGridName(p.value);
                p.processed = true;
            }
        }

        // The whole list, including the entries marked here, is then handed to the source editor.
        getSourceEditor().readProperties(properties);
    }

    @Override
    public synchronized void writeProperties(final PrintWriter printWriter) {
        // Writes after the superclass block: the default-values line always, then each non-empty
        // grid name on its own indented line, a blank line only when at least one name was
        // written, then the source editor's properties and the closing End Snow: line.
        super.writeProperties(printWriter);

        // Counts the grid-name lines written, so that the separating blank line appears only when
        // at least one was written.
        int count = 0;
        printWriter.println("     " + "Use Default Initial Values: " + (this.isUseDefaultInitialValues() ? "Yes" : "No"));

        String gridName = this.getSnowWaterEquivalentGridName();
        if ((gridName != null) && (!gridName.isEmpty())) {
            printWriter.println("     " + "Snow Water Equivalent Grid Name: " + gridName);
            count++;
        }

        gridName = this.getSurfaceTemperatureGridName();
        if ((gridName != null) && (!gridName.isEmpty())) {
            printWriter.println("     " + "Surface Temperature Grid Name: " + gridName);
            count++;
        }

        gridName = this.getSnowPackTemperatureGridName();
        if ((gridName != null) && (!gridName.isEmpty())) {
            printWriter.println("     " + "Snow Pack Temperature Grid Name: " + gridName);
            count++;
        }

        gridName = this.getLiquidWaterGridName();
        if ((gridName != null) && (!gridName.isEmpty())) {
            printWriter.println("     " + "Liquid Water Grid Name: " + gridName);
            count++;
        }

        gridName = this.getSurfaceAlbedoGridName();
        if ((gridName != null) && (!gridName.isEmpty())) {
            printWriter.println("     " + "Surface Albedo Grid Name: " + gridName);
            count++;
        }

        gridName = this.getSnowPackEnergyGridName();
        if ((gridName != null) && (!gridName.isEmpty())) {
            printWriter.println("     " + "Snow Pack Energy Grid Name: " + gridName);
            count++;
        }

        gridName = this.getSnowPackDepthGridName();
        if ((gridName != null) && (!gridName.isEmpty())) {
            printWriter.println("     " + "Snow Pack Depth Grid Name: " + gridName);
            count++;
        }

        if (count > 0) {
            printWriter.println();
        }

        getSourceEditor().writeProperties(printWriter);

        printWriter.println("End Snow:");
    }

    /**
     * Returns whether or not a default value is to be used as the initial value.
     *
     * @return boolean indicating whether or not default values are used for the grids
     */
    public synchronized boolean isUseDefaultInitialValues() {
        return useDefaultInitialValues;
    }

    /**
     * Sets whether or not default values are used for the grids.
     *
     * @param useDefaultInitialValues boolean indicating of default values are used for the grids
     */
    public synchronized void setUseDefaultInitialValues(final boolean useDefaultInitialValues) {
        // An unchanged value returns early, so basin maps are cleared and views notified only on a
        // real change.
        if (this.useDefaultInitialValues == useDefaultInitialValues) {
            return;
        }
        this.useDefaultInitialValues = useDefaultInitialValues;
        notifyUseDefaultInitialValues(this.useDefaultInitialValues);
    }

    public synchronized int getGridTimeShift() {
        return gridTimeShift;
    }

    /**
     * Returns the name of the grid specified as the liquid water grid.
     *
     * @return String liquid water grid name
     */
    public synchronized String getLiquidWaterGridName() {
        return this.liquidWaterGridName;
    }

    /**
     * Sets the name of the liquid water grid to be used.
     *
     * @param liquidWaterGridName String liquid water grid name
     */
    public synchronized void setLiquidWaterGridName(String liquidWaterGridName) {
        // Names that are equal under the shared string comparator return early, without reopening
        // the grid or notifying. If either name is null, the new value is always applied.
        if (this.liquidWaterGridName != null && liquidWaterGridName != null && DataComparators.getStringComparator().compare(this.liquidWaterGridName, liquidWaterGridName) == 0) {
            return;
        }
        this.liquidWaterGridName = liquidWaterGridName;
        // The grid is reopened before views are notified, so listeners already find the new handle
        // in place.
        this.updateLiquidWaterGrid(this.liquidWaterGridName);
        notifyLiquidWaterGridName(this.liquidWaterGridName);
    }

    /**
     * Closes the current handle first, so at most one stays open for this variable. An empty name
     * or an unmatched record leaves the field null.
     */
    private void updateLiquidWaterGrid(String gridName) {
        if (liquidWaterGrid != null) {
            liquidWaterGrid.close();
            liquidWaterGrid = null;
        }
        if (gridName != null && gridName.length() > 0) {
            GridRecord record = ModelRegistry.findRecord(gridName, GridType.LIQUID_WATER_CONTENT);
            if (record != null) {
                liquidWaterGrid = new SnowGrid(this, record);
            }
        }
    }

    public synchronized String getSnowPackEnergyGridName() {
        return this.snowPackEnergyGridName;
    }

    public synchronized void setSnowPackEnergyGridName(String snowPackEnergyGridName) {

        // Same early return and update order as setLiquidWaterGridName, for the energy grid.
        if (this.snowPackEnergyGridName != null && snowPackEnergyGridName != null && DataComparators.getStringComparator().compare(this.snowPackEnergyGridName, snowPackEnergyGridName) == 0) {
            return;
        }
        this.snowPackEnergyGridName = snowPackEnergyGridName;
        this.updateEnergyGrid(this.snowPackEnergyGridName);
        notifySnowPackEnergyGridName(this.snowPackEnergyGridName);
    }

    /**
     * Same close-then-reopen steps as updateLiquidWaterGrid, looking up an ENERGY record.
     */
    private void updateEnergyGrid(String gridName) {
        if (energyGrid != null) {
            energyGrid.close();
            energyGrid = null;
        }
        if (gridName != null && gridName.length() > 0) {
            GridRecord record = ModelRegistry.findRecord(gridName, GridType.ENERGY);
            if (record != null) {
                energyGrid = new SnowGrid(this, record);
            }
        }
    }

    public synchronized String getSnowPackTemperatureGridName() {
        return this.snowPackTemperatureGridName;
    }

    public synchronized void setSnowPackTemperatureGridName(String snowPackTemperatureGridName) {

        // Same early return and update order as setLiquidWaterGridName, for the snow pack
        // temperature grid.
        if (this.snowPackTemperatureGridName != null && snowPackTemperatureGridName != null && DataComparators.getStringComparator().compare(this.snowPackTemperatureGridName, snowPackTemperatureGridName) == 0) {
            return;
        }
        this.snowPackTemperatureGridName = snowPackTemperatureGridName;
        this.updateSnowPackTemperatureGrid(this.snowPackTemperatureGridName);
        notifySnowPackTemperatureGridName(this.snowPackTemperatureGridName);
    }

    private void updateSnowPackTemperatureGrid(String gridName) {
        if (snowPackTemperatureGrid != null) {
            snowPackTemperatureGrid.close();
            snowPackTemperatureGrid = null;
        }
        if (gridName != null && gridName.length() > 0) {
            // Snow pack temperature and surface temperature both look up TEMPERATURE records, so
            // only the name tells the two apart.
            GridRecord record = ModelRegistry.findRecord(gridName, GridType.TEMPERATURE);
            if (record != null) {
                snowPackTemperatureGrid = new SnowGrid(this, record);
            }
        }
    }

    public synchronized String getSurfaceAlbedoGridName() {
        return this.surfaceAlbedoGridName;
    }

    public synchronized void setSurfaceAlbedoGridName(String surfaceAlbedoGridName) {

        // Same early return and update order as setLiquidWaterGridName, for the albedo grid.
        if (this.surfaceAlbedoGridName != null && surfaceAlbedoGridName != null && DataComparators.getStringComparator().compare(this.surfaceAlbedoGridName, surfaceAlbedoGridName) == 0) {
            return;
        }
        this.surfaceAlbedoGridName = surfaceAlbedoGridName;
        this.updateAlbedoGrid(this.surfaceAlbedoGridName);
        notifySurfaceAlbedoGridName(this.surfaceAlbedoGridName);
    }

    private void updateAlbedoGrid(String gridName) {
        if (albedoGrid != null) {
            albedoGrid.close();
            albedoGrid = null;
        }
        if (gridName != null && gridName.length() > 0) {
            GridRecord record = ModelRegistry.findRecord(gridName, GridType.ALBEDO);
            if (record != null) {
                albedoGrid = new SnowGrid(this, record);
            }
        }
    }

    public synchronized String getSnowPackDepthGridName() {
        return this.snowPackDepthGridName;
    }

    public synchronized void setSnowPackDepthGridName(String snowPackDepthGridName) {

        // Same early return and update order as setLiquidWaterGridName, for the depth grid.
        if (this.snowPackDepthGridName != null && snowPackDepthGridName != null && DataComparators.getStringComparator().compare(this.snowPackDepthGridName, snowPackDepthGridName) == 0) {
            return;
        }
        this.snowPackDepthGridName = snowPackDepthGridName;
        this.updateDepthGrid(this.snowPackDepthGridName);
        notifySnowPackDepthGridName(this.snowPackDepthGridName);
    }

    private void updateDepthGrid(String gridName) {
        if (depthGrid != null) {
            depthGrid.close();
            depthGrid = null;
        }
        if (gridName != null && gridName.length() > 0) {
            GridRecord record = ModelRegistry.findRecord(gridName, GridType.SNOW_DEPTH);
            if (record != null) {
                depthGrid = new SnowGrid(this, record);
            }
        }
    }

    /**
     * Returns the name of the grid specified as the snowWaterEquivalent.
     *
     * @return String snowWaterEquivalent grid name
     */
    public synchronized String getSnowWaterEquivalentGridName() {
        return snowWaterEquivalentGridName;
    }

    /**
     * Sets the name of the snowWaterEquivalentGrid to be used.
     *
     * @param snowWaterEquivalentName String snowWaterEquivalent grid name
     */
    public synchronized void setSnowWaterEquivalentGridName(String snowWaterEquivalentName) {
        // Same early return and update order as setLiquidWaterGridName, for the snow water
        // equivalent grid.
        if (snowWaterEquivalentGridName != null && snowWaterEquivalentName != null && DataComparators.getStringComparator().compare(snowWaterEquivalentGridName, snowWaterEquivalentName) == 0) {
            return;
        }

        snowWaterEquivalentGridName = snowWaterEquivalentName;
        updateSnowWaterEquivalentGrid(snowWaterEquivalentGridName);
        notifySnowWaterEquivalentGridName(snowWaterEquivalentGridName);
    }

    private void updateSnowWaterEquivalentGrid(String gridName) {
        if (snowWaterEquivalentGrid != null) {
            snowWaterEquivalentGrid.close();
            snowWaterEquivalentGrid = null;
        }
        if (gridName != null && gridName.length() > 0) {
            GridRecord record = ModelRegistry.findRecord(gridName, GridType.SNOW_WATER_EQUIVALENT);
            if (record != null) {
                snowWaterEquivalentGrid = new SnowGrid(this, record);
            }
        }
    }

    public synchronized String getSurfaceTemperatureGridName() {
        return surfaceTemperatureGridName;
    }

    public synchronized void setSurfaceTemperatureGridName(String surfaceTemperatureName) {
        // Same early return and update order as setLiquidWaterGridName, for the surface
        // temperature grid.
        if (surfaceTemperatureGridName != null && surfaceTemperatureName != null && DataComparators.getStringComparator().compare(surfaceTemperatureGridName, surfaceTemperatureName) == 0) {
            return;
        }

        surfaceTemperatureGridName = surfaceTemperatureName;
        updateSurfaceTemperatureGrid(surfaceTemperatureGridName);
        notifySurfaceTemperatureGridName(surfaceTemperatureGridName);
    }

    private void updateSurfaceTemperatureGrid(String gridName) {
        if (surfaceTemperatureGrid != null) {
            surfaceTemperatureGrid.close();
            surfaceTemperatureGrid = null;
        }
        if (gridName != null && gridName.length() > 0) {
            // Looks up a TEMPERATURE record, the same type used for the snow pack temperature
            // grid.
            GridRecord record = ModelRegistry.findRecord(gridName, GridType.TEMPERATURE);

            if (record != null) {
                surfaceTemperatureGrid = new SnowGrid(this, record);
            }
        }
    }

    /**
     * Returns the <code>GridRecord</code> of the liquid water grid, if it exists.
     *
     * @return GridRecord liquid water grid
     */
    private GridRecord findLiquidWaterDataSource() {
        // Each finder pairs a current grid name with its grid type and leaves reporting to
        // findDataSource, which sends a message for every name it cannot resolve.
        return findDataSource(getLiquidWaterGridName(), GridType.LIQUID_WATER_CONTENT);
    }

    /**
     * Returns the <code>GridRecord</code> of the snow pack energy grid, if it exists.
     *
     * @return GridRecord energy grid
     */
    private GridRecord findEnergyDataSource() {
        return findDataSource(getSnowPackEnergyGridName(), GridType.ENERGY);
    }

    /**
     * Returns the <code>GridRecord</code> of the snow pack temperature grid, if it exists.
     *
     * @return GridRecord temperature grid
     */
    private GridRecord findTemperatureDataSource() {
        return findDataSource(getSnowPackTemperatureGridName(), GridType.TEMPERATURE);
    }

    /**
     * Returns the <code>GridRecord</code> of the surface albedo grid, if it exists.
     *
     * @return GridRecord albedo grid
     */
    private GridRecord findAlbedoDataSource() {
        return findDataSource(getSurfaceAlbedoGridName(), GridType.ALBEDO);
    }

    /**
     * Returns the <code>GridRecord</code> of the snow pack depth grid, if it exists.
     *
     * @return GridRecord depth grid
     */
    private GridRecord findDepthDataSource() {
        return findDataSource(getSnowPackDepthGridName(), GridType.SNOW_DEPTH);
    }

    /**
     * Returns the <code>GridRecord</code> of the snow water equivalent grid, if it exists.
     *
     * @return GridRecord snowWaterEquivalent grid
     */
    private GridRecord findSnowWaterEquivalentDataSource() {
        return findDataSource(getSnowWaterEquivalentGridName(), GridType.SNOW_WATER_EQUIVALENT);
    }

    private GridRecord findSurfaceTemperatureDataSource() {
        // Uses the surface temperature name with the TEMPERATURE type, like the snow pack
        // temperature finder.
        return findDataSource(getSurfaceTemperatureGridName(), GridType.TEMPERATURE);
    }

    /**
     * Finds the <code>GridRecord</code> with the given name and type,
     * reporting an error if there is none.
     *
     * @param gridName name of the grid
     * @return GridRecord grid
     */
    private GridRecord findDataSource(String gridName, GridType itemType) {
        // Looks the name up in the record store from ModelRegistry, unlike loadGrid. A null or
        // empty name skips the lookup and, like an unmatched name, reports error 22100 with the
        // type and the name before returning null.
        GridRecord dss = null;

        if (gridName != null && gridName.length() > 0) {
            dss = ModelRegistry.getRecordStore().findRecord(gridName, itemType);
        }
        // Issue message if null data set
        if (dss == null) {
            Object[] args = new Object[2];
            args[0] = itemType.toString();
            args[1] = gridName;
            ErrorProcessor.notifyError(22100, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return dss;
    }

    /**
     * Get a list of all the observers for this component that are parameter views
     *
     * @return List<ParameterView> A list containing all the ParameterView observers
     */
    private List<ParameterView> getViewers() {
        // Builds a fresh list on each call holding only the observers that are ParameterView
        // instances; observers of other kinds never receive these notifications.
        List<ParameterView> o = new ArrayList<>();

        for (BasinObserver ob : super.getObservers()) {
            if (ob instanceof ParameterView) {
                o.add((ParameterView) ob);
            }
        }
        return o;
    }

    /**
     * Notifies each observer of this component that the use of default initial values has changed
     *
     * @param useDefaultInitialValues The value of use default initial values
     */
    private void notifyUseDefaultInitialValues(final boolean useDefaultInitialValues) {
        // Every notify method clears the basin maps before telling the views, so views react after
        // the maps are already reset.
        clearBasinMaps();
        for (ParameterView o : getViewers()) {
            o.useDefaultInitialValuesChanged(useDefaultInitialValues);
        }
    }

    /**
     * Notifies each observer of this component that the name of the liquid water grid has changed
     *
     * @param liquidWaterGridName The name of the liquid water grid
     */
    private void notifyLiquidWaterGridName(String liquidWaterGridName) {
        // Passes the stored name, which may be empty or null, straight to each view.
        clearBasinMaps();
        for (ParameterView o : getViewers()) {
            o.liquidWaterGridNameChanged(liquidWaterGridName);
        }
    }

    /**
     * Notifies each observer of this component that the name of the snow pack energy grid has changed
     *
     * @param snowPackEnergyGridName The name of the snow pack energy grid
     */
    private void notifySnowPackEnergyGridName(String snowPackEnergyGridName) {
        clearBasinMaps();
        for (ParameterView o : getViewers()) {
            o.snowPackEnergyGridNameChanged(snowPackEnergyGridName);
        }
    }

    /**
     * Notifies each observer of this component that the name of the snow pack temperature grid has changed
     *
     * @param snowPackTemperatureGridName The name of the snow pack temperature grid
     */
    private void notifySnowPackTemperatureGridName(String snowPackTemperatureGridName) {
        clearBasinMaps();
        for (ParameterView o : getViewers()) {
            o.snowPackTemperatureGridNameChanged(snowPackTemperatureGridName);
        }
    }

    /**
     * Notifies each observer of this component that the name of the snow surface albedo grid has changed
     *
     * @param surfaceAlbedoGridName The name of the snow surface albedo grid
     */
    private void notifySurfaceAlbedoGridName(String surfaceAlbedoGridName) {
        clearBasinMaps();
        for (ParameterView o : getViewers()) {
            o.surfaceAlbedoGridNameChanged(surfaceAlbedoGridName);
        }
    }

    /**
     * Notifies each observer of this component that the name of the snow pack depth grid has changed
     *
     * @param snowPackDepthGridName The name of the snow pack depth grid
     */
    private void notifySnowPackDepthGridName(String snowPackDepthGridName) {
        clearBasinMaps();
        for (ParameterView o : getViewers()) {
            o.snowPackDepthGridNameChanged(snowPackDepthGridName);
        }
    }

    private void notifySnowWaterEquivalentGridName(String snowWaterEquivalentGridName) {
        // Same clear-then-notify order as the other notify methods, for the snow water equivalent
        // grid name.
        clearBasinMaps();
        for (ParameterView o : getViewers()) {
            o.snowWaterEquivalentGridNameChanged(snowWaterEquivalentGridName);
        }
    }

    private void notifySurfaceTemperatureGridName(String surfaceTemperatureGridName) {
        // Same clear-then-notify order as the other notify methods, for the surface temperature
        // grid name.
        clearBasinMaps();
        for (ParameterView o : getViewers()) {
            o.surfaceTemperatureGridNameChanged(surfaceTemperatureGridName);
        }
    }
}
