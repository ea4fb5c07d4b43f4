/*
 * Defines the shared contract for named paired data objects and builds or copies them from a
 * PairedDataType. The static factories read the class stored on the type and call the matching
 * concrete constructor, so create, createNamed and copyOf each need a branch for every class a
 * type can name. Ordering of paired data is routed through compareData, which each implementing
 * class supplies.
 */
package hms.model.data;

import hec.heclib.util.HecTime;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

public interface PairedData extends Comparable, PairedDataEvent {
    PairedDataType getType();
    int compareData(PairedData other);
    void refresh();
    Object getParameter();
    String getUnits();
    int indexOf(String units, boolean ignoreCase, boolean isRegex);
    int indexOfPart(String units, boolean ignoreCase, String path, boolean isRegex);
    boolean isValid();
    boolean isRegular();
    HecTime getTime();
    String getFullName();
    String getLabel();
    int findRow(String ordinate, boolean isRegex);
    int loadFromTable(List<PropertyEntry> rows, String filename, HashMap<String, String> pathRenameMap, String path, boolean isRegex);
    void write(PrintWriter writer);
    void setFlags(boolean isValid, boolean isDirty);
    void setLabel(String label);
    void setDescription(String description);
    void setEditable(boolean editable);
    void setParameter(String param);
    int size();
    void reset();

    /**
     * Casts the argument to PairedData and defers to compareData, so comparing against any other
     * kind of object throws ClassCastException. Sorted collections of paired data therefore follow
     * each class's compareData ordering.
     */
    @Override
    default int compareTo(Object other) {
        return this.compareData((PairedData)other);
    }

    PairedData copyAs(String fullName);

    /**
     * Create a new PairedData object that copies an existing one but replaces the full name.
     */
    static PairedData copyOf(PairedData pData, String newFullName) {
        // The branch is chosen by exact equality with the class declared on the type, not by the
        // runtime class of pData, and the cast then requires pData to be an instance of that
        // class. A type whose class is null, such as UNKNOWN_PD, fails here with
        // NullPointerException before any branch is tried.
        Class pairedDataClass = pData.getType().getPairedDataClass();
        if (pairedDataClass.equals(DailyElevationPatternData.class)) {
            return new DailyElevationPatternData((DailyElevationPatternData)pData, newFullName);
        } else if (pairedDataClass.equals(ParameterValuePatternData.class)) {
            return new ParameterValuePatternData((ParameterValuePatternData)pData, newFullName);
        } else if (pairedDataClass.equals(PatternData.class)) {
            return new PatternData((PatternData)pData, newFullName);
        } else if (pairedDataClass.equals(TableData.class)) {
            return new TableData((TableData)pData, newFullName);
        } else if (pairedDataClass.equals(ParameterValueData.class)) {
            return new ParameterValueData((ParameterValueData)pData, newFullName);
        } else if (pairedDataClass.equals(JunctionData.class)) {
            return new JunctionData((JunctionData)pData, newFullName);
        } else {
            throw new IllegalStateException("Paired data class " +
                    pData.getType().getPairedDataClass() + " not recognized");
        }
    }

    static PairedData createNamed(String fullName, String label, PairedDataType type) {
        PairedData newData = create(fullName, type);
        newData.setLabel(label);
        return newData;
    }

    /**
     * For example, STAGE_FLOW_TABLE names TableData, so the result is new TableData(fullName,
     * type). UNKNOWN_PD has no class and throws NullPointerException at the first equals call.
     */
    static PairedData create(String fullName, PairedDataType type) {
        if (type.getPairedDataClass().equals(DailyElevationPatternData.class)) {
            return new DailyElevationPatternData(fullName, type);
        } else if (type.getPairedDataClass().equals(ParameterValuePatternData.class)) {
            return new ParameterValuePatternData(fullName, type);
        } else if (type.getPairedDataClass().equals(PatternData.class)) {
            return new PatternData(fullName, type);
        } else if (type.getPairedDataClass().equals(TableData.class)) {
            return new TableData(fullName, type);
        } else if (type.getPairedDataClass().equals(ParameterValueData.class)) {
            return new ParameterValueData(fullName, type);
        } else if (type.getPairedDataClass().equals(JunctionData.class)) {
            return new JunctionData(fullName, type);
        } else {
            throw new IllegalStateException("Paired data class " + type.getPairedDataClass() + " not recognized");
        }

    }

    // The 002 names of the members above, as 002's PairedDataManager calls them.

    default boolean usesDss() { return isValid(); }

    default HecTime getModifiedTime() { return getTime(); }

    default String getDssFilename() { return getUnits(); }

    default String getDssPathname() { return getLabel(); }

    default void setDssFile(String file, boolean ignoreCase, boolean isRegex) { indexOf(file, ignoreCase, isRegex); }

    default void setDssPathname(String pathname, boolean isRegex) { findRow(pathname, isRegex); }

    default void setName(String name) { setParameter(name); }

    default void writeTo(PrintWriter writer) { write(writer); }

    default int loadFrom(List<PropertyEntry> rows, String filename, HashMap<String, String> pathRenameMap, String path, boolean isRegex) {
        return loadFromTable(rows, filename, pathRenameMap, path, isRegex);
    }

    default void deleteDssRecords() { refresh(); }

    default void release() { reset(); }
}
