/*
 * Gridded temperature-index snow model. It sets up snow state in each grid cell of a basin and
 * reduces that state back to basin averages. Five initial conditions each have their own selection
 * of default, constant or grid: snow water equivalent, cold content, liquid water, cold content
 * ATI and melt rate ATI. Their setters record names and selections and push them down to gridded
 * child models through the propagate methods. setBasinInfo must run before the state methods,
 * because it supplies the element list that updateElements, updateStates, the reset, apply and
 * setAll helpers and summarize all iterate. updateStates applies the initial conditions in a fixed
 * order, then storage, and turns any failed grid load into a ModelException2.
 */
package hms.model.basin.snow;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.GridData;
import hec.heclib.grid.HRAP;
import hec.heclib.util.HecDouble;
import hec.heclib.util.intContainer;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.met.snow.SnowMethod;
import hms.util.PropertyEntry;
import hms.model.DoubleParameter;
import hms.model.ModelException;
import hms.model.OptionValue;
import hms.model.Parameter2;
import hms.model.TemporalParams;
import hms.model.TimeStep;
import hms.model.basin.BasinElement5;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinState;
import hms.model.basin.DualRecordElement;
import hms.model.data.DataComparators;
import hms.model.data.grid.DataItem;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.DataSourceEditor;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.TableData;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.temperature.MetMethodType;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 *  Gridded Snow temperature index model.
 *
 */
public class GriddedTemperatureIndexSnow extends TemperatureIndexSnowBase implements GriddedSnowSource {

    private static final Logger logger = Logger.getLogger(GriddedTemperatureIndexSnow.class.getName());

    /**
     * Template selectors for the five initial conditions, each built with DEFAULT_VALUE. The first
     * constructor passes them to new TemporalParams to build the per-instance stores, and
     * parameterList holds them so createParameter can search them by name.
     */
    private static final TemporalParams sweInitial = new TemporalParams(GriddedSnowParameter.SWE_INITIAL_TYPE,
            InitialConditionMethod.DEFAULT_VALUE);
    private static final TemporalParams ccInitial = new TemporalParams(GriddedSnowParameter.CC_INITIAL_TYPE,
            InitialConditionMethod.DEFAULT_VALUE);
    private static final TemporalParams liquidInitial = new TemporalParams(GriddedSnowParameter.LIQUID_INITIAL_TYPE,
            InitialConditionMethod.DEFAULT_VALUE);
    private static final TemporalParams ccAtiInitial = new TemporalParams(GriddedSnowParameter.CC_ATI_INITIAL_TYPE,
            InitialConditionMethod.DEFAULT_VALUE);
    private static final TemporalParams meltAtiInitial = new TemporalParams(GriddedSnowParameter.MELT_ATI_INITIAL_TYPE,
            InitialConditionMethod.DEFAULT_VALUE);

    /**
     * Template constant parameters for the five initial conditions, each with its own ParamRange
     * and unit pair: MM/IN for snow water equivalent and cold content, % for liquid water, C/F for
     * cold content ATI, and a degree-day pair for melt rate ATI. The per-instance parameters are
     * built from these templates, one value per time window of the basin link.
     */
    private static final DoubleParameter sweConstant = new DoubleParameter(GriddedSnowParameter.CONSTANT_SWE_VALUE,
            new ParamRange(0, 254000, 4, Dimension2.LENGTH_SHORT, "MM", "IN"));
    private static final DoubleParameter ccConstant = new DoubleParameter(GriddedSnowParameter.CONSTANT_CC_VALUE,
            new ParamRange(-254, 0, 4, Dimension2.LENGTH_SHORT, "MM", "IN"));
    private static final DoubleParameter liquidConstant = new DoubleParameter(GriddedSnowParameter.CONSTANT_LIQUID_VALUE,
            new ParamRange(0, 10, 4, Dimension2.NON_DIMENSIONAL, "%", "%"));
    private static final DoubleParameter ccAtiConstant = new DoubleParameter(GriddedSnowParameter.CONSTANT_CCATI_VALUE,
            new ParamRange(-31.6667, 10, 4, Dimension2.TEMPERATURE, "C", "F"));
    private static final DoubleParameter meltAtiConstant = new DoubleParameter(GriddedSnowParameter.CONSTANT_MELTATI_VALUE,
            new ParamRange(-17.7778, 1000, 4, Dimension2.OTHER_DIMENSION, "DEG C-DAY", "DEG F-DAY"));

    /**
     * Lookup list for createParameter. It is searched case-insensitively and the first match wins,
     * so an entry listed more than once is still returned only once.
     */
    private static final List<Parameter2<?>> parameterList = new ArrayList<Parameter2<?>>();

    static {
        // Constant templates are registered first, then the initial-condition selectors;
        // createParameter builds a new parameter from an entry only when that entry is a
        // DoubleParameter.
        parameterList.add(sweConstant);
        parameterList.add(ccConstant);
        parameterList.add(liquidConstant);
        parameterList.add(ccAtiConstant);
        parameterList.add(ccAtiConstant);
        parameterList.add(meltAtiConstant);

        parameterList.add(sweInitial);
        parameterList.add(ccInitial);
        parameterList.add(liquidInitial);
        parameterList.add(ccAtiInitial);
        parameterList.add(meltAtiInitial);
    }

    /**
     * Per-instance selection of how each initial condition is set: DEFAULT_VALUE, CONSTANT_VALUE
     * or INITIAL_GRID. updateStates, validate, writeSummary and the three parameter-list methods
     * all branch on these selections.
     */
    private final TemporalParams sweStore;
    private final TemporalParams ccStore;
    private final TemporalParams liquidStore;
    private final TemporalParams ccAtiStore;
    private final TemporalParams meltAtiStore;

    /**
     * Names of the initial-condition grids. The copy constructor assigns them directly, while the
     * synchronized setters also replace the matching watcher and propagate the name to gridded
     * children.
     */
    String sweGrid;

    String ccGrid;

    String liquidGrid;

    String ccAtiGrid;

    String meltAtiGrid;

    /**
     * Name of the grid read as STORAGE_CAPACITY. loadStorageGrid loads it, and applyStorage seeds
     * each element's storage from it after every state reset.
     */
    private String interceptionGrid;

    /**
     * Per-instance constants used when a selection is CONSTANT_VALUE. updateStates reads the
     * current double from each range, and setTimeIndex chooses which time window that is.
     */
    private final DoubleParameter sweParam;
    private final DoubleParameter ccParam;
    private final DoubleParameter liquidParam;
    private final DoubleParameter ccAtiParam;
    private final DoubleParameter meltAtiParam;

    /**
     * Elevation grid name. It is registered as a data source, written in the summary and
     * propagated to children, but updateStates never reads it.
     */
    private String elevationGrid;
    /**
     * Watchers created by the grid-name setters when the registry holds a record for the name.
     * Each setter disposes the previous watcher first, so at most one watcher per grid is held.
     * storageHolder tracks the interception grid.
     */
    private GridRecordWatcher elevationHolder;
    private GridRecordWatcher ccHolder;
    private GridRecordWatcher ccAtiHolder;
    private GridRecordWatcher storageHolder;
    private GridRecordWatcher liquidHolder;
    private GridRecordWatcher meltAtiHolder;
    private GridRecordWatcher sweHolder;

    /**
     * Grid elements supplied by setBasinInfo. Every state method iterates this list, so those
     * methods can only run after setBasinInfo.
     */
    private List<BasinElement5> basinElements;

    /**
     * Lower and upper HRAP bounds of the basin grid; setBasinInfo replaces both.
     */
    private HRAP lowerHrap = new HRAP();
    private HRAP upperHrap = new HRAP();

    /**
     * Gate for updateElements. setBasinInfo sets it and a full pass of updateElements clears it,
     * so repeated calls do nothing until the basin information is set again.
     */
    private boolean initialized = true;

    /**
     * Data source editor built by initDataSource in both constructors; initialize asks it to
     * initialize its sources.
     */
    GriddedSnowDataSourceEditor gridProvider;

    /**
     * Builds a model with every initial condition at DEFAULT_VALUE for the given basin link.
     */
    public GriddedTemperatureIndexSnow(BasinLink g) {
        super(g);

        // The link's time window count sizes each constant parameter, so that setTimeIndex can
        // later select one window.
        int timeWindows = g.getTimeWindowCount();

        sweStore = new TemporalParams(sweInitial);
        ccStore = new TemporalParams(ccInitial);
        liquidStore = new TemporalParams(liquidInitial);
        ccAtiStore = new TemporalParams(ccAtiInitial);
        meltAtiStore = new TemporalParams(meltAtiInitial);

        // Each per-instance constant starts from its static template and holds timeWindows values.
        sweParam = new DoubleParameter(sweConstant, timeWindows);
        ccParam = new DoubleParameter(ccConstant, timeWindows);
        liquidParam = new DoubleParameter(liquidConstant, timeWindows);
        ccAtiParam = new DoubleParameter(ccAtiConstant, timeWindows);
        meltAtiParam = new DoubleParameter(meltAtiConstant, timeWindows);

        // assign these values after the parameters are created
        sweStore.setSelection(InitialConditionMethod.DEFAULT_VALUE);
        ccStore.setSelection(InitialConditionMethod.DEFAULT_VALUE);
        liquidStore.setSelection(InitialConditionMethod.DEFAULT_VALUE);
        ccStore.setSelection(InitialConditionMethod.DEFAULT_VALUE);
        meltAtiStore.setSelection(InitialConditionMethod.DEFAULT_VALUE);

        // The editor is created last because it is handed this model once all fields are set.
        initDataSource();
    }

    /**
     * Copy constructor that takes selections, constant parameters and grid names from s. Grid
     * names are assigned to the fields directly, so no watchers are created and nothing is
     * propagated to children here. The element list and HRAP bounds are not taken from s, so
     * setBasinInfo is still needed before any state method runs.
     */
    public GriddedTemperatureIndexSnow(GriddedTemperatureIndexSnow s, BasinLink g) {
        super(s, g);

        // The stores are built from s's stores, and then each selection is set explicitly from s's
        // current state.
        sweStore = new TemporalParams(s.getSweStore());
        ccStore = new TemporalParams(s.getCcStore());
        liquidStore = new TemporalParams(s.getLiquidStore());
        ccAtiStore = new TemporalParams(s.getCcAtiStore());
        meltAtiStore = new TemporalParams(s.getMeltAtiStore());

        sweStore.setSelection(s.getSweState());
        ccStore.setSelection(s.getCcState());
        liquidStore.setSelection(s.getLiquidState());
        ccAtiStore.setSelection(s.getCcAtiState());
        meltAtiStore.setSelection(s.getMeltAtiState());

        // Constant parameters are built from s's parameters, so the values for every time window
        // come from s.
        sweParam = new DoubleParameter(s.getSweParam());
        ccParam = new DoubleParameter(s.getCcParam());
        liquidParam = new DoubleParameter(s.getLiquidParam());
        ccAtiParam = new DoubleParameter(s.getCcAtiParam());
        meltAtiParam = new DoubleParameter(s.getMeltAtiParam());

        sweGrid = s.getSweGrid();
        ccGrid = s.getCcGrid();
        ccAtiGrid = s.getCcAtiGrid();
        interceptionGrid = s.getInterceptionGrid();
        liquidGrid = s.getLiquidGrid();
        meltAtiGrid = s.getMeltAtiGrid();

        elevationGrid = s.getElevationGrid();

        initDataSource();
    }

    /**
     * Private accessors that the copy constructor uses to read another instance's stores and
     * parameters.
     */
    private TemporalParams getSweStore() {
        return sweStore;
    }

    private TemporalParams getCcStore() {
        return ccStore;
    }

    private TemporalParams getCcAtiStore() {
        return ccAtiStore;
    }

    private TemporalParams getLiquidStore() {
        return liquidStore;
    }

    private TemporalParams getMeltAtiStore() {
        return meltAtiStore;
    }

    private DoubleParameter getSweParam() {
        return sweParam;
    }

    private DoubleParameter getCcParam() {
        return ccParam;
    }

    private DoubleParameter getLiquidParam() {
        return liquidParam;
    }

    private DoubleParameter getMeltAtiParam() {
        return meltAtiParam;
    }

    public DoubleParameter getCcAtiParam() {
        return ccAtiParam;
    }

    /**
     * Creates the grid data source editor over the shared record store from ModelRegistry, with
     * this model as its owner.
     */
    private void initDataSource() {
        gridProvider = new GriddedSnowDataSourceEditor(this, ModelRegistry.getRecordStore());
    }

    /**
     * Base initialization runs first, then the data source editor initializes its sources.
     */
    @Override
    public void initialize() {
        super.initialize();

        gridProvider.initializeSources();
    }

    /**
     * Counts configuration errors, reports each one to the display list, and adds the base class
     * count. The met model must have both a precipitation method and a temperature method. A
     * CONSTANT_VALUE selection needs a valid range whose value passes checkRange. An INITIAL_GRID
     * selection needs a non-blank grid name that the record store can load and that reports itself
     * available. DEFAULT_VALUE needs nothing. Example: no precipitation method plus INITIAL_GRID
     * cold content with a blank name gives 2 before super.validate is added.
     */
    @Override
    public int validate() {
        int count = 0;

        // check grids before using

        BasinLink bl = getBasinLink();
        Object args[] = new Object[] {bl.getName()};

        MetModel mm = bl.getMetModel();

        // Both met-model checks run even when the first one fails, so the count can include both.
        if (mm.getPrecipMethod().equals(PrecipMethod.NONE_PRECIP)) {
            reportError(21451, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        if (mm.getTemperatureMethod().equals(MetMethodType.NO_TEMPERATURE)) {
            reportError(21453, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }

        // An invalid range is reported instead of being range-checked, so each constant adds at
        // most one error to the count.
        OptionValue state = sweStore.getSelection();

        if (state == InitialConditionMethod.CONSTANT_VALUE) {
            ParamRange sr = getSweRange();

            if (sr.isValid() == false) {
                reportError(21520, new Object[]{bl.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {

                if (sr.checkRange() != 0) {
                    reportError(21521, new Object[]{bl.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        } else if (state == InitialConditionMethod.INITIAL_GRID) {
            // A null or blank name is reported without trying to load anything.
            String sweName = getSweGrid();

            if (sweName == null || sweName.isBlank()) {
                reportError(21459, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {
                // loadSweGrid already reports its own error when the record is missing, so a
                // missing grid can produce two messages while adding one to the count.
                // isAvailable(false) is checked only when a record came back.
                GridRecord sweGrid = loadSweGrid();
                if (sweGrid == null || sweGrid.checkAllRecords(false) == false) {
                    reportError(21481, new Object[]{sweName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        }

        // The cold content, liquid water, cold content ATI and melt rate ATI blocks below follow
        // the same constant or grid pattern, each with its own messages and loader.
        state = ccStore.getSelection();

        if (state == InitialConditionMethod.CONSTANT_VALUE) {
            ParamRange sr = getCcRange();

            if (sr.isValid() == false) {
                reportError(21522, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {

                if (sr.checkRange() != 0) {
                    reportError(21523, new Object[]{bl.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        } else if (state == InitialConditionMethod.INITIAL_GRID) {
            String ccName = getCcGrid();

            if (ccName == null || ccName.isBlank()) {
                reportError(21454, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {
                GridRecord ccGrid = loadCcGrid();

                if (ccGrid == null || ccGrid.checkAllRecords(false) == false) {
                    reportError(21476, new Object[]{ccName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        }

        state = liquidStore.getSelection();

        if (state == InitialConditionMethod.CONSTANT_VALUE) {
            ParamRange sr = getLiquidRange();

            if (sr.isValid() == false) {
                reportError(21524, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {

                if (sr.checkRange() != 0) {
                    reportError(21525, new Object[]{bl.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        } else if (state == InitialConditionMethod.INITIAL_GRID) {
            String liquidName = getLiquidGrid();

            if (liquidName == null || liquidName.isBlank()) {
                reportError(21457, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {
                GridRecord liquidGrid = loadLiquidGrid();

                if (liquidGrid == null || liquidGrid.checkAllRecords(false) == false) {
                    reportError(21479, new Object[]{liquidName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        }

        state = ccAtiStore.getSelection();

        if (state == InitialConditionMethod.CONSTANT_VALUE) {
            ParamRange sr = getCcAtiRange();

            if (sr.isValid() == false) {
                reportError(21526, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {

                if (sr.checkRange() != 0) {
                    reportError(21527, new Object[]{bl.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        } else if (state == InitialConditionMethod.INITIAL_GRID) {
            String ccAtiName = getCcAtiGrid();

            if (ccAtiName == null || ccAtiName.isBlank()) {
                reportError(21455, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {
                GridRecord ccAtiGrid = loadCcAtiGrid();

                if (ccAtiGrid == null || ccAtiGrid.checkAllRecords(false) == false) {
                    reportError(21477, new Object[]{ccAtiName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        }

        state = meltAtiStore.getSelection();

        if (state == InitialConditionMethod.CONSTANT_VALUE) {
            ParamRange sr = getMeltAtiRange();

            if (sr.isValid() == false) {
                reportError(21528, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {

                if (sr.checkRange() != 0) {
                    reportError(21529, new Object[]{bl.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        } else if (state == InitialConditionMethod.INITIAL_GRID) {
            String meltAtiName = getMeltAtiGrid();

            if (meltAtiName == null || meltAtiName.isBlank()) {
                reportError(21458, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            } else {
                GridRecord meltAtiGrid = loadMeltAtiGrid();

                if (meltAtiGrid == null || meltAtiGrid.checkAllRecords(false) == false) {
                    reportError(21480, new Object[]{meltAtiName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            }
        }

        // Base class checks run after this class's checks, so the returned count is the total from
        // both.
        count += super.validate();

        return count;
    }

    @Override
    public SnowMethod getType() {
        return SnowMethod.GRIDDED_TEMPERATURE_INDEX;
    }

    @Override
    public boolean isAccumulating() {
        return false;
    }

    @Override
    public boolean isGridded() {
        return true;
    }

    /**
     * Adds a DataReference for every non-empty grid name after the base sources, tagged with the
     * GridType its loader uses. Null and empty names are skipped. The interception grid is
     * registered as STORAGE_CAPACITY, which matches loadStorageGrid.
     */
    @Override
    public void addDataSources(DataSet sources) {
        super.addDataSources(sources);

        String gridName = getCcAtiGrid();
        if (gridName != null && gridName.length() > 0) {
            sources.add(new DataReference(sources, gridName, GridType.COLD_CONTENT_ATI));
        }
        gridName = getCcGrid();
        if (gridName != null && gridName.length() > 0) {
            sources.add(new DataReference(sources, gridName, GridType.COLD_CONTENT));
        }
        gridName = getElevationGrid();
        if (gridName != null && gridName.length() > 0) {
            sources.add(new DataReference(sources, gridName, GridType.ELEVATION));
        }
        gridName = getInterceptionGrid();
        if (gridName != null && gridName.length() > 0) {
            sources.add(new DataReference(sources, gridName, GridType.STORAGE_CAPACITY));
        }
        gridName = getLiquidGrid();
        if (gridName != null && gridName.length() > 0) {
            sources.add(new DataReference(sources, gridName, GridType.LIQUID_WATER_CONTENT));
        }
        gridName = getMeltAtiGrid();
        if (gridName != null && gridName.length() > 0) {
            sources.add(new DataReference(sources, gridName, GridType.MELT_RATE_ATI));
        }
        gridName = getSweGrid();
        if (gridName != null && gridName.length() > 0) {
            sources.add(new DataReference(sources, gridName, GridType.SNOW_WATER_EQUIVALENT));
        }
    }

    /**
     * Takes the element list and HRAP bounds from the basin state, then hands this model to every
     * element.
     */
    @Override
    public void setBasinInfo(BasinState bc) {
        basinElements = bc.getElements();
        int numSubBasins = basinElements.size();
        double basinArea = bc.getArea();

        lowerHrap = bc.getLowerHrap();
        upperHrap = bc.getUpperHrap();

        // The list and bounds are stored before this check. A basin with no elements or zero area
        // therefore throws ModelException2 after they were replaced, but before any element is
        // told about this model.
        if (numSubBasins == 0 || basinArea == 0.0) {
            throw new ModelException();
        }

        // Setting the flag re-arms updateElements, which clears it again after a complete pass.
        initialized = true;
        updateElements();
    }

    private List<BasinElement5> getBasinElements() {
        return basinElements;
    }

    /**
     * Tell each subbasin about this snow model.
     */
    public void updateElements() {
        // Returns at once unless setBasinInfo has re-armed the flag since the last complete pass.
        if (!this.initialized) {
            return;
        }

        List<BasinElement5> cs = getBasinElements();

        try {
            // If setSnowModel throws ModelException2, the error is reported with this model's
            // element name and rethrown. The flag is left set, so a later call retries all
            // elements.
            for (BasinElement5 i : cs) {
                if (this.initialized) // because callback might reset
                {
                    i.setSnowModel(this);
                }
            }
        } catch (ModelException me) {
            Object args[] = new Object[1];
            args[0] = getElementName();

            ErrorProcessor.notifyError(21501, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

            throw me;
        }

        // Cleared only after every element was handled without an exception.
        this.initialized = false;
    }

    /**
     * Sets cold content to 0.0 on each element's primary snow state only. Secondary states of
     * dual-record elements keep their values.
     */
    private void resetCc() {
        for (BasinElement5 i : getBasinElements()) {
            GriddedSnowState r = (GriddedSnowState) i.getSnowState();

            r.setColdContent(0.0);
        }
    }

    /**
     * Initialize subbasins from grid values at each element's grid location.
     *
     * @return 0 if successful, -1 if fails
     */
    private int applyCc(LocalDateTime dt, GridRecord inRecord) {
        // getGridData reports its status through this container. Status 0 means grid values are
        // used; anything else takes the fallback branch below.
        intContainer icContainer = new intContainer();

        GridData inData = inRecord.getGridDataAt(dt, 1, icContainer);

        // if specified date/time not found, and dss file, look for
        // exact time in dss file
        if (inData == null || icContainer.value != 0) {
            // The retry happens only when the pathname has empty D and E parts. Otherwise the
            // failed dated read stands, and every element falls back to 0.0.
            String filename = inRecord.getPathnameString();

            DSSPathname p = new DSSPathname(filename);

            if (p.dPart().length() == 0 && p.ePart().length() == 0) {
                inData = inRecord.getGridData(1, icContainer);
            }
        }

        // Counts elements whose cell held the missing marker; it is reported against the element
        // count.
        int noMissing = 0;

        List<BasinElement5> ve = getBasinElements();
        int numberWindows = ve.size();

        // Only a zero status, from either the dated read or the undated retry, reads values from
        // inData.
        if (icContainer.value == 0) {
            // apply values from grid
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                // Each element reads the cell at its location. The same value goes to
                // the primary state and, for a DualRecordElement, to its secondary state as well.
                double value = i.getLocation().getValueIn(inData);

                // missing cell value
                if (value == -Float.MAX_VALUE) {
                    noMissing++;
                    // A missing cell is stored as 0.0, so every element still gets a value even if
                    // an error follows.
                    value = 0.0;
                }

                r.setColdContent(value);

                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();
                    kr.setColdContent(value);
                }
            }
        } else {
            // no grid, set cold content initial condition to
            // 0
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                r.setColdContent(0.0);
                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();
                    kr.setColdContent(0.0);
                }
            }

            // everything had a missing value
            noMissing = numberWindows;
        }

        // Missing values only cause a warning when the met model allows missing data. Otherwise an
        // error is reported and -1 returned, which updateStates turns into a ModelException2.
        // Example: 4 elements with 1 missing cell give a warning with arguments 1 and 4, or -1
        // when missing data is not allowed.
        if (noMissing > 0) {

            if (getBasinLink().getMetModel().isMissingDataAllowed()) {
                // OK to continue
                Object args[] = new Object[3];

                args[0] = Integer.toString(noMissing);
                args[1] = Integer.toString(numberWindows);
                args[2] = getElementName();
                ErrorProcessor.notifyError(21503, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                Object args[] = new Object[1];

                args[0] = getElementName();

                ErrorProcessor.notifyError(21513, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        return 0;
    }

    /**
     * Resets cold content ATI to 32.0 rather than 0.0 on each primary snow state; applyCcAti uses
     * the same value for missing cells and for the no-grid case.
     */
    private void resetCcAti() {
        for (BasinElement5 i : getBasinElements()) {
            GriddedSnowState r = (GriddedSnowState) i.getSnowState();

            r.setColdContentAti(32.0);
        }
    }

    /**
     * Initialize subbasins from grid values at each element's grid location.
     *
     * @return 0 if successful, -1 if fails
     */
    private int applyCcAti(LocalDateTime dt, GridRecord inRecord) {
        // Follows the flow of applyCc: a dated read, then an undated retry for pathnames without D
        // and E parts. Missing cells and the no-grid case both get 32.0 here.
        intContainer icContainer = new intContainer();

        GridData inData = inRecord.getGridDataAt(dt, 1, icContainer);

        // if specified date/time not found, and dss file, look for
        // exact time in dss file
        if (inData == null || icContainer.value != 0) {
            String filename = inRecord.getPathnameString();

            DSSPathname p = new DSSPathname(filename);

            if (p.dPart().length() == 0 && p.ePart().length() == 0) {
                inData = inRecord.getGridData(1, icContainer);
            }
        }

        int noMissing = 0;

        List<BasinElement5> ve = getBasinElements();
        int numberWindows = ve.size();

        if (icContainer.value == 0) {
            // apply values from grid
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                double value = i.getLocation().getValueIn(inData);

                // missing cell value
                if (value == -Float.MAX_VALUE) {
                    noMissing++;
                    // The missing marker becomes 32.0, the same value resetCcAti uses.
                    value = 32.0;
                }

                r.setColdContentAti(value);

                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();
                    kr.setColdContentAti(value);
                }
            }
        } else {
            // no grid, set cold content ati initial condition to
            // 32
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                r.setColdContentAti(32.0);
                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();
                    kr.setColdContentAti(32.0);
                }
            }

            // everything had a missing value
            noMissing = numberWindows;
        }

        // Same outcome as in applyCc, but with this condition's own warning and error messages.
        if (noMissing > 0) {

            if (getBasinLink().getMetModel().isMissingDataAllowed()) {
                // OK to continue
                Object args[] = new Object[3];

                args[0] = Integer.toString(noMissing);
                args[1] = Integer.toString(numberWindows);
                args[2] = getElementName();
                ErrorProcessor.notifyError(21504, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                Object args[] = new Object[1];

                args[0] = getElementName();

                ErrorProcessor.notifyError(21514, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        return 0;
    }

    /**
     * Zeroes storage on each primary state. updateStates always calls this just before
     * applyStorage.
     */
    private void resetAccumulators() {
        for (BasinElement5 i : getBasinElements()) {
            GriddedSnowState r = (GriddedSnowState) i.getSnowState();

            r.setStorage(0.0);
        }
    }

    /**
     * Initialize subbasins from grid values at each element's grid location.
     *
     * @return 0 if successful, -1 if fails
     */
    private int applyStorage(LocalDateTime dt, GridRecord inRecord) {
        // Differs from the other apply methods: a null record is allowed, there is no undated
        // retry, and only status -1 throws away the grid that was read.
        GridData inData = null;

        intContainer icContainer = new intContainer();

        if (inRecord != null) {
            inData = inRecord.getGridDataAt(dt, 1, icContainer);

            // Only status -1 clears inData here; any other nonzero status keeps whatever
            // getGridData returned.
            if (icContainer.value == -1) {
                inData = null;
            }
        }

        List<BasinElement5> ve = getBasinElements();
        int numberWindows = ve.size();
        int noMissing = 0;

        // A non-null grid is applied cell by cell; otherwise every element, secondary states
        // included, gets 0.0 storage.
        if (inData != null) {
            // apply values from grid
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                double value = i.getLocation().getValueIn(inData);

                // missing cell value
                if (value == -Float.MAX_VALUE) {
                    noMissing++;
                    value = 0.0;
                }

                r.setStorage(value);

                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();
                    kr.setStorage(value);
                }
            }
        } else {
            // no grid, set initial condition to 0
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                r.setStorage(0.0);
                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();
                    kr.setStorage(0.0);
                }
            }

            // everything had a missing value
            noMissing = numberWindows;
        }

        // Missing-cell checks run only when a grid was read. When no interception grid is named or
        // found, storage is set to 0.0 with no message and 0 is returned.
        if (inData != null) {

            if (noMissing > 0) {

                if (getBasinLink().getMetModel().isMissingDataAllowed()) {
                    // OK to continue
                    Object args[] = new Object[3];

                    args[0] = Integer.toString(noMissing);
                    args[1] = Integer.toString(numberWindows);
                    args[2] = getElementName();
                    ErrorProcessor.notifyError(21505, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    Object args[] = new Object[1];

                    args[0] = getElementName();

                    ErrorProcessor.notifyError(21515, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    return -1;
                }
            }

        }

        return 0;
    }

    /**
     * Zeroes liquid water on primary states only.
     */
    private void resetLiquid() {
        for (BasinElement5 i : getBasinElements()) {
            GriddedSnowState r = (GriddedSnowState) i.getSnowState();

            r.setLiquidWater(0.0);
        }
    }

    /**
     * Initialize subbasins from grid values at each element's grid location.
     *
     * @return 0 if successful, -1 if fails
     */
    private int applyLiquid(LocalDateTime dt, GridRecord inRecord) {
        // Same pattern as applyCc: a dated read, an undated retry for pathnames without D and E
        // parts, 0.0 for missing cells and for the no-grid case, then a warning or -1 depending on
        // the met model.
        intContainer icContainer = new intContainer();

        GridData inData = inRecord.getGridDataAt(dt, 1, icContainer);

        // if specified date/time not found, and dss file, look for
        // exact time in dss file
        if (inData == null || icContainer.value != 0) {
            String filename = inRecord.getPathnameString();

            DSSPathname p = new DSSPathname(filename);

            if (p.dPart().length() == 0 && p.ePart().length() == 0) {
                inData = inRecord.getGridData(1, icContainer);
            }
        }

        int noMissing = 0;

        List<BasinElement5> ve = getBasinElements();
        int numberWindows = ve.size();

        if (icContainer.value == 0) {
            // apply values from grid
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                double value = i.getLocation().getValueIn(inData);

                // missing cell value
                if (value == -Float.MAX_VALUE) {
                    noMissing++;
                    value = 0.0;
                }

                r.setLiquidWater(value);

                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();
                    kr.setLiquidWater(value);
                }
            }
        } else {
            // no grid, set liquid water content initial condition
            // to 0
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                r.setLiquidWater(0.0);

                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();

                    kr.setLiquidWater(0.0);
                }
            }

            // everything had a missing value
            noMissing = numberWindows;
        }

        if (noMissing > 0) {

            if (getBasinLink().getMetModel().isMissingDataAllowed()) {
                // OK to continue
                Object args[] = new Object[3];

                args[0] = Integer.toString(noMissing);

                args[1] = Integer.toString(numberWindows);

                args[2] = getElementName();

                ErrorProcessor.notifyError(21506, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                Object args[] = new Object[1];

                args[0] = getElementName();

                ErrorProcessor.notifyError(21516, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        return 0;
    }

    /**
     * Zeroes the melt rate ATI on primary states only.
     */
    private void resetMeltAti() {
        for (BasinElement5 i : getBasinElements()) {
            GriddedSnowState r = (GriddedSnowState) i.getSnowState();

            r.setMeltRateAti(0.0);
        }
    }

    /**
     * Initialize subbasins from grid values at each element's grid location.
     *
     * @return 0 if successful, -1 if fails
     */
    private int applyMeltAti(LocalDateTime dt, GridRecord inRecord) {
        // Same pattern as applyCc, writing the melt rate ATI; missing cells and the no-grid case
        // both become 0.0.
        intContainer icContainer = new intContainer();

        GridData inData = inRecord.getGridDataAt(dt, 1, icContainer);

        // if specified date/time not found, and dss file, look for
        // exact time in dss file
        if (inData == null || icContainer.value != 0) {
            String filename = inRecord.getPathnameString();

            DSSPathname p = new DSSPathname(filename);

            if (p.dPart().length() == 0 && p.ePart().length() == 0) {
                inData = inRecord.getGridData(1, icContainer);
            }
        }

        int noMissing = 0;

        List<BasinElement5> ve = getBasinElements();
        int numberWindows = ve.size();

        if (icContainer.value == 0) {
            // apply values from grid
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                double value = i.getLocation().getValueIn(inData);

                // missing cell value
                if (value == -Float.MAX_VALUE) {
                    noMissing++;
                    value = 0.0;
                }

                r.setMeltRateAti(value);

                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();

                    kr.setMeltRateAti(value);
                }
            }
        } else {
            // no grid, set melt ati initial condition to 0
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                r.setMeltRateAti(0.0);

                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();

                    kr.setMeltRateAti(0.0);
                }
            }

            // everything had a missing value
            noMissing = numberWindows;
        }

        if (noMissing > 0) {

            if (getBasinLink().getMetModel().isMissingDataAllowed()) {
                // OK to continue
                Object args[] = new Object[3];

                args[0] = Integer.toString(noMissing);
                args[1] = Integer.toString(numberWindows);
                args[2] = getElementName();
                ErrorProcessor.notifyError(21507, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                Object args[] = new Object[1];
                args[0] = getElementName();
                ErrorProcessor.notifyError(21517, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        return 0;
    }

    /**
     * Zeroes snow water equivalent on primary states only.
     */
    private void resetSwe() {
        for (BasinElement5 i : getBasinElements()) {
            GriddedSnowState r = (GriddedSnowState) i.getSnowState();

            r.setSwe(0.0);
        }
    }

    /**
     * Initialize subbasins from grid values at each element's grid location.
     *
     * @return 0 if successful, -1 if fails
     */
    private int applySwe(LocalDateTime dt, GridRecord inRecord) {
        // Same pattern as applyCc for snow water equivalent, except that a NaN cell also counts as
        // missing.
        intContainer icContainer = new intContainer();

        GridData inData = inRecord.getGridDataAt(dt, 1, icContainer);

        // if specified date/time not found, and dss file, look for
        // exact time in dss file
        if (inData == null || icContainer.value != 0) {
            String filename = inRecord.getPathnameString();

            DSSPathname p = new DSSPathname(filename);

            if (p.dPart().length() == 0 && p.ePart().length() == 0) {
                inData = inRecord.getGridData(1, icContainer);
            }
        }

        int noMissing = 0;

        List<BasinElement5> ve = getBasinElements();
        int numberWindows = ve.size();

        if (icContainer.value == 0) {
            // apply values from grid
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                // A NaN cell is treated like the missing marker below: it is counted and replaced
                // by 0.0.
                double value = i.getLocation().getValueIn(inData);

                // missing cell value
                if (value == -Float.MAX_VALUE || Double.isNaN(value)) {
                    noMissing++;
                    value = 0.0;
                }

                r.setSwe(value);

                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();

                    kr.setSwe(value);
                }
            }
        } else {
            // no grid, set swe initial condition to 0
            for (BasinElement5 i : ve) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();
                r.setSwe(0.0);

                if (i instanceof DualRecordElement) {
                    DualRecordElement ks = (DualRecordElement) i;
                    GriddedSnowState kr = (GriddedSnowState) ks.getSecondarySnowState();
                    kr.setSwe(0.0);
                }
            }

            // everything had a missing value
            noMissing = numberWindows;
        }

        if (noMissing > 0) {

            if (getBasinLink().getMetModel().isMissingDataAllowed()) {
                // OK to continue
                Object args[] = new Object[3];

                args[0] = Integer.toString(noMissing);
                args[1] = Integer.toString(numberWindows);
                args[2] = getElementName();
                ErrorProcessor.notifyError(21508, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                Object args[] = new Object[1];
                args[0] = getElementName();
                ErrorProcessor.notifyError(21518, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }

        return 0;
    }

    /**
     * Writes one value to every element's primary state, in list order. Unlike applySwe, secondary
     * states of dual-record elements are not written.
     */
    public void setAllSwe(double value) {
        List<BasinElement5> ve = getBasinElements();
        int numberElements = ve.size();

        for (int i = 0; i < numberElements; i++) {
            GriddedSnowState r = (GriddedSnowState) ve.get(i).getSnowState();

            r.setSwe(value);
        }
    }

    /**
     * Writes one cold content value to every primary state; secondary states are not written.
     */
    public void setAllCc(double value) {
        List<BasinElement5> ve = getBasinElements();
        int numberElements = ve.size();

        for (int i = 0; i < numberElements; i++) {
            GriddedSnowState r = (GriddedSnowState) ve.get(i).getSnowState();

            r.setColdContent(value);
        }
    }

    /**
     * Writes one liquid water value to every primary state; secondary states are not written.
     */
    public void setAllLiquid(double value) {
        List<BasinElement5> ve = getBasinElements();
        int numberElements = ve.size();

        for (int i = 0; i < numberElements; i++) {
            GriddedSnowState r = (GriddedSnowState) ve.get(i).getSnowState();

            r.setLiquidWater(value);
        }
    }

    /**
     * Writes one cold content ATI value to every primary state; secondary states are not written.
     */
    public void setAllCcAti(double value) {
        List<BasinElement5> ve = getBasinElements();
        int numberElements = ve.size();

        for (int i = 0; i < numberElements; i++) {
            GriddedSnowState r = (GriddedSnowState) ve.get(i).getSnowState();

            r.setColdContentAti(value);
        }
    }

    /**
     * Writes one melt rate ATI value to every primary state; secondary states are not written.
     */
    public void setAllMeltAti(double value) {
        List<BasinElement5> ve = getBasinElements();
        int numberElements = ve.size();

        for (int i = 0; i < numberElements; i++) {
            GriddedSnowState r = (GriddedSnowState) ve.get(i).getSnowState();

            r.setMeltRateAti(value);
        }
    }

    /**
     * With saveTheState, each element's snow state updates itself from dt. Without it, every
     * element is rebuilt from the selected initial conditions at dt's date and time.
     * onStatesChanged runs afterwards in both cases.
     */
    @Override
    public void updateStatesFrom(TimeStep dt, boolean saveTheState) {
        if (saveTheState) {
            // all subbasins
            for (BasinElement5 i : getBasinElements()) {
                GriddedSnowState r = (GriddedSnowState) i.getSnowState();

                r.updateStatesFrom(dt, saveTheState);
            }
        } else {
            updateStates(dt.getDateTime());
        }

        onStatesChanged();
    }

    /**
     * Hook called after the states change.
     */
    public void onStatesChanged() {
    }

    /**
     * Set the subbasin states from the selected initial values.
     *
     * @param warmDate warmDate
     */
    private void updateStates(LocalDateTime warmDate) {
        // Holds the grid record loaded for the current step; it is reused for each initial
        // condition and then for storage.
        GridRecord gd;

        // Initial conditions are applied in a fixed order: snow water equivalent, cold content,
        // liquid water, cold content ATI, melt rate ATI, then storage. Any selection other than
        // DEFAULT_VALUE or CONSTANT_VALUE is treated as a grid.
        if (sweStore.getSelection() == InitialConditionMethod.DEFAULT_VALUE) {
            resetSwe();
        } else if (sweStore.getSelection() == InitialConditionMethod.CONSTANT_VALUE) {
            // The constant comes from the range of the currently selected time window.
            double d = sweParam.getRange().getDoubleValue();

            setAllSwe(d);
        } else {
            gd = loadSweGrid();

            // The loader has already reported the missing record. Throwing here stops the
            // remaining initial conditions from being applied.
            if (gd == null) {
                throw new ModelException();
            } else {

                // A negative result means missing cells were not allowed; the apply method has
                // already reported it.
                if (applySwe(warmDate, gd) < 0) {
                    throw new ModelException();
                }
            }
        }

        if (ccStore.getSelection() == InitialConditionMethod.DEFAULT_VALUE) {
            resetCc();
        } else if (ccStore.getSelection() == InitialConditionMethod.CONSTANT_VALUE) {
            double d = ccParam.getRange().getDoubleValue();

            setAllCc(d);
        } else {
            gd = loadCcGrid();

            if (gd == null) {
                throw new ModelException();
            } else {

                if (applyCc(warmDate, gd) < 0) {
                    throw new ModelException();
                }
            }
        }

        if (liquidStore.getSelection() == InitialConditionMethod.DEFAULT_VALUE) {
            resetLiquid();
        } else if (liquidStore.getSelection() == InitialConditionMethod.CONSTANT_VALUE) {
            double d = liquidParam.getRange().getDoubleValue();

            setAllLiquid(d);
        } else {
            gd = loadLiquidGrid();

            if (gd == null) {
                throw new ModelException();
            } else {

                if (applyLiquid(warmDate, gd) < 0) {
                    throw new ModelException();
                }
            }
        }

        if (ccAtiStore.getSelection() == InitialConditionMethod.DEFAULT_VALUE) {
            resetCcAti();
        } else if (ccAtiStore.getSelection() == InitialConditionMethod.CONSTANT_VALUE) {
            double d = ccAtiParam.getRange().getDoubleValue();

            setAllCcAti(d);
        } else {
            gd = loadCcAtiGrid();

            if (gd == null) {
                throw new ModelException();
            } else {

                if (applyCcAti(warmDate, gd) < 0) {
                    throw new ModelException();
                }
            }
        }

        if (meltAtiStore.getSelection() == InitialConditionMethod.DEFAULT_VALUE) {
            resetMeltAti();
        } else if (meltAtiStore.getSelection() == InitialConditionMethod.CONSTANT_VALUE) {
            double d = meltAtiParam.getRange().getDoubleValue();

            setAllMeltAti(d);
        } else {
            gd = loadMeltAtiGrid();

            if (gd == null) {
                throw new ModelException();
            } else {

                if (applyMeltAti(warmDate, gd) < 0) {
                    throw new ModelException();
                }
            }
        }

        // Storage has no selection of its own. It is zeroed first and then overwritten from the
        // interception grid when one is found.
        resetAccumulators();

        gd = loadStorageGrid();

        if (applyStorage(warmDate, gd) < 0) {
            throw new ModelException();
        }
    }

    /**
     * Area-weights each element's state over the basin and writes the averages to index 0 of the
     * matching series. Example: two cells of area 2 and 3 with snow water equivalent 10 and 20, in
     * a basin of area 5, give (2*10 + 3*20) / 5 = 16.
     */
    @Override
    public void summarize() {
        super.summarize();

        double totalSwe = 0.0;
        double totalCc = 0.0;
        double totalLiquid = 0.0;
        double totalCcAti = 0.0;
        double totalMeltAti = 0.0;
        double totalAccum = 0.0;

        for (BasinElement5 i : getBasinElements()) {
            GriddedSnowState r = (GriddedSnowState) i.getSnowState();

            double elementArea = i.getCellArea();

            double weighted = elementArea * r.getSwe();
            totalSwe += weighted;

            weighted = elementArea * r.getColdContent();
            totalCc += weighted;

            weighted = elementArea * r.getLiquidWater();
            totalLiquid += weighted;

            weighted = elementArea * r.getColdContentAti();
            totalCcAti += weighted;

            weighted = elementArea * r.getMeltRateAti();
            totalMeltAti += weighted;

            weighted = elementArea * r.getStorage();
            totalAccum += weighted;
        }

        // The divisor is the basin element's area, not the sum of cell areas. An area of zero
        // makes every average an infinity or NaN under double division.
        double basinArea = getBasinLink().getArea().value();

        totalSwe /= basinArea;
        totalCc /= basinArea;
        totalLiquid /= basinArea;
        totalCcAti /= basinArea;
        totalMeltAti /= basinArea;
        totalAccum /= basinArea;

        super.getSweSeries().setValue(0, totalSwe); // swe
        getColdContentSeries().setValue(
        0, totalCc); // cold content
        getLiquidSeries().setValue(0, totalLiquid); // liquid
        getColdContentAtiSeries().setValue(0, totalCcAti); // cc ati
        getMeltRateAtiSeries().setValue(0, totalMeltAti); // melt ati
        getStorageSeries().setValue(0, totalAccum); // storage
    }

    /**
     * After the base class selects index i, each constant parameter selected here switches to
     * window i. updateStates then reads that window's value.
     */
    @Override
    public synchronized void setTimeIndex(int i) {
        super.setTimeIndex(i);

        sweParam.selectTimeWindow(i);
        ccParam.selectTimeWindow(i);
        liquidParam.selectTimeWindow(i);
        ccAtiParam.selectTimeWindow(i);
        meltAtiParam.selectTimeWindow(i);
    }

    /**
     * Prints the elevation grid, then a blank line if it was printed. Next comes one line or
     * parameter block per initial condition, depending on its selection, then the interception
     * grid. A blank line follows if anything in that group was printed. The grid set and the
     * closing line come last. DEFAULT_VALUE selections print nothing.
     */
    @Override
    public synchronized void writeSummary(PrintWriter out) {
        super.writeSummary(out);

        int paramCount = 0;

        if (elevationGrid != null && elevationGrid.length() > 0) {
            out.println("     Elevation Grid Name: " + elevationGrid);
            paramCount++;
        }

        if (paramCount > 0) {
            out.println();

            // The counter restarts, so the second blank line depends only on the initial-condition
            // and interception output.
            paramCount = 0;
        }

        if (getSweState() == InitialConditionMethod.INITIAL_GRID) {
            out.println("     Snow Water Equivalent Grid Name: " + sweGrid);
            paramCount++;
        } else if (getSweState() == InitialConditionMethod.CONSTANT_VALUE) {
            // The count returned by print is added, so a blank line follows any printed parameter
            // block.
            paramCount += getSweParam().print(out);
        }

        if (getCcState() == InitialConditionMethod.INITIAL_GRID) {
            out.println("     Cold Content Grid Name: " + ccGrid);
            paramCount++;
        } else if (getCcState() == InitialConditionMethod.CONSTANT_VALUE) {
            paramCount += getCcParam().print(out);
        }

        if (getLiquidState() == InitialConditionMethod.INITIAL_GRID) {
            out.println("     Liquid Water Grid Name: " + liquidGrid);
            paramCount++;
        } else if (getLiquidState() == InitialConditionMethod.CONSTANT_VALUE) {
            paramCount += getLiquidParam().print(out);
        }

        if (getCcAtiState() == InitialConditionMethod.INITIAL_GRID) {
            out.println("     Cold Content ATI Grid Name: " + ccAtiGrid);
            paramCount++;
        } else if (getCcAtiState() == InitialConditionMethod.CONSTANT_VALUE) {
            paramCount += getCcAtiParam().print(out);
        }

        if (getMeltAtiState() == InitialConditionMethod.INITIAL_GRID) {
            out.println("     Melt Rate ATI Grid Name: " + meltAtiGrid);
            paramCount++;
        } else if (getMeltAtiState() == InitialConditionMethod.CONSTANT_VALUE) {
            paramCount += getMeltAtiParam().print(out);
        }

        if (interceptionGrid != null && interceptionGrid.length() > 0) {
            out.println("     Interception Grid Name: " + interceptionGrid);
            paramCount++;
        }

        if (paramCount > 0) {
            out.println();
        }

        getGridSet().print(out);

        out.println("     End Snow:");
    }

    /**
     * Read properties
     */
    @Override
    public void readProperties(List<PropertyEntry> propertyList) {
        ParamRange sr = new ParamRange();

        sr.setUnitSystem(2);

        // Entries already marked processed are skipped, and every entry this model recognizes is
        // marked, so later readers see only what is left.
        int numberEntries = propertyList.size();

        for (int i = 0; i < numberEntries; i++) {
            PropertyEntry pe = propertyList.get(i);

            if (pe.processed == true) {
                continue;
            }

            // Constant keys set the value and switch that initial condition to CONSTANT_VALUE. All
            // other names reach the default case and are matched by key text below.
            GriddedSnowParameter swt = GriddedSnowParameter.fromName(pe.key);

            switch (swt) {
                case CONSTANT_SWE_VALUE:
                    setSweParamValue(DoubleParameter.toHecDouble(pe.value));
                    setSweState(InitialConditionMethod.CONSTANT_VALUE);
                    pe.processed = true;
                    break;
                case CONSTANT_CC_VALUE:
                    setCcParamValue(DoubleParameter.toHecDouble(pe.value));
                    setCcState(InitialConditionMethod.CONSTANT_VALUE);
                    pe.processed = true;
                    break;
                case CONSTANT_LIQUID_VALUE:
                    setLiquidParamValue(DoubleParameter.toHecDouble(pe.value));
                    setLiquidState(InitialConditionMethod.CONSTANT_VALUE);
                    pe.processed = true;
                    break;
                case CONSTANT_CCATI_VALUE:
                    setCcAtiParamValue(DoubleParameter.toHecDouble(pe.value));
                    setCcAtiState(InitialConditionMethod.CONSTANT_VALUE);
                    pe.processed = true;
                    break;
                case CONSTANT_MELTATI_VALUE:
                    setMeltAtiParamValue(DoubleParameter.toHecDouble(pe.value));
                    setMeltAtiState(InitialConditionMethod.CONSTANT_VALUE);
                    pe.processed = true;
                    break;
                default:
                    break;
            }

            // Later entries override earlier ones. ColdContentGridName followed by
            // UseDefaultInitialValues=yes keeps the grid name but leaves cold content at
            // DEFAULT_VALUE; the reverse order leaves it at INITIAL_GRID.
            if (pe.processed == false) {
                // properties that are accepted but not used
                if (pe.key.compareToIgnoreCase("GridTimeShift") == 0) {
                    pe.processed = true;
                } else if (pe.key.compareToIgnoreCase("TemperatureGridName") == 0) {
                    pe.processed = true;
                } else if (pe.key.compareToIgnoreCase("ColdContentGridName") == 0) {
                    setCcGrid(pe.value);
                    setCcState(InitialConditionMethod.INITIAL_GRID);
                    pe.processed = true;
                } else if (pe.key.compareToIgnoreCase("ColdContentATIGridName") == 0) {
                    setCcAtiGrid(pe.value);
                    setCcAtiState(InitialConditionMethod.INITIAL_GRID);
                    pe.processed = true;
                } else if (pe.key.compareToIgnoreCase("LiquidWaterGridName") == 0) {
                    setLiquidGrid(pe.value);
                    setLiquidState(InitialConditionMethod.INITIAL_GRID);
                    pe.processed = true;
                } else if (pe.key.compareToIgnoreCase("MeltRateATIGridName") == 0) {
                    setMeltAtiGrid(pe.value);
                    setMeltAtiState(InitialConditionMethod.INITIAL_GRID);
                    pe.processed = true;
                } else if (pe.key.compareToIgnoreCase("SnowWaterEquivalentGridName") == 0) {
                    setSweGrid(pe.value);
                    setSweState(InitialConditionMethod.INITIAL_GRID);
                    pe.processed = true;
                } else if (pe.key.compareToIgnoreCase("ElevationGridName") == 0) {
                    setElevationGrid(pe.value);
                    pe.processed = true;
                } else if (pe.key.compareToIgnoreCase("InterceptionGridName") == 0) {
                    setInterceptionGrid(pe.value);
                    pe.processed = true;
                } else if (pe.key.compareToIgnoreCase("UseDefaultInitialValues") == 0) {
                    // Matching is case-insensitive. Any value other than yes selects INITIAL_GRID
                    // for all five initial conditions.
                    boolean b = pe.value.compareToIgnoreCase("yes") == 0;

                    setDefaultInitialValues(b);
                    pe.processed = true;
                }
            }

            // The grid set is handed the whole property list on every pass of the loop, not only
            // the current entry.
            getGridSet().readProperties(propertyList);
        }
    }

    @Override
    public DataItem getSweDataGrid() {
        // Returns the grid set's snow water equivalent data only when a data name is set;
        // otherwise returns null.
        String precipEquivThicknessName = getSweDataName();
        DataItem d = null;

        if (precipEquivThicknessName != null && precipEquivThicknessName.length() > 0) {
            d = getGridSet().getSweData(true);
        }

        return d;
    }

    @Override
    public DataItem getCcDataGrid() {
        String ccGridName = getColdContentDataName();
        DataItem d = null;

        if (ccGridName != null && ccGridName.length() > 0) {
            d = getGridSet().getColdContentData(true);
        }

        return d;
    }

    @Override
    public DataItem getCcAtiDataGrid() {
        String ccAtiGridName = getColdContentAtiDataName();
        DataItem d = null;

        if (ccAtiGridName != null && ccAtiGridName.length() > 0) {
            d = getGridSet().getColdContentAtiData(true);
        }

        return d;
    }

    @Override
    public TableData getElevationDataGrid() {
        // The table getters below follow the same rule: each returns null unless its data name is
        // non-empty.
        String elevationGridName = getElevationDataName();
        TableData elevationPairedData = null;

        if (elevationGridName != null && elevationGridName.length() > 0) {
            elevationPairedData = getGridSet().getElevationData(true);
        }

        return elevationPairedData;
    }

    @Override
    public TableData getInterceptionDataGrid() {
        String interceptionGridName = getInterceptionDataName();
        TableData interceptionPairedData = null;

        if (interceptionGridName != null && interceptionGridName.length() > 0) {
            interceptionPairedData = getGridSet().getInterceptionData(true);
        }

        return interceptionPairedData;
    }

    @Override
    public TableData getStorageDataGrid() {
        String storageGridName = getStorageDataName();
        TableData storagePairedData = null;

        if (storageGridName != null && storageGridName.length() > 0) {
            storagePairedData = getGridSet().getStorageData(true);
        }

        return storagePairedData;
    }

    @Override
    public TableData getLiquidDataGrid() {
        String liquidGridName = getLiquidDataName();
        TableData liquidPairedData = null;

        if (liquidGridName != null && liquidGridName.length() > 0) {
            liquidPairedData = getGridSet().getLiquidData(true);
        }

        return liquidPairedData;
    }

    @Override
    public TableData getMeltAtiDataGrid() {
        String meltAtiGridName = getMeltRateAtiDataName();
        TableData meltAtiPairedData = null;

        if (meltAtiGridName != null && meltAtiGridName.length() > 0) {
            meltAtiPairedData = getGridSet().getMeltRateAtiData(true);
        }

        return meltAtiPairedData;
    }

    /**
     * @return the SWE Grid Name
     */
    public synchronized String getSweGrid() {
        return sweGrid;
    }

    /**
     * @return the CC Grid Name
     */
    public synchronized String getCcGrid() {
        return ccGrid;
    }

    /**
     * Get the Cold Content ATI Grid Name.
     *
     * @return the Cold Content ATI Grid Name.
     */
    public synchronized String getCcAtiGrid() {
        return ccAtiGrid;
    }

    /**
     * Get the liquid water grid name.
     *
     * @return the liquid water grid name.
     */
    public synchronized String getLiquidGrid() {
        return liquidGrid;
    }

    /**
     * Get the melt rate ati grid name.
     *
     * @return the melt rate ati grid name.
     */
    public synchronized String getMeltAtiGrid() {
        return meltAtiGrid;
    }

    /**
     * Get the interception grid name.
     *
     * @return the interception grid.
     */
    public synchronized String getInterceptionGrid() {
        return interceptionGrid;
    }

    /**
     * Get the elevation grid name.
     *
     * @return the elevation grid name.
     */
    public synchronized String getElevationGrid() {
        return elevationGrid;
    }

    public InitialConditionMethod getSweState() {
        // Casts the store's selection to InitialConditionMethod; the setters below only store
        // values of that type.
        return (InitialConditionMethod) getSweStore().getSelection();
    }

    /**
     * Does nothing when the selection is unchanged. Otherwise it stores the new selection and
     * pushes it to every gridded child.
     */
    public void setSweState(InitialConditionMethod state) {
        if (getSweStore().getSelection() == state) {
            return;
        }

        getSweStore().setSelection(state);

        propagateSwe(getSweState());
    }

    public InitialConditionMethod getCcState() {
        return (InitialConditionMethod) getCcStore().getSelection();
    }

    public void setCcState(InitialConditionMethod state) {
        if (getCcStore().getSelection() == state) {
            return;
        }

        getCcStore().setSelection(state);

        propagateCc(getCcState());
    }

    public InitialConditionMethod getLiquidState() {
        return (InitialConditionMethod) getLiquidStore().getSelection();
    }

    public void setLiquidState(InitialConditionMethod state) {
        if (getLiquidStore().getSelection() == state) {
            return;
        }

        getLiquidStore().setSelection(state);

        propagateLiquid(getLiquidState());
    }

    public InitialConditionMethod getCcAtiState() {
        return (InitialConditionMethod) getCcAtiStore().getSelection();
    }

    public void setCcAtiState(InitialConditionMethod state) {
        if (getCcAtiStore().getSelection() == state) {
            return;
        }

        getCcAtiStore().setSelection(state);

        propagateCcAti(getCcAtiState());
    }

    public InitialConditionMethod getMeltAtiState() {
        return (InitialConditionMethod) getMeltAtiStore().getSelection();
    }

    public void setMeltAtiState(InitialConditionMethod state) {
        if (getMeltAtiStore().getSelection() == state) {
            return;
        }

        getMeltAtiStore().setSelection(state);

        propagateMeltAti(getMeltAtiState());
    }

    /**
     * Use default initial values or not
     *
     * @param b If true, use default values, else used initial data grids.
     */
    public synchronized void setDefaultInitialValues(boolean b) {
        // Each setter skips selections that are already equal and propagates the rest, so only
        // changed initial conditions reach the children.
        InitialConditionMethod state = b ? InitialConditionMethod.DEFAULT_VALUE : InitialConditionMethod.INITIAL_GRID;

        setSweState(state);
        setCcState(state);
        setCcAtiState(state);
        setLiquidState(state);
        setMeltAtiState(state);
    }

    /**
     * @param s SWE Grid Name
     */
    public synchronized void setSweGrid(String s) {
        // The name comparator is applied only when both names are non-null. A null on either side
        // always replaces the name, disposes the watcher and propagates.
        if (sweGrid != null && s != null
                && DataComparators.getNameComparator().compare(sweGrid, s) == 0) {
            return;
        }

        sweGrid = s;

        if (sweHolder != null) {
            sweHolder.dispose();
            sweHolder = null;
        }

        // A watcher is kept only when the registry finds a SNOW_WATER_EQUIVALENT record with this
        // name; the name is propagated either way.
        GridRecord record = ModelRegistry.findGridRecord(sweGrid, GridType.SNOW_WATER_EQUIVALENT);

        if (record != null) {
            sweHolder = new GridRecordWatcher(this, record);
        }

        propagateSweGrid(sweGrid);
    }

    /**
     * Set the cold content ati grid name.
     *
     * @param s The cold content ati grid name.
     */
    public synchronized void setCcAtiGrid(String s) {
        // Same replace, watch and propagate sequence, looking up a COLD_CONTENT_ATI record.
        if (ccAtiGrid != null && s != null
                && DataComparators.getNameComparator().compare(ccAtiGrid, s) == 0) {
            return;
        }

        ccAtiGrid = s;

        if (ccAtiHolder != null) {
            ccAtiHolder.dispose();
            ccAtiHolder = null;
        }

        GridRecord record = ModelRegistry.findGridRecord(ccAtiGrid, GridType.COLD_CONTENT_ATI);
        if (record != null) {
            ccAtiHolder = new GridRecordWatcher(this, record);
        }

        propagateCcAtiGrid(ccAtiGrid);
    }

    /**
     * Set the cold content grid name.
     *
     * @param s The cold content grid name.
     */
    public synchronized void setCcGrid(String s) {
        // Same replace, watch and propagate sequence, looking up a COLD_CONTENT record.
        if (ccGrid != null && s != null
                && DataComparators.getNameComparator().compare(ccGrid, s) == 0) {
            return;
        }

        ccGrid = s;

        if (ccHolder != null) {
            ccHolder.dispose();
            ccHolder = null;
        }

        GridRecord record = ModelRegistry.findGridRecord(ccGrid, GridType.COLD_CONTENT);
        if (record != null) {
            ccHolder = new GridRecordWatcher(this, record);
        }

        propagateCcGrid(ccGrid);
    }

    /**
     * Set the liquid water grid name.
     *
     * @param s The liquid water grid name.
     */
    public synchronized void setLiquidGrid(String s) {
        // Same replace, watch and propagate sequence, looking up a LIQUID_WATER_CONTENT record.
        if (liquidGrid != null && s != null
                && DataComparators.getNameComparator().compare(liquidGrid, s) == 0) {
            return;
        }

        liquidGrid = s;

        if (liquidHolder != null) {
            liquidHolder.dispose();
            liquidHolder = null;
        }

        GridRecord record = ModelRegistry.findGridRecord(liquidGrid, GridType.LIQUID_WATER_CONTENT);
        if (record != null) {
            liquidHolder = new GridRecordWatcher(this, record);
        }

        propagateLiquidGrid(liquidGrid);
    }

    /**
     * Set the melt rate ati grid name.
     *
     * @param s The melt rate ati grid name.
     */
    public synchronized void setMeltAtiGrid(String s) {
        // Same replace, watch and propagate sequence, looking up a MELT_RATE_ATI record.
        if (meltAtiGrid != null && s != null
                && DataComparators.getNameComparator().compare(meltAtiGrid, s) == 0) {
            return;
        }

        meltAtiGrid = s;

        if (meltAtiHolder != null) {
            meltAtiHolder.dispose();
            meltAtiHolder = null;
        }

        GridRecord record = ModelRegistry.findGridRecord(meltAtiGrid, GridType.MELT_RATE_ATI);

        if (record != null) {
            meltAtiHolder = new GridRecordWatcher(this, record);
        }

        propagateMeltAtiGrid(meltAtiGrid);
    }

    /**
     * Set the elevation grid name.
     *
     * @param s The elevation grid name.
     */
    public synchronized void setElevationGrid(String s) {
        // Same replace, watch and propagate sequence, looking up an ELEVATION record.
        if (elevationGrid != null && s != null
                && DataComparators.getNameComparator().compare(elevationGrid, s) == 0) {
            return;
        }

        elevationGrid = s;

        if (elevationHolder != null) {
            elevationHolder.dispose();
            elevationHolder = null;
        }

        GridRecord record = ModelRegistry.findGridRecord(elevationGrid, GridType.ELEVATION);

        if (record != null) {
            elevationHolder = new GridRecordWatcher(this, record);
        }

        propagateElevationGrid(elevationGrid);
    }

    /**
     * Set the interception grid name.
     *
     * @param s The interception grid name.
     */
    public synchronized void setInterceptionGrid(String s) {
        // The interception name drives storageHolder and is looked up as a STORAGE_CAPACITY
        // record.
        if (interceptionGrid != null && s != null
                && DataComparators.getNameComparator().compare(interceptionGrid, s) == 0) {
            return;
        }

        interceptionGrid = s;

        if (storageHolder != null) {
            storageHolder.dispose();
            storageHolder = null;
        }

        GridRecord record = ModelRegistry.findGridRecord(interceptionGrid, GridType.STORAGE_CAPACITY);

        if (record != null) {
            storageHolder = new GridRecordWatcher(this, record);
        }

        propagateInterceptionGrid(interceptionGrid);
    }

    /**
     * Set the SWE parameter
     *
     * @param s parameter string
     * @return number of parameters that changed
     */
    public int setSweParameter(String s) {
        // Goes through the base class string parser, which returns the change count.
        return setParameterString(getSweParam(), s);
    }

    /**
     * Set the SWE parameter value
     *
     * @param s parameter string (HecDouble)
     */
    public void setSweParamValue(HecDouble s) {
        // The base class stores the value in the snow water equivalent parameter; readProperties
        // uses this for constant keys.
        assignParameterValue(getSweParam(), s);
    }

    /**
     * Get the snow water equivalent range.
     *
     * @return a copy of the range
     */
    public ParamRange getSweRange() {
        // Builds a new ParamRange from the parameter's range while holding parameterLock. validate
        // calls isValid and checkRange on the result.
        parameterLock.lock();

        try {
            ParamRange sr = new ParamRange(getSweParam().getRange());

            return sr;
        } finally {
            parameterLock.unlock();
        }
    }

    /**
     * Set the Cold Content parameter
     *
     * @param s parameter
     * @return number of parameters that changed
     */
    public int setCcParameter(String s) {
        return setParameterString(getCcParam(), s);
    }

    /**
     * Set the Cold Content parameter value
     *
     * @param s parameter (HecDouble)
     */
    public void setCcParamValue(HecDouble s) {
        assignParameterValue(getCcParam(), s);
    }

    /**
     * Get the cold content range.
     *
     * @return a copy of the range
     */
    public ParamRange getCcRange() {
        parameterLock.lock();

        try {
            ParamRange sr = new ParamRange(getCcParam().getRange());

            return sr;
        } finally {
            parameterLock.unlock();
        }
    }

    /**
     * Set the Liquid Water parameter
     *
     * @param s parameter
     * @return number of parameters that changed
     */
    public int setLiquidParameter(String s) {
        return setParameterString(getLiquidParam(), s);
    }

    /**
     * Set the Liquid Water parameter value
     *
     * @param s parameter (HecDouble)
     */
    public void setLiquidParamValue(HecDouble s) {
        assignParameterValue(getLiquidParam(), s);
    }

    /**
     * Get the liquid water range.
     *
     * @return a copy of the range
     */
    public ParamRange getLiquidRange() {
        parameterLock.lock();

        try {
            ParamRange sr = new ParamRange(getLiquidParam().getRange());

            return sr;
        } finally {
            parameterLock.unlock();
        }
    }

    /**
     * Set the Cold Content ATI parameter
     *
     * @param s parameter
     * @return number of parameters that changed
     */
    public int setCcAtiParameter(String s) {
        return setParameterString(getCcAtiParam(), s);
    }

    /**
     * Set the Cold Content ATI parameter value
     *
     * @param s parameter (HecDouble)
     */
    public void setCcAtiParamValue(HecDouble s) {
        assignParameterValue(getCcAtiParam(), s);
    }

    /**
     * Get the Cold Content ATI range.
     *
     * @return a copy of the range
     */
    public ParamRange getCcAtiRange() {
        parameterLock.lock();

        try {
            ParamRange sr = new ParamRange(getCcAtiParam().getRange());

            return sr;
        } finally {
            parameterLock.unlock();
        }
    }

    /**
     * Set the Melt Rate ATI parameter
     *
     * @param s parameter
     * @return number of parameters that changed
     */
    public int setMeltAtiParameter(String s) {
        return setParameterString(getMeltAtiParam(), s);
    }

    /**
     * Set the Melt Rate ATI parameter value
     *
     * @param s parameter (HecDouble)
     */
    public void setMeltAtiParamValue(HecDouble s) {
        assignParameterValue(getMeltAtiParam(), s);
    }

    /**
     * Get the Melt Rate ATI range.
     *
     * @return a copy of the range
     */
    public ParamRange getMeltAtiRange() {
        parameterLock.lock();

        try {
            ParamRange sr = new ParamRange(getMeltAtiParam().getRange());

            return sr;
        } finally {
            parameterLock.unlock();
        }
    }

    //
    //  GRIDS
    //
    private List<GriddedSnowChild> getGridChildren() {
        // Filters the base class children down to gridded snow children, building a new list on
        // every call.
        List<GriddedSnowChild> returnArray = new ArrayList<GriddedSnowChild>();

        List<ModelChild> children = super.getChildren();
        for (ModelChild c : children) {
            if (c instanceof GriddedSnowChild) {
                returnArray.add((GriddedSnowChild) c);
            }
        }

        return returnArray;
    }

    /**
     * Propagate general state to any interested parties.
     *
     * @param state state
     */
    private void propagateSwe(InitialConditionMethod state) {
        // Children are refreshed before they are listed, so each propagate method reaches the
        // current set of children.
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setSweState(state);
        }
    }

    /**
     * Propagate general state to any interested parties.
     *
     * @param state state
     */
    private void propagateCc(InitialConditionMethod state) {
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setCcState(state);
        }
    }

    /**
     * Propagate general state to any interested parties.
     *
     * @param state state
     */
    private void propagateLiquid(InitialConditionMethod state) {
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setLiquidState(state);
        }
    }

    /**
     * Propagate general state to any interested parties.
     *
     * @param state state
     */
    private void propagateCcAti(InitialConditionMethod state) {
        super.refreshChildren();
        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setCcAtiState(state);
        }
    }

    /**
     * Propagate general state to any interested parties.
     *
     * @param state state
     */
    private void propagateMeltAti(InitialConditionMethod state) {
        super.refreshChildren();
        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setMeltAtiState(state);
        }
    }

    /**
     * Propagate grid name to any interested parties.
     *
     * @param s new grid name
     */
    private void propagateSweGrid(String s) {
        // Grid-name propagation refreshes and filters children the same way as state propagation.
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setSweGrid(s);
        }
    }

    /**
     * Propagate grid name to any interested parties.
     *
     * @param s new grid name
     */
    private void propagateCcAtiGrid(String s) {
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setCcAtiGrid(s);
        }
    }

    /**
     * Propagate grid name to any interested parties.
     *
     * @param s new grid name
     */
    private void propagateCcGrid(String s) {
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setCcGrid(s);
        }
    }

    /**
     * Propagate grid name to any interested parties.
     *
     * @param s new grid name
     */
    private void propagateLiquidGrid(String s) {
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setLiquidGrid(s);
        }
    }

    /**
     * Propagate grid name to any interested parties.
     *
     * @param s new grid name
     */
    private void propagateMeltAtiGrid(String s) {
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setMeltAtiGrid(s);
        }
    }

    /**
     * Propagate grid name to any interested parties.
     *
     * @param s new grid name
     */
    private void propagateElevationGrid(String s) {
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setElevationGrid(s);
        }
    }

    /**
     * Propagate grid name to any interested parties.
     *
     * @param s new grid name
     */
    private void propagateInterceptionGrid(String s) {
        super.refreshChildren();

        List<GriddedSnowChild> children = getGridChildren();
        for (GriddedSnowChild c : children) {
            c.setInterceptionGrid(s);
        }
    }

    /**
     * Apply parameter to subbasins if appropriate.
     *
     * @param p parameter to apply
     */
    @Override
    protected void applyParameter(Parameter2<?> p) {
        // For a gridded snow parameter, one new range built from p's value is passed to every
        // child, and the method returns without running the base handling. Any other id goes to
        // the base class.
        if (p.getId() instanceof GriddedSnowParameter) {
            final GriddedSnowParameter id = (GriddedSnowParameter) p.getId();

            super.refreshChildren();

            List<GriddedSnowChild> children = getGridChildren();

            // One range object is built and then shared by all children in the loop.
            ParamRange pr = new ParamRange((ParamRange) p.getValueObject());

            children.forEach((c) -> {
                switch (id) {
                    case CONSTANT_SWE_VALUE:
                        c.setSweRange(pr);
                        break;
                    case CONSTANT_CC_VALUE:
                        c.setCcRange(pr);
                        break;
                    case CONSTANT_LIQUID_VALUE:
                        c.setLiquidRange(pr);
                        break;
                    case CONSTANT_CCATI_VALUE:
                        c.setCcAtiRange(pr);
                        break;
                    case CONSTANT_MELTATI_VALUE:
                        c.setMeltAtiRange(pr);
                        break;
                    default:
                        break;
                }
            });

            return;
        }

        super.applyParameter(p);
    }

    /**
     * Creates parameter given a name and length of parameter.
     *
     * @param name parameter name
     * @param length length of parameter
     * @return a new parameter of given length and with given name
     */
    public static Parameter2<?> createParameter(String name, int length) {
        // Temperature index names are resolved first, so a name known there never reaches
        // parameterList.
        if (TemperatureIndexSnow.isParameterName(name)) {
            return TemperatureIndexSnow.createParameter(name, length);
        }

        // Case-insensitive match against parameterList; the first DoubleParameter match is copied
        // with the requested length.
        for (Parameter2<?> p : parameterList) {
            if (p.getName().equalsIgnoreCase(name)) {
                if (p instanceof DoubleParameter) {
                    return new DoubleParameter((DoubleParameter) p,
                            length);
                }
            }
        }

        // Also reached when the matching entries are not DoubleParameter instances.
        throw new IllegalArgumentException(
                name + " is not a valid GriddedTemperatureIndexSnow parameter");
    }

    /**
     * Loads cold content grid from the record store.
     *
     * @return cold content grid record
     */
    private GridRecord loadCcGrid() {
        // Returns null and reports an error when the name is blank or the record store has no
        // COLD_CONTENT record by that name.
        GridRecord inRecord = null;
        String gridName = getCcGrid();

        if (gridName != null && gridName.length() > 0) {
            inRecord = ModelRegistry.getRecordStore().getGridRecord(gridName,
                    GridType.COLD_CONTENT);
        }

        if (inRecord == null) {
            ErrorProcessor.notifyError(21463, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return inRecord;
    }

    /**
     * Loads cold content ati grid from the record store.
     *
     * @return cold content ati grid record
     */
    private GridRecord loadCcAtiGrid() {
        // Same as loadCcGrid, for a COLD_CONTENT_ATI record.
        GridRecord inRecord = null;
        String gridName = getCcAtiGrid();

        if (gridName != null && gridName.length() > 0) {
            inRecord = ModelRegistry.getRecordStore().getGridRecord(gridName,
                    GridType.COLD_CONTENT_ATI);
        }

        if (inRecord == null) {
            ErrorProcessor.notifyError(21464, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return inRecord;
    }

    /**
     * Loads storage grid from the record store.
     *
     * @return storage grid record
     */
    private GridRecord loadStorageGrid() {
        // Unlike the other loaders, this reports nothing when the grid is absent, because
        // applyStorage accepts a null record.
        GridRecord inRecord = null;

        String gridName = getInterceptionGrid();
        if (gridName != null && gridName.length() > 0) {
            inRecord = ModelRegistry.getRecordStore().getGridRecord(gridName,
                    GridType.STORAGE_CAPACITY);
        }

        return inRecord;
    }

    /**
     * Loads liquid water grid from the record store.
     *
     * @return liquid water grid record
     */
    private GridRecord loadLiquidGrid() {
        // Same as loadCcGrid, for a LIQUID_WATER_CONTENT record.
        GridRecord inRecord = null;

        String gridName = getLiquidGrid();
        if (gridName != null && gridName.length() > 0) {
            inRecord = ModelRegistry.getRecordStore().getGridRecord(gridName,
                    GridType.LIQUID_WATER_CONTENT);
        }

        if (inRecord == null) {
            ErrorProcessor.notifyError(21467, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return inRecord;
    }

    /**
     * Loads melt rate ati grid from the record store.
     *
     * @return melt rate ati grid record
     */
    private GridRecord loadMeltAtiGrid() {
        // Same as loadCcGrid, for a MELT_RATE_ATI record.
        GridRecord inRecord = null;

        String gridName = getMeltAtiGrid();
        if (gridName != null && gridName.length() > 0) {
            inRecord = ModelRegistry.getRecordStore().getGridRecord(gridName,
                    GridType.MELT_RATE_ATI);
        }

        if (inRecord == null) {
            ErrorProcessor.notifyError(21468, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return inRecord;
    }

    /**
     * Loads SWE grid from the record store.
     *
     * @return SWE grid record
     */
    private GridRecord loadSweGrid() {
        // Same as loadCcGrid, for a SNOW_WATER_EQUIVALENT record; validate and updateStates both
        // call it.
        GridRecord inRecord = null;

        String gridName = getSweGrid();
        if (gridName != null && gridName.length() > 0) {
            inRecord = ModelRegistry.getRecordStore().getGridRecord(gridName,
                    GridType.SNOW_WATER_EQUIVALENT);
        }

        if (inRecord == null) {
            ErrorProcessor.notifyError(21469, new Object[0],
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return inRecord;
    }

    @Override
    public int setParameterValue(Parameter2<?> p, HecDouble value) {
        // The base class count comes first. Each id recognized here adds one after passing value's
        // string form to its setter. An unlisted id of either enum type throws
        // IllegalArgumentException, after super has already applied its part.
        int count = super.setParameterValue(p, value);

        if (p.getId() instanceof TemperatureIndexParameter) {
            final TemperatureIndexParameter id = (TemperatureIndexParameter) p.getId();

            switch (id) {
                case PX_TEMPERATURE:
                    setPxTemperature(value.toString());
                    count++;
                    break;
                case BASE_TEMPERATURE:
                    setBaseTemperature(value.toString());
                    count++;
                    break;
                case MR_ATI_DECAY_FACTOR:
                    setMeltRateAtiDecayFactor(value.toString());
                    count++;
                    break;
                case WET_MELT_RATE:
                    setWetMeltRate(value.toString());
                    count++;
                    break;
                case DRY_MELT_RATE:
                    setDryMeltRate(value.toString());
                    count++;
                    break;
                case DRY_MELT_PRECIP_LIMIT:
                    setDryMeltPrecipLimit(value.toString());
                    count++;
                    break;
                case CC_ATI_SNOW_LIMIT:
                    setColdContentAtiSnowLimit(value.toString());
                    count++;
                    break;
                case CC_ATI_DECAY_FACTOR:
                    setColdContentAtiDecayFactor(value.toString());
                    count++;
                    break;
                case LIQUID_WATER_CAPACITY:
                    setLiquidWaterCapacity(value.toString());
                    count++;
                    break;
                case GROUND_MELT_RATE:
                    setGroundMeltRate(value.toString());
                    count++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = "
                            + id);
            }
        }

        // Gridded snow ids go through the string setters, which parse into the per-instance
        // constant parameters.
        if (p.getId() instanceof GriddedSnowParameter) {
            final GriddedSnowParameter id = (GriddedSnowParameter) p.getId();

            switch (id) {
                case CONSTANT_SWE_VALUE:
                    setSweParameter(value.toString());
                    count++;
                    break;
                case CONSTANT_CC_VALUE:
                    setCcParameter(value.toString());
                    count++;
                    break;
                case CONSTANT_LIQUID_VALUE:
                    setLiquidParameter(value.toString());
                    count++;
                    break;
                case CONSTANT_CCATI_VALUE:
                    setCcAtiParameter(value.toString());
                    count++;
                    break;
                case CONSTANT_MELTATI_VALUE:
                    setMeltAtiParameter(value.toString());
                    count++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = "
                            + id);
            }
        }

        return count;
    }

    /**
     * Adds each initial-condition constant to the base list only while its selection is
     * CONSTANT_VALUE. Switching to grid or default removes it from the list.
     */
    @Override
    public List<DoubleParameter> getConstantParameters() {
        List<DoubleParameter> parameters = super.getConstantParameters();

        if (getSweState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getSweParam());
        }

        if (getCcState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getCcParam());
        }

        if (getLiquidState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getLiquidParam());
        }

        if (getCcAtiState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getCcAtiParam());
        }

        if (getMeltAtiState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getMeltAtiParam());
        }

        return parameters;
    }

    /**
     * Same selection rule as getConstantParameters, added to the base class's full parameter list.
     */
    @Override
    public List<Parameter2<?>> getParameters() {
        List<Parameter2<?>> parameters = super.getParameters();

        if (getSweState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getSweParam());
        }

        if (getCcState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getCcParam());
        }

        if (getLiquidState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getLiquidParam());
        }

        if (getCcAtiState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getCcAtiParam());
        }

        if (getMeltAtiState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getMeltAtiParam());
        }

        return parameters;
    }

    /**
     * Same selection rule again, added to the base class's constant parameter list.
     */
    @Override
    public List<DoubleParameter> getConstantParameterList() {
        List<DoubleParameter> parameters = super.getConstantParameterList();

        if (getSweState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getSweParam());
        }

        if (getCcState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getCcParam());
        }

        if (getLiquidState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getLiquidParam());
        }

        if (getCcAtiState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getCcAtiParam());
        }

        if (getMeltAtiState() == InitialConditionMethod.CONSTANT_VALUE) {
            parameters.add(getMeltAtiParam());
        }

        return parameters;
    }

}
