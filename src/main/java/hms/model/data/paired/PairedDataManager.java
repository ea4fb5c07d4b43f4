package hms.model.data.paired;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.VersionInfo;
import hms.model.Project;
import hms.model.data.DataCatalog;
import hms.model.data.DataDocument;
import hms.model.data.DataStoreSubject;
import hms.model.data.DssManager;
import hms.model.data.JunctionData;
import hms.model.data.PairedData;
import hms.model.data.PairedDataBase;
import hms.model.data.PairedDataType;
import hms.model.data.PatternData;
import hms.model.data.TableData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The project's paired data catalog (DataCatalog) under the names the 002 parts call it by:
 * ModelRegistry.getPairedDataManager() gives it, and the editors, combos, tasks and the HDF
 * reader use getData, getTable, createTable, createData and uniqueName on it. Each is the
 * catalog's own operation.
 */
public class PairedDataManager extends DataCatalog implements DataStoreSubject, DssManager,
        DataDocument {

    public PairedDataManager(Project project, String filePath, HashMap<String, String> sdiMap) {
        super(project, filePath, sdiMap);
    }

    /** The record of the name and kind; null if there is none. */
    public PairedData getData(String name, PairedDataType type) {
        return getRecord(name, type);
    }

    /**
     * The paired data read from an outside DSS file (each record whose values are stored in DSS), as the data-source
     * manager lists them.
     */
    public List<PairedData> getPairedData() {
        List<PairedData> stored = new ArrayList<>();
        for (PairedData record : getAllRecords()) {
            if (record.isValid()) {
                stored.add(record);
            }
        }
        return stored;
    }

    /** The records of the kind. */
    public List<PairedData> getPairedData(PairedDataType type) {
        return getRecords(type);
    }

    /** The tables of the kind, as the storm editors name it (see listPoints). */
    public List<TableData> getTables(PairedDataType type) {
        return listPoints(type);
    }

    /** The tables of the kind (records that are not tables are left out). */
    public List<TableData> listPoints(PairedDataType type) {
        List<TableData> tables = new ArrayList<>();
        for (PairedData record : getRecords(type)) {
            if (record instanceof TableData table) {
                tables.add(table);
            }
        }
        return tables;
    }

    public TableData getTable(String name, PairedDataType type) {
        return getPairedData(name, type);
    }

    /** A new empty table of the kind; null if the name is taken or saving is not permitted. */
    public TableData createTable(String name, PairedDataType type) {
        return getPairedDataByName(name, type);
    }

    /** A new empty record of the kind with the given description; null as for createTable. */
    public PairedData createData(String name, String description, PairedDataType type) {
        PairedData record = addRecord(name, "", type);
        if (record instanceof TableData table) {
            table.setDescription(description);
        } else if (record instanceof PairedDataBase data) {
            data.setDescription(description);
        }
        return record;
    }

    /**
     * A new record, as createData; a table takes the units of its unit system where the catalog
     * gives its kind any (applyAllConversions, as the tables the program makes itself); an SI
     * stage-flow or distance-elevation table, which the catalog leaves without, takes the units
     * the program gives the SI tables of its kind that it makes (GeometryHdfReader's stage-flow
     * tables, EightPointSection's cross sections).
     */
    public PairedData createPairedData(String name, String description, PairedDataType type) {
        PairedData record = createData(name, description, type);
        if (record instanceof TableData table) {
            applyAllConversions(record);
            if (table.size() == 2 && type == PairedDataType.STAGE_FLOW_TABLE) {
                table.setUnits("M", "M3/S", false);
            } else if (table.size() == 2 && type == PairedDataType.DISTANCE_ELEVATION_TABLE) {
                table.setUnits("METERS", "METERS", false);
            }
        }
        return record;
    }

    /**
     * A copy of the record of the source name under the target name, its stored values copied
     * into the project's paired data file; null if there is no such record or the copy is refused.
     */
    public PairedData copy(String sourceName, String targetName, PairedDataType type) {
        PairedData source = getRecord(sourceName, type);
        if (source == null) {
            return null;
        }
        // The catalog keeps one record of a name whatever its letter case (addRecord, renameRecord).
        for (PairedData record : getRecords(type)) {
            if (record.getFullName().equalsIgnoreCase(targetName)) {
                ErrorProcessor.notifyError(10532, new Object[] {targetName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return null;
            }
        }
        PairedData copy = source.copyAs(targetName);
        if (copy instanceof TableData || copy instanceof PatternData
                || copy instanceof JunctionData) {
            return copyRecord(copy, true, VersionInfo.getVersion());
        }
        // copyRecord builds only the three kinds above; the others (parameter values, their
        // patterns, daily elevation patterns) keep their values in the catalog file and go in as copied.
        return savePermitted() && isNameUnused(type, targetName) ? replaceRecord(copy) : null;
    }

    /**
     * Normalizes a groundmelt or percent pattern to the current pattern form (rows moved into the
     * pattern year, as applyPatternUpdates does when an older catalog is read); any other kind of
     * record is left as it is.
     */
    public static void regeneratePatterns(PairedData data) {
        applyPatternUpdates(data);
    }

    /** A name for a new record of the kind, the proposal itself when it is free. */
    public String uniqueName(PairedDataType type, String proposal) {
        return uniqueRecordName(type, proposal);
    }

    public String getUniqueName(PairedDataType type, String proposal) {
        return uniqueRecordName(type, proposal);
    }

    @Override
    public String getDefaultName(PairedDataType type, String proposal) {
        return uniqueRecordName(type, proposal);
    }
}
