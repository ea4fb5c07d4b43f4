/*
 * Holds the gridded snow settings of one basin and runs the snow state of every subbasin in a
 * simulation. The model keeps a SnowParameters block of eight values, A to H, with defaults that
 * depend on the unit system. It also keeps the names of five initial-condition grids and opens a
 * GridHolder for each name that resolves to a registered record, and every name or flag change is
 * sent to the SnowParameterListeners. A run first calls initialize to capture the subbasins and
 * hand this model to each one. runStep then loads starting state when called with gridded false,
 * and with gridded true it advances each SubbasinSnowState. refreshSeries and updateTimeStep set
 * up, store and flush the output series, which are created lazily and shared by all those steps.
 */
package hms.model.basin.snow;

import hec.heclib.dss.DssDataType;
import hec.heclib.grid.GridData;
import hec.heclib.grid.HRAP;
import hec.heclib.util.HecDouble;
import hec.heclib.util.intContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.met.snow.SnowMethod;
import hms.util.PropertyEntry;
import hms.model.DoubleParameter;
import hms.model.ModelException;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement5;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinState;
import hms.model.basin.identifiers.Identifier;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.DataSourceEditor;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.InstantSeries;
import hms.model.data.AveragedSeries;
import hms.model.data.MeasuredValue;
import hms.model.data.ModelRegistry;
import hms.model.data.OutputVariable;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.Sol;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.temperature.MetMethodType;
import hms.model.basin.GridCell;
import hms.terrain.ShadingTable;
import hms.terrain.SolarDay;
import hms.terrain.TerrainCatalog;
import hms.terrain.TerrainData;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances belong to one BasinLink. The subbasin list, HRAP bounds and pending flag are run state
 * written by initialize. The grid names, time shift and parameters are configuration, and the copy
 * constructor carries them over.
 */
public class GriddedSnowModel extends BasinComponent
{
    /**
     * Final and built in each constructor with this model as its owner. Parameter getters, the
     * check methods, output lookups and property reading all delegate to it.
     */
    private final SnowParameters parameters;
    private static final Logger log = Logger.getLogger(GriddedSnowModel.class.getName());
    
    /** Whether default initial values are used instead of initial grids. */
    private boolean useDefaultInitialValues;
    /**
     * An empty string means no grid is chosen: createGridHolder and findDataGrid skip the lookup
     * for empty or null names, and printParameters leaves blank names out. Change these through
     * the setters, so that the matching GridHolder is reopened and listeners are told.
     */
    String albedoGridName;
    String liquidWaterGridName;
    String sweGridName;
    String atiGridName;
    String heatDeficitGridName;
    /**
     * Copied by the copy constructor and changed only through setTimeShift, which sends no
     * notification when the value is unchanged.
     */
    private int timeShift;
    /**
     * Each holder is null when its name is empty or no record of that name and grid type is
     * registered. The replace methods close the old holder before they open a new one.
     */
    private GridHolder albedoGrid;
    private GridHolder liquidWaterGrid ;
    private GridHolder sweGrid;
    private GridHolder atiGrid;
    private GridHolder heatDeficitGrid;
    /**
     * Set by initialize from the BasinState. getSubbasins wraps it as a read-only view, so every
     * loop over subbasins needs initialize to have run first; before that the field is null.
     */
    private List<BasinElement5> subbasins;
    /**
     * These start as fresh HRAP objects and are replaced by the state's origin and extent whenever
     * initialize is called.
     */
    private HRAP hrapOrigin = new HRAP();
    private HRAP hrapExtent = new HRAP();
    /**
     * True until applyToSubbasins has passed this model to every subbasin. initialize sets it back
     * to true so that each new state receives the model again. If a subbasin rejects the model,
     * the flag stays true.
     */
    private boolean pending = true;
    
    /**
     * Every series field starts null and is created by its getter on first use, then kept. Read
     * them through the getters rather than the fields.
     */
    private TimeSeriesRecord sweSeries;
    private TimeSeriesRecord liquidWaterSeries;
    private TimeSeriesRecord effectiveAlbedoSeries;
    private TimeSeriesRecord snowCoveredAreaSeries;
    private TimeSeriesRecord shadingSeries;
    private TimeSeriesRecord heatDeficitSeries;
    private TimeSeriesRecord radiationTemperatureSeries;
    private TimeSeriesRecord atiSeries;
    private TimeSeriesRecord airTemperatureSeries;
    private TimeSeriesRecord cloudCoverSeries;
    private TimeSeriesRecord lwassSeries;
    private TimeSeriesRecord cumulativeLwassSeries;
    /**
     * Each constructor builds its own editor around the shared record store, so a copied model
     * never shares an editor with its source.
     */
    DataSourceEditor dataSource;
    
    /** Constructs a new GriddedSnowModel for the given basin link. */
    public GriddedSnowModel(BasinLink basin)
    {
        super(basin);
        // The parameter block is created with this model as owner before initializeDefaults fills
        // it, because that method writes straight into the block.
        this.parameters = new SnowParameters(this);
        this.useDefaultInitialValues = true;
        this.albedoGridName = "";
        this.liquidWaterGridName = "";
        this.sweGridName = "";
        this.atiGridName = "";
        this.heatDeficitGridName = "";
        // An empty grid name makes getGridName fall back, on its first read, to the name of the
        // basin's data source.
        this.gridName = "";
        this.albedoGrid = null;
        this.liquidWaterGrid = null;
        this.sweGrid = null;
        this.atiGrid = null;
        this.heatDeficitGrid = null;
        this.timeShift = 0;
        
        // Fills all eight parameters A to H from the unit system of the basin link, so a new model
        // passes the parameter checks in validate without further input.
        initializeDefaults(basin.getUnitSystem());
        this.dataSource = createDataSource();
    }
    
    /**
     * Constructs a new GriddedSnowModel based on the contents of another. The block
     * of parameters is copied rather than shared.
     * @param that the GriddedSnowModel to copy
     */
    public GriddedSnowModel(GriddedSnowModel that, BasinLink basin)
    {
        super(that, basin);
        this.parameters = new SnowParameters( that.getParameters(), this);
        // Read through getGridName, which may first fill the source's empty name from the source
        // basin's data source settings and notify the source's listeners.
        this.gridName = that.getGridName();
        this.useDefaultInitialValues = that.isUseDefaultInitialValues();
        this.albedoGridName = that.getAlbedoGridName();
        this.liquidWaterGridName = that.getLiquidWaterGridName();
        this.sweGridName = that.getSweGridName();
        this.atiGridName = that.getAtiGridName();
        this.heatDeficitGridName = that.getHeatDeficitGridName();
        // The holders are reopened from the copied names instead of being taken from the source.
        // Closing this model's holder after a name change therefore leaves the source untouched.
        // Names with no registered record leave the holder null.
        this.albedoGrid = createGridHolder(this.albedoGridName, GridType.ALBEDO);
        this.liquidWaterGrid = createGridHolder(this.liquidWaterGridName, GridType.LIQUID_WATER_CONTENT);
        this.sweGrid = createGridHolder(this.sweGridName, GridType.SNOW_WATER_EQUIVALENT);
        this.atiGrid = createGridHolder(this.atiGridName, GridType.TEMPERATURE);
        this.heatDeficitGrid = createGridHolder(this.heatDeficitGridName, GridType.COLD_CONTENT);
        this.timeShift = that.getTimeShift();
        this.dataSource = createDataSource();
    }
    
    private DataSourceEditor createDataSource()
    {
        return new SnowDataSourceEditor(this, ModelRegistry.getRecordStore());
    }

    /** Returns the model type code. @return the model type code */
    @Override
    public SnowMethod getModelType()
    {
        return SnowMethod.GRIDDED_HYBRID;
    }

    @Override
    public boolean isLumped()
    {
        // Together with isGridded, this marks the model as working per grid cell rather than per
        // lumped subbasin.
        return false;
    }
    
    @Override
    public boolean isGridded()
    {
        return true;
    }
    
    @Override
    public void initialize(BasinState state)
    {
        // The subbasin list and HRAP bounds are captured before the check below. A rejected state
        // therefore still leaves these fields replaced.
        subbasins = state.getSubbasins();
        int count = subbasins.size();
        double cellSize = state.getCellSize();
        hrapOrigin = state.getHrapOrigin();
        hrapExtent = state.getHrapExtent();
        // A state with no subbasins or a cell size of exactly zero is rejected. For example, 12
        // subbasins with a cell size of 0. throw ModelException2 before any subbasin is touched.
        if (count == 0 || cellSize == 0.)
        {
            throw new ModelException();
        }
        // Forces applyToSubbasins to do its work even if an earlier state was already applied.
        pending = true;
        applyToSubbasins();
    }
    
    private List<BasinElement5> getSubbasins()
    {
        // A read-only view of the captured list, not a copy. Changes the state makes to its own
        // list show through, but callers here cannot add or remove subbasins.
        return Collections.unmodifiableList(subbasins);
    }
    
    /** Passes this model to every subbasin. */
    public void applyToSubbasins()
    {
        // Repeated calls do nothing until initialize sets pending again.
        if ( ! pending)
        {
            return;
        }
        List<BasinElement5> subs = getSubbasins();
        try
        {
            // Each subbasin's applyModel receives this model. An IllegalArgumentException from any
            // of them stops the loop and is wrapped in ModelException2. pending then stays true,
            // so the next call starts again from the first subbasin, and subbasins earlier in the
            // list receive the model a second time.
            for (BasinElement5 subbasin : subs)
            {
                if (pending)
                {
                    subbasin.applyModel(this);
                }
            }
        }
        catch (IllegalArgumentException ex)
        {
            throw new ModelException(ex);
        }
        pending = false;
    }

    /**
     * Keys are matched without regard to case. Only the keys this model owns are marked consumed;
     * all others are left for other readers.
     */
    @Override
    public void readProperties(List<PropertyEntry> entries)
    {
        // inspect properties to see if there are any properties belonging to us
        for (PropertyEntry entry : entries)
        {
            // Entries that another reader has already consumed are skipped, even when their key
            // matches one handled here.
            if (entry.consumed)
            {
                continue;
            }
            
            if (entry.key.compareToIgnoreCase("GridTimeShift") == 0)
            {
                setTimeShift(Integer.parseInt(entry.value.trim()));
                entry.consumed = true;
            }
            else if (entry.key.equalsIgnoreCase("UseDefaultInitialValues"))
            {
                // Only the value yes, in any letter case, turns default initial values on. Any
                // other text, including an empty value, turns them off.
                setUseDefaultInitialValues(entry.value.equalsIgnoreCase("yes"));
                entry.consumed = true;
            }
            else if (entry.key.equalsIgnoreCase("SnowAlbedoGridName"))
            {
                // The name setters compare against the current name first. Reading the same name
                // again therefore reopens no holder and sends no notification.
                setAlbedoGridName(entry.value);
                entry.consumed = true;
            }
            else if (entry.key.equalsIgnoreCase("LiquidWaterGridName"))
            {
                setLiquidWaterGridName(entry.value);
                entry.consumed = true;
            }
            else if (entry.key.equalsIgnoreCase("SnowWaterEquivalentGridName"))
            {
                setSweGridName(entry.value);
                entry.consumed = true;
            }
            else if (entry.key.equalsIgnoreCase("AntecedentTemperatureIndexGridName"))
            {
                setAtiGridName(entry.value);
                entry.consumed = true;
            }
            else if (entry.key.equalsIgnoreCase("HeatDeficitGridName"))
            {
                setHeatDeficitGridName(entry.value);
                entry.consumed = true;
            }
            else if (entry.key.equalsIgnoreCase("TerrainName")) {
                // not used here; only marked as consumed
                entry.consumed = true;
            }
            else if (entry.key.equalsIgnoreCase("EndSnow"))
            {
                // EndSnow closes this block. The loop stops here, so later entries are left
                // unconsumed even when their keys match one of those above.
                entry.consumed = true;
                break;
            }
            
        }
        // Runs after the loop whether or not EndSnow was found. It gets the same full list, so the
        // parameter block can pick out its own entries.
        getParameters().readProperties(entries);
    }
        
    /** Writes the properties of the model to a .basin output. */
    @Override
    public void printParameters(PrintWriter fp)
    {
        // Writes one block that opens with Begin Snow and the model type and closes with End Snow,
        // with the parameter block's own output between the grid names and the closing line.
        fp.println();

        fp.println("     Begin Snow: " + getModelType().toString());
        // Used only to decide whether a blank line separates the grid names from the parameter
        // block.
        int count = 0;  // count of values written for formatting

        // The flag line is always written, even when no grid names follow.
        fp.println("     Use Default Initial Values: " + (isUseDefaultInitialValues() ? "Yes" : "No"));

        String value = getAlbedoGridName();
        // Null or blank names are skipped. A model with no grids therefore writes only the flag
        // line and the parameter block.
        if (value != null && ! value.isBlank())
        {
            fp.println("     Snow Albedo Grid Name: " + value);
            ++count;
        }
        
        value = getLiquidWaterGridName();
        if (value != null && ! value.isBlank())
        {
            fp.println("     Liquid Water Grid Name: " + value);
            ++count;
        }
        
        value = getSweGridName();
        if (value != null && ! value.isBlank())
        {
            fp.println("     Snow Water Equivalent Grid Name: " + value);
            ++count;
        }
        
        value = getAtiGridName();
        if (value != null && ! value.isBlank())
        {
            fp.println("     Antecedent Temperature Index Grid Name: " + value);
            ++count;
        }
        
        value = getHeatDeficitGridName();
        if (value != null && ! value.isBlank())
        {
            fp.println("     Heat Deficit Grid Name: " + value);
            ++count;
        }
        
        // The separator is written only when at least one name was printed. For example, two names
        // give count 2 and one blank line, and no names give none.
        if (count > 0)
        {
            fp.println();
        }
        getParameters().printParameters(fp);
        fp.println("     End Snow:");
    }

    public SnowParameters getParameters()
    {
        return this.parameters;
    }
    
    @Override
    public ParamRange getOutput(Parameter2<?> id)
    {
        // Output lookups go straight to the parameter block. This model adds nothing to the range
        // it returns.
        return getParameters().getOutput(id);
    }

    @Override
    public int getOutputInto(Parameter2<?> id, HecDouble value)
    {
        return getParameters().getOutputInto(id, value);
    }

    public synchronized String getAlbedoGridName()
    {
        return albedoGridName;
    }

    /**
     * When both names are non-null and equal under the shared DataComparators comparator, the
     * method returns with no holder change and no notification. If either side is null the
     * comparison is skipped, so setting null twice reopens and notifies twice.
     */
    public synchronized void setAlbedoGridName(String name)
    {
        if (albedoGridName != null && name != null)
        {
            if (DataComparators.getComparator().compare(this.albedoGridName, name) == 0)
            {
                return;
            }
        }
        // The field is set before the holder is replaced, and the holder before listeners are
        // notified. Listeners that read back through the getter therefore see the new name.
        this.albedoGridName = name;
        replaceAlbedoGrid(this.albedoGridName);
        propagateAlbedoGrid(this.albedoGridName);
    }

    public synchronized String getLiquidWaterGridName()
    {
        return this.liquidWaterGridName;
    }

    /**
     * Same compare, replace and notify sequence as the albedo setter, applied to the liquid water
     * grid and its GridType.LIQUID_WATER_CONTENT holder.
     */
    public synchronized void setLiquidWaterGridName(String name)
    {
        if (this.liquidWaterGridName != null && name != null)
        {
            if (DataComparators.getComparator().compare(this.liquidWaterGridName, name) == 0)
            {
                return;
            }
        }
        this.liquidWaterGridName = name;
        replaceLiquidWaterGrid(this.liquidWaterGridName);
        propagateLiquidWaterGrid(this.liquidWaterGridName);
    }

    public synchronized String getSweGridName()
    {
        return this.sweGridName;
    }

    /**
     * Same sequence for the snow water equivalent grid. The holder opens with
     * GridType.SNOW_WATER_EQUIVALENT.
     */
    public synchronized void setSweGridName(String name)
    {
        if (this.sweGridName != null && name != null)
        {
            if (DataComparators.getComparator().compare(this.sweGridName, name) == 0)
            {
                return;
            }
        }
        this.sweGridName = name;
        replaceSweGrid(this.sweGridName);
        propagateSweGrid(this.sweGridName);
    }

    public synchronized String getAtiGridName()
    {
        return this.atiGridName;
    }

    /**
     * Same sequence for the ATI grid. The holder opens with GridType.TEMPERATURE, and listeners
     * are told through atiGridNameChanged.
     */
    public synchronized void setAtiGridName(String name)
    {
        if (this.atiGridName != null && name != null)
        {
            if (DataComparators.getComparator().compare(this.atiGridName, name) == 0)
            {
                return;
            }
        }
        this.atiGridName = name;
        replaceTemperatureGrid(this.atiGridName);
        propagateTemperatureGrid(this.atiGridName);
    }

    public synchronized String getHeatDeficitGridName()
    {
        return this.heatDeficitGridName;
    }

    /**
     * Same sequence for the heat deficit grid. The holder opens with GridType.COLD_CONTENT, the
     * same type that getColdContentDataGrid looks up.
     */
    public synchronized void setHeatDeficitGridName(String name)
    {
        if (this.heatDeficitGridName != null && name != null)
        {
            if (DataComparators.getComparator().compare(this.heatDeficitGridName, name) == 0)
            {
                return;
            }
        }
        this.heatDeficitGridName = name;
        replaceColdContentGrid(this.heatDeficitGridName);
        propagateHeatDeficitGrid(this.heatDeficitGridName);
    }

    /**
     * Name of the terrain data source that validate looks up in the registry. Null or empty means
     * the name is taken from the basin's data source settings on first read.
     */
    private String gridName;
    /**
     * Fills an empty name through setGridName, so the first read can send gridNameChanged to
     * listeners. If the basin's data source name is empty as well, the field stays empty and every
     * later read tries again.
     */
    private synchronized String getGridName()
    {
        if (this.gridName == null || this.gridName.isEmpty())
        {
            setGridName(this.getBasinLink().getBasin().getDataSourceSettings().getName());
        }
        return this.gridName;
    }

    /**
     * Unlike the grid name setters, no holder is opened for this name; only listeners are told.
     */
    public synchronized void setGridName(String name)
    {
        if (this.gridName != null && name != null)
        {
            if (DataComparators.getComparator().compare(this.gridName, name) == 0)
            {
                return;
            }
        }
        this.gridName = name;
        propagateGridName(this.gridName);
    }

    private synchronized int getTimeShift()
    {
        return this.timeShift;
    }

    /**
     * Integer equality is enough here. Setting the current shift again sends no notification.
     */
    public synchronized void setTimeShift(int shift)
    {
        if (this.timeShift == shift)
        {
            return;
        }
        this.timeShift = shift;
        propagateTimeShift(this.timeShift);
    }

    /** Returns true when default initial values are used; false when initial values come from grids. */
    public synchronized boolean isUseDefaultInitialValues()
    {
        return this.useDefaultInitialValues;
    }

    /** Sets whether default initial values are used; false when initial values come from grids. */
    public synchronized void setUseDefaultInitialValues(boolean user)
    {
        // An unchanged flag returns early, so listeners hear only real changes.
        if (this.useDefaultInitialValues == user)
        {
            return;
        }
        this.useDefaultInitialValues = user;
        propagateUseDefaultValues(this.useDefaultInitialValues);
    }

    /**
     * Unit code 2 picks the first set of values; any other code, including an unexpected one, gets
     * the English set. Values go to the setters as text, and their return codes are ignored here.
     * In both sets G stays below F, as validate requires: -1.0 < 3.0 and 30.2 < 37.4.
     */
    private void initializeDefaults(int units)
    {
        if (units == 2)
        {   // SI units
            this.parameters.setB("0.330");
            this.parameters.setC("0.500");
            this.parameters.setD("0.500");
            this.parameters.setE("0.800");
            this.parameters.setA("2.0");
            this.parameters.setF("3.0");
            this.parameters.setG("-1.0");
            this.parameters.setH("0.0");
        }
        else
        {   // English units
            this.parameters.setB("0.00722");
            this.parameters.setC("0.011");
            this.parameters.setD("0.667");
            this.parameters.setE("0.800");
            this.parameters.setA("2.0");
            this.parameters.setF("37.4");
            this.parameters.setG("30.2");
            this.parameters.setH("32.0");
        }
    }

    // ------------------------ parameter delegation

    public ParamRange getParameterF()
    {
        // Each pair below exposes one parameter. The get method returns its range from the
        // parameter block. The check method passes the text to the matching setter, so calling it
        // stores the value and returns the setter's code.
        return getParameters().parameterF();
    }
    
    public int checkParameterF(String header)
    {
        return getParameters().setF(header);
    }

    public ParamRange getParameterG()
    {
        return getParameters().parameterG();
    }
    
    public int checkParameterG(String header)
    {
        return getParameters().setG(header);
    }

    public ParamRange getParameterH()
    {
        return getParameters().parameterH();
    }
    
    public int checkParameterH(String header)
    {
        return getParameters().setH(header);
    }

    public ParamRange getParameterA()
    {
        return getParameters().parameterA();
    }
    
    public int checkParameterA(String header)
    {
        return getParameters().setA(header);
    }

    public ParamRange getParameterB()
    {
        return getParameters().parameterB();
    }
    
    public int checkParameterB(String header)
    {
        return getParameters().setB(header);
    }

    public ParamRange getParameterC()
    {
        return getParameters().parameterC();
    }
    
    public int checkParameterC(String header)
    {
        return getParameters().setC(header);
    }

    public ParamRange getParameterD()
    {
        return getParameters().parameterD();
    }
    
    public int checkParameterD(String header)
    {
        return getParameters().setD(header);
    }

    public ParamRange getParameterE()
    {
        return getParameters().parameterE();
    }
    
    public int checkParameterE(String header)
    {
        return getParameters().setE(header);
    }

    // ------------------------ life cycle

    @Override
    public synchronized void setPeriod(int period)
    {
        // The period is held only by the parameter block; this model keeps no copy.
        getParameters().setPeriod(period);
    }

    // ------------------------ V A L I D A T I O N

    /**
     * Examines this snow model for any conditions that will cause the model
     * to fail if included in a simulation.
     * <p>
     * Messages are written for all problems found; warnings are not counted.
     * @return the number of errors encountered
     */
    @Override
    public int validate()
    {
        // Only ERROR-level reports add to this counter. The link status and missing grid name
        // reports are WARNING-level and leave it unchanged, so a model can return 0 while messages
        // are shown.
        int warnings = 0;

        BasinLink link = this.getBasinLink();
        // The link name is the single message argument for every check except the terrain lookups,
        // which pass the grid name instead.
        final Object[] listObjects = {link.getName()};

        // The met model is used without a null check, so validation needs a met model attached to
        // the run.
        MetModel metModel = this.getMetModel();
        
        if ( ! link.getStatus().isOk())
        { // code 49205
            reportError(49205, listObjects, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
 
        // met methods must be configured
        final MetModel met = metModel;
        PrecipMethod precipMethod = met.getPrecipMethod();
        // Each of the six met methods set to its NONE or NO_ value is a separate error. A met
        // model with nothing configured therefore yields six errors.
        if (PrecipMethod.NONE_PRECIP.equals(precipMethod))
        { // code 49800
            reportError(49800, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        MetMethodType temperatureMethod = met.getTemperatureMethod();
        if (MetMethodType.NO_TEMPERATURE.equals(temperatureMethod))
        { // code 49801
            reportError(49801, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        ShortwaveMethod shortwaveMethod = met.getShortwaveMethod();
        if (ShortwaveMethod.NO_SHORTWAVE.equals(shortwaveMethod))
        { // code 49802
            reportError(49802, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        LongwaveMethod longwaveMethod = met.getLongwaveMethod();
        if (LongwaveMethod.NO_LONGWAVE.equals(longwaveMethod))
        { // code 49803
            reportError(49803, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        PressureMethod pressureMethod = met.getPressureMethod();
        if (PressureMethod.NO_PRESSURE.equals(pressureMethod))
        { // code 49804
            reportError(49804, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        DewPointMethod humidityMethod = met.getDewPointMethod();
        if (DewPointMethod.NO_DEW_POINT.equals(humidityMethod))
        { // code 49805
            reportError(49805, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        
        // Each parameter from A to H gets two exclusive checks. Unset is one error; set with a
        // nonzero getCount is a different error. Both never fire for the same parameter.
        ParamRange parameter = getParameters().parameterA();
        if ( ! parameter.isSet())
        { // code 49812 : Snow parameter A is required
            reportError(49812, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        else if (parameter.getCount() != 0)
        { // code 49813
            reportError(49813, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        parameter = getParameters().parameterB();
        if ( ! parameter.isSet())
        { // code 49814 : Snow parameter B is required
            reportError(49814, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        else if (parameter.getCount() != 0)
        { // code 49815
            reportError(49815, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        parameter = getParameters().parameterC();
        if ( ! parameter.isSet())
        { // code 49816 : Snow parameter C is required
            reportError(49816, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        else if (parameter.getCount() != 0)
        { // code 49817
            reportError(49817, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        parameter = getParameters().parameterD();
        if ( ! parameter.isSet())
        { // code 49818 : Snow parameter D is required
            reportError(49818, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        else if (parameter.getCount() != 0)
        { // code 49819
            reportError(49819, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        parameter = getParameters().parameterE();
        if ( ! parameter.isSet())
        { // code 49820 : Snow parameter E is required
            reportError(49820, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        else if (parameter.getCount() != 0)
        { // code 49821
            reportError(49821, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        parameter = getParameters().parameterF();
        if ( ! parameter.isSet())
        { // code 49822 : Snow parameter F is required
            reportError(49822, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        else if (parameter.getCount() != 0)
        { // code 49823
            reportError(49823, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        parameter = getParameters().parameterG();
        if ( ! parameter.isSet())
        { // code 49824 : Snow parameter G is required
            reportError(49824, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        else if (parameter.getCount() != 0)
        { // code 49825
            reportError(49825, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        // Runs whenever both F and G are set, even if either was already counted for a nonzero
        // getCount above. Only strictly greater fails: G 3.5 with F 3.0 is an error, while equal
        // values pass.
        final ParamRange parameterF = getParameters().parameterF();
        final ParamRange parameterG = getParameters().parameterG();
        if (parameterF.isSet() && parameterG.isSet())
        {
            if (parameterG.getBound().value() > parameterF.getBound().value())
            { // code 49828 : parameter G must not exceed parameter F
                reportError(49828, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++warnings;
            }
        }
        parameter = getParameters().parameterH();
        if ( ! parameter.isSet())
        { // code 49826 : Snow parameter H is required
            reportError(49826, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        else if (parameter.getCount() != 0)
        { // code 49827
            reportError(49827, listObjects, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++warnings;
        }
        
        // getGridName may fill the name from the basin's data source first. The warning therefore
        // appears only when both names are empty.
        if (this.getGridName() == null || this.getGridName().isEmpty())
        {   // code 49829 : grid name is missing, reported as a warning only
            reportError(49829, listObjects, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        else
        {
            // Reads the field directly; the getGridName call above has already filled it.
            TerrainData terrainSettings = ModelRegistry.findDataSourceByName(this.gridName);
            if (terrainSettings == null)
            {   // code 49830 : the terrain dataset doesn't exist
                reportError(49830, new Object[] {this.gridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);  
                ++warnings;
            }
            else
            {
                if (! terrainSettings.hasTerrainFile())
                {   // code 49831 : the terrain dataset has no terrain file
                    reportError(49831, new Object[] {this.gridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);  
                    ++warnings;
                }
            }
        }

        return warnings;
    }
    
    @Override
    public void refreshSeries()
    {
        // Every listed series starts at the current time index, so stored values line up with the
        // run position. Cumulative LWASS is not set here; updateTimeStep sets its start index and
        // step.
        int updateWindow = this.getTimeIndex();
        this.getSwe().setStartIndex(updateWindow);
        this.getSnowCoveredArea().setStartIndex(updateWindow);
        this.getLwass().setStartIndex(updateWindow);
        this.getAirTemperature().setStartIndex(updateWindow);
        this.getEffectiveAlbedo().setStartIndex(updateWindow);
        this.getLiquidWater().setStartIndex(updateWindow);
        this.getAti().setStartIndex(updateWindow);
        this.getHeatDeficit().setStartIndex(updateWindow);
        this.getRadiationTemperature().setStartIndex(updateWindow);
        this.getCloudCover().setStartIndex(updateWindow);
        this.getShadingCoefficient().setStartIndex(updateWindow);
        // The interval is read from the model run's time step for each series, so all of them
        // share the run's current step.
        this.getSwe().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getSnowCoveredArea().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getLwass().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getAirTemperature().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getEffectiveAlbedo().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getLiquidWater().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getAti().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getHeatDeficit().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getRadiationTemperature().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getCloudCover().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        this.getShadingCoefficient().setTimeStep(this.getModelRun().getTimeStep().getInterval());
        // Solar setup comes last. It walks the subbasin list, so initialize must already have run.
        this.initializeSolar();
    }
    
    @Override
    public void clearAccumulators()
    {
        // Clears only slot 0 of seven series. Snow covered area, LWASS, cumulative LWASS, air
        // temperature and shading keep their values.
        this.getSwe().setValue(0,  0.);
        this.getEffectiveAlbedo().setValue(0, 0.);
        this.getLiquidWater().setValue(0,  0.); 
        this.getAti().setValue(0, 0.);
        this.getHeatDeficit().setValue(0, 0.);
        this.getRadiationTemperature().setValue(0,0.);
        this.getCloudCover().setValue(0, 0.);
    }
    
    @Override
    public void initializeState()
    {
        // A new updater replaces the inherited stateUpdater on every call, so no state carries
        // over from an earlier run.
        this.stateUpdater = new SnowStateUpdater(this);
    }

    @Override
    public void setDssPath(String fPart, String bPart, String id)
    {
        // All series get the same F and B parts and id. The per-variable part comes from
        // DataComparators, so paths differ only in the variable.
        getSwe().setPath(fPart, bPart, DataComparators.dssSwe(), id);
        getSnowCoveredArea().setPath(fPart, bPart, DataComparators.dssSnowCovered(), id);
        getLwass().setPath(fPart, bPart, DataComparators.dssLwass(), id);
        getCumulativeLwassSeries().setPath(fPart, bPart, DataComparators.dssCumulativeLwass(), id);
        getAirTemperature().setPath(fPart, bPart, DataComparators.dssAirTemperature(), id);
        getEffectiveAlbedo().setPath(fPart, bPart, DataComparators.dssAlbedo(), id);
        getAti().setPath(fPart, bPart, DataComparators.dssAti(), id);
        getHeatDeficit().setPath(fPart, bPart, DataComparators.dssHeatDeficit(), id);
        getLiquidWater().setPath(fPart, bPart, DataComparators.dssLiquidWater(), id);
        getRadiationTemperature().setPath(fPart, bPart, DataComparators.dssRadiationTemperature(), id);
        getShadingCoefficient().setPath(fPart, bPart, DataComparators.dssShadingCoefficient(), id);
    }
    
    @Override
    public void setTimeWindow ( LocalDateTime start, LocalDateTime end, int dataTimeStep)
    {
        // All twelve series receive the same start, end and data time step, which keeps their
        // indexes aligned for refreshSeries and updateTimeStep.
        getSwe().setTimeWindow(start, end, dataTimeStep);
        getSnowCoveredArea().setTimeWindow(start, end, dataTimeStep);
        getLwass().setTimeWindow(start, end, dataTimeStep);
        getCumulativeLwassSeries().setTimeWindow(start, end, dataTimeStep);
        getAirTemperature().setTimeWindow(start, end, dataTimeStep);
        getEffectiveAlbedo().setTimeWindow(start, end, dataTimeStep);
        getAti().setTimeWindow(start, end, dataTimeStep);
        getHeatDeficit().setTimeWindow(start, end, dataTimeStep);
        getLiquidWater().setTimeWindow(start, end, dataTimeStep);
        getRadiationTemperature().setTimeWindow(start, end, dataTimeStep);
        getCloudCover().setTimeWindow(start, end, dataTimeStep);
        getShadingCoefficient().setTimeWindow(start, end, dataTimeStep);
    
    }
    
    @Override
    public void runStep (TimeStep theTimeStep, boolean gridded)
    {
        // Two modes share this method. With gridded true, each subbasin's snow state advances one
        // step. With gridded false, starting state is loaded for the step's date.
        List<BasinElement5> subs = this.getSubbasins();
        
        if (gridded)
        {
            // The cast requires every subbasin's snow state to be a SubbasinSnowState; any other
            // type throws ClassCastException.
            for(BasinElement5 base: subs)
            {
                ((SubbasinSnowState)base.getSnowState()).runStep(theTimeStep, gridded);
            }
        }
        else
        {
            // initialize the state data of all subbasins
            LocalDateTime processDate = theTimeStep.getDateTime();
            loadInitialGrids(processDate);
        }
        
    }
    
    private void loadInitialGrids(LocalDateTime processDate)
    {
        
        // The default path sets albedo to 0.38 and sets liquid water, SWE, temperature index, heat
        // deficit and cold content to zero in every subbasin, without reading any grid.
        if (isUseDefaultInitialValues())
        {
            setDefaultAlbedo();
            setDefaultLiquidWater();
            setDefaultSwe();
            setDefaultTemperatureIndex();
            setDefaultHeatDeficit();
            setDefaultColdContent();
        }
        else
        {
            // All five grids are looked up before any is loaded. One missing grid therefore stops
            // the run before any state changes, and findDataGrid has already reported each missing
            // one.
            GridRecord albedo = getAlbedoDataGrid();
            GridRecord liquidWater = getLiquidWaterDataGrid();
            GridRecord swe = getSweDataGrid();
            GridRecord temperature = getTemperatureDataGrid();
            GridRecord cold = getColdContentDataGrid();
            if (albedo == null || liquidWater == null || swe == null || temperature == null || cold == null)
            {
                throw new ModelException();
            }
            // Loading runs in order: albedo, liquid water, SWE, temperature index, then heat
            // deficit. A negative result means that grid could not be read. It throws
            // ModelException2, and the variables loaded before it stay set.
            int ret = loadAlbedo(processDate, albedo);
            if (ret < 0)
            {
                throw new ModelException();
            }
            ret = loadLiquidWater(processDate, liquidWater);
            if (ret < 0)
            {
                throw new ModelException();
            }
            ret = loadSwe(processDate, swe);
            if (ret < 0)
            {
                throw new ModelException();
            }
            ret = loadTemperatureIndex(processDate, temperature);
            if (ret < 0)
            {
                throw new ModelException();
            }
            ret = loadHeatDeficit(processDate, cold);
            if (ret < 0)
            {
                throw new ModelException();
            }
        }
    }
    
    /**
     * Each default setter loops over all subbasins with the same cast. The 0.38 here matches the
     * fallback that loadAlbedo uses for undefined cells.
     */
    private void setDefaultAlbedo()
    {
        for (BasinElement5 subbasin : getSubbasins())
        {
            ((SubbasinSnowState) subbasin.getSnowState()).setAlbedo(0.38);
        }
    }
    
    private void setDefaultLiquidWater()
    {
        for (BasinElement5 subbasin : getSubbasins())
        {
            ((SubbasinSnowState) subbasin.getSnowState()).setLiquidWater(0.);
        }
    }
    
    private void setDefaultSwe()
    {
        for (BasinElement5 subbasin : getSubbasins())
        {
            ((SubbasinSnowState) subbasin.getSnowState()).setSwe(0.);
        }
    }
    
    private void setDefaultTemperatureIndex()
    {
        for (BasinElement5 subbasin : getSubbasins())
        {
            ((SubbasinSnowState) subbasin.getSnowState()).setTemperatureIndex(0.);
        }
    }
    
    private void setDefaultHeatDeficit()
    {
        for (BasinElement5 subbasin : getSubbasins())
        {
            ((SubbasinSnowState) subbasin.getSnowState()).setHeatDeficit(0.);
        }
    }

    private void setDefaultColdContent()
    {
        for (BasinElement5 subbasin : getSubbasins())
        {
            ((SubbasinSnowState) subbasin.getSnowState()).setColdContent(0.);
        }
    }

    
    /**
     * Result codes below -1 mean the grid could not be read, and the method returns -1. A code of
     * 0 means the grid is present, and each subbasin reads its own cell. Any other code, such as
     * -1 or a positive value, gives every subbasin 0 and counts all of them as bad.
     */
    private int loadLiquidWater(LocalDateTime whenLoad, GridRecord liquidWaterRecord)
    {
        intContainer resultCode = new intContainer();
        GridData gridData = liquidWaterRecord.getGridAt(whenLoad, 2, resultCode);
        if (resultCode.value < -1)
        {
            // the grid could not be read
            return -1;
        }
        List<BasinElement5> subs = this.getSubbasins();
        int numSubbasins = subs.size();
        int badCells = 0;
        if (resultCode.value == 0)
        {
            // set the subbasin state from the grid
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                BasinElement5 subbasin = subs.get(basinIndex);
                SubbasinSnowState subbasinState = (SubbasinSnowState)subbasin.getSnowState();
                // Each cell reads the grid at its location.
                double gridValue = subbasin.getLocation().getValueIn(gridData);
                // A cell equal to this sentinel is replaced by 0 and counted, so one warning
                // covers all such cells.
                if (gridValue == -3.4028234663852886E38)
                {   // undefined cell
                    ++badCells;
                    gridValue = 0.0;
                }
                subbasinState.setLiquidWater(gridValue);
            }
        }
        else
        {
            // setting initial values to 0
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                ((SubbasinSnowState)subs.get(basinIndex).getSnowState()).setLiquidWater(0.);
            }
            badCells = numSubbasins;
        }
        if (badCells > 0)
        {
            // The message arguments are the bad count, the total count, this model's label and the
            // fallback value. For example, 3 undefined cells out of 40 subbasins send 3, 40, the
            // label and 0.0.
            final Object[] listObjects = {Integer.toString(badCells), Integer.toString(numSubbasins), this.getLabel(), 0.0};
            ErrorProcessor.notifyError(49806, listObjects, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        // Always 0 once the grid was readable, even when every cell fell back. Bad cells show up
        // only as a warning.
        return 0;
    }
    
    /**
     * Same read and fallback rules as the liquid water loader, but the fallback albedo is 0.38
     * instead of 0, and 0.38 is passed as the last message argument.
     */
    private int loadAlbedo(LocalDateTime whenLoad, GridRecord albedoRecord)
    {
        intContainer resultCode = new intContainer();
        GridData gridData = albedoRecord.getGridAt(whenLoad, 2, resultCode);
        if (resultCode.value < -1)
        {
            // the grid could not be read
            return -1;
        }
        List<BasinElement5> subs = this.getSubbasins();
        int numSubbasins = subs.size();
        int badCells = 0;
        if (resultCode.value == 0)
        {
            // set the subbasin state from the grid
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                BasinElement5 subbasin = subs.get(basinIndex);
                SubbasinSnowState subbasinState = (SubbasinSnowState)subbasin.getSnowState();
                double gridValue = subbasin.getLocation().getValueIn(gridData);
                if (gridValue == -3.4028234663852886E38)
                {   // undefined cell
                    ++badCells;
                    gridValue = 0.38;
                }
                subbasinState.setAlbedo(gridValue);
            }
        }
        else
        {
            // setting initial values to the default albedo
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                ((SubbasinSnowState)subs.get(basinIndex).getSnowState()).setAlbedo(0.38);
            }
            badCells = numSubbasins;
        }
        if (badCells > 0)
        {
            final Object[] listObjects = {Integer.toString(badCells), Integer.toString(numSubbasins), this.getLabel(), 0.38};
            ErrorProcessor.notifyError(49807, listObjects, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        return 0;
    }
    
    /**
     * Same rules as the liquid water loader, applied to SWE with a fallback of 0 and its own
     * warning code.
     */
    private int loadSwe(LocalDateTime whenLoad, GridRecord sweRecord)
    {
        intContainer resultCode = new intContainer();
        GridData gridData = sweRecord.getGridAt(whenLoad, 2, resultCode);
        if (resultCode.value < -1)
        {
            // the grid could not be read
            return -1;
        }
        List<BasinElement5> subs = this.getSubbasins();
        int numSubbasins = subs.size();
        int badCells = 0;
        if (resultCode.value == 0)
        {
            // set the subbasin state from the grid
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                BasinElement5 subbasin = subs.get(basinIndex);
                SubbasinSnowState subbasinState = (SubbasinSnowState)subbasin.getSnowState();
                double gridValue = subbasin.getLocation().getValueIn(gridData);
                if (gridValue == -3.4028234663852886E38)
                {   // undefined cell
                    ++badCells;
                    gridValue = 0.0;
                }
                subbasinState.setSwe(gridValue);
            }
        }
        else
        {
            // setting initial values to 0
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                ((SubbasinSnowState)subs.get(basinIndex).getSnowState()).setSwe(0.);
            }
            badCells = numSubbasins;
        }
        if (badCells > 0)
        {
            final Object[] listObjects = {Integer.toString(badCells), Integer.toString(numSubbasins), this.getLabel(), 0.0};
            ErrorProcessor.notifyError(49808, listObjects, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        return 0;
    }
    
    /**
     * Same rules, applied to the temperature index with a fallback of 0 and its own warning code.
     */
    private int loadTemperatureIndex(LocalDateTime whenLoad, GridRecord temperatureRecord)
    {
        intContainer resultCode = new intContainer();
        GridData gridData = temperatureRecord.getGridAt(whenLoad, 2, resultCode);
        if (resultCode.value < -1)
        {
            // the grid could not be read
            return -1;
        }
        List<BasinElement5> subs = this.getSubbasins();
        int numSubbasins = subs.size();
        int badCells = 0;
        if (resultCode.value == 0)
        {
            // set the subbasin state from the grid
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                BasinElement5 subbasin = subs.get(basinIndex);
                SubbasinSnowState subbasinState = (SubbasinSnowState)subbasin.getSnowState();
                double gridValue = subbasin.getLocation().getValueIn(gridData);
                if (gridValue == -3.4028234663852886E38)
                {   // undefined cell
                    ++badCells;
                    gridValue = 0.0;
                }
                subbasinState.setTemperatureIndex(gridValue);
            }
        }
        else
        {
            // setting initial values to 0
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                ((SubbasinSnowState)subs.get(basinIndex).getSnowState()).setTemperatureIndex(0.);
            }
            badCells = numSubbasins;
        }
        if (badCells > 0)
        {
            final Object[] listObjects = {Integer.toString(badCells), Integer.toString(numSubbasins), this.getLabel(), 0.0};
            ErrorProcessor.notifyError(49809, listObjects, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        return 0;
    }
    
    /**
     * Same rules, applied to heat deficit with a fallback of 0.
     */
    private int loadHeatDeficit(LocalDateTime whenLoad, GridRecord coldContentRecord)
    {
        intContainer resultCode = new intContainer();
        GridData gridData = coldContentRecord.getGridAt(whenLoad, 2, resultCode);
        if (resultCode.value < -1)
        {
            // the grid could not be read
            return -1;
        }
        List<BasinElement5> subs = this.getSubbasins();
        int numSubbasins = subs.size();
        // Plays the same role as badCells in the other loaders.
        int warningCount = 0;
        if (resultCode.value == 0)
        {
            // set the subbasin state from the grid
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                BasinElement5 subbasin = subs.get(basinIndex);
                SubbasinSnowState subbasinState = (SubbasinSnowState)subbasin.getSnowState();
                double gridValue = subbasin.getLocation().getValueIn(gridData);
                if (gridValue == -3.4028234663852886E38)
                {   // undefined cell
                    ++warningCount;
                    gridValue = 0.0;
                }
                subbasinState.setHeatDeficit(gridValue);
            }
        }
        else
        {
            // setting initial values to 0
            for (int basinIndex = 0; basinIndex < numSubbasins; ++basinIndex)
            {
                ((SubbasinSnowState)subs.get(basinIndex).getSnowState()).setHeatDeficit(0.);
            }
            warningCount = numSubbasins;
        }
        if (warningCount > 0)
        {
            final Object[] listObjects = {Integer.toString(warningCount), Integer.toString(numSubbasins), this.getLabel(), 0.0};
            ErrorProcessor.notifyError(49810, listObjects, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        return 0;
    }

    /** Assigns solar data to the subbasin-level state data. */
    private void initializeSolar()
    {
        // Works in two phases. First, every subbasin gets its column, row and terrain GridCell.
        // Then, if the basin's terrain data source has shading files, shading is loaded for one
        // day through runDailyUpdate.
        List<BasinElement5> subs = this.getSubbasins();
        Basin basin = this.getBasinLink().getBasin();
        // Any exception while reading terrain is logged and reported as a warning, and the shading
        // phase still runs. Subbasins after the one that failed get no location.
        try
        {
            TerrainCatalog terrain = basin.getTerrainCatalog();
            for (BasinElement5 subbasin : subs)
            {
                SubbasinSnowState subbasinState = (SubbasinSnowState) subbasin.getSnowState();
                GridCell grid = terrain.getGrid(subbasin.getIdentifier());
                subbasinState.setLocation(subbasin.getColumn(), subbasin.getRow(), grid);
            }
        }
        catch (Exception ex)
        {
            log.log(Level.WARNING, ex, ex::getMessage);
            final Object[] listObjects = {this.getLabel()};
            ErrorProcessor.notifyError(49203, listObjects, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        
        // With no registered data source of the basin's name, projectSettings keeps whatever it
        // held and no shading is loaded here.
        TerrainData terrainSettings = ModelRegistry.findDataSourceByName(basin.getDataSourceSettings().getName());
        if (terrainSettings == null) {
            // no terrain dataset, so no shading data
            return;
        }
        
        // Stored in the inherited projectSettings field, which runDailyUpdate reads; that method
        // does nothing while the field is null.
        projectSettings = terrainSettings;

        if (projectSettings.hasShadingFiles())
        {
            // find the latest day with shading data at or before the run start
            int startDay = this.getModelRun().getRunTime().dayOfYear();
            // Walks back from the run's day of year to the nearest day that has shading. For
            // example, a start on day 45 with shading only on day 40 settles on 40. Reaching 0
            // means none was found, and no update runs.
            while ( ! projectSettings.hasSolarShadingDay(startDay) && startDay > 0)
            {
                --startDay;
            }
            if (startDay > 0)
            {
                this.runDailyUpdate(startDay);
            }
        }
    }
    
    /** Updates solar information to reflect a new day.
     * @param startDay one-based day-of-year number of day to process
     **/
    @Override
    void runDailyUpdate(int startDay)
    {
        List<BasinElement5> subs = this.getSubbasins();

        
        // No work is done until initializeSolar has stored a terrain data source.
        if (projectSettings != null)
        {
            double latitude = this.getBasinLink().getLatitude().getValue();
            double longitude = this.getBasinLink().getLongitude().getValue();
            SolarDay solarDay;
            int numberDays;
            int startingIndex;
            solarDay = new SolarDay(startDay, latitude, longitude);
            // A day without shading data returns after the SolarDay is built, leaving each
            // subbasin's shading unchanged.
            if ( ! projectSettings.hasSolarShadingDay(startDay))
            {
                return;
            }
            solarDay.setActive(true);
            solarDay.setSunrise(Sol.sunrise(startDay,  latitude, longitude));
            solarDay.setSunset(Sol.sunset(startDay,  latitude, longitude));
            // The day count is inclusive. A SolarDay spanning days 40 to 42 gives 3, and
            // startingIndex begins at 40 and rises by one per day.
            numberDays = solarDay.getEndDay() - solarDay.getStartDay() + 1; // # days that need to be loaded
            startingIndex = solarDay.getStartDay();

            ShadingTable shadingTable = this.getBasinLink().getBasin().getShadingProvider().getShadingFor(solarDay);
            
            // Days in the table are 1-based. For each day, every subbasin stores its value under
            // its identifier at startingIndex. startDay is called on the first day and finishDay
            // on the last, so a one-day span calls both in the same pass.
            for (int day = 1; day <= numberDays; day++)
            {
                for (BasinElement5 subbasin : subs )
                {
                    Identifier id = subbasin.getIdentifier();
                    SubbasinSnowState subbasinState = (SubbasinSnowState)subbasin.getSnowState();
                    if (day == 1)
                    {
                        subbasinState.startDay(startDay);
                    }
                    subbasinState.setShadingValue(startingIndex,  shadingTable.getDay(day).getValue(id));
                    if (day == numberDays)
                    {
                        subbasinState.finishDay();
                    }
                }
                startingIndex++;
            }
        }
    }
    
    /** Returns the list of outputs of this model. */
    @Override
    public List<DoubleParameter> getRequiredOutputs()
    {
        // A new list is built on every call. Callers can change it without touching the parameter
        // block's own lists, and the same holds for the input and derived lists below.
        List<DoubleParameter> requiredOutputs = new ArrayList<>();
        requiredOutputs.addAll(parameters.getOutputVariables());
        return requiredOutputs;
    }
    
    
    /** Returns the list of inputs required by this model. */
    @Override
    public List<Parameter2<?>> getRequiredInputs()
    {
        List<Parameter2<?>> requiredInputs = new ArrayList<>();
        requiredInputs.addAll(parameters.getInputVariables());
        return requiredInputs;
    }

    
    // return the list of variables that have to be stored on disk
    @Override
    public List<DoubleParameter> getDerivedVariables()
    {
        List<DoubleParameter> derived = new ArrayList<>();
        derived.addAll(parameters.getDerivedVariables());
        return derived;
    }
    
    @Override
    public List<HmsTimeSeries> getTimeSeriesOutputs()
    {
        // Only series whose toTimeSeries returns non-null are added, each tagged with its data
        // element, in this fixed order. Cloud cover is never included.
        List<HmsTimeSeries> outputs = new ArrayList<>();
        HmsTimeSeries ts;
        ts = getLwass().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.LWASS));
            outputs.add(ts);
        }
    
        ts = getCumulativeLwassSeries().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.CUMULATIVE_LWASS));
            outputs.add(ts);
        }        
        ts = this.getAirTemperature().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.AIR_TEMPERATURE));
            outputs.add(ts);
        }
        
        ts = this.getSwe().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.SWE));
            outputs.add(ts);
        }
        
        ts = getSnowCoveredArea().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.SNOW_COVERED_AREA));
            outputs.add(ts);
        }
        
        ts = this.getEffectiveAlbedo().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.SNOW_EFFECTIVE_ALBEDO));
            outputs.add(ts);
        }
        
        ts = this.getLiquidWater().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.SNOW_LIQUID_WATER));
            outputs.add(ts);
        } 
        
        ts = this.getAti().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.ATI));
            outputs.add(ts);
        } 
        
        ts = this.getHeatDeficit().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.SNOW_HEAT_DEFICIT));
            outputs.add(ts);
        } 
        
        ts = this.getRadiationTemperature().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.RADIATION_TEMPERATURE));
            outputs.add(ts);
        } 
        
        ts = this.getShadingCoefficient().toTimeSeries();
        if (ts != null)
        {
            ts.setElement(DataElement.forKind(SeriesKind.SOLAR_SHADING_COEFFICIENT));
            outputs.add(ts);
        }
        
        return outputs;
    }
    
    
    @Override
    public List<DataElement> getDataTypes()
    {
        // A fixed list that does not depend on which series hold data in the current run.
        List<DataElement> types = new ArrayList<>();
    
        // outputs on disk
        types.add(DataElement.forKind(SeriesKind.LWASS));
        types.add(DataElement.forKind(SeriesKind.CUMULATIVE_LWASS));
        types.add(DataElement.forKind(SeriesKind.SWE));
        types.add(DataElement.forKind(SeriesKind.SNOW_ALBEDO));
        types.add(DataElement.forKind(SeriesKind.SNOW_LIQUID_WATER));
        types.add(DataElement.forKind(SeriesKind.ATI));
        types.add(DataElement.forKind(SeriesKind.SNOW_HEAT_DEFICIT));
        types.add(DataElement.forKind(SeriesKind.RADIATION_TEMPERATURE));
        types.add(DataElement.forKind(SeriesKind.SOLAR_SHADING_COEFFICIENT));
        return types;
    }
    /**
     * Saves the current model accumulators to the time-series data store. Represents
     * one time step of work.
     * @return 0 out
     */
    @Override
    public int updateTimeStep()
    {
        // save Snow Model variables
        int calcIndex = getTimeIndex();
        
        // Each of these series stores its current accumulator at calcIndex and is flushed right
        // away.
        this.getEffectiveAlbedo().store(calcIndex);
        this.getEffectiveAlbedo().flush();
        
        this.getLiquidWater().store(calcIndex); 
        this.getLiquidWater().flush();
        
        this.getAti().store(calcIndex);
        this.getAti().flush();
        
        this.getHeatDeficit().store(calcIndex);
        this.getHeatDeficit().flush();
        
        this.getRadiationTemperature().store(calcIndex);
        this.getRadiationTemperature().flush();
        
        this.getSwe().store(calcIndex);
        this.getSwe().flush();
        
        this.getSnowCoveredArea().store(calcIndex);
        this.getSnowCoveredArea().flush();
        
        this.getShadingCoefficient().store(calcIndex);
        this.getShadingCoefficient().flush();
        
        // Air temperature is rebuilt rather than stored at an index.
        this.getAirTemperature().rebuild();

        // LWASS is stored here but flushed only at the end, after the cumulative series has read
        // its values.
        this.getLwass().store(calcIndex);
      
        // The cumulative series is rebuilt only when its record reports ready. It takes the LWASS
        // pathname and the current start index and interval.
        if (this.getCumulativeLwassSeries().isReady())
        {
            TimeSeriesRecord cumul = this.getCumulativeLwassSeries();
            TimeSeriesRecord increm = this.getLwass();
            cumul.setPathname(increm.getPathname());
            cumul.setStartIndex(calcIndex);
            cumul.setTimeStep(getModelRun().getTimeStep().getInterval());
            double sum = 0.0;
            final LocalDateTime start = this.getBasinLink().getRun().getControl().getTimeWindow().getStart().getLocalDateTime();
            // When the cumulative record ends after the run start, its first value seeds the sum,
            // unless that value is the undefined sentinel; otherwise the sum starts at 0.
            if (cumul.getEndTime().isAfter(start))
            {
                double previous = cumul.getValue(0);
                if (previous != -3.4028234663852886E38)
                {
                    sum = previous;
                }
            }
            // The output holds one more element than the increments. values[0] is the seed, and
            // each later element adds one increment, skipping undefined ones. For example, seed
            // 2.0 with increments 1.0, sentinel and 0.5 gives 2.0, 3.0, 3.0 and 3.5.
            double[] incrementValues = increm.getValues();
            double[] values = new double[incrementValues.length + 1];
            values[0] = sum;
            for (int index = 0; index < incrementValues.length; ++index)
            {
                if (incrementValues[index] != -3.4028234663852886E38)
                {
                    sum += incrementValues[index];
                }
                values[index + 1] = sum;
            }
            cumul.setValues(values);
            cumul.rebuild();
            cumul.flush();
        }
        this.getLwass().flush();
        return 0;
    }
    
    
    /**
     * Returns the swe time series that is associated with this model.
     * @return the swe time series
     */
    @Override
    public TimeSeriesRecord getSwe()
    {
        // The unlocked read returns an existing record quickly. The locked re-check makes sure
        // only one record is created when two callers arrive first at the same time.
        TimeSeriesRecord result = sweSeries;
        if (result != null)
        {
            return result;
        }

        synchronized (this)
        {
            if (sweSeries == null)
            {
                // SWE uses the base TimeSeriesRecord with instantaneous values, labelled MM and IN
                // with the factor from conversionFactor.
                final double inches = MeasuredValue.conversionFactor(101, 201);
                sweSeries = new TimeSeriesRecord(DssDataType.INST_VAL,
                                                 2,
                                                 new MeasuredValue("MM", "IN", inches));
                sweSeries.setKind(SeriesKind.SWE);
            }
            result = sweSeries;
        }

        return result;
    }
    
    /**
     * Returns the snow covered area time series that is associated with this model. The units are
     * %.
     * @return the snow covered area time series
     */
    public TimeSeriesRecord getSnowCoveredArea()
    {
        // Created as an InstantSeries in percent for both unit systems, with factor 1.0, so no
        // conversion applies.
        if (this.snowCoveredAreaSeries != null)
        {
            return this.snowCoveredAreaSeries;
        }
        
        synchronized (this)
        {
            if (this.snowCoveredAreaSeries == null)
            {
                this.snowCoveredAreaSeries = new InstantSeries(DssDataType.INST_VAL,
                                                2,
                                                new MeasuredValue("%", "%", 1.0));
                this.snowCoveredAreaSeries.setKind(SeriesKind.SNOW_COVERED_AREA);
            }
        }
        return this.snowCoveredAreaSeries;
    }
    
    /** Returns the cumulative LWASS time series. */
    private TimeSeriesRecord getCumulativeLwassSeries()
    {
        // Created with the INST_CUM data type, since updateTimeStep writes running totals into it.
        TimeSeriesRecord result = this.cumulativeLwassSeries;
        if (result != null)
        {
            return result;
        }
        
        synchronized (this)
        {
            if (this.cumulativeLwassSeries == null)
            {
                final double inches = MeasuredValue.conversionFactor(101, 201);
                this.cumulativeLwassSeries = new InstantSeries(DssDataType.INST_CUM,
                                                2,
                                                new MeasuredValue("MM", "IN", inches));
                this.cumulativeLwassSeries.setKind(SeriesKind.CUMULATIVE_LWASS);
            }
            result = this.cumulativeLwassSeries;
        }
        return result;
    }
    
    /** Returns the air temperature time series. */
    final TimeSeriesRecord getAirTemperature()
    {
        // Created as an AveragedSeries of PER_AVER type with temperature labels in both unit
        // systems.
        TimeSeriesRecord result = airTemperatureSeries;
        if (result != null)
        {
            return result;
        }
        synchronized (this)
        {
            if (airTemperatureSeries == null)
            {
                airTemperatureSeries = new AveragedSeries(DssDataType.PER_AVER,
                                                2,
                                                new MeasuredValue("DEG C", "DEG F", true));
                airTemperatureSeries.setKind(SeriesKind.AIR_TEMPERATURE);
            }
            result = airTemperatureSeries;
        }
        return result;
    }
    
    /** Returns the effective albedo of snow. The value is unitless (1) */
    final TimeSeriesRecord getEffectiveAlbedo()
    {
        // Created with a blank unit label and factor 1.0, so the value is the same in both unit
        // systems.
        TimeSeriesRecord result = effectiveAlbedoSeries;
        if (result != null)
        {
            return result;
        }
        synchronized (this)
        {
            if (effectiveAlbedoSeries == null)
            {
                effectiveAlbedoSeries = new InstantSeries(DssDataType.INST_VAL,
                                                2,
                                                new MeasuredValue(" ", " ", 1.0));
                effectiveAlbedoSeries.setKind(SeriesKind.SNOW_EFFECTIVE_ALBEDO);
            }
            result = effectiveAlbedoSeries;
        }
        return result;
    }
    
    /** Returns the snow liquid water content time series. */
    final TimeSeriesRecord getLiquidWater()
    {
        TimeSeriesRecord result = liquidWaterSeries;
        if (result != null)
        {
            return result;
        }
        synchronized (this)
        {
            if (liquidWaterSeries == null)
            {
                final double inches = MeasuredValue.conversionFactor(101, 201);
                liquidWaterSeries = new InstantSeries(DssDataType.INST_VAL,
                                                2,
                                                new MeasuredValue("MM", "IN", inches));
                liquidWaterSeries.setKind(SeriesKind.SNOW_LIQUID_WATER);
            }
            result = liquidWaterSeries;
        }
        return result;
    }
    
    /** Returns the antecedent temperature index time series */
    final TimeSeriesRecord getAti()
    {
        // Created as an InstantSeries although its data type is PER_AVER, with temperature labels
        // in both unit systems.
        TimeSeriesRecord result = atiSeries;
        if (result != null)
        {
            return result;
        }
        synchronized (this)
        {
            if (atiSeries == null)
            {
                atiSeries = new InstantSeries(DssDataType.PER_AVER,
                                                2,
                                                new MeasuredValue("DEG C", "DEG F", true));
                atiSeries.setKind(SeriesKind.ATI);
            }
            result = atiSeries;
        }
        return result;
    }
    
    /** Returns the radiation temperature time series. */
    final TimeSeriesRecord getRadiationTemperature()
    {
        // Same construction as the ATI series: an InstantSeries of PER_AVER type with temperature
        // labels.
        TimeSeriesRecord result = radiationTemperatureSeries;
        if (result != null)
        {
            return result;
        }
        synchronized (this)
        {
            if (radiationTemperatureSeries == null)
            {
                radiationTemperatureSeries = new InstantSeries(DssDataType.PER_AVER,
                                                2, 
                                                new MeasuredValue("DEG C", "DEG F", true));
                radiationTemperatureSeries.setKind(SeriesKind.RADIATION_TEMPERATURE);
            }
            result = radiationTemperatureSeries;
        }
        return result;
    }
    
    /** Returns the cloud cover time series. */
    final TimeSeriesRecord getCloudCover()
    {
        // Created as an AveragedSeries with empty unit labels.
        TimeSeriesRecord result = cloudCoverSeries;
        if (result != null)
        {
            return result;
        }
        synchronized (this)
        {
            if (cloudCoverSeries == null)
            {
                cloudCoverSeries = new AveragedSeries(DssDataType.PER_AVER, 2,
                        new MeasuredValue("", "", true));
                cloudCoverSeries.setKind(SeriesKind.CLOUD_COVER);
            }
            result = cloudCoverSeries;
        }
        return result;
        
    }
    
    /** Returns the snow heat deficit time series. */
    final TimeSeriesRecord getHeatDeficit()
    {
        // Uses the same depth labels and conversion factor as SWE and liquid water.
        TimeSeriesRecord result = heatDeficitSeries;
        if (result != null)
        {
            return result;
        }
        synchronized (this)
        {
            if (heatDeficitSeries == null)
            {
                final double inches = MeasuredValue.conversionFactor(101, 201);
                heatDeficitSeries = new InstantSeries(DssDataType.INST_VAL,
                                                2,
                                                new MeasuredValue("MM", "IN", inches));
                heatDeficitSeries.setKind(SeriesKind.SNOW_HEAT_DEFICIT);
            }
            result = heatDeficitSeries;
        }

        return result;
    }

    /** Returns the LWASS time series. */
    @Override
    public TimeSeriesRecord getLwass()
    {
        // A base record of PER_CUM type. Its per-step values are the increments that
        // updateTimeStep sums into the cumulative series.
        TimeSeriesRecord result = lwassSeries;
        if (result != null)
        {
            return result;
        }
        
        synchronized (this)
        {
            if (lwassSeries == null)
            {
                final double inches = MeasuredValue.conversionFactor(101, 201);
                lwassSeries = new TimeSeriesRecord(DssDataType.PER_CUM,
                                                2,
                                                new MeasuredValue("MM", "IN", inches));
                lwassSeries.setKind(SeriesKind.LWASS);
            }
            result = lwassSeries;
        }

        return result;
    }
    
    final TimeSeriesRecord getShadingCoefficient()
    {
        // Same lazy creation as the other series, with a blank unit label and factor 1.0.
        if (shadingSeries != null)
        {
            return shadingSeries;
        }
        
        synchronized (this)
        {
            if (shadingSeries == null)
            {
                shadingSeries = new InstantSeries(DssDataType.INST_VAL,
                                                2,
                                                new MeasuredValue(" ", " ", 1.0));
                shadingSeries.setKind(SeriesKind.SOLAR_SHADING_COEFFICIENT);
            }
        }
        return shadingSeries;
    }

    private List<SnowParameterListener> getSnowListeners()
    {
        // Filters the inherited listeners again on every call, so listeners added or removed
        // between notifications are picked up. Listeners of other types never receive snow events.
        List<SnowParameterListener> result = new ArrayList<>();
        for (ModelListener listener : getListeners())
        {
            if (listener instanceof SnowParameterListener)
            {
                result.add((SnowParameterListener) listener);
            }
        }
        return result;
    }
    
    /**
     * Each propagate method sends one event to every snow listener in list order, and is called
     * only after the field and any holder have already changed.
     */
    private void propagateUseDefaultValues(boolean user)
    {
        for (SnowParameterListener listener : getSnowListeners())
        {
            listener.useDefaultInitialValuesChanged(user);
        }
    }

    private void propagateAlbedoGrid(String name)
    {
        for (SnowParameterListener listener : getSnowListeners())
        {
            listener.albedoGridNameChanged(name);
        }
    }

    private void propagateLiquidWaterGrid(String name)
    {
        for (SnowParameterListener listener : getSnowListeners())
        {
            listener.liquidWaterGridNameChanged(name);
        }
    }

    private void propagateSweGrid(String name)
    {
        for (SnowParameterListener listener : getSnowListeners())
        {
            listener.sweGridNameChanged(name);
        }
    }

    /**
     * The ATI grid change is reported through atiGridNameChanged.
     */
    private void propagateTemperatureGrid(String name)
    {
        for (SnowParameterListener listener : getSnowListeners())
        {
            listener.atiGridNameChanged(name);
        }
    }

    private void propagateHeatDeficitGrid(String name)
    {
        for (SnowParameterListener listener : getSnowListeners())
        {
            listener.heatDeficitGridNameChanged(name);
        }
    }

    private void propagateTimeShift(int shift)
    {
        for (SnowParameterListener listener : getSnowListeners())
        {
            listener.timeShiftChanged(shift);
        }
    }

    private void propagateGridName(String name)
    {
        for (SnowParameterListener listener : getSnowListeners())
        {
            listener.gridNameChanged(name);
        }
    }

    private GridRecord getAlbedoDataGrid()
    {
        return findDataGrid(getAlbedoGridName(), GridType.ALBEDO);
    }
    
    private GridRecord getLiquidWaterDataGrid()
    {
        return findDataGrid(getLiquidWaterGridName(), GridType.LIQUID_WATER_CONTENT);
    }

    private GridRecord getSweDataGrid()
    {
        return findDataGrid(getSweGridName(), GridType.SNOW_WATER_EQUIVALENT);
    }

    private GridRecord getTemperatureDataGrid()
    {
        return findDataGrid(getAtiGridName(), GridType.TEMPERATURE);
    }

    private GridRecord getColdContentDataGrid()
    {
        return findDataGrid(getHeatDeficitGridName(), GridType.COLD_CONTENT);
    }

    private GridRecord findDataGrid(String name, GridType type)
    {
        // A null or empty name skips the lookup and counts as not found. Every missing grid, named
        // or not, is reported as an error with the type and name as arguments, and the caller
        // still receives null.
        GridRecord result = null;
        if (name != null && name.length() > 0)
        {
            result = ModelRegistry.getRecordStore().findRecord(name, type);
        }
        if (result == null)
        {   // code 49833 : grid of the given type and name not available
            ErrorProcessor.notifyError(49833, new Object[] {type.toString(), name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return result;
    }

    
    
    private void replaceAlbedoGrid(String name)
    {
        // The old holder is closed before the new one opens, even when the new name resolves to
        // the same record. A name with no record leaves the field null.
        if (this.albedoGrid != null)
        {
            this.albedoGrid.close();
            this.albedoGrid = null;
        }
        this.albedoGrid = createGridHolder(name, GridType.ALBEDO);
    }

    private void replaceLiquidWaterGrid(String name)
    {
        if (this.liquidWaterGrid != null)
        {
            this.liquidWaterGrid.close();
            this.liquidWaterGrid = null;
        }
        this.liquidWaterGrid = createGridHolder(name, GridType.LIQUID_WATER_CONTENT);
    }
        
    private void replaceSweGrid(String name)
    {
        if (this.sweGrid != null)
        {
            this.sweGrid.close();
            this.sweGrid = null;
        }
        this.sweGrid = createGridHolder(name, GridType.SNOW_WATER_EQUIVALENT);
    }
        
    private void replaceTemperatureGrid(String name)
    {
        if (this.atiGrid != null)
        {
            this.atiGrid.close();
            this.atiGrid = null;
        }
        this.atiGrid = createGridHolder(name, GridType.TEMPERATURE);
    }
        
    private void replaceColdContentGrid(String name)
    {
        if (this.heatDeficitGrid != null)
        {
            this.heatDeficitGrid.close();
            this.heatDeficitGrid = null;
        }
        this.heatDeficitGrid = createGridHolder(name, GridType.COLD_CONTENT);
    }
        
    private GridHolder createGridHolder(String name, GridType type)
    {
        // Returns null for an empty name or when no record of that name and type is registered.
        // Otherwise it returns a new holder owned by this model.
        GridHolder result = null;

        if (name != null && name.length() > 0)
        {
            GridRecord record = ModelRegistry.findRecord(name, type);
            if (record != null)
            {
                result = new GridHolder(this, record);
            }
        }
        return result;
    }

    /** Stores the value of the requested output variable for the given time step. */
    @Override
    public void fillOutput(TimeStep time, OutputVariable outputVariable, int matrixIndex)
    {
        // ALBEDO reads the effective albedo series. Variables with no case here, such as snow
        // covered area or LWASS, leave the output slot untouched.
        switch (outputVariable.getVariable())
        {
        case AIR_TEMPERATURE:
            outputVariable.setValue(matrixIndex, this.getAirTemperature().valueFor(time));
            break;
        case ALBEDO:
            outputVariable.setValue(matrixIndex, this.getEffectiveAlbedo().valueFor(time));
            break;
        case LIQUID_WATER_CONTENT:
            outputVariable.setValue(matrixIndex, this.getLiquidWater().valueFor(time));
            break;
        case HEAT_DEFICIT:
            outputVariable.setValue(matrixIndex, this.getHeatDeficit().valueFor(time));
            break;
        case ATI:
            outputVariable.setValue(matrixIndex, this.getAti().valueFor(time));
            break;
        case SWE:
            outputVariable.setValue(matrixIndex, this.getSwe().valueFor(time));
            break;
        case SOLAR_SHADING_COEFFICIENT:
            outputVariable.setValue(matrixIndex, this.getShadingCoefficient().valueFor(time));
            break;
        default:
            break;
        }
    }

    
}
