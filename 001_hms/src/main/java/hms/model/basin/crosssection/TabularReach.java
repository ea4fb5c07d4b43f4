/*
 * Represents a channel reach whose geometry comes from four named paired-data tables (stage-flow,
 * elevation-area, elevation-top-width and elevation-wetted-perimeter) plus length, energy slope
 * and Manning's n parameters. Table names are the persistent state; each resolved table is held
 * through a TableRef owned by this element and cached in a TableData field on first use. Hydraulic
 * queries add a lazily read offset, the flow table's base value, to the water elevation before
 * interpolating, and stageAt subtracts it again, so callers work in offset-free elevations. Name
 * setters run under the inherited lock and notify the context and any TableListener components
 * only after unlocking.
 */
package hms.model.basin.crosssection;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.ModelException;
import hms.model.Parameter2;
import hms.model.basin.RouteMethod;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every hydraulic lookup raises a ModelException2 after posting a message when a table returns the
 * sentinel result, so callers must be ready for that exception.
 */
public class TabularReach extends BasinElement 
{
    // static info
    private static final DoubleParameter lengthTemplate = 
        new DoubleParameter(SectionParameter.LENGTH, 
                            new ParamRange(10.0, 200000.0, 
                                           4, 
                                           Dimension2.LENGTH_MEDIUM, 
                                           "M", "FT"));
    /**
     * Energy slope template, dimensionless, accepting values from 0.00001 to 0.80.
     */
    private static final DoubleParameter slopeTemplate = 
        new DoubleParameter(SectionParameter.ENERGY_SLOPE, 
                            new ParamRange(0.00001, 0.80, 
                                           4, 
                                           Dimension2.NON_DIMENSIONAL, 
                                           "M/M", "FT/FT"));
    /**
     * Manning's n template, dimensionless, accepting 0.0001 to 1.0; validate also warns below
     * 0.0004.
     */
    private static final DoubleParameter manningsTemplate = 
        new DoubleParameter(SectionParameter.MANNINGS_N, 
                            new ParamRange(0.0001, 1.0, 
                                           4, 
                                           Dimension2.NON_DIMENSIONAL, 
                                           "", ""));
    // instance data - transient
    private double offset;
    
    // persistent data
    private String areaTableName;
    /**
     * Table names are stored as given; empty string and null both mean no table, and every method
     * checks for both before using a name.
     */
    private String flowTableName;
    private String perimeterTableName;
    private String topWidthTableName;    
    
    // transient
    private TableRef flowRef;
    private TableRef areaRef;
    private TableRef perimeterRef;
    private TableRef widthRef;
    /**
     * Lazily filled by the matching get...Table method; null means not yet resolved, so the next
     * call tries again.
     */
    private TableData areaTable;
    private TableData flowTable;
    private TableData perimeterTable;
    private TableData widthTable;

    // copy constructor
    public TabularReach(ReachContext context, TabularReach conf) 
    {
        // Table names are copied, then each non-empty name is resolved through the source element,
        // from its own reference or else from the registry, and wrapped in a new reference owned
        // by this copy.
        super(context, conf);
        flowTableName = conf.getFlowTableName();
        areaTableName = conf.getAreaTableName();
        topWidthTableName = conf.getTopWidthTableName();
        perimeterTableName = conf.getPerimeterTableName();
        // finish with table names
        flowRef = null;
        if(flowTableName != null && flowTableName.length() > 0)
        {
            TableData table = conf.loadFlowTable(true);
            if(table != null) {flowRef = new TableRef(this, table);}
        }
        areaRef = null;
        if(areaTableName != null && areaTableName.length() > 0)
        {
            TableData table = conf.loadAreaTable(true);
            if(table != null) {areaRef = new TableRef(this, table);}
        }
        widthRef = null;
        if(topWidthTableName != null && topWidthTableName.length() > 0)
        {
            TableData table = conf.loadWidthTable(true);
            if(table != null) {widthRef = new TableRef(this, table);}
        }
        perimeterRef = null;
        if(perimeterTableName != null && perimeterTableName.length() > 0)
        {
            TableData table = conf.loadPerimeterTable(true);
            if(table != null) {perimeterRef = new TableRef(this, table);}
        }
        // transients
        resetCache();
    }

    // constructor from another cross-section element, copying its parameter values
    public TabularReach(ReachContext context, BasinElement basicConf) 
    {
        // Parameters are built fresh from the templates in the context's parameter mode, and when
        // a source element is given its length, slope and n values are carried over; table names
        // start empty, so no table is referenced yet.
        super(context, basicConf);
        createParameters(context.getParameterMode());
        if(basicConf != null) 
        {
            lengthParameter.setValue(basicConf.getLength());
            slopeParameter.setValue(basicConf.getSlope());
            manningsParameter.setValue(basicConf.getManningsN());
        }
        // persistent
        flowTableName = "";
        areaTableName = "";
        topWidthTableName = "";
        perimeterTableName = "";
        // transient
        flowRef = null;
        areaRef = null;
        widthRef = null;
        perimeterRef = null;
        resetCache();
    }
    
    /**
     * Each template supplies the parameter type and its range, so the three parameters share the
     * template limits but hold their own values.
     */
    private void createParameters(int mode)
    {
        lengthParameter = 
            new DoubleParameter(lengthTemplate, mode);
        slopeParameter = 
            new DoubleParameter(slopeTemplate, mode);
        manningsParameter =
            new DoubleParameter(manningsTemplate, mode);        
    }
    
    @Override
    public void release()
    {
        // Each held reference is released and cleared before the superclass releases its own
        // resources, so nothing stays claimed after this element is discarded.
        if(flowRef != null) 
        {
            flowRef.release();
            flowRef = null;
        }
        if(areaRef != null)
        {
            areaRef.release();
            areaRef = null;
        }
        if(widthRef != null)
        {
            widthRef.release();
            widthRef = null;
        }
        if(perimeterRef != null)
        {
            perimeterRef.release();
            perimeterRef = null;
        }
        super.release();
    }
    /**
     * With no reference held, the getData call throws NullPointerException and the catch falls
     * back to a registry lookup by name, but only when doLoad is true; with doLoad false the
     * result is null whenever no reference is held.
     */
    private TableData loadFlowTable(boolean doLoad)
    {
        TableData data = null;
        try {data = (TableData)flowRef.getData();}
        catch(NullPointerException e) 
        {
            if(doLoad) 
                data = ModelRegistry.findTable(flowTableName, PairedDataType.STAGE_FLOW_TABLE);
        }
        return data;
    }
    private TableData loadAreaTable(boolean doLoad)
    {
        TableData data = null;
        try {data = (TableData)areaRef.getData();}
        catch(NullPointerException e) 
        {
            if(doLoad) 
                data = ModelRegistry.findTable(areaTableName, PairedDataType.ELEVATION_AREA_TABLE);
        }
        return data;
    }
    private TableData loadWidthTable(boolean doLoad)
    {
        TableData data = null;
        try {data = (TableData)widthRef.getData();}
        catch(NullPointerException e) 
        {
            if(doLoad) 
                data = ModelRegistry.findTable(topWidthTableName, PairedDataType.ELEVATION_WIDTH_TABLE);
        }
        return data;
    }
    private TableData loadPerimeterTable(boolean doLoad)
    {
        TableData data = null;
        try {data = (TableData)perimeterRef.getData();}
        catch(NullPointerException e) 
        {
            if(doLoad) 
                data = ModelRegistry.findTable(perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE);
        }
        return data;
    }    

    @Override
    public BasinState getState() {return BasinState.TABULAR;}
    
    /**
     * Releases the given reference, then loads the table that matches the type and wraps it in a
     * new reference; returns null when the name is empty or no table is found, which is how
     * clearing a name drops its reference.
     */
    private TableRef refreshRef(TableRef ref, String tableName, PairedDataType type)
    {
        if(ref != null) {ref.release(); ref = null;}
        if(tableName != null && tableName.length() > 0)
        {
            TableData table = null;
            if(type.equals(PairedDataType.STAGE_FLOW_TABLE))
                {flowRef = null; table = loadFlowTable(true);}
            else if(type.equals(PairedDataType.ELEVATION_AREA_TABLE))
                {areaRef = null; table = loadAreaTable(true);}
            else if(type.equals(PairedDataType.ELEVATION_WIDTH_TABLE))
                {widthRef = null; table = loadWidthTable(true);}
            else if(type.equals(PairedDataType.ELEVATION_PERIMETER_TABLE))
                {perimeterRef = null; table = loadPerimeterTable(true);}
            if(table != null) {ref = new TableRef(this, table);}
        }
        return ref;
    }
    
    /**
     * The sentinel marks the offset as not yet read, so the first call reads the flow table's base
     * value and later calls reuse it until resetCache; a flow table must therefore be resolvable
     * by then. For example, a base value of 100.0 makes areaAt(2.5) look up 102.5.
     */
    private double getOffset()
    {
        if(offset == -3.4028234663852886E38) 
        {
            offset = getFlowTable().getBaseValue(2);
        }
        return offset;
    }
    
    // marks the offset as not yet read from the flow table
    private void resetCache()
    {
        offset = -3.4028234663852886E38;
    }

    /**
     * Clears the offset along with the superclass cache so the next lookup rereads it from the
     * current flow table.
     */
    @Override
    protected void invalidateCache()
    {
        resetCache();
        super.invalidateCache();
    }

    // mutators
    
    public String getFlowTableName()
    {
        String name = null;
        lock.lock();
        try{name = flowTableName;}finally{lock.unlock();}
        return name;
    }
    /**
     * The shouldNotify flag lets notification happen after the lock is released, so listeners and
     * the context never run while this element is locked.
     */
    public void setFlowTableName(String tableName)
    {
    	boolean shouldNotify = false;
        String name = "";
        lock.lock();
        try
        {
	        // An equal name, as judged by the shared name comparator, returns early; the finally
	        // block still unlocks, and no notification is sent.
	        if(DataComparators.getNameComparator().equals(flowTableName, tableName)) return;
	        flowTableName = tableName;
	        flowTable = null;
	        flowRef = refreshRef(flowRef, flowTableName, PairedDataType.STAGE_FLOW_TABLE);
	        name = flowTableName;
	        // Only the flow table supplies the offset, so only this setter resets it.
	        resetCache();
	        shouldNotify = true;
        }
        finally
        {
        	lock.unlock();
        	if (shouldNotify)
        		notifyFlowTableChanged(name);
        }
    }
    public String getAreaTableName()
    {
        String name = null;
        lock.lock();
        try{name = areaTableName;}finally{lock.unlock();}        
        return name;
    }
    /**
     * Same locking and late notification pattern as setFlowTableName, without touching the offset.
     */
    public void setAreaTableName(String tableName)
    {
    	boolean shouldNotify = false;
    	String name = "";
    	lock.lock();
	    try
	    {
	        if(DataComparators.getNameComparator().equals(areaTableName, tableName)) return;
	        areaTableName = tableName;
	        areaTable = null;
	        areaRef = refreshRef(areaRef, areaTableName, PairedDataType.ELEVATION_AREA_TABLE);
	        name = areaTableName;
	        shouldNotify = true;
	    }
	    finally
	    {
	    	lock.unlock();
	    	if (shouldNotify)
	    		notifyAreaTableChanged(name);
	    }
    }
    public String getTopWidthTableName()
    {
        String name = null;
        lock.lock();
        try{name = topWidthTableName;}finally{lock.unlock();}        
        return name;
    }
    /**
     * Same pattern as setAreaTableName, for the top width table.
     */
    public void setTopWidthTableName(String tableName)
    {
    	boolean shouldNotify = false;
    	String name = "";
    	lock.lock();
    	try
    	{
	        if(DataComparators.getNameComparator().equals(topWidthTableName, tableName)) return;
	        topWidthTableName = tableName;
	        widthTable = null;
	        widthRef = refreshRef(widthRef, topWidthTableName, PairedDataType.ELEVATION_WIDTH_TABLE);
	        name = topWidthTableName;
	        shouldNotify = true;
    	}
    	finally
    	{
    		lock.unlock();
    		if (shouldNotify)
    			notifyWidthTableChanged(name);
    	}
    }
    public String getPerimeterTableName()
    {
        String name = null;
        lock.lock();
        try{name = perimeterTableName;}finally{lock.unlock();}        
        return name;
    }
    /**
     * This setter takes both the object monitor and the lock, and otherwise follows the pattern of
     * the other name setters.
     */
    public synchronized void setPerimeterTableName(String sa)
    {
    	boolean shouldNotify = false;
    	String name = "";
        lock.lock();
        try
        {
	        if(DataComparators.getNameComparator().equals(perimeterTableName, sa))return;
	        perimeterTableName = sa;
	        perimeterTable = null;
	        perimeterRef = refreshRef(perimeterRef, perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE);
	        name = perimeterTableName;
	        shouldNotify = true;
        }
        finally
        {
        	lock.unlock();
        	if (shouldNotify)
        		notifyPerimeterTableChanged(name);
        }
    }

    /**
     * Adds one data reference for each non-empty table name. Passing false to the loaders means no
     * registry lookup: a table is attached only when this element already holds a reference to it,
     * and otherwise the reference carries just the name and type.
     */
    @Override
    public void registerDataReferences(DataSet dSet)
    {
        super.registerDataReferences(dSet);
        if(areaTableName != null && areaTableName.length() > 0)
        {
            DataReference ref;
            try
            {
                TableData table= loadAreaTable(false);
                if(table != null)
                {
                    ref = new DataReference(dSet, areaTableName, PairedDataType.ELEVATION_AREA_TABLE, table);
                }
                else ref = new DataReference(dSet, areaTableName, PairedDataType.ELEVATION_AREA_TABLE);
            }
            catch(NullPointerException e)
            {
                ref = new DataReference(dSet, areaTableName, PairedDataType.ELEVATION_AREA_TABLE);
            }
            dSet.addReference(ref);
        }
        if(flowTableName != null && flowTableName.length() > 0)
        {
            DataReference ref;
            try
            {
                TableData table= loadFlowTable(false);
                if(table != null)
                {
                    ref = new DataReference(dSet, flowTableName, PairedDataType.STAGE_FLOW_TABLE, table);
                }
                else ref = new DataReference(dSet, flowTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
            catch(NullPointerException e)
            {
                ref = new DataReference(dSet, flowTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
            dSet.addReference(ref);
        }
        if(topWidthTableName != null && topWidthTableName.length() > 0)
        {
            DataReference ref;
            try
            {
                TableData table= loadWidthTable(false);
                if(table != null)
                {
                    ref = new DataReference(dSet, topWidthTableName, PairedDataType.ELEVATION_WIDTH_TABLE, table);
                }
                else ref = new DataReference(dSet, topWidthTableName, PairedDataType.ELEVATION_WIDTH_TABLE);
            }
            catch(NullPointerException e)
            {
                ref = new DataReference(dSet, topWidthTableName, PairedDataType.ELEVATION_WIDTH_TABLE);
            }
            dSet.addReference(ref);
        }
        if(perimeterTableName != null && perimeterTableName.length() > 0)
        {
            DataReference ref;
            try
            {
                TableData table= loadPerimeterTable(false);
                if(table != null)
                {
                    ref = new DataReference(dSet, perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE, table);
                }
                else ref = new DataReference(dSet, perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE);
            }
            catch(NullPointerException e)
            {
                ref = new DataReference(dSet, perimeterTableName, PairedDataType.ELEVATION_PERIMETER_TABLE);
            }
            dSet.addReference(ref);
        }
    }

    /**
     * Adds one to the superclass count when the name stored for the given type matches oldName.
     * The setter is used, not a field write, so the reference is refreshed and listeners are told
     * of the new name.
     */
    @Override
    public int renameTableReference(String oldName, String newName, 
            PairedDataType type)
    {
        // check stored names
        int count = super.renameTableReference(oldName, newName, type);
        switch(type)
        {
            case STAGE_FLOW_TABLE:
                if(DataComparators.getNameComparator().equals(oldName, getFlowTableName()))
                {
                    setFlowTableName(newName);
                    count++;
                }
                break;
            case ELEVATION_AREA_TABLE:
                if(DataComparators.getNameComparator().equals(oldName, getAreaTableName()))
                {
                    setAreaTableName(newName);
                    count++;
                }
                break;
            case ELEVATION_PERIMETER_TABLE:
                if(DataComparators.getNameComparator().equals(oldName, getPerimeterTableName()))
                {
                    setPerimeterTableName(newName);
                    count++;
                }
                break;
            case ELEVATION_WIDTH_TABLE:
                if(DataComparators.getNameComparator().equals(oldName, getTopWidthTableName()))
                {
                    setTopWidthTableName(newName);
                    count++;
                }
                break;
            default: break;
        }
        return count;
    }

    /**
     * Clearing sets the name to empty, which makes refreshRef release the old reference and leave
     * none in its place; the returned count grows by one for each match.
     */
    @Override
    public int clearTableReference(String table, PairedDataType type)
    {
        // check stored names
        int count = super.clearTableReference(table, type);
        switch(type)
        {
            case STAGE_FLOW_TABLE:
                if(DataComparators.getNameComparator().equals(table, getFlowTableName()))
                {
                    setFlowTableName("");
                    count++;
                }
                break;
            case ELEVATION_AREA_TABLE:
                if(DataComparators.getNameComparator().equals(table, getAreaTableName()))
                {
                    setAreaTableName("");
                    count++;
                }
                break;
            case ELEVATION_PERIMETER_TABLE:
                if(DataComparators.getNameComparator().equals(table, getPerimeterTableName()))
                {
                    setPerimeterTableName("");
                    count++;
                }
                break;
            case ELEVATION_WIDTH_TABLE:
                if(DataComparators.getNameComparator().equals(table, getTopWidthTableName()))
                {
                    setTopWidthTableName("");
                    count++;
                }
                break;
            default: break;
        }
        return count;
    }

    // i/o
    
    @Override
    public synchronized void writeTo(PrintWriter writer)
    {
        super.writeTo(writer);
        String name = getFlowTableName();
        if(name != null && name.length() > 0)
        {
            writer.println("     Flow Table Name: "+name);
        }
        name = getAreaTableName();
        if(name != null && name.length() > 0)
        {
            writer.println("     Cross-Section Area Table Name: "+name);
        }
        name = getTopWidthTableName();
        if(name != null && name.length() > 0)
        {
            writer.println("     Top Width Table Name: "+name);
        }
        name = getPerimeterTableName();
        if(name != null && name.length() > 0)
        {
            writer.println("     Wetted Perimeter Table Name: "+name);
        }
    }

    /**
     * Entries already marked handled are skipped. Cross-section parameter names are tried first,
     * then the four table name keys, matched without regard to case; entries matching neither stay
     * unhandled.
     */
    @Override
    public void applyProperties(List<PropertyEntry> properties)
    {
        String value, name;
        for (PropertyEntry entry : properties)
        {
            if(entry.handled) continue;
            name = entry.name;
            value = entry.value;
            switch(SectionParameter.fromName(name))
            {
                case LENGTH:
                    // The value goes through DoubleParameter.parse and the inherited setter, so
                    // parameter change handling runs as for any other edit.
                    setLength(DoubleParameter.parse(value));
                    entry.handled = true;
                    break;
                case MANNINGS_N:
                    setManningsN(DoubleParameter.parse(value));
                    entry.handled = true;
                    break;
                case ENERGY_SLOPE:
                    setSlope(DoubleParameter.parse(value));
                    entry.handled = true;
                    break;
                default: break;
            }
            if(entry.handled) continue;
            if(name.equalsIgnoreCase("FlowTableName"))
            {
                setFlowTableName(value);
                entry.handled = true;
            }
            else if(name.equalsIgnoreCase("Cross-SectionAreaTableName"))
            {
                setAreaTableName(value);
                entry.handled = true;
            }
            else if(name.equalsIgnoreCase("TopWidthTableName"))
            {
                setTopWidthTableName(value);
                entry.handled = true;
            }
            else if(name.equalsIgnoreCase("WettedPerimeterTableName"))
            {
                setPerimeterTableName(value);
                entry.handled = true;
            }
        }
    }

    /**
     * Counts errors and posts messages to the context. Flow, area and top width tables are always
     * required, the wetted perimeter table only when needed, then length and, for Muskingum-Cunge
     * routing, Manning's n; warnings are posted but not counted.
     */
    @Override
    public int validate()
    {
        int errCount = 0;
        ReachContext config = getContext();
        
        String rName = config.getReach().getName();

        // check flow table
        String flowTableName = getFlowTableName();
        if(flowTableName != null && !flowTableName.isEmpty())
        {
            // getFlowTable resolves and caches the table here, so a successful validation also
            // prepares the table for later lookups.
            TableData table = getFlowTable();
            if(table == null)
            {
                config.addMessage(45651, 
                        new Object[]{flowTableName, rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errCount++;
            }
            else
            {
                boolean isOk = false;
                int errorLevel = 0;
                // The table's own error count is added, then a separate unit check can add one
                // more.
                errCount += table.validate();
                isOk = table.checkUnits(2, 2);
                if(!isOk)
                {
                    config.addMessage(45652, 
                            new Object[]{flowTableName, rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errCount++;
                }
            }
        }
        else    // no table specified
        {
            config.addMessage(45650, 
                    new Object[]{rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }

        // check area table
        String areaTableName = getAreaTableName();
        if(areaTableName != null && !areaTableName.isEmpty())
        {
            TableData table = getAreaTable();
            if(table == null)
            {
                config.addMessage(45654, 
                        new Object[]{areaTableName, rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errCount++;
            }
            else
            {
                boolean isOk = false;
                int errorLevel = 0;
                errCount += table.validate();
                isOk = table.checkUnits(2, 2);
                if(!isOk)
                {
                    config.addMessage(45655, 
                            new Object[]{areaTableName, rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errCount++;
                }
            }
        }
        else    // no table specified
        {
            config.addMessage(45653, 
                    new Object[]{rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }

        // check top width table
        String topWidthTableName = getTopWidthTableName();
        if(topWidthTableName != null && !topWidthTableName.isEmpty())
        {
            TableData table = getWidthTable();
            if(table == null)
            {
                config.addMessage(45657, 
                        new Object[]{topWidthTableName, rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errCount++;
            }
            else
            {
                boolean isOk = false;
                int errorLevel = 0;
                errCount += table.validate();
                // Width and perimeter tables use a different second argument to checkUnits than
                // the flow and area tables.
                isOk = table.checkUnits(2, 0);
                if(!isOk)
                {
                    config.addMessage(45658, 
                            new Object[]{topWidthTableName, rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errCount++;
                }
            }
        }
        else    // no table specified
        {
            config.addMessage(45656, 
                    new Object[]{rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        
        // determine if we need wetted perimeter checks
        boolean checkWetTable = false;
        // The perimeter table is required if the reach itself asks for wetted perimeter or if its
        // loss/gain method is percolation; otherwise a missing or bad perimeter table raises no
        // message.
        if(config.getReach().needsWettedPerimeter()) checkWetTable = true;
        if(config.getReach().getLossType().equals(ChannelLossGainComponent.PERCOLATION)) 
            checkWetTable = true;
        
        // skip wetted perimeter checks if table is unused
        if(checkWetTable)
        {
            String perimeterTableName = getPerimeterTableName();
            if(perimeterTableName != null && !perimeterTableName.isEmpty())
            {
                TableData table = getPerimeterTable();
                if(table == null)
                {
                    config.addMessage(45660, 
                            new Object[]{perimeterTableName, rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errCount++;
                }
                else
                {
                    boolean isOk = false;
                    int errorLevel = 0;
                    errCount += table.validate();
                    isOk = table.checkUnits(2, 0);
                    if(!isOk)
                    {
                        config.addMessage(45661, 
                                new Object[]{perimeterTableName, rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        errCount++;
                    }
                }
            }
            else    // no table specified
            {
                config.addMessage(45659, 
                        new Object[]{rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errCount++;
            }
        }
        
        // check length parameter
        ParamRange length = getLengthParameter().getRange();
        // An undefined length and a nonzero range status are errors; a valid length under 200.0
        // only warns and leaves the count unchanged.
        if(!length.isDefined())
        {
            config.addMessage(45662, 
                    new Object[]{rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        else if(length.getStatus() != 0)
        {
            config.addMessage(45663, 
                    new Object[]{rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        else if(length.getValue().value() < 200.0)
        {
            config.addMessage(41074, 
                new Object[]{rName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        // check Mannings value, only needed for Muskingum-Cunge routing
        if(config.getRoutingMethod().equals(RouteMethod.MUSKINGUM_CUNGE))
        {
            ParamRange mannings = getManningsParameter().getRange();
            if(!mannings.isDefined())
            {
                config.addMessage(45664, 
                        new Object[]{rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errCount++;
            }
            else if(mannings.getStatus() != 0)
            {
                config.addMessage(45665, 
                        new Object[]{rName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errCount++;
            }
            else
            {
                // A valid n below 0.0004 only warns; in every valid case the value is copied into
                // manningsValue for routing to use.
                if(mannings.isBelow(0.0004)) 
                    config.addMessage(45666, 
                        new Object[]{rName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                manningsValue = mannings.getValue().value();
            }
        }
        return errCount;
    }

    /**
     * The offset is added before the lookup, so callers pass offset-free elevations. A sentinel
     * result is reported with the elevation, formatted in the shared locale to at most four
     * decimals, and then ModelException2 is thrown.
     */
    @Override
    public double areaAt(double waterElevation) 
    {
        TableData table = getAreaTable();
        double offset = getOffset();
        double value = table.interpolate(waterElevation + offset, 2);
        if(value == -3.4028234663852886E38)
        {
            DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(DataComparators.getLocale());
            format.setMaximumFractionDigits(4);
            Object[] datum = new Object[]{format.format(waterElevation)};
            getContext().addMessage(45667, datum, 
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
        return value;
    }
    /**
     * Estimates dQ/dA by a forward difference over 0.01 of elevation. For example, flow 10.0 to
     * 10.5 and area 20.0 to 20.2 gives 0.5 / 0.2 = 2.5; equal areas make the double division yield
     * infinity or NaN rather than throw.
     */
    @Override
    public double flowPerArea(double waterElevation)
    {
        double currentArea = areaAt(waterElevation);
        double currentFlow = flowAt(waterElevation);
        double nextArea = areaAt(waterElevation + 0.01);
        double nextFlow = flowAt(waterElevation + 0.01);
        return (nextFlow - currentFlow)/(nextArea - currentArea);
    }
    /**
     * Interpolates the top width table at the given elevation plus the offset field and reports a
     * sentinel result as an error, like areaAt.
     */
    @Override
    public double widthAt(double waterElevation)
    {
        TableData table = getWidthTable();
        double offset = getOffset();
        double value = table.interpolate(waterElevation + offset, 2);
        if(value == -3.4028234663852886E38)
        {
            DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(DataComparators.getLocale());
            format.setMaximumFractionDigits(4);
            Object[] datum = new Object[]{format.format(waterElevation)};
            getContext().addMessage(45668, datum, 
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
        return value;
    }
    /**
     * Mean velocity is flow divided by area; an area of zero or less gives 0 instead of dividing.
     */
    @Override
    public double velocityAt(double waterElevation) 
    {
        double area = areaAt(waterElevation);
        double flow = flowAt(waterElevation);
        double velocity = 0.;
        if(area > 0.) velocity = flow/area;
        return velocity;
    }
    
    /**
     * Same offset and error handling as areaAt, applied to the wetted perimeter table.
     */
    @Override
    public double perimeterAt(double waterElevation)
    {
        TableData table = getPerimeterTable();
        double offset = getOffset();
        double value = table.interpolate(waterElevation + offset, 2);
        if(value == -3.4028234663852886E38)
        {
            DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(DataComparators.getLocale());
            format.setMaximumFractionDigits(4);
            Object[] datum = new Object[]{format.format(waterElevation)};
            getContext().addMessage(45670, datum, 
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }        
        return value;
    }
    
    /**
     * Shared by velocityAt and flowPerArea, so a failed flow lookup posts its own message and
     * throws from either.
     */
    private double flowAt(double waterElevation) 
    {
        TableData table = getFlowTable();
        double offset = getOffset();
        double flow = table.interpolate(waterElevation + offset, 2);
        if(flow == -3.4028234663852886E38)
        {
            DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(DataComparators.getLocale());
            format.setMaximumFractionDigits(4);
            Object[] data = new Object[]{format.format(waterElevation)};
            getContext().addMessage(45669, data, 
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
        return flow;
    }
    /**
     * The reverse lookup yields a table elevation, which includes the offset. Subtracting it
     * returns the offset-free stage, so with an offset of 100.0 a table elevation of 103.0 gives
     * 3.0.
     */
    @Override
    public double stageAt(double flow)
    {
        // elevation not offset
        TableData table = getFlowTable();
        double elevation = table.reverseInterpolate(flow, 2);
        if(elevation == -3.4028234663852886E38)
        {
            DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(DataComparators.getLocale());
            format.setMaximumFractionDigits(4);
            Object[] data = new Object[]{format.format(flow)};
            getContext().addMessage(45671, data, 
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException();
        }
        return elevation - getOffset();
    }
    
    /**
     * On the first successful load, any earlier reference is released and replaced by one tied to
     * the cached table, so the cache and the reference always point at the same table. When the
     * name is empty or unresolved, null is returned and later calls try again.
     */
    private TableData getAreaTable()
    {
        if(areaTable == null)
        {
            String name = getAreaTableName();
            if(name != null && name.length() > 0)
            {
                TableData table = loadAreaTable(true);
                if(areaRef != null) {areaRef.release(); areaRef= null;}
                if(table != null)
                {
                    areaTable = table;
                    areaRef = new TableRef(this, table);
                }
            }
        }
        return areaTable;
    }
    private TableData getFlowTable()
    {
        if(flowTable == null)
        {
            String name = getFlowTableName();
            if(name != null && name.length() > 0)
            {
                TableData table = loadFlowTable(true);
                if(flowRef != null) {flowRef.release(); flowRef = null;}
                if(table != null)
                {
                    flowTable = table;
                    flowRef = new TableRef(this, table);
                }
            }
        }
        return flowTable;
    }
    private TableData getPerimeterTable()
    {
        if(perimeterTable == null)
        {
            String name = getPerimeterTableName();
            if(name != null && name.length() > 0)
            {
                TableData table = loadPerimeterTable(true);
                if(perimeterRef != null) {perimeterRef.release(); perimeterRef = null;}
                if(table != null)
                {
                    perimeterTable = table;
                    perimeterRef = new TableRef(this, table);
                }
            }
        }
        return perimeterTable;
    }
    private TableData getWidthTable()
    {
        if(widthTable == null)
        {
            String name = getTopWidthTableName();
            if(name != null && name.length() > 0)
            {
                TableData table = loadWidthTable(true);
                if(widthRef != null) {widthRef.release(); widthRef = null;}
                if(table != null)
                {
                    widthTable = table;
                    widthRef = new TableRef(this, table);
                }
            }
        }
        return widthTable;
    }

    /**
     * Slope, length and n changes are forwarded to the context's specific handlers; an n value
     * ratio change only invalidates the context.
     */
    @Override
    protected void onParameterChanged(Parameter2<?> value) 
    {
        Object type = value.getType();
        if(type instanceof SectionParameter)
        {
            SectionParameter cs = (SectionParameter)type;
            switch(cs)
            {
                case ENERGY_SLOPE:
                    getContext().slopeChanged(value);
                    break;
                case LENGTH:
                    getContext().lengthChanged(value);
                    break;
                case MANNINGS_N:
                    getContext().manningsChanged(value);
                    break;
                case N_VALUE_RATIO:
                    getContext().invalidate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns 0 for every parameter and value, so this element adds no checks of its own.
     */
    @Override
    public int validateParameter(Parameter2<?> user, HecDouble newValue) 
    {
        return 0;
    }

    /**
     * Always returns null, so no range is supplied from here.
     */
    @Override
    public ParamRange parameterRange(Parameter2<?> parameter) 
    {
        return null;
    }
    
    /**
     * A new list is built on each call, so notification works on a snapshot of the components that
     * implement TableListener.
     */
    private List<TableListener> getTableListeners()
    {
        List<TableListener> targets = new ArrayList<TableListener>();
        for (Component comp : getComponents()) 
        {
            if(comp instanceof TableListener)
            {
                targets.add((TableListener)comp);
            }
        }
        return targets;
    }
    /**
     * The context is invalidated before listeners hear of the change, so results computed from the
     * old table are already marked stale when they react.
     */
    private void notifyFlowTableChanged(String tableName)
    {
        getContext().invalidate();
        List<TableListener> targets = getTableListeners();
        for (TableListener target : targets)
        {
            target.flowTableChanged(tableName);
        }
    }
    private void notifyAreaTableChanged(String tableName)
    {
    	getContext().invalidate();
        List<TableListener> targets = getTableListeners();
        for (TableListener target : targets)
        {
            target.areaTableChanged(tableName);
        }
    }
    private void notifyWidthTableChanged(String tableName)
    {
    	getContext().invalidate();
        List<TableListener> targets = getTableListeners();
        for (TableListener target : targets)
        {
            target.widthTableChanged(tableName);
        }
    }
    private void notifyPerimeterTableChanged(String tableName)
    {
    	getContext().invalidate();
        List<TableListener> targets = getTableListeners();
        for (TableListener target : targets)
        {
            target.perimeterTableChanged(tableName);
        }
   }    
}
