/*
 * Keeps every paired data record of a project in one collator-ordered map per PairedDataType,
 * keyed by the record's full name, and loads and saves them as a block-structured text file. The
 * constructor fills the catalog through loadFromFile, which creates each record through addRecord
 * and then runs version-dependent unit and pattern upgrades. The add, copy, rename and remove
 * methods check savePermitted, change the maps while holding a shared ReentrantLock, and notify
 * PairedDataEditor listeners only after releasing it. copyRecord can also copy a record's DSS data
 * into a per-project paired-data DSS file, choosing a free F-part when the label is already taken.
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
import hms.model.ModelListener;
import hms.model.Project;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
	Holds the project's paired data records grouped by type and reads and
	writes them from the project's paired data file.
*/
public class DataCatalog extends hms.model.ModelComponent {
    /**
     * Project whose name sets the default file path; when null, getDefaultFilePath falls back to
     * filePath.
     */
    protected Project   project;
    /**
     * Fallback path returned by getDefaultFilePath only when project is null; it stays empty until
     * setFilePath is called.
     */
    protected String    filePath;
    /**
     * One map per supported type, filled in the constructor; get() returns null for any type not
     * listed there, such as UNKNOWN_PD, and most methods catch the resulting NullPointerException
     * and report it.
     */
    protected Map<PairedDataType, Map<String, PairedData>> recordsByType;
    /**
     * Reentrant so that locked methods can call other locked methods on the same thread, for
     * example countAllRecords calling countRecords, or fixLongNames calling updateRecordName and
     * save.
     */
    private ReentrantLock  lock;

    /**
     * Builds an empty map for each supported type, then reads the project's paired data file
     * straight away with upgrading enabled; the filePath argument is passed to the load as its
     * base directory.
     */
    public DataCatalog(Project project, String filePath, HashMap<String, String> sdiMap) {
        super("");
        this.project = project;
        this.filePath = "";

        recordsByType = new HashMap<PairedDataType, Map<String, PairedData>>();
        // All type maps share one collator, so keys sort and match by that collator's rules rather
        // than by plain String order.
        Collator collator = DataComparators.getCollator();

        // Only the types put here can hold records; adding a new PairedDataType requires a line
        // here, or add, copy and lookup calls for it report an error and return null or empty.
        recordsByType.put(PairedDataType.AREA_REDUCTION_FACTOR, new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.ATI_COLDRATE,          new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.ATI_MELTRATE,          new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.DAILY_ELEVATION_PATTERN,      new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.DIAMETER_PERCENT_TABLE,       new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.DISTANCE_ELEVATION_TABLE,     new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.DURATION_PRECIP,              new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.ELEVATION_AREA_TABLE,         new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.ELEVATION_CONVEYANCE_TABLE,   new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.ELEVATION_EVAPORATION,        new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.ELEVATION_PERIMETER_TABLE,    new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.ELEVATION_STORAGE_TABLE,      new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.ELEVATION_WIDTH_TABLE,        new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.GROUNDMELT_PATTERN,    new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.INFLOW_DIVERSION_TABLE, new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.INFLOW_LAG_TABLE,      new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.OUTFLOW_K_TABLE,       new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.PARAMETER_VALUE,       new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.PARAMETER_VALUE_PATTERN, new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.PERCENT_PATTERN,       new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.PERCENT_TABLE,         new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.PRECIP_EVAPORATION,    new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.PROBABILITY_DISTRIBUTION,new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.STAGE_FLOW_TABLE,      new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.STORAGE_OUTFLOW_TABLE, new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.STORAGE_PATTERN,       new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.ELEVATION_PATTERN,     new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.TEMPERATURE_EVAPORATION,    new TreeMap<String, PairedData>(collator));
        recordsByType.put(PairedDataType.UHG_TABLE,             new TreeMap<String, PairedData>(collator));

        // The lock must exist before loadFromFile runs, because loading creates records through
        // addRecord, which locks.
        lock = new ReentrantLock();

        loadFromFile(filePath, sdiMap, true, false);
    }

    /**
     * Same as releaseReferences; after this the catalog has no type maps, so later add or lookup
     * calls fall into their null-map error paths.
     */
    public void dispose() {
    	releaseReferences();
    }

    @Override
	public void releaseReferences() {
    	// Resets every record before clearing its map; a NullPointerException from one reset stops
    	// resetting the rest of that type, but the map is still cleared.
    	for (Map<String, PairedData> records : recordsByType.values()) {
    		try {
    			for (PairedData record : records.values() ) {
    				record.reset();
    			}
    		} catch (NullPointerException npe) {
    		}
    		records.clear();
    	}
    	// Clearing the outer map removes the per-type maps too, so the catalog cannot be refilled
    	// without being rebuilt.
    	recordsByType.clear();

    	super.releaseReferences();
    }

    public void setFilePath(String filepath) {
        filePath = filepath;
    }

    /**
     * Returns a new list built under the lock, so callers may iterate it while records are added
     * or removed; the order is type by type in HashMap order, then collator order within a type.
     */
    public List<PairedData> getAllRecords() {
        lock.lock();

        try {
            ArrayList<PairedData> allRecords = new ArrayList<PairedData>(50);

            for (Map<String, PairedData> records : recordsByType.values()) {
                allRecords.addAll(records.values());
            }

            return allRecords;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Plain cast of getRecord's result: null passes through, and a record that is not a TableData
     * throws ClassCastException.
     */
    public TableData getPairedData(String parameter, PairedDataType type) {
        return (TableData)getRecord(parameter, type);
    }

    /**
     * Plain cast of getRecord's result: null passes through, and a record that is not a
     * JunctionData throws ClassCastException.
     */
    public JunctionData getDataSet(String parameter, PairedDataType type) {
        return (JunctionData)getRecord(parameter, type);
    }

    /**
     * Looks up an exact map key, compared by the collator; returns null for a null or empty name,
     * UNKNOWN_PD, a type without a map, or a null type, because the NullPointerException from
     * type.equals is caught.
     */
    public PairedData getRecord(String parameter, PairedDataType type) {
        lock.lock();

        try {
            if (parameter != null && !parameter.isEmpty() && type.equals(PairedDataType.UNKNOWN_PD) == false) {
                return recordsByType.get(type).get(parameter);
            }
        } catch (NullPointerException npe) {
        } finally {
            lock.unlock();
        }

        return null;
    }

    // ModelComponent
    @Override
    public HecTime getLastComponentModifiedTime() {
        // Starts from an undefined HecTime and keeps the latest defined record time; for record
        // times of 10:00, undefined and 12:00 the result is 12:00, and with no defined times it
        // stays undefined.
        HecTime   maxTime = new HecTime();

        for (PairedData record : getAllRecords()) {
            // The first defined time seeds maxTime, because greaterThan is only compared once both
            // times are defined.
            if (maxTime.isDefined() == false && record.getTime().isDefined()) {
                maxTime.set(record.getTime());
            } else {
                if (maxTime.isDefined() && record.getTime().isDefined()) {
                    if (record.getTime().greaterThan(maxTime)) {
                        maxTime.set(record.getTime());
                    }
                }
            }
        }
        return maxTime;
    }

    // ModelComponent
    @Override
    public HecTime getLastDependentModifiedTime() {
        // Always an undefined time; the catalog reports no dependents.
        return new HecTime();
    }

    /**
     * Returns a new list of one type's records; for a type without a map it reports an error and
     * returns an empty list, never null.
     */
    public List<PairedData> getRecords(PairedDataType type) {
        lock.lock();

        List<PairedData> records = new ArrayList<PairedData>();

        try {
            records.addAll(recordsByType.get(type).values());
        } catch (NullPointerException npe) {
            Object [] filler = new Object[1];
            filler[0] = type.toString();
            ErrorProcessor.notifyError(
                    10530, filler,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        } finally {
            lock.unlock();
        }

        return records;
    }

    /**
     * Sums countRecords for every type that has a map; countRecords takes the lock again, which
     * the reentrant lock allows.
     */
    public int countAllRecords() {
        lock.lock();

        try {
            int result = 0;

            for (PairedDataType type : recordsByType.keySet()) {
                result = result + countRecords(type);
            }

            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * A type without a map counts as 0 instead of failing.
     */
    public int countRecords(PairedDataType type) {
        lock.lock();

        try {
            return recordsByType.get(type).size();
        } catch (NullPointerException npe) {
            return 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Despite the name, this creates a record through addRecord with empty units; if the name is
     * already used it returns null instead of the existing record.
     */
    public TableData getPairedDataByName(String name, PairedDataType type) {
        return (TableData)addRecord(name, "", type);
    }

    /**
     * Creates a record through addRecord, as getPairedDataByName does, and casts the result; an
     * existing name yields null.
     */
    public JunctionData getDataSetByName(String name, PairedDataType type) {
        return (JunctionData)addRecord(name, "", type);
    }

    /**
     * Used by loadFromFile; like the methods above, it always goes through addRecord, so a
     * duplicate name in the file gives null and that block is skipped.
     */
    private PairedData getOrAddRecord(String name, PairedDataType type) {
        return addRecord(name, "", type);
    }

    /**
     * Creates a record, stores it under its full name and notifies listeners; returns null when
     * saving is not permitted, when the name is already used in that type, or when the type has no
     * map.
     */
    public PairedData addRecord(String name, String units, PairedDataType type) {
        // Checked before locking so that a read-only catalog never changes and never fires events.
        if (savePermitted() == false) {
            ErrorProcessor.notifyError(
                    10215, null,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return null;
        }

        PairedData record = null;
        lock.lock();

        try {
            // A missing name is replaced by a generated one, such as Table 1, and the user is
            // warned of the substitute.
            if (name == null || name.isEmpty()) {
                name = uniqueRecordName(type, "");

                Object[] msgFiller = new Object[1];
                msgFiller[0] = name;
                ErrorProcessor.notifyError(
                        10531,
                        msgFiller,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            }

            // typeMap is null for an unsupported type; nameExists then throws the
            // NullPointerException handled below.
            Map<String, PairedData> typeMap = recordsByType.get(type);
            // nameExists compares keys ignoring case, so Pump is refused when PUMP already exists,
            // even though the collator map could hold both.
            if (nameExists(name, type)) {
                Object [] filler = new Object[2];
                filler[0] = name;
                ErrorProcessor.notifyError(
                        10532, filler,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);

                return null;
            }
            // The record is built by PairedData.createNamed and keyed by getFullName(), which is
            // the key every other method looks up.
            record = createRecord(name, units, type);

            if (record != null) {
                typeMap.put(record.getFullName(), record);
            }
        } catch (NullPointerException npe) {
            Object [] filler = new Object[1];
            filler[0] = type.toString();
            ErrorProcessor.notifyError(
                    10530, filler,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return null;
        } finally {
            lock.unlock();
            // Listeners are called only after the lock is released, so a listener that calls back
            // into the catalog does not run while it is held.
            if (record != null) {
                fireRecordAdded(record);
            }
        }

		return record;
    }

    private PairedData createRecord(String item, String units, PairedDataType type) {
        return PairedData.createNamed(item, units, type);
    }

    private PairedData copyRecordWithName(PairedData record, String name) {
        return PairedData.copyOf(record, name);
    }

    /**
     * Puts the record under its full name in its type's map, replacing any record with that key; a
     * removal event for the old record is fired before the add event for the new one.
     */
    public PairedData replaceRecord(PairedData record) {
        if (record != null) {
            PairedData oldRecord;
            lock.lock();

            try {
                Map<String, PairedData> records = recordsByType.get(record.getType());

                oldRecord = records.get(record.getFullName());
                if (oldRecord != null) {
                    records.remove(record.getFullName());
                }

                records.put(record.getFullName(), record);
            } finally {
                lock.unlock();
            }

            if (oldRecord != null) {
                fireRecordRemoved(oldRecord);
            }
            fireRecordAdded(record);
        }

        return record;
    }

    /**
     * Copies a record into its type's map under its own name if free, else under a generated name,
     * and optionally copies its DSS data into the project's _PairedData DSS file; modelVersion
     * decides which upgrades run on the copy.
     */
    public PairedData copyRecord(PairedData copyRecord, boolean copyData, String modelVersion) {
        if (savePermitted() == false) {
            ErrorProcessor.notifyError(
                    10215, null,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return null;
        }

        // Checked after savePermitted, so a null record returns null without a warning only when
        // saving is allowed.
        if (copyRecord == null) {
            return null;
        }

        PairedData pData = null;
        lock.lock();

        try {
            Map<String, PairedData> typeMap = recordsByType.get(copyRecord.getType());
            if (typeMap == null) {
                Object [] filler = new Object[1];
                filler[0] = copyRecord.getType().toString();
                ErrorProcessor.notifyError(
                        10530, filler,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return null;
            }

            String newName = copyRecord.getFullName();

            // A clash does not give a "- Copy" variant: the empty base name makes uniqueRecordName
            // return a type default such as Table 3.
            if (isNameUnused(copyRecord.getType(), copyRecord.getFullName()) == false) {
            	newName = uniqueRecordName(copyRecord.getType(), "");
            }

            // Path of the project's main DSS file, passed to each copy constructor.
            String dssFile = DataTimeUtil.makeFileName(ModelRegistry.getProject().name(), ".dss");
            String dssPath = DataTimeUtil.joinPath(ModelRegistry.getProject().projectDirectory(), dssFile);

            // The three branches below differ only in the record class built and, for PatternData,
            // in the pathname checked and copied.
            if (copyRecord instanceof TableData) {
            	pData = new TableData((TableData)copyRecord, newName, dssPath);

                // DSS data is moved only when the source record is valid and the caller asked for
                // data; otherwise the copy keeps whatever the copy constructor gave it.
                if (copyRecord.isValid() == true && copyData == true) {
                    // Fix the paths to the dss records so they don't point to the copyRecord's data

                    String newDSSName = DataTimeUtil.makeFileName(ModelRegistry.getProject().name() +
                            "_PairedData", ".dss");

                    String newPath = DataTimeUtil.joinPath(
                            ModelRegistry.getProject().projectDirectory(), newDSSName);

                    // The destination is the project's paired-data DSS file; the source file name
                    // is read from the copy's getUnits().
                    HecDSSUtilities destDSS = new HecDSSUtilities();
                    destDSS.setDSSFileName(newPath);

                    HecDSSUtilities srcDSS = new HecDSSUtilities();
                    srcDSS.setDSSFileName(pData.getUnits());

                    boolean destExists = false;

                    // If the destination has no record under this label, the data can be copied
                    // directly under the same pathname.
                    if (destDSS.recordExists(pData.getLabel()) == true) {
                        destExists = true;
                    }

                    Vector   labels = new Vector();
                    labels.add(pData.getLabel());

                    if (destExists == false) {
                        destDSS.copyRecordsInto(srcDSS, labels);

                        // indexOf re-points the copy at the destination file given by its full
                        // path.
                        pData.indexOf(newPath, true, true);
                    } else {
                    	// Otherwise the data is staged in a file named like the destination with a
                    	// leading "$", in the project directory, so it can be duplicated under a
                    	// new pathname before being copied in.
                    	HecDSSUtilities tempDSS = new HecDSSUtilities();

                    	String tempName = DataTimeUtil.joinPath(
                                ModelRegistry.getProject().projectDirectory(), "$" + newDSSName);

                        tempDSS.setDSSFileName(tempName);

                    	tempDSS.copyRecordsInto(srcDSS, labels);

                    	// baseParameter is the label's F-part; suffixes -2 to -98 are tried in
                    	// order, for example FLOW-2, then FLOW-3 if FLOW-2 already exists.
                    	DSSPathname   label = new DSSPathname((String)labels.elementAt(0));
                    	String        baseParameter = label.fPart();

                    	DSSPathname   tempLabel = new DSSPathname();
                        Vector   tempLabels = new Vector();
                        tempLabels.addAll(labels);

                        // look for the first free F-part suffix in the destination file
                        for (int i = 2; i < 99; i++) {
                        	boolean   found = true;

                        	String   newF = baseParameter.concat("-" + Integer.toString(i));

                        	// tempLabels always holds one pathname: each pass removes it, swaps in
                        	// the F-part built from the base plus this pass's suffix, and adds it
                        	// back, so suffixes never pile up.
                        	tempLabel.setPathname((String)tempLabels.remove(0));
                        	tempLabel.setFPart(newF);

                        	tempLabels.add(tempLabel.pathname());

                        	// A suffix is usable only if the destination file has no record with
                        	// the resulting pathname.
                        	if (destDSS.recordExists(tempLabel.pathname()) == true) {
                        		found = false;
                        	}

                        	if (found) {
                        		// The staged record is duplicated under the new pathname in the
                        		// temporary file, and only that pathname is copied into the
                        		// destination.
                        		tempDSS.duplicateRecords(labels, tempLabels);
                        		destDSS.copyRecordsInto(tempDSS, tempLabels);

                        		// Here indexOf gets only the file name, not the full path used in
                        		// the direct-copy case, together with different flags.
                        		pData.indexOf(newDSSName, true, false);

                        		// Need to update PData's label's F-part
                        		DSSPathname newLabel = new DSSPathname();

                        		// The copy's own label gets the same new F-part so it reads the
                        		// duplicated record rather than the original one.
                        		newLabel.setPathname(pData.getLabel());
                        		newLabel.setFPart(newF);

                        		pData.findRow(newLabel.pathname(), true);

                        		// The temporary file is closed and deleted only after a free
                        		// suffix was found, inside this loop body.
                        		tempDSS.close();
                                File tempFile = new File(tempName);
                                tempFile.delete();

                                break;
                        	}
                        } // FINISHED DUPLICATING RECORDS
                    }

                    // Both DSS handles are closed on both the direct and the staged path.
                    srcDSS.close();
    				destDSS.close();
                }
            } else if (copyRecord instanceof PatternData) {
            	// Same sequence as the TableData branch, but on PatternData; see the notes there.
            	pData = new PatternData((PatternData)copyRecord, newName, dssPath);

            	if (copyRecord.isValid() == true && copyData == true) {
                    // Fix the paths to the dss records so they don't point to the copyRecord's data

                    String newDSSName = DataTimeUtil.makeFileName(ModelRegistry.getProject().name() +
                            "_PairedData", ".dss");

                    String newPath = DataTimeUtil.joinPath(
                            ModelRegistry.getProject().projectDirectory(), newDSSName);

                    HecDSSUtilities destDSS = new HecDSSUtilities();
                    destDSS.setDSSFileName(newPath);

                    HecDSSUtilities srcDSS = new HecDSSUtilities();
                    srcDSS.setDSSFileName(pData.getUnits());

                    boolean destExists = false;
                    // For patterns the label's D-part is set to 01JAN2000, and that pathname is
                    // used for the existence check and for the copy list.
                    DSSPathname time = new DSSPathname(pData.getLabel());
                    time.setDPart("01JAN2000");
                    if (destDSS.recordExists(time.getPathname()) == true) {
                        destExists = true;
                    }

                    Vector   labels = new Vector();
                    labels.add(time.getPathname());

                    if (destExists == false) {
                        destDSS.copyRecordsInto(srcDSS, labels);

                        pData.indexOf(newPath, true, true);
                    } else {
                    	HecDSSUtilities tempDSS = new HecDSSUtilities();

                    	String tempName = DataTimeUtil.joinPath(
                                ModelRegistry.getProject().projectDirectory(), "$" + newDSSName);

                        tempDSS.setDSSFileName(tempName);

                    	tempDSS.copyRecordsInto(srcDSS, labels);

                    	DSSPathname   label = new DSSPathname((String)labels.elementAt(0));
                    	String        baseParameter = label.fPart();

                    	DSSPathname   tempLabel = new DSSPathname();
                        Vector   tempLabels = new Vector();
                        tempLabels.addAll(labels);

                        // look for the first free F-part suffix in the destination file
                        for (int i = 2; i < 99; i++) {
                        	boolean   found = true;

                        	String   newF = baseParameter.concat("-" + Integer.toString(i));

                        	tempLabel.setPathname((String)tempLabels.remove(0));
                        	tempLabel.setFPart(newF);

                        	tempLabels.add(tempLabel.pathname());

                        	if (destDSS.recordExists(tempLabel.pathname()) == true) {
                        		found = false;
                        	}

                        	if (found) {
                        		tempDSS.duplicateRecords(labels, tempLabels);
                        		destDSS.copyRecordsInto(tempDSS, tempLabels);

                        		pData.indexOf(newDSSName, true, false);

                        		// Need to update PData's label's F-part
                        		DSSPathname newLabel = new DSSPathname();

                        		newLabel.setPathname(pData.getLabel());
                        		newLabel.setFPart(newF);

                        		pData.findRow(newLabel.pathname(), true);

                        		tempDSS.close();
                                File tempFile = new File(tempName);
                                tempFile.delete();

                                break;
                        	}
                        } // FINISHED DUPLICATING RECORDS
                    }

                    srcDSS.close();
    				destDSS.close();
            	} // FINISHED COPYING DSS RECORDS
            } else if (copyRecord instanceof JunctionData) {
            	// Same sequence as the TableData branch, using the record's label unchanged.
            	pData = new JunctionData((JunctionData)copyRecord, newName, dssPath);

                if (copyRecord.isValid() == true && copyData == true) {
                    // Fix the paths to the dss records so they don't point to the copyRecord's data

                    String newDSSName = DataTimeUtil.makeFileName(ModelRegistry.getProject().name() +
                            "_PairedData", ".dss");

                    String newPath = DataTimeUtil.joinPath(
                            ModelRegistry.getProject().projectDirectory(), newDSSName);

                    HecDSSUtilities destDSS = new HecDSSUtilities();
                    destDSS.setDSSFileName(newPath);

                    HecDSSUtilities srcDSS = new HecDSSUtilities();
                    srcDSS.setDSSFileName(pData.getUnits());

                    boolean   destExists = false;

                    if (destDSS.recordExists(pData.getLabel()) == true) {
                        destExists = true;
                    }

                    Vector   labels = new Vector();
                    labels.add(pData.getLabel());

                    if (destExists == false) {
                        destDSS.copyRecordsInto(srcDSS, labels);

                        pData.indexOf(newPath, true, true);
                    } else {
                    	HecDSSUtilities tempDSS = new HecDSSUtilities();

                    	String tempName = DataTimeUtil.joinPath(
                                ModelRegistry.getProject().projectDirectory(), "$" + newDSSName);

                        tempDSS.setDSSFileName(tempName);

                    	tempDSS.copyRecordsInto(srcDSS, labels);

                    	DSSPathname   label = new DSSPathname((String)labels.elementAt(0));
                    	String        baseParameter = label.fPart();

                    	DSSPathname   tempLabel = new DSSPathname();
                                Vector   tempLabels = new Vector();
                                tempLabels.addAll(labels);

                                // look for the first free F-part suffix in the destination file
                                for (int i = 2; i < 99; i++) {
                                	boolean   found = true;

                                	String   newF = baseParameter.concat("-" + Integer.toString(i));

                                	tempLabel.setPathname((String)tempLabels.remove(0));
                                	tempLabel.setFPart(newF);
                                	tempLabels.add(tempLabel.pathname());

                                	if (destDSS.recordExists(tempLabel.pathname()) == true) {
                                		found = false;
                                	}

                                	if (found) {
                                		tempDSS.duplicateRecords(labels, tempLabels);
                                		destDSS.copyRecordsInto(tempDSS, tempLabels);

                                		pData.indexOf(newDSSName, true, false);

                                		// Need to update PData's label's F-part
                                		DSSPathname newLabel = new DSSPathname();

                                		newLabel.setPathname(pData.getLabel());
                                		newLabel.setFPart(newF);

                                		pData.findRow(newLabel.pathname(), true);

                                		tempDSS.close();
                                                File tempFile = new File(tempName);
                                                tempFile.delete();

                                		break;
                                	}
                                } // FINISHED DUPLICATING RECORDS
                    }

                    srcDSS.close();

    				destDSS.close();
                }
            }

            // The copy is stored under its full name and the upgrades are applied to it there.
            if (pData != null) {
                typeMap.put(pData.getFullName(), pData);
                // An empty modelVersion counts as oldest and runs every upgrade; for example 3.4
                // skips the elevation step but runs the cold-rate and pattern steps.
                if (modelVersion.length() == 0 || VersionInfo.compareVersions(modelVersion, "3.2") <= 0) {
                	convertElevationUnits(pData);
                }
                if (modelVersion.length() == 0 || VersionInfo.compareVersions(modelVersion, "3.5") <= 0) {
                	convertColdRateUnits(pData);
                }
                if (modelVersion.length() == 0 || VersionInfo.compareVersions(modelVersion, "4.2") <= 0) {
                	applyPatternUpdates(pData);
                }
            }
        } finally {
            // The lock is released before fireRecordAdded, as in addRecord; an early return for a
            // missing type map leaves pData null, so nothing is fired.
            lock.unlock();
            if (pData != null) {
                fireRecordAdded(pData);
            }
        }

		return pData;
    }

    /**
     * Does not rename in place: it adds a copy of the old record under newName through
     * PairedData.copyOf and leaves the old record in the map; returns the copy, or null on any
     * refusal.
     */
    public PairedData renameRecord(String oldName, String newName, PairedDataType type) {
        if (savePermitted() == false) {
            ErrorProcessor.notifyError(
                    10215, null,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return null;
        }

        if (oldName == null || oldName.isEmpty()) {
            ErrorProcessor.notifyError(
                    10533, null,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return null;
        }

        PairedData record = null;
        lock.lock();

        try {
        	// An empty new name is replaced by a generated one, with a warning naming it.
        	if (newName == null || newName.isEmpty()) {
        		newName = uniqueRecordName(type, "");
        		
        		Object [] filler = new Object[1];
        		filler[0] = newName;
                ErrorProcessor.notifyError(
                        10531, filler,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
        	}

            // An over-long name is cut with substring to the length shown, after a warning that
            // reports the limit.
            if (newName.length() > FieldLimits.NAME.maxLength()) {
            	Object[] filler = new Object[2];
            	filler[0] = newName;
            	filler[1] = Integer.toString(FieldLimits.NAME.maxLength());
                ErrorProcessor.notifyError(
                        10542, filler,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);

            	newName = newName.substring(0, FieldLimits.NAME.maxLength() - 1);
            }

            Map<String, PairedData> typeMap = recordsByType.get(type);
            // Checked before oldName exists, so a clash is reported even when the source record is
            // missing.
            if (nameExists(newName, type)) {
                Object [] filler = new Object[2];
                filler[0] = newName;
                ErrorProcessor.notifyError(
                        10532, filler,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);

                return null;
            }

            // oldName must be the exact map key; unlike nameExists, this lookup is not a
            // case-insensitive scan.
            PairedData oldRecord = typeMap.get(oldName);

            if (oldRecord == null) {
                Object [] filler = new Object[1];
                filler[0] = oldName;
                ErrorProcessor.notifyError(
                        10535, filler,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);

                return null;
            }

            // Only a non-null copy is stored and announced, since the finally block fires the add
            // event only for it.
            record = copyRecordWithName(oldRecord, newName);

            if (record != null) {
                typeMap.put(record.getFullName(), record);
            }
        } catch (NullPointerException npe) {
            Object [] filler = new Object[1];
            filler[0] = type.toString();
            ErrorProcessor.notifyError(
                    10530, filler,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);

            return null;
        } finally {
            lock.unlock();
            if (record != null) {
                fireRecordAdded(record);
            }
        }

		return record;
    }

    /**
     * Renames a record in place: it takes it out of its type's map, changes its parameter and
     * re-inserts it under its new full name, then fires a rename event carrying oldName.
     */
    public PairedData updateRecordName(String oldName, String newName, PairedDataType type) {
        if (savePermitted() == false) {
            ErrorProcessor.notifyError(
                    10215, null,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return null;
        }

        if (oldName == null || oldName.isEmpty()) {
            ErrorProcessor.notifyError(
                    10534, null,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return null;
        }

        PairedData record = null;
        lock.lock();

        try {
        	// Same empty-name substitution and length cut as renameRecord.
        	if (newName == null || newName.isEmpty()) {
        		newName = uniqueRecordName(type, "");

                Object[] msgFiller = new Object[1];
                msgFiller[0] = newName;
                ErrorProcessor.notifyError(
                        10531,
                        msgFiller,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
        	}

            if (newName.length() > FieldLimits.NAME.maxLength()) {
            	Object[] filler = new Object[2];
            	filler[0] = newName;
            	filler[1] = Integer.toString(FieldLimits.NAME.maxLength());
                ErrorProcessor.notifyError(
                        10542, filler,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);

            	newName = newName.substring(0, FieldLimits.NAME.maxLength() - 1);
            }

            Map<String, PairedData> typeMap = recordsByType.get(type);
            // Looked up before the clash check, so on a clash the existing record is returned
            // rather than null.
            record = typeMap.get(oldName);

            // A change of case only, such as Pump to PUMP, passes even though nameExists finds the
            // name, because it matches the record being renamed.
            if (nameExists(newName, type) == true &&  oldName.equalsIgnoreCase(newName) == false) {
                Object [] filler = new Object[1];
                filler[0] = newName;
                ErrorProcessor.notifyError(
                        10532, filler,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);

                PairedData existing = record;
                record = null;
                return existing;
            }

            if (record == null) {
                Object [] filler = new Object[1];
                filler[0] = oldName;
                ErrorProcessor.notifyError(
                        10535, filler,
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);

                return null;
            }
            // The map key comes from the full name, so the record must be removed under its old
            // key before setParameter changes it and then re-put; otherwise it would stay filed
            // under the old key.
            typeMap.remove(record.getFullName());
            record.setParameter(newName);

            typeMap.put(record.getFullName(), record);
            return record;
        } catch (NullPointerException npe) {
            Object [] filler = new Object[1];
            filler[0] = type.toString();
            ErrorProcessor.notifyError(
                    10530, filler,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);

            return null;
        } finally {
            lock.unlock();
            // oldName is passed so listeners can find the entry they held under the previous key.
            if (record != null) {
                fireRecordRenamed(oldName, record);
            }
        }
    }

    /**
     * Linear scan of one type's keys ignoring case; a type without a map throws
     * NullPointerException, which its callers catch.
     */
    private boolean nameExists(String name, PairedDataType type) {
        Map<String, PairedData> typeMap = recordsByType.get(type);

        for (String parameter : typeMap.keySet()) {
            if (parameter.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 on success and -1 when saving is not permitted, the name is not a key of that
     * type, or the type has no map; a missing name is reported only as a note.
     */
    public int removeRecord(String name, PairedDataType type) {
        if (savePermitted() == false) {
            ErrorProcessor.notifyError(
                    10215, null,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            return -1;
        }

        PairedData record = null;
        lock.lock();

        try {
            Map<String, PairedData> typeMap = recordsByType.get(type);
            record = typeMap.get(name);

            if (record == null) {
                Object [] filler = new Object[1];
                filler[0] = name;
                ErrorProcessor.notifyError(
                        10536, filler,
                        ErrorLevel.NOTE,
                        ErrorDestination.DISPLAYLIST);
                return -1;
            }

            // Removed from the map before reset so the record is no longer reachable through the
            // catalog while it is being cleared.
            typeMap.remove(record.getFullName());

            // An invalid record is refreshed before reset.
            if (record.isValid() == false) {
                record.refresh();
            }
            
            record.reset();
            
            return 0;
        } catch (NullPointerException npe) {
            Object [] filler = new Object[1];
            filler[0] = type.toString();
            ErrorProcessor.notifyError(
                    10530, filler,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);

            return -1;
        } finally {
            lock.unlock();
            // The remove event is fired after unlocking and only when a record was found,
            // including the successful path.
            if (record != null) {
                fireRecordRemoved(record);
            }
        }
    }

    /**
     * Writes a header block, then every record through its own write method; returns 0 on success
     * or when saving is not permitted, and -1 when the file is not writable or an IOException
     * occurs.
     */
    public int saveToFile(String path) {
        if (savePermitted() == false) {
            return 0;
        }

        lock.lock();

        try {
            // The version stamped here is what the next loadFromFile reads back and compares
            // against the 3.2, 3.5 and 4.2 upgrade thresholds.
            setSavedModelVersion(VersionInfo.versionString(3));

            File   file = new File(path);

            // A failure to create the file is ignored here and caught by the canWrite check just
            // below.
            if (file.exists() == false) {
                try {
                    file.createNewFile();
                } catch (IOException ioe) {
                }
            }

            if (file.canWrite() == false) {
                    Object [] filler = new Object[1];
                    filler[0] = path;
                    ErrorProcessor.notifyError(
                            10537, filler,
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                return -1;
            }

            PrintWriter   outputPrinter = null;

            try {
                outputPrinter =
                        new PrintWriter(new FileWriter(file));

                // Header keys written here are the ones loadFromFile looks for in the first block:
                // manager, version, filepath separator and End.
                outputPrinter.println("Paired Data Manager: " + ModelRegistry.getProject().name());
                outputPrinter.println("     Version: " + savedModelVersion());
                outputPrinter.println("     Filepath Separator: " + System.getProperty("file.separator"));
                outputPrinter.println("End:");
                outputPrinter.println("");

                // Types follow HashMap order and records follow collator order within a type, so
                // the order of record blocks in the file is not fixed between types.
                for (Map<String, PairedData> records : recordsByType.values()) {
                    for (PairedData record : records.values()) {
                        record.write(outputPrinter);
                    }
                }
            } catch (IOException ioe) {
                System.out.println("File IO Exception: " + path);
                System.out.println(ioe.getMessage());
                ioe.printStackTrace();
                    Object [] filler = new Object[1];
                    filler[0] = path;
                    ErrorProcessor.notifyError(
                            10539, filler,
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                return -1;
            } finally {
                if (outputPrinter != null) {
                    // Closing the PrintWriter also closes the FileWriter it wraps.
                    outputPrinter.close();
                }
            }
        } finally {
            lock.unlock();
        }

        return 0;
    }

    /**
     * With a project, the path is the project name with .pdata in the DataComparators default
     * directory; without one it is whatever setFilePath last stored.
     */
    public String getDefaultFilePath() {
        String defaultPath;

        if (project != null) {
            String filename = DataTimeUtil.makeFileName(project.name(), ".pdata");

            defaultPath = DataTimeUtil.joinPath(DataComparators.getDefaultDirectory(), filename);
        } else {
            defaultPath = filePath;
        }

        return defaultPath;
    }

    /**
     * Gathers the non-empty getUnits() value of every valid record; invalid records contribute
     * nothing and the set drops duplicates.
     */
    public HashSet<String> getDssFileNames() {
    	HashSet<String>   fileNames = new HashSet<String>();

    	for (Map<String,PairedData> records : recordsByType.values()) {
    		for (PairedData record : records.values()) {
    			String   dssFile = "";

    			if (record.isValid() == true) {
    				dssFile = record.getUnits();
    			}

    			if (dssFile != null  &&  dssFile .isEmpty() == false) {
    				fileNames.add(record.getUnits());
    			}
    		}
    	}

    	return fileNames;
    }

    /**
     * Saves to the default path, so a path passed to setFilePath is used only when project is
     * null.
     */
    public int save() {
        return saveToFile(getDefaultFilePath());
    }

    /**
     * Reads the default file, not a file under baseDir: baseDir, sdiMap and fromSetup are only
     * handed on to each record's loadFromTable; returns 0 when the file is absent or loaded, and
     * -1 on read errors.
     */
    public int loadFromFile(String baseDir, HashMap<String, String> sdiMap, boolean doUpgrade, boolean fromSetup) {
    	// Model-modified tracking is off while records are created so loading is not treated as a
    	// user edit; it is switched back on before every return.
    	setAcceptModelModified(false);

        String   filename = getDefaultFilePath();
        File   file = new File(filename);

        if (file.exists() == false) {
            setAcceptModelModified(true);
            return 0;
        }

        if (file.canRead() == false) {
            Object [] filler = new Object[1];
            filler[0] = filename;
            ErrorProcessor.notifyError(
                    10538, filler,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            setAcceptModelModified(true);
            return -1;
        }

        // An unwritable file is reported and still read; the catalog is made read-only after the
        // read, since addRecord refuses every record while saving is off.
        if (file.canWrite() == false) {
            Object [] filler = new Object[1];
            filler[0] = filename;
            ErrorProcessor.notifyError(
                    10537, filler,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
        }

        FileReader inputReader = null;

        try {
            inputReader = new FileReader(file);
        } catch (FileNotFoundException fnfe) {
            System.out.println("File Not Found Exception: " + file.getName());
            System.out.println(fnfe.getMessage());
            fnfe.printStackTrace();

            setAcceptModelModified(true);
            return -1;
        }

        List<PropertyEntry> pairedDataEntries = new ArrayList<PropertyEntry>(25);
        BufferedReader inputBuffer = new BufferedReader(inputReader);

        // The first readBlock must return at least one entry; an empty file is reported as
        // unreadable content.
        if (DataTimeUtil.readBlock(inputBuffer, pairedDataEntries, false, false) == 0) {
            Object [] filler = new Object[1];
            filler[0] = filename;
            ErrorProcessor.notifyError(
                    10541, filler,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            try {
                inputReader.close();
            } catch (IOException ioe) {
            }
            setAcceptModelModified(true);
            return -1;
        }

        Iterator<PropertyEntry>   catalogIterator = pairedDataEntries.iterator();
        PropertyEntry    pair =  null;

        // The first block is either a header starting with the manager key or, in files without a
        // header, a record block starting with Table or Pattern.
        pair =  catalogIterator.next();

        if (pair == null  ||  pair.key.compareToIgnoreCase("paireddatamanager") != 0) {
            if (pair == null  ||  pair.key.compareToIgnoreCase("table") != 0  &&
                    pair.key.compareToIgnoreCase("pattern") != 0) {
                Object [] filler = new Object[1];
                filler[0] = filename;
                ErrorProcessor.notifyError(
                        10541, filler,
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
                try {
                    inputReader.close();
                } catch (IOException ioe) {
                }
                setAcceptModelModified(true);
                return -1;
            }
        } else {
            pair.used = true;

            // Only the version, filepath separator and End entries of the header are used; other
            // keys are left unmarked.
            while (catalogIterator.hasNext() == true) {
                pair = catalogIterator.next();

                if (pair.key.compareToIgnoreCase("version") == 0) {
                    setSavedModelVersion(pair.value);

                    pair.used = true;
                } else if (pair.key.equalsIgnoreCase("FilepathSeparator")) {
                    setSavedFilepathSeparator(pair.value);

                    pair.used = true;
                } else if (pair.key.compareToIgnoreCase("end") == 0) {
                    pair.used = true;
                }
            }
        }

        // Each pass handles the entries already held in pairedDataEntries, so a header block
        // passes through once, finding no Table key and creating nothing, before the next block is
        // read.
        do {
            PairedDataType   type = PairedDataType.UNKNOWN_PD;
            String        rawParameter = "";

            Iterator<PropertyEntry>   i = pairedDataEntries.iterator();

            while (i.hasNext()) {
                pair =  i.next();

                // If a block repeats a key, the last Table/Pattern value and the last
                // TableType/DataType value win.
                if (pair.key.equalsIgnoreCase("Table") == true  ||
                        pair.key.equalsIgnoreCase("Pattern") == true) {
                    rawParameter = pair.value;

                    pair.used = true;
                } else if (pair.key.equalsIgnoreCase("TableType") == true  ||
                        pair.key.equalsIgnoreCase("DataType") == true) {
                    type = PairedDataType.fromName(pair.value);

                    pair.used = true;
                } else if (pair.key.equalsIgnoreCase("End") == true) {
                    pair.used = true;
                }
            }

            // A block needs both a name and a known type to become a record; any other block is
            // skipped without a message.
            if (rawParameter.length() > 0  &&  type.equals(PairedDataType.UNKNOWN_PD) == false) {
                // A name already present in that type makes getOrAddRecord return null, so the
                // later duplicate block is ignored.
                PairedData record = getOrAddRecord(rawParameter, type);

                if (record != null) {
                	record.loadFromTable(pairedDataEntries, baseDir, sdiMap, savedFilepathSeparator(), fromSetup);
                }
            }
        } while (DataTimeUtil.readBlock(inputBuffer, pairedDataEntries, false, false) > 0);

        try {
            inputReader.close();
        } catch (IOException ioe) {
            System.out.println("File IO Exception: " + filename);
            System.out.println(ioe.getMessage());
            ioe.printStackTrace();

            Object [] filler = new Object[1];
            filler[0] = filename;
            ErrorProcessor.notifyError(
                    10540, filler,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            setAcceptModelModified(true);
            return -1;
        }

        // Upgrades use the version read from the header; a file without one has an empty version
        // and gets every upgrade, and save() then rewrites it stamped with the current version.
        if (doUpgrade == true) {
        	if (savedModelVersion().length() == 0 || VersionInfo.compareVersions(savedModelVersion(), "3.2") <= 0) {
        		for (PairedData record : getAllRecords()) {
        			convertElevationUnits(record);
        		}
        	}
        	if (savedModelVersion().length() == 0 || VersionInfo.compareVersions(savedModelVersion(), "3.5") <= 0) {
        		for (PairedData record : getAllRecords()) {
        			convertColdRateUnits(record);
        		}
        	}
        	if (savedModelVersion().length() == 0 || VersionInfo.compareVersions(savedModelVersion(), "4.2") <= 0) {
        		for (PairedData record : getAllRecords()) {
        			applyPatternUpdates(record);
        		}
        	}
        	save();
        }

        // Checked again after the upgrade save.
        if (file.canWrite() == false) {
            setSavePermitted(false);
        }
        
        setAcceptModelModified(true);

        return 0;
    }

    /**
     * Shortens every full name longer than the FULL_NAME limit, falling back to a generated name
     * if the shortened one is taken, then saves; the lock is held throughout, so the nested rename
     * and save re-enter it.
     */
    public void fixLongNames() {
        lock.lock();

        try {
            // Iterates a snapshot list, so updateRecordName can re-key records in the maps without
            // disturbing this loop.
            for (PairedData record : getAllRecords()) {
                if (record.getFullName().length() > FieldLimits.FULL_NAME.maxLength()) {
                    // Trimming can leave a name that clashes with an existing one, which
                    // isNameUnused catches just below.
                    String newName = record.getFullName().substring(0, FieldLimits.FULL_NAME.maxLength() - 1).trim();

                    if (isNameUnused(record.getType(), newName) == false) {
                        newName = uniqueRecordName(record.getType(), "");
                    }

                    Object[] fillers = new Object[3];
                    fillers[0] = record.getFullName();
                    fillers[1] = Integer.toString(FieldLimits.FULL_NAME.maxLength());
                    fillers[2] = newName;
                    ErrorProcessor.notifyError(
                            10542,
                            fillers,
                            ErrorLevel.WARNING,
                            ErrorDestination.DISPLAYLIST);

                    // Renames in place under the record's current full name, so listeners get a
                    // rename event for each shortened record.
                    updateRecordName(record.getFullName(), newName, record.getType());
                }
            }

            save();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs every upgrade regardless of version, in the same order as loadFromFile.
     */
    public static void applyAllConversions(PairedData record) {
        convertElevationUnits(record);
        convertColdRateUnits(record);
        applyPatternUpdates(record);
    }

    /**
     * Only invalid tables are changed: for these types a size of 2 selects metric units and a size
     * of 1 selects US units; other sizes and valid tables are left as they are.
     */
    public static void convertElevationUnits(PairedData record) {
    	if (record.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)) {
    		TableData   table = (TableData)record;
    		HecDoubleArray      elevation = new HecDoubleArray();
    		HecDoubleArray      areas = new HecDoubleArray();

    		// Values are read before setUnits and written back after it, so the table ends up
    		// holding the same numbers under the new unit labels.
    		table.getValues(elevation, areas);

    		if (table.isValid() == false && table.size() == 2) {
    			table.setUnits("M", "THOU M2", false);
    			table.setValues(elevation, areas);
    		} else if (table.isValid() == false && table.size() == 1) {
    			table.setUnits("FT", "ACRE", false);
    			table.setValues(elevation, areas);
    		}
    	} else if (record.getType().equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
    		TableData   table = (TableData)record;
    		HecDoubleArray      elevation = new HecDoubleArray();
    		HecDoubleArray      areas = new HecDoubleArray();

    		table.getValues(elevation, areas);

    		if (table.isValid() == false && table.size() == 2) {
    			table.setUnits("THOU M3", "M3/S", false);
    			table.setValues(elevation, areas);
    		} else if (table.isValid() == false && table.size() == 1) {
    			table.setUnits("ACRE-FT", "CFS", false);
    			table.setValues(elevation, areas);
    		}
    	} else if (record.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
    		TableData	table = (TableData)record;
    		HecDoubleArray		elevation = new HecDoubleArray();
    		HecDoubleArray		areas = new HecDoubleArray();

    		table.getValues(elevation, areas);

    		if (table.isValid() == false && table.size() == 1) {
    			table.setUnits("FT", "CFS", false);
    			table.setValues(elevation, areas);
    		}
    	} else if (record.getType().equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
    		TableData	table = (TableData)record;
    		HecDoubleArray		elevation = new HecDoubleArray();
    		HecDoubleArray		areas = new HecDoubleArray();

    		table.getValues(elevation, areas);

    		if (table.isValid() == false && table.size() == 1) {
    			table.setUnits("FT", "ACRE-FT", false);
    			table.setValues(elevation, areas);
    		}
    	} else if (record.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
    		TableData	table = (TableData)record;
    		HecDoubleArray		elevation = new HecDoubleArray();
    		HecDoubleArray		areas = new HecDoubleArray();

    		table.getValues(elevation, areas);

    		if (table.isValid() == false && table.size() == 1) {
    			table.setUnits("FT", "FT", false);
    			table.setValues(elevation, areas);
    		}
    	} else if (record.getType().equals(PairedDataType.ATI_COLDRATE)) {
    		TableData   table = (TableData)record;
    		HecDoubleArray      elevation = new HecDoubleArray();
    		HecDoubleArray      areas = new HecDoubleArray();

    		table.getValues(elevation, areas);

    		if (table.isValid() == false && table.size() == 1) {
    			table.setUnits("DEGF-D", "IN/DEG-D", false);
    			table.setValues(elevation, areas);
    		} else if (table.isValid() == false && table.size() == 2) {
    			table.setUnits("DEGC-D", "MM/DEG-D", false);
    			table.setValues(elevation, areas);
    		}
    	}
    }

    /**
     * Applies only the cold-rate part of convertElevationUnits, so files saved after 3.2 and up to
     * 3.5 still get it.
     */
    public static void convertColdRateUnits(PairedData record) {
    	if (record.getType().equals(PairedDataType.ATI_COLDRATE)) {
    		TableData   table = (TableData)record;
    		HecDoubleArray      elevation = new HecDoubleArray();
    		HecDoubleArray      areas = new HecDoubleArray();

    		table.getValues(elevation, areas);

    		if (table.isValid() == false && table.size() == 1) {
    			table.setUnits("DEGF-D", "IN/DEG-D", false);
    			table.setValues(elevation, areas);
    		} else if (table.isValid() == false && table.size() == 2) {
    			table.setUnits("DEGC-D", "MM/DEG-D", false);
    			table.setValues(elevation, areas);
    		}
    	}
    }

    /**
     * Only groundmelt and percent patterns are upgraded, through PatternData2.upgradePattern; any
     * other type passes through unchanged.
     */
    public static void applyPatternUpdates(PairedData record) {
    	if (record.getType().equals(PairedDataType.GROUNDMELT_PATTERN)) {
    		((PatternData2)record).upgradePattern();
    	} else if (record.getType().equals(PairedDataType.PERCENT_PATTERN)) {
    		((PatternData2)record).upgradePattern();
    	}
    }

    /**
     * With a base name, tries the base itself, then "base - Copy", then "base - Copy (2)" through
     * "(998)"; without one, tries a prefix chosen by type followed by 1 to 998; returns "" when
     * every candidate is taken.
     */
    public String uniqueRecordName(PairedDataType type, String baseName) {
        lock.lock();

        try {
            String   newName;
            String   copyName;

            if (baseName != null  &&  baseName.length() > 0) {
                newName = baseName;

                if (isNameUnused(type, newName) == true) {
                    return newName;
                }

                // append "-Copy"
                copyName = newName + " - Copy";

                // For example, with Pump and Pump - Copy both used, the loop below returns Pump -
                // Copy (2).
                if (isNameUnused(type, copyName) == true) {
                    return copyName;
                }

                // append "-Copy (#)"
                for (int n = 2; n < 999; n++) {
                    copyName = newName + " - Copy (" + Integer.toString(n) + ")";

                    if (isNameUnused(type, copyName) == true) {
                        return copyName;
                    }
                }

                return "";
            } else {
                // The default prefix is Table; the pattern types, unit graphs and parameter values
                // get Pattern, Unitgraph and Sample, so with Pattern 1 and Pattern 2 taken the
                // result is Pattern 3.
                newName = "Table";

                if (type.equals(PairedDataType.GROUNDMELT_PATTERN) == true ||
                        type.equals(PairedDataType.PERCENT_PATTERN) == true ||
                        type.equals(PairedDataType.STORAGE_PATTERN)  == true ||
                        type.equals(PairedDataType.DAILY_ELEVATION_PATTERN)  == true ||
                        type.equals(PairedDataType.PARAMETER_VALUE_PATTERN) == true) {
                    newName = "Pattern";
                } else if (type.equals(PairedDataType.UHG_TABLE) == true) {
                    newName = "Unitgraph";
                }  else if (type.equals(PairedDataType.PARAMETER_VALUE) == true) {
                    newName = "Sample";
                }

                for (int n = 1; n < 999; n++) {
                    copyName = newName + " " + Integer.toString(n);

                    if (isNameUnused(type, copyName) == true) {
                        return copyName;
                    }
                }

                return "";
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Compares with DataComparators' name comparator against every full name of the type; a null
     * or UNKNOWN_PD type, or a null or empty name, counts as used and returns false.
     */
    public boolean isNameUnused(PairedDataType type, String name) {
    	if (type != null  &&  type.equals(PairedDataType.UNKNOWN_PD) == false) {
    		if (name != null  && name.isEmpty() == false) {
    			boolean unused = true;
    			lock.lock();

    			try {
    				Collection<PairedData> typeTables = recordsByType.get(type).values();

    				for (PairedData record : typeTables) {
    					if (DataComparators.getNameComparator().compare(name, record.getFullName()) == 0) {
    						unused = false;
    						break;
    					}
    				}
    			} catch (NullPointerException npe) {
    				// A type without a map has no names, so every name counts as unused.
    				return true;
    			} finally {
    				lock.unlock();
    			}

    			return unused;
    		}
    	}
    	
    	return false;
    }

    /**
     * Marks the model modified, then tells each PairedDataEditor listener of the new record.
     */
    private void fireRecordAdded(PairedData record) {
        modelModified();

        List<ModelListener> listeners;

        // The inherited recordFields listener list is copied under its own monitor, so listeners
        // can register or leave while callbacks run.
        synchronized (recordFields) {
            listeners = new ArrayList<ModelListener>(recordFields);
        }

        // Listeners that are not PairedDataEditor fail the cast and are skipped silently.
        for (ModelListener ml : listeners) {
            try {
                PairedDataEditor   listener = (PairedDataEditor)ml;

                listener.dataAdded(record);
            } catch (ClassCastException cce) {
            }
        }
    }

    /**
     * Same dispatch as fireRecordAdded, calling removePairedData.
     */
    private void fireRecordRemoved(PairedData record) {
        modelModified();

        List<ModelListener> listeners;

        synchronized (recordFields) {
            listeners = new ArrayList<ModelListener>(recordFields);
        }

        for (ModelListener ml : listeners) {
            try {
                PairedDataEditor   listener = (PairedDataEditor)ml;

                listener.dataRemoved(record);
            } catch (ClassCastException cce) {
            }
        }
    }

    /**
     * Same dispatch, passing the old key so editors can replace the entry they held under it.
     */
    private void fireRecordRenamed(String oldKey, PairedData record) {
        modelModified();

        List<ModelListener> listeners;

        synchronized (recordFields) {
            listeners = new ArrayList<ModelListener>(recordFields);
        }

        for (ModelListener ml : listeners) {
            try {
                PairedDataEditor   listener = (PairedDataEditor)ml;

                listener.dataRenamed(oldKey, record);
            } catch (ClassCastException cce) {
            }
        }
    }

    // The same operations under the names the callers of ModelRegistry's stores use.

    public int deleteTable(String name, PairedDataType type) { return removeRecord(name, type); }

    public PairedData renamePoint(String oldName, String newName, PairedDataType type) { return updateRecordName(oldName, newName, type); }

    public PairedData rename(String oldName, String newName, PairedDataType type) { return updateRecordName(oldName, newName, type); }

    public TableData find(String name, PairedDataType type) { return getPairedData(name, type); }

    public TableData create(String name, PairedDataType type) { return getPairedDataByName(name, type); }

    public String createUniqueName(PairedDataType type, String baseName) { return uniqueRecordName(type, baseName); }

    /** Saves the table with the catalog of the project's paired data that holds it. */
    public static int save(TableData data) { return ModelRegistry.getPointStore().save(); }
}
