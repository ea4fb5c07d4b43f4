/*
 * Keeps a project's paired data objects in one name-sorted map per PairedDataType and handles
 * create, copy, duplicate, rename, replace and remove requests, reporting failures through
 * ErrorProcessor and telling registered PairedDataEditor listeners once the method has released
 * its own hold on the lock. The constructor loads the project's .pdata file: load parses a header
 * record and one record block per object, upgrades objects saved by older versions, and writes the
 * file back. saveToFile writes the header and then lets each object write its own record. One
 * ReentrantLock guards the type map, and because it is reentrant, truncateLongNames can call
 * renameData, getAllData and save while already holding it. Duplicating a DSS-backed object can
 * also copy its DSS record into the project's shared paired data DSS file under a fresh F part.
 */
package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.VersionInfo;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;
import hms.model.DataRegistry;
import hms.model.Project;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registry of paired data; savePermitted, the saved model version and separator, listeners and
 * modelModified used below come from DataRegistry.
 */
public class PairedDataManager
    extends DataRegistry
{

    /**
     * Owning project; only getFilePath reads it, while duplicateData and saveToFile ask
     * ModelRegistry.getProject() instead.
     */
    protected Project project;
    /**
     * Path returned by getFilePath when project is null; starts empty and changes only through
     * setDirectory.
     */
    protected String  directory;

    /**
     * Maps each PairedDataType to a TreeMap from object name to PairedData ordered by the
     * collator; a type with no entry makes lookups hit null, which several methods catch as
     * NullPointerException and report as error 10530.
     */
    protected Map tablesByType;

    /**
     * Guards tablesByType; reentrant, so nested calls from the same thread do not block.
     */
    private     ReentrantLock lock;

/**
 * PairedDataManager constructor. Loads the paired data file of the project.
 *
 * @param  forProject - project this paired data manager is for
 * @param  dssDirectory - passed to each loaded table
 * @param  meteor32 - passed to each loaded table
 **/

    public PairedDataManager(Project forProject, String dssDirectory, HashMap meteor32)
    {
	super("");

        project = forProject;
        directory = "";

        // The same collator orders every per-type map, so within a type names are sorted and
        // matched by its rules rather than by String.compareTo.
        Collator comp = DataComparators.collator();
        tablesByType = new HashMap();
        // Registers 27 types; any type not listed, such as UNKNOWN_PD, has no map, so
        // getDataOfType, createData, copyData, renameData and removeData treat it as error 10530.
        tablesByType.put(PairedDataType.AREA_REDUCTION_FACTOR,         new TreeMap(comp));
        tablesByType.put(PairedDataType.ATI_COLDRATE,                  new TreeMap(comp));
        tablesByType.put(PairedDataType.ATI_MELTRATE,                  new TreeMap(comp));
        tablesByType.put(PairedDataType.DIAMETER_PERCENT_TABLE,        new TreeMap(comp));
        tablesByType.put(PairedDataType.DISTANCE_ELEVATION_TABLE,      new TreeMap(comp));
        tablesByType.put(PairedDataType.DURATION_PRECIP,               new TreeMap(comp));
        tablesByType.put(PairedDataType.ELEVATION_AREA_TABLE,          new TreeMap(comp));
	tablesByType.put(PairedDataType.ELEVATION_CONVEYANCE_TABLE,    new TreeMap(comp));
        tablesByType.put(PairedDataType.ELEVATION_EVAPORATION,         new TreeMap(comp));
        tablesByType.put(PairedDataType.ELEVATION_PERIMETER_TABLE,     new TreeMap(comp));
        tablesByType.put(PairedDataType.ELEVATION_STORAGE_TABLE,       new TreeMap(comp));
        tablesByType.put(PairedDataType.ELEVATION_WIDTH_TABLE,         new TreeMap(comp));
	tablesByType.put(PairedDataType.GROUNDMELT_PATTERN,            new TreeMap(comp));
        tablesByType.put(PairedDataType.INFLOW_DIVERSION_TABLE,        new TreeMap(comp));
        tablesByType.put(PairedDataType.INFLOW_LAG_TABLE,              new TreeMap(comp));
        tablesByType.put(PairedDataType.OUTFLOW_K_TABLE,               new TreeMap(comp));
	tablesByType.put(PairedDataType.PARAMETER_VALUE,               new TreeMap(comp));
	tablesByType.put(PairedDataType.PARAMETER_VALUE_PATTERN,       new TreeMap(comp));
        tablesByType.put(PairedDataType.PERCENT_PATTERN,               new TreeMap(comp));
        tablesByType.put(PairedDataType.PERCENT_TABLE,                 new TreeMap(comp));
        tablesByType.put(PairedDataType.PRECIP_EVAPORATION,            new TreeMap(comp));
	tablesByType.put(PairedDataType.PROBABILITY_DISTRIBUTION,      new TreeMap(comp));
        tablesByType.put(PairedDataType.STAGE_FLOW_TABLE,              new TreeMap(comp));
        tablesByType.put(PairedDataType.STORAGE_OUTFLOW_TABLE,         new TreeMap(comp));
        tablesByType.put(PairedDataType.STORAGE_PATTERN,               new TreeMap(comp));
        tablesByType.put(PairedDataType.TEMPERATURE_EVAPORATION,       new TreeMap(comp));
        tablesByType.put(PairedDataType.UHG_TABLE,                     new TreeMap(comp));

        // The lock must exist before load runs, because load calls createData and getAllData, both
        // of which lock.
        lock = new ReentrantLock();

        // Loads with conversion on and replace off, so a file saved by an older version is
        // upgraded and saved back during construction.
        load(dssDirectory, meteor32, true, false);
    } // PairedDataManager constructor

    public void dispose()
    {
        // Only releases the held objects; the manager stays usable but empty afterwards.
        releaseReferences();
    } // dispose

    /**
     * Releases each stored object, empties every per-type map and then the type map itself, so
     * afterwards every type behaves as unregistered. It does not take the lock. A
     * NullPointerException, such as from a null entry, ends the releases for that type only; its
     * map is still cleared.
     */
    @Override
    public void releaseReferences()
    {
        Map tables;
        for (Iterator it = tablesByType.values().iterator(); it.hasNext(); ) {
            tables = (Map)it.next();
            try
            {
                PairedData pd;
                for (Iterator it2 = tables.values().iterator(); it2.hasNext(); )
                {
                    pd = (PairedData)it2.next();
                    pd.release();
                }
            }
            catch (NullPointerException ex) {}
            tables.clear();
        }
        tablesByType.clear();

        super.releaseReferences();
    } // releaseReferences

    public void setDirectory(String writeToDirectory)
    {
	// Consulted only by getFilePath, and only when there is no project.
	directory = writeToDirectory;
    } // setDirectory

/*
 * Public methods to access paired data
 */

/**
 * Return a list of all paired data objects regardless of type.
 **/

    public List getAllData()
    {
	// Builds a fresh list under the lock, so callers can iterate it while objects are added or
	// removed; the list holds the stored objects themselves. Order is the type map's iteration
	// order, then collator order within each type.
	lock.lock();
	try
	{
	    ArrayList list = new ArrayList(50);
	    for (Iterator it = tablesByType.values().iterator(); it.hasNext(); ) {
		list.addAll(((Map)(it.next())).values());
	    }
	    return list;
	}
	finally { lock.unlock(); }
    } // getAllData


/**
 * Return the paired data object with the indicated name.
 *
 * @param  named - String containing the name of desired table
 * @return PairedData object; null if not found
 **/

    public TableData getTable(String named, PairedDataType dataType)
    {
	// Casts the generic lookup; a miss returns null, while a found object that is not a TableData
	// throws ClassCastException.
	return (TableData)getData(named, dataType);
    } // getTable

    public TimePattern getTimePattern(String named, PairedDataType dataType)
    {
	// Same as getTable, cast to TimePattern.
	return (TimePattern)getData(named, dataType);
    } // getTimePattern

    public PairedData getData(String named, PairedDataType dataType)
    {
	PairedData rtn_pd = null;
	lock.lock();
	try
	{
	    // Blank names and UNKNOWN_PD give null without a lookup; a null dataType throws here and,
	    // like a type with no map, is caught below so the result stays null.
	    if (named == null || named.isEmpty() || dataType.equals(PairedDataType.UNKNOWN_PD))
            {
		return null;
	    }
	    // The TreeMap uses the collator, so a name equal under the collator's rules matches.
	    rtn_pd = (PairedData)((Map)tablesByType.get(dataType)).get(named);
	}
	catch (NullPointerException e) {}
	finally { lock.unlock(); }

	return rtn_pd;
    } // getData

    @Override
    public HecTime getLastComponentModifiedTime()
    {
        // Starts unset and keeps the latest defined modified time among all objects; objects with
        // unset times are skipped, and with none defined the result stays unset. For times 10:00,
        // unset and 12:00 the result is 12:00. It works on the getAllData snapshot, so no lock is
        // held while comparing.
        HecTime time = new HecTime();
	List data = getAllData();

        for (Iterator it = data.iterator(); it.hasNext(); )
        {
            PairedData pd = (PairedData)it.next();
            if (!time.isDefined() && pd.getModifiedTime().isDefined()) {
		time.set(pd.getModifiedTime());
	    }
	    else if (time.isDefined() && pd.getModifiedTime().isDefined() &&
		pd.getModifiedTime().greaterThan(time)) {
		time.set(pd.getModifiedTime());
	    }
	} // for

        return time;
    } // getLastComponentModifiedTime

    @Override
    public HecTime getLastDependentModifiedTime()
    {
	// Always returns a fresh HecTime, the same unset starting value getLastComponentModifiedTime
	// begins with.
	return new HecTime();
    } // getLastDependentModifiedTime

/**
 * Returns a list of all paired data objects of the indicated type.
 *
 * @param  type - the desired PairedDataType
 * @return List of PairedData objects
 **/

    public List getDataOfType(PairedDataType type)
    {
	lock.lock();
	try
	{
	    // The values are copied into a new list so the caller's list is detached from the map.
	    List type_list = new ArrayList();
	    type_list.addAll(((Map)(tablesByType.get(type))).values());
	    return type_list;
	}
	catch (NullPointerException e)
	{
            // A type with no map reaches here; error 10530 names the type and an empty list is
            // returned so callers can still iterate.
            Object[] errObj = new Object[1];
            errObj[0] = type.toString();
            ErrorProcessor.notifyError(10530,
                errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	    return new ArrayList();
	}
	finally { lock.unlock(); }
    } // getDataOfType

/**
 * Returns the total number of paired data tables for this manager.
 *
 * @return number of paired data tables
 **/

    public int totalCount()
    {
	int count = 0;

	lock.lock();
	try
	{
	    // Sums countOf over every registered type; countOf locks again, which the reentrant lock
	    // allows.
	    for (Iterator it = tablesByType.keySet().iterator(); it.hasNext(); )
            {
		count += countOf((PairedDataType)it.next());
	    }
	}
	finally { lock.unlock(); }

	return count;
    } // totalCount

    public int countOf(PairedDataType type)
    {
	int count = 0;

	lock.lock();
	try {
	    // A type with no map throws on size() and counts as zero.
	    Map tables = (Map)tablesByType.get(type);
	    count = tables.size();
	}
	catch (NullPointerException e)
        {
	    count = 0;
	}
	finally { lock.unlock(); }

	return count;
    } // countOf

/*
 * Public methods to modify paired data sets
 */

/**
 * Create an empty paired data table for editing.
 *
 * @param  named - String containing the name of the new table
 * @param type - The group to which this table belongs
 * @return PairedDataTable object; null if creation is not permitted
 **/

    public TableData createTable(String named, PairedDataType type)
    {
	// Both convenience creators pass an empty description and follow every createData rule.
	return (TableData)createData(named, "", type);
    } // createTable

    public TimePattern createTimePattern(String named, PairedDataType type)
    {
	return (TimePattern)createData(named, "", type);
    } // createTimePattern

/**
 * Create an empty paired data table for editing.
 *
 * @param  named - the name of the new table
 * @param  ofType - the type of the new table
 * @return Pointer to the new paired data object
 **/

    private PairedData createDefaultData(String named, PairedDataType ofType)
    {
	// Used by load for each record block, so loaded objects go through the same permission, name
	// and reflection steps as new ones.
	return createData(named, "", ofType);
    } // createDefaultData

/**
 * Create an empty paired data table for editing.
 *
 * @param  named - String containing the name of the new table
 * @param type - The group to which this table belongs
 * @return PairedDataTable object; null if creation is not permitted
 **/

    public PairedData createData(String named, String descr, PairedDataType type)
    {
	// The permission check happens before locking; when saving is off, warning 10215 is shown and
	// nothing is created.
	if (!savePermitted()) {
            ErrorProcessor.notifyError(10215,
                null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    return null;
	}

	PairedData newData = null;
	lock.lock();
	try
	{
	    if (named == null || named.isEmpty()) {
		// A blank name is replaced by the first free default name for the type, such as Table 1,
		// and warning 10531 reports the chosen name.
		named = uniqueName(type, "");
                Object[] errObj = new Object[1];
                errObj[0] = named;
                ErrorProcessor.notifyError(10531,
                    errObj, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    }

	    // A null type or a type without a map throws here and lands in the catch below as error
	    // 10530.
	    Map typeTables = (Map)tablesByType.get(type);
	    PairedData pd = (PairedData)typeTables.get(named);
	    // An existing name is refused with error 10532 rather than overwritten; putData is the
	    // replacing path.
	    if (pd != null) {
                Object[] errObj = new Object[2];
                errObj[0] = named;
                ErrorProcessor.notifyError(10532,
                    errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return null;
	    }

	    // Reflection picks the concrete class from the type; if instantiation fails the result is
	    // null, and then nothing is stored or announced.
	    newData = instantiateData(named, descr, type);
	    if (newData != null) {
		// Keyed by newData.getName() so the key matches what later lookups and renames use.
		typeTables.put(newData.getName(), newData);
	    }
	}
	catch (NullPointerException e)
	{
            Object[] errObj = new Object[1];
            errObj[0] = type.toString();
            ErrorProcessor.notifyError(10530,
                errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	    return null;
	}
	finally {
	    // The finally block unlocks before notifying, so listeners run without this method's hold
	    // on the lock; on every early return newData is still null and no listener is told.
	    lock.unlock();
	    if (newData != null) {
		notifyAdded(newData);
	    }
	}

	return newData;
    } // createData

    public PairedData putData(PairedData data)
    {
	if (data != null)
        {
	    PairedData existing = null;
	    lock.lock();
	    try
	    {
		// Unlike createData, an existing object with the same name is replaced; a type with no map
		// throws NullPointerException to the caller, and a null argument just returns null.
		Map typeTables = (Map)tablesByType.get(data.getType());
		existing = (PairedData)typeTables.get(data.getName());
		if (existing != null)
		{
		    typeTables.remove(data.getName());
		}
		typeTables.put(data.getName(), data);
	    }
	    finally { lock.unlock(); }

	    // Listeners hear of the replaced object's removal before the new object's addition, both
	    // after unlocking.
	    if (existing != null)
	    {
		notifyRemoved(existing);
	    }
	    notifyAdded(data);
	}
	return data;
    } // putData

    public PairedData duplicateData(PairedData oldData, boolean includeDss, String fileVersion)
    {
	// Checks run in order: permission, then a null source, which returns null without any report.
	if (!savePermitted()) {
            ErrorProcessor.notifyError(10215,
                null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    return null;
	}

	if (oldData == null) {
	    return null;
	}

	PairedData newData = null;
	lock.lock();
	try
	{
	    // The type map is checked explicitly here because this method has no NullPointerException
	    // catch.
	    Map typeTables = (Map)tablesByType.get(oldData.getType());
	    if (typeTables == null)
            {
                Object[] errObj = new Object[1];
                errObj[0] = oldData.getType().toString();
                ErrorProcessor.notifyError(10530,
                    errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return null;
	    }

	    // Keeps the source name when it is free in the type; otherwise takes the next default name
	    // such as Table 3, not a "- Copy" variant, because uniqueName gets an empty proposal.
	    String name = oldData.getName();
	    if (!isNameUnused(oldData.getType(), oldData.getName()))
            {
		name = uniqueName(oldData.getType(), "");
	    }

	    // The copy is built pointing at the project's own DSS file in the project directory; for
	    // DSS-backed sources with includeDss the code below may point it elsewhere.
	    String outFile = DataTimeUtil.withExtension(ModelRegistry.getProject().name(), ".dss");

	    String outPath = DataTimeUtil.resolve(ModelRegistry.getProject().projectDirectory(), outFile);
	    if (oldData instanceof TableData)
            {
		newData = new TableData((TableData)oldData, name, outPath);

		// Only when the source reads from DSS and the caller asks for it is the DSS record carried
		// into the shared file named after the project with _PairedData.
		if (oldData.usesDss() && includeDss)
                {
		    String mainName = ModelRegistry.getProject().name() + "_PairedData";
		    outFile = DataTimeUtil.withExtension(mainName, ".dss");
		    outPath = DataTimeUtil.resolve(ModelRegistry.getProject().projectDirectory(), outFile);
		    HecDSSUtilities mainDss = new HecDSSUtilities();
		    mainDss.setDSSFileName(outPath);

		    HecDSSUtilities dssOut = new HecDSSUtilities();
		    // Source handle on the DSS file the new copy currently points to.
		    dssOut.setDSSFileName(newData.getDssFilename());

		    boolean fPartExists = false;
                    // If the record's pathname is already in the shared file, copying it straight
                    // in would collide, so the record has to go in under a changed F part.
                    if (mainDss.recordExists(newData.getDssPathname()))
                        fPartExists = true;

		    Vector v = new Vector();
		    v.add(newData.getDssPathname());

		    if (fPartExists)
                    {
			fPartExists = false;

			// The record is first copied into a scratch DSS file in the project directory, named
			// like the shared file with a leading $, so it can be duplicated under a new pathname
			// there.
			HecDSSUtilities tempDss = new HecDSSUtilities();
			String tempPath = DataTimeUtil.resolve(ModelRegistry.getProject().projectDirectory(), "$" + outFile);
			tempDss.setDSSFileName(tempPath);

			tempDss.copyRecordsInto(dssOut, v);

			String testFPart = (String)v.get(0);
			// The base F part is taken from the record's current pathname.
			testFPart = new DSSPathname(testFPart).fPart();

			DSSPathname dPath = new DSSPathname();
			Vector vOut = new Vector();
			vOut.addAll(v);
			String outStr = null;
			// Look for the first numbered F part not yet in the main DSS file
			for (int i = 2; i < 99; ++i) {
                            fPartExists = false;
			    // Candidates run from base-2 to base-98, 97 in all; with F part RUN the first
			    // tried is RUN-2, then RUN-3, until one is absent from the shared file. If every
			    // candidate is taken, nothing is copied and the copy keeps its earlier file and
			    // pathname.
			    outStr = testFPart.concat("-" + Integer.toString(i));

			    // vOut always holds one pathname: the previous candidate is taken out and replaced
			    // by the same pathname with the F part set to the new candidate, so suffixes never
			    // pile up.
			    String out =  (String)vOut.remove(0);
			    dPath.setPathname(out);
			    dPath.setFPart(outStr);
			    out = dPath.pathname();
			    vOut.add(out);

                            if (mainDss.recordExists(dPath.pathname()))
                                fPartExists = true;

			    if (!fPartExists)
                            {
				// Inside the scratch file the record is duplicated from its old pathname to the
				// free one, and only that new record is copied into the shared file.
				tempDss.duplicateRecords(v, vOut);
				mainDss.copyRecordsInto(tempDss, vOut);
				// The copy is then pointed at the shared file by name and its pathname's F part
				// set to the free candidate, so it reads the record just written.
				newData.setDssFile(outFile, true, false);

				dPath = new DSSPathname();
				dPath.setPathname(newData.getDssPathname());
				dPath.setFPart(outStr);
				newData.setDssPathname(dPath.pathname(), true);

				// The scratch handle is closed before its file is deleted.
				tempDss.close();
				tempDss = null;

				File f = new File(tempPath);
				f.delete();
				f = null;

				break;
			    }
			}
		    }
		    else
                    {
			// No collision: the record is copied directly into the shared file under its own
			// pathname, and the copy is pointed at the full shared path.
			mainDss.copyRecordsInto(dssOut, v);
			newData.setDssFile(outPath, true, true);
		    }

		    // Both handles are closed whichever branch ran.
		    dssOut.close();
		    dssOut = null;

		    mainDss.close();
		    mainDss = null;
		}
	    }
	    else if (oldData instanceof PatternData)
            {
		// Same procedure as for TableData, except that the record checked and copied has its D
		// part set to 01JAN1900.
		newData = new PatternData((PatternData)oldData, name, outPath);

		if (oldData.usesDss() && includeDss)
                {
		    String mainName = ModelRegistry.getProject().name() + "_PairedData";
		    outFile = DataTimeUtil.withExtension(mainName, ".dss");
		    outPath = DataTimeUtil.resolve(ModelRegistry.getProject().projectDirectory(), outFile);
		    HecDSSUtilities mainDss = new HecDSSUtilities();
		    mainDss.setDSSFileName(outPath);

		    HecDSSUtilities dssOut = new HecDSSUtilities();
		    dssOut.setDSSFileName(newData.getDssFilename());

		    DSSPathname pathname = new DSSPathname(newData.getDssPathname());
		    // Pattern records are addressed with this D part, so the existence check and copies
		    // use it, while the F-part update further down starts from the copy's stored pathname
		    // as it is.
		    pathname.setDPart("01JAN1900");

		    boolean fPartExists = false;
                    if (mainDss.recordExists(pathname.getPathname()))
                        fPartExists = true;

		    Vector v = new Vector();
		    v.add(pathname.getPathname());

		    if (fPartExists)
                    {
			fPartExists = false;

			HecDSSUtilities tempDss = new HecDSSUtilities();
			String tempPath = DataTimeUtil.resolve(ModelRegistry.getProject().projectDirectory(), "$" + outFile);
			tempDss.setDSSFileName(tempPath);

			tempDss.copyRecordsInto(dssOut, v);

			String testFPart = (String)v.get(0);
			testFPart = new DSSPathname(testFPart).fPart();

			DSSPathname dPath = new DSSPathname();
			Vector vOut = new Vector();
			vOut.addAll(v);
			String outStr = null;
			// Look for the first numbered F part not yet in the main DSS file
			for (int i = 2; i < 99; ++i) {
                            fPartExists = false;
			    outStr = testFPart.concat("-" + Integer.toString(i));

			    String out =  (String)vOut.remove(0);
			    dPath.setPathname(out);
			    dPath.setFPart(outStr);
			    out = dPath.pathname();
			    vOut.add(out);

                            if (mainDss.recordExists(dPath.pathname()))
                                fPartExists = true;

			    if (!fPartExists)
                            {
				tempDss.duplicateRecords(v, vOut);
				mainDss.copyRecordsInto(tempDss, vOut);
				newData.setDssFile(outFile, true, false);

				dPath = new DSSPathname();
				dPath.setPathname(newData.getDssPathname());
				dPath.setFPart(outStr);
				newData.setDssPathname(dPath.pathname(), true);

				tempDss.close();
				tempDss = null;

				File f = new File(tempPath);
				f.delete();
				f = null;

				break;
			    }
			}
		    }
		    else
                    {
			mainDss.copyRecordsInto(dssOut, v);
			newData.setDssFile(outPath, true, true);
		    }

		    dssOut.close();
		    dssOut = null;

		    mainDss.close();
		    mainDss = null;
                }
	    }
	    else if (oldData instanceof JunctionData) {
		// JunctionData follows the TableData procedure unchanged.
		newData = new JunctionData((JunctionData)oldData, name, outPath);

		if (oldData.usesDss() && includeDss)
                {
		    String mainName = ModelRegistry.getProject().name() + "_PairedData";
		    outFile = DataTimeUtil.withExtension(mainName, ".dss");
		    outPath = DataTimeUtil.resolve(ModelRegistry.getProject().projectDirectory(), outFile);
		    HecDSSUtilities mainDss = new HecDSSUtilities();
		    mainDss.setDSSFileName(outPath);

		    HecDSSUtilities dssOut = new HecDSSUtilities();
		    dssOut.setDSSFileName(newData.getDssFilename());

		    boolean fPartExists = false;
                    if (mainDss.recordExists(newData.getDssPathname()))
                        fPartExists = true;

		    Vector v = new Vector();
		    v.add(newData.getDssPathname());

		    if (fPartExists)
                    {
			fPartExists = false;

			HecDSSUtilities tempDss = new HecDSSUtilities();
			String tempPath = DataTimeUtil.resolve(ModelRegistry.getProject().projectDirectory(), "$" + outFile);
			tempDss.setDSSFileName(tempPath);
			tempDss.copyRecordsInto(dssOut, v);

			String testFPart = (String)v.get(0);
			testFPart = new DSSPathname(testFPart).fPart();

			DSSPathname dPath = new DSSPathname();
			Vector vOut = new Vector();
			vOut.addAll(v);
			String outStr = null;
			// Look for the first numbered F part not yet in the main DSS file
			for (int i = 2; i < 99; ++i) {
                            fPartExists = false;
			    outStr = testFPart.concat("-" + Integer.toString(i));

			    String out =  (String)vOut.remove(0);
			    dPath.setPathname(out);
			    dPath.setFPart(outStr);
			    out = dPath.pathname();
			    vOut.add(out);

                            if (mainDss.recordExists(dPath.pathname()))
                                fPartExists = true;

			    if (!fPartExists)
                            {
				tempDss.duplicateRecords(v, vOut);
				mainDss.copyRecordsInto(tempDss, vOut);
				newData.setDssFile(outFile, true, false);

				dPath = new DSSPathname();
				dPath.setPathname(newData.getDssPathname());
				dPath.setFPart(outStr);
				newData.setDssPathname(dPath.pathname(), true);

				tempDss.close();
				tempDss = null;

				File f = new File(tempPath);
				f.delete();
				f = null;

				break;
			    }
			}
		    }
		    else
                    {
			mainDss.copyRecordsInto(dssOut, v);
			newData.setDssFile(outPath, true, true);
		    }

		    dssOut.close();
		    dssOut = null;

		    mainDss.close();
		    mainDss = null;
		}
	    }

	    // A source of any other class leaves newData null: nothing is stored, no listener is told
	    // and null is returned.
	    if (newData != null)
            {
		// Stored under the copy's name, then upgraded according to the version of the file the
		// source came from.
		typeTables.put(newData.getName(), newData);
                // fileVersion must not be null; a version of length zero counts as older than all
                // three steps. At or below 3.2 units are converted, at or below 3.5 cold rate
                // units, at or below 4.2 patterns are normalized; for version 3.4 the last two run
                // but not the first.
                if (fileVersion.length() == 0 || VersionInfo.compareVersions(fileVersion, "3.2") <= 0) {
                    convertUnits(newData);
		}
                if (fileVersion.length() == 0 || VersionInfo.compareVersions(fileVersion, "3.5") <= 0) {
		    convertColdRate(newData);
		}
		if (fileVersion.length() == 0 || VersionInfo.compareVersions(fileVersion, "4.2") <= 0) {
		    regeneratePatterns(newData);
                }
	    }
	}
	finally {
	    // Unlock, then notify, as in createData.
	    lock.unlock();
	    if (newData != null) {
		notifyAdded(newData);
	    }
	}

	return newData;
    } // duplicateData

/**
 * Instantiates a new paired data object of the given type by reflection.
 *
 * @param  named - String containing the name of the new object
 * @param  descr - description of the new object
 * @param  type - the type of the new object
 * @return PairedData object; null if instantiation fails
 **/

    private PairedData instantiateData(String named, String descr, PairedDataType type)
    {
	PairedData instance = null;

        try
        {
            // The class name is built from the simple name of the type's class inside
            // hms.model.data, so the class must live in that package and offer a public
            // constructor taking a String and a PairedDataType.
            Class dataClass = Class.forName("hms.model.data." + type.getPairedDataClass().getSimpleName());
	    instance = (PairedData)dataClass.getConstructor(String.class, PairedDataType.class).
		newInstance(named, type);

	    // Set only after construction succeeds; any failure above prints the exception and returns
	    // null.
	    instance.setDescription(descr);
        }
        catch (ClassNotFoundException ex) { System.out.println(ex); }
        catch (Exception ex) { System.out.println(ex); ex.printStackTrace(); }

	return instance;
    } // instantiateData

/**
 * Creates a copy of a paired data table for editing.
 *
 * @param  was - the paired data object to be copied
 * @param  named - String containing the name of the new table
 * @return PairedData object; null if instantiation fails
 **/

    private PairedData instantiateCopy(PairedData was, String named)
    {
	PairedData instance = null;

        try
        {
            // Same class lookup as instantiateData, but it needs a public copy constructor taking
            // exactly that class and a String; getConstructor does not find one declared with a
            // superclass parameter.
            Class dataClass = Class.forName("hms.model.data." + was.getType().getPairedDataClass().getSimpleName());

	    instance = (PairedData)dataClass.getConstructor(dataClass, String.class).
		newInstance(was, named);
        }
        catch (ClassNotFoundException ex) { System.out.println(ex); }
        catch (InvocationTargetException ex) { System.out.println(ex); }
        catch (Exception ex) { System.out.println(ex); ex.printStackTrace(); }

	return instance;
    } // instantiateCopy

/**
 * Creates a copy of a paired data table for editing.
 *
 * @param  was - String containing the name of the table to be copied
 * @param  named - String containing the name of the new table
 * @return PairedDataTable object; null if creation is not permitted
 **/

    public PairedData copyData(String was, String named, PairedDataType type)
    {
	if (!savePermitted()) {
            ErrorProcessor.notifyError(10215,
                null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    return null;
	}

	// An empty source name is refused with error 10533 before the lock is taken.
	if (was == null || was.isEmpty()) {
            ErrorProcessor.notifyError(10533,
                null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	    return null;
	}

	PairedData newData = null;

	lock.lock();
	try
	{
	    if (named == null || named.isEmpty()) {
		// Same blank-name handling as createData.
		named = uniqueName(type, "");
                Object[] errObj = new Object[1];
                errObj[0] = named;
                ErrorProcessor.notifyError(10531,
                    errObj, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    }
	    // Names over the limit draw warning 10542 and are cut to one less than the limit; with a
	    // limit of 32, a 40-character name keeps its first 31 characters.
	    if (named.length() > FieldLimits.NAME.getMaxLength()) {
		Object[] errObj = new Object[2];
                errObj[0] = named;
                errObj[1] = Integer.toString(FieldLimits.NAME.getMaxLength());
                ErrorProcessor.notifyError(10542, errObj,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		named = named.substring(0,FieldLimits.NAME.getMaxLength() - 1);
	    }

	    // The clash check uses the possibly shortened name, so a cut name can still collide and be
	    // refused.
	    Map typeTables = (Map)tablesByType.get(type);
	    PairedData pd = (PairedData)typeTables.get(named);
	    if (pd != null) {
                Object[] errObj = new Object[2];
                errObj[0] = named;
                ErrorProcessor.notifyError(10532,
                    errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return null;
	    }

	    // The source must exist in the same type; otherwise error 10535 names it.
	    PairedData oldData = (PairedData)typeTables.get(was);
	    if (oldData == null) {
		Object[] errObj = new Object[1];
                errObj[0] = was;
                ErrorProcessor.notifyError(10535,
                    errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return null;
	    }

	    // Reflection copy; a failure returns null without storing or notifying.
	    newData = instantiateCopy(oldData, named);
	    if (newData != null) {
		typeTables.put(newData.getName(), newData);
	    }
	}
	catch (NullPointerException e)
	{
            Object[] errObj = new Object[1];
            errObj[0] = type.toString();
            ErrorProcessor.notifyError(10530,
                errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	    return null;
	}
	finally {
	    lock.unlock();
	    if (newData != null) {
		notifyAdded(newData);
	    }
	}

	return newData;
    } // copyData

/**
 * Renames a paired data table. Old name is no longer valid.
 *
 * @param  was - String containing the name of the table to be renamed
 * @param  named - String containing the new name of the table
 * @param  type - The type of the paired data table.
 * @return PairedDataTable object; null if renaming is not permitted
 **/

    public PairedData renameData(String was, String named, PairedDataType type)
    {
	if (!savePermitted()) {
            ErrorProcessor.notifyError(10215,
                null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    return null;
	}

	// An empty old name is refused with error 10534 before the lock is taken.
	if (was == null || was.isEmpty()) {
            ErrorProcessor.notifyError(10534,
                null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	    return null;
	}

	PairedData data = null;

	lock.lock();
	try
	{
	    if (named == null || named.isEmpty()) {
		// Blank and over-long names are handled exactly as in copyData.
		named = uniqueName(type, "");
                Object[] errObj = new Object[1];
                errObj[0] = named;
                ErrorProcessor.notifyError(10531,
                    errObj, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    }
	    if (named.length() > FieldLimits.NAME.getMaxLength()) {
		Object[] errObj = new Object[2];
                errObj[0] = named;
                errObj[1] = Integer.toString(FieldLimits.NAME.getMaxLength());
                ErrorProcessor.notifyError(10542, errObj,
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		named = named.substring(0,FieldLimits.NAME.getMaxLength() - 1);
	    }

	    Map typeTables = (Map)tablesByType.get(type);
	    PairedData pd = (PairedData)typeTables.get(named);
	    if (pd != null) {
                Object[] errObj = new Object[2];
                errObj[0] = named;
                ErrorProcessor.notifyError(10532,
                    errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return null;
	    }

	    // The source is checked after the target name, so when both fail only the name clash is
	    // reported.
	    data = (PairedData)typeTables.get(was);
	    if (data == null) {
		Object[] errObj = new Object[1];
                errObj[0] = was;
                ErrorProcessor.notifyError(10535,
                    errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return null;
	    }

	    // The map is keyed by name, so the object is removed under its old key, renamed and
	    // reinserted; skipping the remove would leave it listed under both names.
	    typeTables.remove(data.getName());
	    data.setName(named);
	    typeTables.put(data.getName(), data);
	}
	catch (NullPointerException e)
	{
            Object[] errObj = new Object[1];
            errObj[0] = type.toString();
            ErrorProcessor.notifyError(10530,
                errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	    return null;
	}
	finally {
	    lock.unlock();
	    if (data != null) {
		// Listeners get the old name as passed in, together with the renamed object.
		notifyRenamed(was, data);
	    }
	}

	return data;
    } // renameData

/**
 * Remove paired data table from data manager.
 *
 * @param  named - String containing the name of the paired data set to
 *                 be removed
 * @return 0, if the table is successfully removed; -1, if an error occurs
 **/

    public int removeData(String named, PairedDataType type)
    {
	// Returns -1 when saving is not permitted, the name is missing (note 10536) or the type has no
	// map; 0 only after the object is removed.
	if (!savePermitted()) {
            ErrorProcessor.notifyError(10215,
                null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
	    return -1;
	}

	PairedData goneData = null;
	lock.lock();
	try
	{
	    Map typeTables = (Map)tablesByType.get(type);
	    goneData = (PairedData)typeTables.get(named);
	    if (goneData == null) {
		Object[] errObj = new Object[1];
                errObj[0] = named;
                ErrorProcessor.notifyError(10536,
                    errObj, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		return -1;
	    }
	    // Removed from the map first and released before returning, so listeners notified after
	    // unlocking receive the released object.
	    typeTables.remove(goneData.getName());
	    if (!goneData.usesDss()) {
		goneData.deleteDssRecords();
	    }
	    goneData.release();
	    return 0;
	}
	catch (NullPointerException e)
	{
            Object[] errObj = new Object[1];
            errObj[0] = type.toString();
            ErrorProcessor.notifyError(10530,
                errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	    return -1;
	}
	finally {
	    lock.unlock();
	    if (goneData != null) {
		notifyRemoved(goneData);
	    }
	}
    } // removeData

/**
 * Save descriptions of paired data tables to file.
 *
 * @param  fileName - String containing the name of the save file
 * @return 0, if data tables successfully written or saving is not permitted;
 * -1, if the file cannot be written or I/O errors are encountered
 **/

    public int saveToFile(String fileName)
    {
	if (!savePermitted()) {
	    // Not being permitted counts as success with nothing written.
	    return 0;
	}

	int status;
	lock.lock();
	try
	{
	    // Stamps the current version so the header written below carries it and the next load
	    // compares against it.
	    setSavedModelVersion(VersionInfo.formatVersion(3));

            File file = new File(fileName);
	    // A missing file is created first; if creation fails, the canWrite check below reports
	    // error 10537.
	    if (!file.exists()) {
		try {
		    file.createNewFile();
		}
		catch (IOException ex) {}
	    }
	    if (!file.canWrite()) {
                Object[] errObj = new Object[1];
                errObj[0] = fileName;
                ErrorProcessor.notifyError(10537,
                    errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return -1;
	    }

	    PrintWriter pfile = null;
	    try
	    {
		// FileWriter truncates the file, so the previous contents are gone once this succeeds.
		pfile = new PrintWriter(new FileWriter(file));
		// load compares header names against forms without spaces, such as paireddatamanager and
		// FilepathSeparator, so these labels must keep matching what DataTimeUtil.readRecords
		// produces.
		pfile.println("Paired Data Manager: " + ModelRegistry.getProject().name());
		pfile.println("     Version: " + savedModelVersion());
		pfile.println("     Filepath Separator: " + System.getProperty("file.separator"));
		pfile.println("End:");
		pfile.println("");

		// Types come out in the type map's order and names in collator order within a type; each
		// object writes its own record.
		for (Iterator tt = tablesByType.values().iterator(); tt.hasNext(); ) {
		    for (Iterator it = ((Map)tt.next()).values().iterator(); it.hasNext(); ) {
			PairedData table = (PairedData)it.next();
			table.writeTo(pfile);
		    } // for paired data table
		} // for table type
	    }
	    catch (IOException ex)
	    {
		System.out.println("File IO Exception: " + fileName);
		System.out.println(ex.getMessage());
		ex.printStackTrace();

                Object[] errObj = new Object[1];
                errObj[0] = fileName;
                ErrorProcessor.notifyError(10539,
                    errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		return -1;
	    }
	    finally
	    {
		if (pfile != null) {
		    pfile.close();
		}
	    }

	    // Reached only when writing finished without an IOException.
	    status = 0;
	}
	finally { lock.unlock(); }

	return status;
    } // saveToFile

    public String getFilePath()
    {
	String path;

	if (project != null)
        {
	    // With a project the file is the project name with .pdata in the data directory from
	    // DataComparators, not in the directory field.
	    String fileName = DataTimeUtil.withExtension(project.name(), ".pdata");
	    path = DataTimeUtil.resolve(DataComparators.getDataDirectory(), fileName);
	} else {
	    path = directory;
	}
	return path;
    } // getFilePath

    public HashSet getReferencedFiles()
    {
        // Collects the distinct DSS file names of DSS-backed objects; a null or empty name adds
        // nothing, and repeats collapse in the set.
        HashSet files = new HashSet();
        Map type_tables;
        lock.lock();
        try
        {
        for (Iterator it = tablesByType.values().iterator(); it.hasNext(); )
        {
            type_tables = (Map)it.next();
            for (Iterator it2 = type_tables.values().iterator(); it2.hasNext(); )
            {
                PairedData pd = (PairedData)it2.next();
                if (pd.usesDss()) {
		    String dssFile = pd.getDssFilename();
		    if (dssFile != null && !dssFile.isEmpty()) {
			files.add(pd.getDssFilename());
		    }
		}
            }
        }
        }
        finally { lock.unlock(); }
        return files;
    } // getReferencedFiles

/**
 * Calls defined data manager write method.
 *
 * @return 0, if data tables successfully written or saving is not permitted;
 * -1, if the file cannot be written or I/O errors are encountered
 **/

    public int save()
    {
	// Writes to getFilePath(), so save and load always use the same file.
	return saveToFile(getFilePath());
    } // save

/**
 * Loads paired data table descriptions from file.
 *
 * @param  dssPath - passed to each loaded table
 * @param  meteor32 - passed to each loaded table
 * @param  convert - whether older data is upgraded and saved again
 * @param  replace - passed to each loaded table
 * @return 0, if data tables successfully loaded or no file exists;
 * -1, if the file cannot be read or I/O errors are encountered
 **/

    public int load(String dssPath, HashMap meteor32, boolean convert, boolean replace)
    {
	// Turned back on only at the very end; every early return below leaves it off.
	setAcceptModelModified(false);

	String fPath = getFilePath();
	File file = new File(fPath);
	if (!file.exists())
        {
	    // No file means nothing to load, which counts as success.
	    return 0;
	}
	else if (!file.canRead())
        {
            Object[] errObj = new Object[1];
            errObj[0] = fPath;
            ErrorProcessor.notifyError(10538, errObj,
                ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	    return -1;
	}
	else if (!file.canWrite())
        {
	    // Reported and still read; saving is turned off after the read, since createData refuses
	    // every table while it is off.
            Object[] errObj = new Object[1];
            errObj[0] = fPath;
            ErrorProcessor.notifyError(10537,
                errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	}

	FileReader fileReader = null;
	try
	{
	    fileReader = new FileReader(file);
	}
	catch (FileNotFoundException ex)
	{
	    System.out.println("File Not Found Exception: " + file.getName());
	    System.out.println(ex.getMessage());
	    ex.printStackTrace();

	    return -1;
	}

	List defs = new ArrayList(25);
        BufferedReader bufferedReader = new BufferedReader(fileReader);

	// Reads the first record block into defs; zero records is reported as warning 10541 and ends
	// the load.
	int num = DataTimeUtil.readRecords(bufferedReader, defs, false, false);
	if (num == 0)
        {
            Object[] errObj = new Object[1];
            errObj[0] = fPath;
            ErrorProcessor.notifyError(10541, errObj,
                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            try { fileReader.close(); } catch (IOException ex) {}
            return -1;
        }

        Iterator dit = defs.iterator();
        //  Read past PairedDataManager record
        PropertyEntry pRec = (PropertyEntry)dit.next();
        // A file opening with the manager header takes its version, separator and end entries from
        // the rest of that block; the separator is later given to each object's loadFrom.
        if (pRec != null && pRec.name.compareToIgnoreCase("paireddatamanager") == 0) {
            pRec.used = true;
            //  Read off settings before first table record
            while( dit.hasNext() ) {
                pRec = (PropertyEntry)dit.next();
                if (pRec.name.compareToIgnoreCase("version") == 0) {
                    setSavedModelVersion(pRec.value);
                    pRec.used = true;
                } else if (pRec.name.equalsIgnoreCase("FilepathSeparator")) {
                        setSavedFilepathSeparator(pRec.value);
                        pRec.used = true;
                } else if (pRec.name.compareToIgnoreCase("end") == 0) {
                    pRec.used = true;
                }
            }

        } else if (pRec != null &&
	    ( pRec.name.compareToIgnoreCase("table") == 0 ||
		    pRec.name.compareToIgnoreCase("pattern") == 0) )
	{
        }
        else
	{
            // Reached only when the first record is neither the header nor a Table or Pattern
            // record; a headerless file starting with a table is accepted by the empty branch
            // above.
            Object[] errObj = new Object[1];
            errObj[0] = fPath;
            ErrorProcessor.notifyError(10541, errObj,
                ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            try { fileReader.close(); } catch (IOException ex) {}
            return -1;
        }

        // Each pass scans the current block for a name (Table or Pattern) and a type (TableType or
        // DataType), the last match of each winning; a block without both, such as the header,
        // creates nothing. The loop repeats while readRecords returns more records.
        do {
	    String name = "";
	    PairedDataType type = PairedDataType.UNKNOWN_PD;
	    for (Iterator it = defs.iterator(); it.hasNext(); )
	    {
		pRec = (PropertyEntry)it.next();
		if (pRec.name.equalsIgnoreCase("Table") ||
		    pRec.name.equalsIgnoreCase("Pattern") )
                {
		    name = pRec.value;
		    pRec.used = true;
		}
		else if (pRec.name.equalsIgnoreCase("TableType") ||
		    pRec.name.equalsIgnoreCase("DataType") )
                {
		    type = PairedDataType.fromName(pRec.value);
		    pRec.used = true;
		}
                else if (pRec.name.equalsIgnoreCase("End"))
                {
                    pRec.used = true;
                }
	    }

	    if (name.length() > 0 && !type.equals(PairedDataType.UNKNOWN_PD))
	    {
                // createData can refuse, for example when the name is already taken, and then the
                // block is skipped.
                PairedData table = createDefaultData(name, type);
                if (table != null) {
                    // The new object parses the rest of the block itself, given the DSS path, the
                    // meteor32 map, the saved separator and the replace flag.
                    table.loadFrom(defs, dssPath, meteor32, savedFilepathSeparator(), replace);
                }
            }
        }
        while (DataTimeUtil.readRecords(bufferedReader, defs, false, false) > 0);

	try
	{
	    fileReader.close();
	}
	catch (IOException ex)
	{
	    System.out.println("File IO Exception: " + fPath);
	    System.out.println(ex.getMessage());
	    ex.printStackTrace();


            Object[] errObj = new Object[1];
            errObj[0] = fPath;
            ErrorProcessor.notifyError(10540,
                errObj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
	    return -1;
	}

	  // Upgrades run over all objects in order, each gated by the saved version: at or below 3.2
	  // units, at or below 3.5 cold rate, at or below 4.2 patterns, with a version of length zero
	  // counting as older than all. A file saved as 4.0 gets only pattern normalization. The file
	  // is saved afterwards even when no upgrade applied.
	  if (convert)
	  {
	      if (savedModelVersion().length() == 0 || VersionInfo.compareVersions(savedModelVersion(), "3.2") <= 0)
	      {
		  List table_list = getAllData();
		  PairedData pdata;
		  for (Iterator it = table_list.iterator(); it.hasNext(); )
		  {
		      pdata = (PairedData)it.next();
		      convertUnits(pdata);
		  }
	      }
	      if (savedModelVersion().length() == 0 || VersionInfo.compareVersions(savedModelVersion(), "3.5") <= 0)
	      {
		  List table_list = getAllData();
		  PairedData pdata;
		  for (Iterator it = table_list.iterator(); it.hasNext(); )
		  {
		      pdata = (PairedData)it.next();
		      convertColdRate(pdata);
		  }
	      }

	      if (savedModelVersion().length() == 0 || VersionInfo.compareVersions(savedModelVersion(), "4.2") <= 0)
	      {
		  List table_list = getAllData();
		  PairedData pdata;
		  for (Iterator it = table_list.iterator(); it.hasNext(); )
		  {
		      pdata = (PairedData)it.next();
		      regeneratePatterns(pdata);
		  }
	      }

              // Save changes to new version.
	      save();
         }

	// Saving is switched off only after the upgrade save, so for a read-only file that save ran
	// and failed its own canWrite check.
	if (!file.canWrite())
        {
	    setSavePermitted(false);
	}

	setAcceptModelModified(true);

	return 0;
    } // load

    public void truncateLongNames()
    {
	lock.lock();
	try
	{
	    // Works on a snapshot so renaming inside the loop does not disturb iteration; getAllData,
	    // renameData and save re-enter the lock already held.
	    List data = getAllData();
	    String newName;

	    for (Iterator iter = data.iterator(); iter.hasNext(); ) {
		PairedData pd = (PairedData)iter.next();
		if (pd.getName().length() > FieldLimits.NAME.getMaxLength()) {
		    // The cut keeps one less than the limit and trims spaces; if the result collides, the
		    // type's next default name is used. With a limit of 32, a 40-character name becomes
		    // its first 31 characters, trimmed.
		    newName = pd.getName().substring(0, FieldLimits.NAME.getMaxLength() - 1).trim();
		    if (!isNameUnused(pd.getType(), newName)) {
			newName = uniqueName(pd.getType(), "");
		    }
		    Object[] errObj = new Object[3];
		    errObj[0] = pd.getName();
		    errObj[1] = Integer.toString(FieldLimits.NAME.getMaxLength());
		    errObj[2] = newName;
		    ErrorProcessor.notifyError(10542, errObj,
			ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

		    // renameData applies its own permission and length checks, and its listener notice
		    // runs while this method still holds the lock.
		    renameData(pd.getName(), newName, pd.getType());
		}
	    } // for data

	    // Saved once at the end, whether or not any name was changed.
	    save();
	}
	finally { lock.unlock(); }
    } // truncateLongNames

/**
 * Applies all unit conversions and pattern regeneration to a paired data object.
 *
 * @param  data - PairedData object to be converted
 **/

    public static void applyUnitConversions( PairedData data )
    {
        // Runs all three steps regardless of any file version, in the same order load uses.
        convertUnits( data );
        convertColdRate( data );
	regeneratePatterns( data );
    } // applyUnitConversions

    // Unit system 2 is SI, 1 is English
    public static void convertUnits( PairedData data )
    {
        // Only the listed table types are touched, and only when usesDss() is false; the unit
        // system value selects which pair of unit labels is applied.
        if ( data.getType().equals( PairedDataType.ELEVATION_AREA_TABLE ) )
	{
            TableData table = (TableData)data;
            HecDoubleArray DoubleArray1 = new HecDoubleArray();
            HecDoubleArray DoubleArray2 = new HecDoubleArray();

            // The values are read before the unit call so they can be written back once the units
            // are set.
            table.getValues(DoubleArray1, DoubleArray2);
            if ( !table.usesDss() && table.getUnitSystem() == 2 )
            {
                table.convertUnits( "M", "THOU M2", false );
                table.setValues(DoubleArray1, DoubleArray2);
            }
	    else if (!table.usesDss() && table.getUnitSystem() == 1)
	    {
                table.convertUnits( "FT", "ACRE", false );
                table.setValues(DoubleArray1, DoubleArray2);
            }
        }
	else if ( data.getType().equals( PairedDataType.STORAGE_OUTFLOW_TABLE ) )
	{
            TableData table = (TableData)data;
            HecDoubleArray DoubleArray1 = new HecDoubleArray();
            HecDoubleArray DoubleArray2 = new HecDoubleArray();

            table.getValues(DoubleArray1, DoubleArray2);
            if ( !table.usesDss() && table.getUnitSystem() == 2 )
            {
                table.convertUnits( "THOU M3", "M3/S", false );
                table.setValues(DoubleArray1, DoubleArray2);
            }
	    else if (!table.usesDss() && table.getUnitSystem() == 1)
	    {
                table.convertUnits( "ACRE-FT", "CFS", false );
                table.setValues(DoubleArray1, DoubleArray2);
            }
        }
	else if ( data.getType().equals( PairedDataType.STAGE_FLOW_TABLE ) )
	{
            TableData table = (TableData)data;
            HecDoubleArray DoubleArray1 = new HecDoubleArray();
            HecDoubleArray DoubleArray2 = new HecDoubleArray();

            table.getValues(DoubleArray1, DoubleArray2);
            // Stage-flow, elevation-storage and distance-elevation tables are handled only for
            // unit system 1.
            if ( !table.usesDss() && table.getUnitSystem() == 1 )
            {
                table.convertUnits( "FT", "CFS", false );
                table.setValues(DoubleArray1, DoubleArray2);
            }
        }
	else if ( data.getType().equals( PairedDataType.ELEVATION_STORAGE_TABLE ) )
	{
            TableData table = (TableData)data;
            HecDoubleArray DoubleArray1 = new HecDoubleArray();
            HecDoubleArray DoubleArray2 = new HecDoubleArray();

            table.getValues(DoubleArray1, DoubleArray2);
            if ( !table.usesDss() && table.getUnitSystem() == 1 )
            {
                table.convertUnits( "FT", "ACRE-FT", false );
                table.setValues(DoubleArray1, DoubleArray2);
            }
        }
	else if ( data.getType().equals( PairedDataType.DISTANCE_ELEVATION_TABLE ) )
	{
            TableData table = (TableData)data;
            HecDoubleArray DoubleArray1 = new HecDoubleArray();
            HecDoubleArray DoubleArray2 = new HecDoubleArray();

            table.getValues(DoubleArray1, DoubleArray2);
            if ( !table.usesDss() && table.getUnitSystem() == 1 )
            {
                table.convertUnits( "FT", "FT", false );
                table.setValues(DoubleArray1, DoubleArray2);
            }
        }
	else if ( data.getType().equals( PairedDataType.ATI_COLDRATE) ) {
            // This branch matches convertColdRate, so when both run on a cold rate table the same
            // step is applied twice.
            TableData table = (TableData)data;
	    HecDoubleArray DoubleArray1 = new HecDoubleArray();
	    HecDoubleArray DoubleArray2 = new HecDoubleArray();

	    table.getValues(DoubleArray1, DoubleArray2);
            if ( !table.usesDss() && table.getUnitSystem() == 1 )
	    {
                table.convertUnits( "DEGF-D", "IN/DEG-D", false );
                table.setValues(DoubleArray1, DoubleArray2);
	    }
	    else if (!table.usesDss() && table.getUnitSystem() == 2)
	    {
                table.convertUnits( "DEGC-D", "MM/DEG-D", false );
                table.setValues(DoubleArray1, DoubleArray2);
	    }
	}
    } // convertUnits

/**
 * Sets the units of an ATI cold rate table that is not stored in DSS.
 *
 * @param  data - PairedData object to be potentially converted
 **/

    public static void convertColdRate(PairedData data)
    {
	// Same step as the cold rate branch of convertUnits, run on its own for files at or below 3.5.
	if (data.getType().equals(PairedDataType.ATI_COLDRATE))
	{
            TableData table = (TableData)data;
		     HecDoubleArray DoubleArray1 = new HecDoubleArray();
		     HecDoubleArray DoubleArray2 = new HecDoubleArray();

	     table.getValues(DoubleArray1, DoubleArray2);
	     if (!table.usesDss() && table.getUnitSystem() == 1)
	     {
                 table.convertUnits( "DEGF-D", "IN/DEG-D", false );
                 table.setValues(DoubleArray1, DoubleArray2);
	     }
	     else if (!table.usesDss() && table.getUnitSystem() == 2) {
                 table.convertUnits( "DEGC-D", "MM/DEG-D", false );
                 table.setValues(DoubleArray1, DoubleArray2);
	     }
	}
    } // conversion for ATI cold rate

/**
     * Normalizes groundmelt and percent pattern data.
     *
     * @param  data - PairedData object to be potentially converted
     */
    public static void regeneratePatterns(PairedData data)
    {
	PatternData2 pattern = null;
	// Only these two types are normalized; PARAMETER_VALUE_PATTERN and every other type are left
	// as they are.
	if (data.getType().equals(PairedDataType.GROUNDMELT_PATTERN))
	{
	    // The cast assumes every GROUNDMELT_PATTERN and PERCENT_PATTERN object is an
	    // PatternData2. Any other class throws ClassCastException here.
	    pattern = (PatternData2)data;
	    pattern.normalize();
	}
	else if (data.getType().equals(PairedDataType.PERCENT_PATTERN))
	{
	    pattern = (PatternData2)data;
	    pattern.normalize();
	}
    } // regeneratePatterns

/*
 * Public methods to get information about existing tables
 */

/**
 * Ensures that the defined table name doesn't conflict with existing ones
 *
 * @param  proposal - String containing the desired name of the new table
 * @return String with table name; unique table name if conflict with proposal;
 * empty if no unique name was found
 **/

    public String uniqueName(PairedDataType type, String proposal)
    {
	String trialName = "";

	lock.lock();
	try
	{
	    // An empty proposal yields the first free "prefix N" for N from 1 to 998, the prefix
	    // chosen by type: Pattern for the three pattern types, Unitgraph, Sample, otherwise Table.
	    // If Table 1 and Table 2 exist the result is Table 3.
	    if (proposal == null || proposal.length() <= 0)
            {
		String defaultName = "";
		if (type.equals(PairedDataType.GROUNDMELT_PATTERN)   ||
		    type.equals(PairedDataType.PERCENT_PATTERN)  ||
		    type.equals(PairedDataType.PARAMETER_VALUE_PATTERN))
                {
		    defaultName = "Pattern";
		}
		else if (type.equals(PairedDataType.UHG_TABLE)) {
		    defaultName = "Unitgraph";
		}
                else if (type.equals(PairedDataType.PARAMETER_VALUE)) {
		    defaultName = "Sample";
		}
		else {
		    defaultName = "Table";
		}
		for (int i = 1; i < 999 && trialName.length() <= 0; ++i) {
		    proposal = defaultName + " " + Integer.toString(i);
		    if (isNameUnused(type, proposal)) {
			trialName = proposal;
		    }
		}
	    }
	    else
            {
		// A free proposal is returned unchanged; otherwise " - Copy" is appended and then numbered
		// from (2). For a taken Basin whose Basin - Copy is also taken, the result is Basin - Copy
		// (2).
		if (isNameUnused(type, proposal)) {
		    trialName = proposal;
		}
		else {
		    proposal += " - Copy";
		    if (isNameUnused(type, proposal)) {
			trialName = proposal;
                    }
		    else {
			for (int i = 2; i < 999 && trialName.length() <= 0; ++i) {
			    String numbered = proposal + " (" + Integer.toString(i) + ")";
			    if (isNameUnused(type, numbered)) {
				trialName = numbered;
			    }
			}
		    }
		}
	    }
	}
	finally { lock.unlock(); }

	// Stays empty when every candidate tried is taken.
	return trialName;
    } // uniqueName

/**
 * Determines whether a proposed name is unused by any paired data table
 *
 * @param  proposed - String containing the desired name
 * @return boolean true if proposed name is not used by any paired data
 * table
 **/

    public boolean isNameUnused(PairedDataType type, String proposed)
    {
	// Null, UNKNOWN_PD or an empty name counts as used, so it never passes as a free name.
	if (type == null || type.equals(PairedDataType.UNKNOWN_PD) ||
            proposed == null || proposed.isEmpty()) {
	    return false;
	}

	boolean result = true;

	lock.lock();
	try
	{
	    Map typeTables = (Map)tablesByType.get(type);
	    PairedData table;
	    for (Iterator it = typeTables.values().iterator(); it.hasNext(); ) {
		table = (PairedData)it.next();
		// Compared with the name comparator rather than a map lookup, so that comparator's rules
		// decide what counts as the same name.
		if (DataComparators.nameComparator().compare(proposed, table.getName()) == 0) {
		    result = false;
		    break;
		}
	    }
	}
	catch (NullPointerException e)
	{
	    // A type without a map counts every name as unused.
	    result = true;
	}
	finally { lock.unlock(); }

	return result;
    } // isNameUnused

    private void notifyAdded(PairedData named)
    {
	// Marks the model modified before telling listeners. The listener list is copied under its own
	// monitor so listeners can register or unregister while being called.
	modelModified();
	List copy = null;
	synchronized (listeners) {
	    copy = new ArrayList(listeners);
	}
	for (Iterator iter = copy.iterator(); iter.hasNext();) {
	    // Listeners that are not PairedDataEditor are skipped through the ClassCastException; one
	    // thrown from inside a listener's callback is swallowed the same way.
	    try {
		((PairedDataEditor)iter.next()).dataAdded(named);
	    }
	    catch (ClassCastException ex) {}
	}
    } // notifyAdded

    private void notifyRemoved(PairedData named)
    {
	// Same pattern as notifyAdded, for removals.
	modelModified();
	List copy = null;
	synchronized (listeners) {
	    copy = new ArrayList(listeners);
	}
	for (Iterator iter = copy.iterator(); iter.hasNext();)
        {
	    try {
		((PairedDataEditor)iter.next()).dataRemoved(named);
	    }
	    catch (ClassCastException ex) {}
	}
    } // notifyRemoved

    private void notifyRenamed(String old, PairedData named)
    {
	// Same pattern as notifyAdded, passing the old name along with the renamed object.
	modelModified();
	List copy = null;
	synchronized (listeners) {
	    copy = new ArrayList(listeners);
	}
	for (Iterator iter = copy.iterator(); iter.hasNext();)
        {
	    try {
		((PairedDataEditor)iter.next()).dataRenamed(old, named);
	    }
	    catch (ClassCastException ex) {}
	}
    } // notifyRenamed

} // PairedDataManager
