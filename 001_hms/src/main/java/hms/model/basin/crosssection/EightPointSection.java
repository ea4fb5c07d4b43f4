/*
 * Models a reach cross section defined by eight station-elevation points, which it splits into a
 * left overbank, a main channel and a right overbank. From these points it answers hydraulic
 * questions: flow area, top width, wetted perimeter, mean velocity, dQ/dA and the depth that
 * carries a given flow. The points come from a named distance-elevation table found through
 * ModelRegistry, from property entries in loadProperties, or from setPoints, and they are kept raw
 * in stations and elevations together with their unit system. Before any hydraulic call,
 * deriveTables copies the points into working arrays in one unit system and computes each
 * subsection's effective roughness, and the derived flag caches that work until setUnits,
 * copyFrom, onChanged or computeRows clears it. Every compute method and solveDepth go through
 * computeHydraulics, while the roughness and table-name setters take the inherited lock and report
 * changes to the reach context and to child watchers.
 */
package hms.model.basin.crosssection;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Dimension2;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.DoubleParameter;
import hms.model.Parameter2;
import hms.model.basin.RouteMethod;
import hms.model.basin.ReachElement;
import hms.model.data.DataComparators;
import hms.model.data.DataCatalog;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * lengthParam, energySlopeParam and manningsNParam are inherited fields that initParameters fills,
 * while the two overbank N values and the ratio are held here.
 */
public class EightPointSection extends BasinElement {                  // basin component

   private static final Logger LOGGER = Logger.getLogger(EightPointSection.class.getName());
    /**
    * Number of nodes in the table
    */
    private static final int POINT_COUNT = 8;
    /**
     * Template for the reach length; each instance builds its own DoubleParameter from it in
     * initParameters, so this shared range only supplies starting values.
     */
    private static final DoubleParameter LENGTH_PARAM = new DoubleParameter(SectionParameter.LENGTH,
                                new ParamRange(10.0, 200000.0, 4, Dimension2.LENGTH_MEDIUM, "M", "FT")
    );
    /**
     * parameters relative to the section defining energy slope
     */
    private static final DoubleParameter ENERGY_SLOPE_PARAM = new DoubleParameter(SectionParameter.ENERGY_SLOPE,
                                new ParamRange(0.00001, 0.8, 4, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT")
    );
    /**
     * parameters relative to the section defining left side resistance
     */
    private static final DoubleParameter LEFT_MANNINGS_N_PARAM = new DoubleParameter(SectionParameter.LEFT_MANNINGS_N,
                                new ParamRange(0.0001, 1.0, 4, Dimension2.NON_DIMENSIONAL, "", "")
    );
    /**
     * parameters relative to the section defining center resistance
     */
    private static final DoubleParameter MANNINGS_N_PARAM = new DoubleParameter(SectionParameter.MANNINGS_N,
                                new ParamRange(0.0001, 1.0, 4, Dimension2.NON_DIMENSIONAL, "", "")
    );
    /**
     * parameters relative to the section defining right side resistance
     */
    private static final DoubleParameter RIGHT_MANNINGS_N_PARAM = new DoubleParameter(SectionParameter.RIGHT_MANNINGS_N,
                                new ParamRange(0.0001, 1.0, 4, Dimension2.NON_DIMENSIONAL, "", "")
    );
    /**
     * parameters relative to the section defining the Manning's N value ratio
     */
    private static final DoubleParameter N_VALUE_RATIO_PARAM = new DoubleParameter(SectionParameter.N_VALUE_RATIO,
                                new ParamRange(0.01, 10.0, 4, Dimension2.NON_DIMENSIONAL, "", "")
    );

    /**
     * Static, mutable list filled once in the static block with five section parameter templates;
     * the N value ratio template is not in it.
     */
    private static List<Parameter2<?>> PARAMETERS = new ArrayList<>();
    private DoubleParameter leftOverbankN;
    private DoubleParameter rightOverbankN;
    /**
     * Raw station values as read from a table or from properties, in the unit system recorded in
     * unitSystem; the hydraulic code reads them only through stationValues, after deriveTables has
     * run.
     */
    private HecDoubleArray stations = new HecDoubleArray();
    private HecDoubleArray elevations = new HecDoubleArray();
    private DoubleParameter nValueRatio;
    /**
     * Name of the distance-elevation table; an empty name means none is assigned, which validate
     * reports and which makes attachTables add no reference.
     */
    private String sectionName = "";
    /**
     * Number of points read by the last computeRows; validate requires it to equal POINT_COUNT,
     * and 0 means that no table was found.
     */
    private int pointCount;
    /**
     * Unit system of the raw arrays, which deriveTables checks to decide whether to scale; with 2
     * the values are used unchanged.
     */
    private int unitSystem;
    /**
     * Live reference to the assigned table, owned by this instance; it is null when no name is set
     * or the name did not resolve, and loadTable then falls back to a lookup by name.
     */
    private TableRef table;
    /**
     * Working copies of the eight points after unit scaling; deriveTables fills them, and
     * computeHydraulics, minStation, computeSlope and solveDepth read them.
     */
    private double[] stationValues = new double[POINT_COUNT];
    private double[] elevationValues = new double[POINT_COUNT];
    /**
     * Cached lowest working elevation; -Float.MAX_VALUE is the sentinel for not yet computed, and
     * every deriveTables call sets it again so that minStation recomputes it.
     */
    private double minElevation;
    /**
     * Effective roughness of the left, main and right subsections, each the ratio times that
     * subsection's N; computeHydraulics divides each subsection's conveyance by these.
     */
    private double[] conveyanceWeights = new double[3];
    /**
     * True once deriveTables has filled the working arrays and weights; setUnits, copyFrom,
     * onChanged and computeRows clear it, so the next hydraulic call derives them again.
     */
    private boolean derived = false;

    static {
        PARAMETERS.add(ENERGY_SLOPE_PARAM);
        PARAMETERS.add(LENGTH_PARAM);
        PARAMETERS.add(LEFT_MANNINGS_N_PARAM);
        PARAMETERS.add(MANNINGS_N_PARAM);
        PARAMETERS.add(RIGHT_MANNINGS_N_PARAM);
    }

    /**
     * Constructor.
     */
    EightPointSection() {
        // Package-private constructor with no reach context; parameters are built in unit system 2
        // and no table is attached.
        super(null);
        this.initParameters(2);
        // pointCount stays 0 until computeRows reads a table, so validate reports missing points
        // until then.
        this.pointCount = 0;
        this.table = null;
    } // end of EightPointSection()

    /**
     * Constructor.
     *
     * @param context
     * @param section
     */
    public EightPointSection(ReachContext context, EightPointSection section) {
        // Each roughness parameter is built anew from the source's parameter, so later edits to
        // one section go only through its own objects. The raw points are not taken over here;
        // they come from the next computeRows.
        super(context, section);
        this.leftOverbankN = new DoubleParameter(section.getLeftOverbankNParam());
        this.rightOverbankN = new DoubleParameter(section.getRightN());
        this.nValueRatio = new DoubleParameter(section.getNValueRatioParam());
        this.pointCount = section.pointCount;
        this.sectionName = section.sectionName;
        this.table = null;
        // When the source has a name, its resolved table (or, failing that, a registry lookup by
        // name) is wrapped in a new TableRef owned by this instance; the source's TableRef object
        // itself is not shared.
        if (this.sectionName != null && this.sectionName.length() > 0) {
            // try to reuse the same table if possible
            TableData tableData = section.loadTable(true);
            if (tableData != null) {
                this.table = new TableRef(this, tableData);
            }
        }
    } // end of EightPointSection()

    /**
     * Constructor.
     *
     * @param context
     * @param template
     */
    public EightPointSection(ReachContext context, BasinElement template) {
        // Parameters use the reach context's unit system. A template supplies only the ranges of
        // length, energy slope and main channel N, so the overbank N values and the ratio keep the
        // static template defaults.
        super(context, template);
        this.initParameters(context.getUnitSystem());
        if (template != null) {
            this.lengthParam.setRange(template.getLengthRange());
            this.energySlopeParam.setRange(template.getEnergySlopeRange());
            this.manningsNParam.setRange(template.getManningsNRange());
        }
        this.pointCount = 0;
        this.table = null;
    } // end of EightPointSection()

    /**
     * Constructor.
     *
     * @param unitSystem
     */
    public EightPointSection(int unitSystem) {
        super(unitSystem);
        this.initParameters(unitSystem);
        this.pointCount = 0;
        this.table = null;
    } // end of EightPointSection()

    /**
     * Creates this instance's parameters from the static templates in the given unit system. Every
     * constructor except the copy constructor must call it before any getter or setter is used,
     * because those methods dereference these fields directly.
     */
    private void initParameters(int unitSystem) {
        this.lengthParam = new DoubleParameter(LENGTH_PARAM, unitSystem);
        this.energySlopeParam = new DoubleParameter(ENERGY_SLOPE_PARAM, unitSystem);
        this.leftOverbankN = new DoubleParameter(LEFT_MANNINGS_N_PARAM, unitSystem);
        this.manningsNParam = new DoubleParameter(MANNINGS_N_PARAM, unitSystem);
        this.rightOverbankN = new DoubleParameter(RIGHT_MANNINGS_N_PARAM, unitSystem);
        this.nValueRatio = new DoubleParameter(N_VALUE_RATIO_PARAM, unitSystem);
        // The ratio starts at 1.0, which leaves each subsection's effective roughness in
        // deriveTables equal to its own N.
        this.nValueRatio.setValue(new HecDouble(1.0, 2));
    } // end of initParameters()

    /**
     * Resolves the current TableRef. When table is null, the resolve call throws
     * NullPointerException, which is caught and, only if tryByName is set, replaced by a registry
     * lookup of sectionName as a distance-elevation table. A reference that exists but resolves to
     * null is returned as null without the name lookup, and the result is null when neither path
     * finds a table.
     */
    private TableData loadTable(boolean tryByName) {
        TableData tableData = null;
        try {
            // try to resolve the table reference
            tableData = this.table.resolve();
        } catch (NullPointerException x) {
            // no table reference, look the table up by name
            if (tryByName) {
                tableData = ModelRegistry.findPointAlt(this.sectionName, PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
        }
        return tableData;
    } // end of loadTable()

    /**
     * Release component-specific resources.
     */
    @Override
    public void dispose() {
        // The reference is released and cleared before the superclass disposes, so any later
        // loadTable call goes through the name lookup path.
        if (this.table != null) {
            this.table.dispose();
            this.table = null;
        }
        super.dispose();
    } // end of dispose()

    /**
     * Get the section type.
     *
     * @return the basin component type
     */
    @Override
    public BasinState getType() {
        return BasinState.EIGHT_POINT;
    } // end of getType()

    /**
     * Get the left overbank parameter.
     *
     * @return the left overbank parameter
     */
    private DoubleParameter getLeftOverbankNParam() {
        return this.leftOverbankN;
    } // end of getLeftOverbankNParam()

    /**
     * Get the main channel parameter.
     *
     * @return the main channel parameter
     */
    private DoubleParameter getMainChannelNParam() {
        return this.manningsNParam;
    } // end of getMainChannelNParam()

    /**
     * Get the right overbank parameter.
     *
     * @return the right overbank parameter
     */
    private DoubleParameter getRightN() {
        return this.rightOverbankN;
    } // end of getRightN()

    /**
     * Get the channel N ratio parameter.
     *
     * @return the channel N ratio parameter
     */
    private DoubleParameter getNValueRatioParam() {
        return this.nValueRatio;
    } // end of NValueRatioParam()

    /**
     * Get the range and fitness for the left overbank parameter value.
     *
     * @return the left overbank parameter range
     */
    public ParamRange getLeftOverbankN() {
        // Takes the inherited lock so that the range is read consistently with concurrent setters,
        // and returns a new ParamRange built from the parameter's range rather than the range
        // object itself.
        this.lock.lock();

        try {
            return new ParamRange(this.getLeftOverbankNParam().getRange());
        } finally {
            this.lock.unlock();
        }
    } // end of getLeftOverbankN()

    /**
     * Get the range and fitness for the main channel parameter value.
     *
     * @return the main channel parameter range
     */
    @Override
    public ParamRange getMainChannelN() {
        // Same locking and new-range pattern as getLeftOverbankN, applied to the main channel N
        // that is stored in the inherited manningsNParam.
        this.lock.lock();

        try {
            return new ParamRange(this.getMainChannelNParam().getRange());
        } finally {
            this.lock.unlock();
        }
    } // end of getMainChannelN()

    /**
     * Get the range and fitness for the right overbank parameter value.
     *
     * @return the right overbank parameter range
     */
    public ParamRange getRightOverbankN() {
        this.lock.lock();

        try {
            return new ParamRange(this.getRightN().getRange());
        } finally {
            this.lock.unlock();
        }
    } // end of getRightOverbankN()

    /**
     * Get the name assigned to the eight-station table.
     *
     * @return the assigned table name
     */
    public String getSectionName() {
        this.lock.lock();

        try {
            return this.sectionName;
        } finally {
            this.lock.unlock();
        }
    } // end of getSectionName()

    /**
     * Get the range and fitness for the channel N ratio parameter.
     *
     * @return the channel N ratio parameter range
     */
    public ParamRange getNValueRatio() {
        // The ratio's range is read under the lock, like the N ranges; deriveTables multiplies
        // each subsection's N by its value.
        this.lock.lock();

        try {
            return new ParamRange(this.getNValueRatioParam().getRange());
        } finally {
            this.lock.unlock();
        }
    } // end of getNValueRatio()

    /**
     * Sets the station-elevation arrays.
     *
     * @param stationArray
     * @param elevationArray
     * @param unitSystem
     *
     * @return 0 to indicate success
     */
    int setPoints(HecDoubleArray stationArray, HecDoubleArray elevationArray, int unitSystem) {
        // Counts equal entries over the first eight stations and eight elevations. The update is
        // skipped only when both stored arrays are already defined and all 16 entries match; for
        // example, if one elevation differs, matches is 15 and both arrays are replaced together
        // with the unit system.
        int matches = 0;
        // check if changed
        if (this.stations.isDefined() && this.elevations.isDefined()) {
            for (int i = 0; i < POINT_COUNT; i++) {
                if (this.stations.element(i).equals(stationArray.element(i))) {
                    matches++;
                }
                if (this.elevations.element(i).equals(elevationArray.element(i))) {
                    matches++;
                }
            }
        }
        // The derived flag is cleared when the points are replaced, so the working arrays change
        // on the next deriveTables call.
        if (matches != 2 * POINT_COUNT) {
            this.stations.set(stationArray);
            this.elevations.set(elevationArray);
            this.unitSystem = unitSystem;
            this.setDerived(false);
            try {
                // Marks the reach as changed; a NullPointerException from this call is only
                // logged, so the new points stay stored either way.
                this.getContext().markDirty();  // data has been changed directly
            } catch (NullPointerException x) {
                LOGGER.log(Level.WARNING, x, x::getMessage);
            }
        }
        // Returns 0 whether or not anything changed.
        return 0;
    }  // end of setPoints()

    /**
     * Set the name of the eight-point data table.
     *
     * @param name the name to be assigned
     *
     * @return 0 for success
     */
    public int setSectionName(String name) {
        // changed controls the notification in the finally block, which runs after the lock is
        // released, so watchers are called without this section's lock being held.
        int changed = 0;
        String newName = "";
        this.lock.lock();

        try {
            // if not changing, skip the processing
            if ((this.sectionName != null) && (name != null) && (DataComparators.comparator().compare(this.sectionName, name) == 0)) {
                return 0;
            }
            // dispose of the old reference to the table
            if (this.table != null) {
                this.table.dispose();
                this.table = null;
            }
            this.sectionName = name;
            // try to find the new table, and set if found
            if (this.sectionName != null && this.sectionName.length() > 0) {
                // When the new name matches no table, table stays null and later loadTable calls
                // retry the lookup by name.
                TableData tableData = ModelRegistry.findPointAlt(this.sectionName, PairedDataType.DISTANCE_ELEVATION_TABLE);
                if (tableData != null) {
                    this.table = new TableRef(this, tableData);
                }
            }
            newName = this.sectionName;
            changed = 1;
        } finally {
            this.lock.unlock();

            if (changed != 0) {
                // Dirty marking and watcher notification happen even when the new name is empty or
                // does not resolve.
                this.notifyTableChanged(newName);  // any data table change
            }
        }
        return 0;
    } //  end of setSectionName()

    /**
     * Set the left overbank N parameter.
     *
     * @param text textual representation of the parameter value
     *
     * @return 0 to indicate success
     */
    public int setLeftOverbankN(String text) {
        // All the N and ratio setters follow this pattern: take the inherited lock, pass the
        // parameter and the input to the inherited assignParameter, return its result unchanged,
        // and unlock even if it throws.
        this.lock.lock();

        try {
            return this.assignParameter(this.getLeftOverbankNParam(), text);
        } finally {
            this.lock.unlock();
        }
    } // end of setLeftOverbankN()

    /**
     * Set the left overbank N parameter value.
     *
     * @param value the parameter value
     *
     * @return 0 to indicate success
     */
    public int setLeftOverbankNValue(HecDouble value) {
        this.lock.lock();

        try {
            return this.assignParameter(this.getLeftOverbankNParam(), value);
        } finally {
            this.lock.unlock();
        }
    } // end of setLeftOverbankNValue()

    /**
     * Set the main channel N parameter.
     *
     * @param text textual representation of the parameter value
     *
     * @return 0 to indicate success
     */
    public int setMainChannelN(String text) {
        this.lock.lock();

        try {
            return this.assignParameter(this.getMainChannelNParam(), text);
        } finally {
            this.lock.unlock();
        }
    } // end of setMainChannelN()

    /**
     * Set the main channel N parameter value.
     *
     * @param value the parameter value to be set
     *
     * @return 0 to indicate success
     */
    public int setMainChannelNValue(HecDouble value) {
        this.lock.lock();

        try {
            return this.assignParameter(this.getMainChannelNParam(), value);
        } finally {
            this.lock.unlock();
        }
    } // end of setMainChannelNValue()

    /**
     * Set the right overbank N parameter.
     *
     * @param text textual representation of the parameter value
     *
     * @return 0 to indicate success
     */
    public int setRightN(String text) {
        this.lock.lock();

        try {
            return this.assignParameter(this.getRightN(), text);
        } finally {
            this.lock.unlock();
        }
    } // end of setRightN()

    /**
     * Set the right overbank N parameter value.
     *
     * @param value the parameter value to be set
     *
     * @return 0 to indicate success
     */
    public int setRightNValue(HecDouble value) {
        this.lock.lock();

        try {
            return this.assignParameter(this.getRightN(), value);
        } finally {
            this.lock.unlock();
        }
    } // end of setRightNValue()

    /**
     * Set N value ratio parameter value.
     *
     * @param value the parameter value to be set
     *
     * @return 0 to indicate success
     */
    public int setNValueRatioValue(HecDouble value) {
        this.lock.lock();

        try {
            return this.assignParameter(this.getNValueRatioParam(), value);
        } finally {
            this.lock.unlock();
        }
    } // end of setNValueRatioValue()

    /**
     * Set component units indicator.
     *
     * @param unitSystem the current unit settings
     */
    @Override
    public synchronized void setUnits(int unitSystem) {
        // Units change for the three N parameters here and for the inherited parameters in
        // super.setUnits; derived is cleared so the next hydraulic call runs deriveTables again.
        this.getLeftOverbankNParam().setUnits(unitSystem);
        this.getMainChannelNParam().setUnits(unitSystem);
        this.getRightN().setUnits(unitSystem);
        super.setUnits(unitSystem);
        this.setDerived(false);
    } // end of setUnits()

    /**
     * Copies another component's data into this component object.
     *
     * @param component the component to be copied
     */
    @Override
    public synchronized void copyFrom(BasinElement component) {
        // Only another eight-point section is copied; any other type leaves this instance
        // unchanged. Values go through the public setters, so each one takes the lock, and the
        // name setter resolves and references the table again for this instance.
        if (component.getType() == BasinState.EIGHT_POINT) {
            super.copyFrom(component);
            EightPointSection section = (EightPointSection) component;
            this.setLeftOverbankNValue(section.getLeftOverbankN().getValue());
            this.setRightNValue(section.getRightOverbankN().getValue());
            this.setMainChannelNValue(section.getMainChannelN().getValue());
            this.setNValueRatioValue(section.getNValueRatio().getValue());
            this.setSectionName(section.getSectionName());
            this.setDerived(false);
        }
    } // end of copyFrom()

    /**
     * Writes the component data as Fortran-like parameters.
     * <p>Used by program output reports.
     *
     * @param writer the target print writer
     */
    @Override
    public synchronized void writeTo(PrintWriter writer) {
        // After the superclass output, only the two overbank N values and the table name are
        // written here; the name line is left out when no name is set.
        super.writeTo(writer);
        this.getLeftOverbankNParam().writeTo(writer);
        this.getRightN().writeTo(writer);
        String name = this.getSectionName();
        if (name != null && name.length() > 0) {
            writer.println("     Cross Section Name: " + name);
        }
    } // end of writeTo()

    /**
     * Load generic property entries into the component.
     *
     * @param entries the property entry list
     */
    @Override
    public void loadProperties(List<PropertyEntry> entries) {
        // Station and elevation entries are collected in the order they appear, and each count
        // doubles as the next index into its array.
        int stationCount = 0;
        int elevationCount = 0;
        HecDoubleArray stationArray = new HecDoubleArray();
        HecDoubleArray elevationArray = new HecDoubleArray();
        ParamRange tempRange = new ParamRange();
        tempRange.setPrecision(2);
        for (int i = 0, limit = entries.size(); i < limit; i++) {
            PropertyEntry entry = entries.get(i);
            if (!entry.handled) {
                // The entry name is first tried as a SectionParameter key; a name that maps to
                // none of these cases falls through to default, so the alternate names below can
                // claim it.
                switch (SectionParameter.fromName(entry.name)) {
                    case ENERGY_SLOPE:
                        this.setEnergySlopeValue(DoubleParameter.parse(entry.value));
                        entry.handled = true;
                        break;
                    case LENGTH:
                        this.setLengthValue(DoubleParameter.parse(entry.value));
                        entry.handled = true;
                        break;
                    case LEFT_MANNINGS_N:
                        this.setLeftOverbankNValue(DoubleParameter.parse(entry.value));
                        entry.handled = true;
                        break;
                    case MANNINGS_N:
                        this.setMainChannelNValue(DoubleParameter.parse(entry.value));
                        entry.handled = true;
                        break;
                    case RIGHT_MANNINGS_N:
                        this.setRightNValue(DoubleParameter.parse(entry.value));
                        entry.handled = true;
                        break;
                    default:
                        break;
                }
                if (entry.handled) {
                    continue;
                }
                // Alternate spellings are matched without regard to case; an entry that matches
                // none of them stays unhandled and is left for other readers.
                if (entry.name.equalsIgnoreCase("LeftOverbankManningsn")) {
                    entry.handled = true;
                    this.setLeftOverbankNValue(DoubleParameter.parse(entry.value));
                } else if (entry.name.equalsIgnoreCase("MainChannelManningsn")) {
                    entry.handled = true;
                    this.setMainChannelNValue(DoubleParameter.parse(entry.value));
                } else if (entry.name.equalsIgnoreCase("RightOverbankManningsn")) {
                    entry.handled = true;
                    this.setRightNValue(DoubleParameter.parse(entry.value));
                } else if (entry.name.equalsIgnoreCase("CrossSectionName")) {
                    entry.handled = true;
                    this.setSectionName(entry.value);
                } else if (entry.name.compareToIgnoreCase("station") == 0) {
                    entry.handled = true;
                    stationArray.element(stationCount++).set(entry.value);
                } else if (entry.name.compareToIgnoreCase("elevation") == 0) {
                    entry.handled = true;
                    elevationArray.element(elevationCount++).set(entry.value);
                }
            }
        }
        // if station coordinate values present, sets the table
        if (stationCount > 0 || elevationCount > 0) {
            this.setPoints(stationArray, elevationArray, this.getContext().getUnitSystem());
            this.updateTableName();
        }
    } // end of loadProperties()

    /**
     * Called when the state has been changed.
     */
    @Override
    protected void onChanged() {
        // Any state change invalidates the derived arrays before the superclass handles the
        // change.
        this.setDerived(false);
        super.onChanged();
    }

    /**
     * Read the station-elevation points from the assigned table.
     *
     * @return the number of points read
     */
    @Override
    protected int computeRows() {
        // Reloads the points from the assigned table, trying the name lookup when no reference
        // exists, and clears derived so that hydraulic calls use the new points. The raw arrays
        // take the table's local unit system.
        super.computeRows();
        TableData tableData = this.loadTable(true);
        this.setDerived(false);
        if (tableData != null) {
            this.pointCount = tableData.readPoints(this.stations, this.elevations);
            this.unitSystem = tableData.getUnitSystem();
        } else {
            // With no table, pointCount drops to 0, which validate reports, and warning 41047
            // names the reach element and its kind; the raw arrays keep their old contents.
            this.pointCount = 0;
            Object[] params = new Object[2];
            ReachElement element = this.getContext().getElement();
            params[0] = element.getName();
            params[1] = element.getKind().name();
            ErrorProcessor.notifyError(41047, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        return this.pointCount;
    } // end of computeRows()

    /**
     * Assign a table named like the parent element and store the points in it.
     *
     * @return 0
     */
    protected int updateTableName() {
        // Writes the current raw points into a table whose record name is made unique from the
        // reach element's name, and makes that name the section name. The table is sought first in
        // the registry and then by name in the point store catalog; when neither has it,
        // sectionName is reset to empty.
        this.unitSystem = this.getContext().getUnitSystem();
        DataCatalog catalog = ModelRegistry.getPointStore();
        this.sectionName = catalog.uniqueRecordName(PairedDataType.DISTANCE_ELEVATION_TABLE, this.getContext().getElement().getName());
        String title = this.getContext().getElement().getName() + " (" + this.getContext().getElement().getKind().name() + ")";
        TableData tableData = ModelRegistry.findPointAlt(this.sectionName, PairedDataType.DISTANCE_ELEVATION_TABLE);
        if (tableData == null) {
            tableData = catalog.getPairedDataByName(this.sectionName, PairedDataType.DISTANCE_ELEVATION_TABLE);
        }
        if (tableData != null) {
            tableData.setDescription(title);
            // The table units are labelled METERS for unit system 2 and FEET for any other,
            // matching the unitSystem just set from the context.
            if (this.getContext().getUnitSystem() == 2) {
                tableData.setUnits("METERS", "METERS", false);
                tableData.setModified(false);
                tableData.setValues(this.stations, this.elevations);
            } else {
                tableData.setUnits("FEET", "FEET", false);
                tableData.setModified(false);
                tableData.setValues(this.stations, this.elevations);
            }
            // After conversions are applied, note 41073 reports the table name, its units and the
            // element, and onChanged clears derived.
            DataCatalog.applyAllConversions(tableData);
            Object[] params = new Object[3];
            params[0] = tableData.getName();
            params[1] = tableData.getUnits().toString();
            params[2] = this.getContext().getElement().getName();
            ErrorProcessor.notifyError(41073, params,
                    ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            this.onChanged();
        } else {
            this.sectionName = "";
        }
        return 0;
    } // end of updateTableName()

    /**
     * Copy the points into metric working arrays and compute the
     * roughness values of the three subsections.
     *
     * @return 0
     */
    int deriveTables() {
        // In unit system 2 the values are copied unchanged. In any other system, stations and
        // elevations are both multiplied by the same factor from HecDataConversion, so the working
        // arrays share one unit.
        if (this.unitSystem == 2) {
            for (int i = 0; i < POINT_COUNT; i++) {
                this.stationValues[i] = this.stations.element(i).value();
                this.elevationValues[i] = this.elevations.element(i).value();
            }
        } else {
            double factor = HecDataConversion.conversionFactor(200, 100);
            for (int i = 0; i < POINT_COUNT; i++) {
                this.stationValues[i] = this.stations.element(i).value() * factor;
                this.elevationValues[i] = this.elevations.element(i).value() * factor;
            }
        }
        // Resetting to the sentinel forces minStation to find the lowest point again from the new
        // working arrays.
        this.minElevation = -Float.MAX_VALUE;
        // Example: with a ratio of 1.2 and a left N of 0.05, conveyanceWeights[0] is 0.06, and
        // computeHydraulics divides the left overbank's conveyance by it.
        this.conveyanceWeights[0] = this.nValueRatio.getRange().doubleValue() * this.getLeftOverbankNParam().getRange().doubleValue();
        this.conveyanceWeights[1] = this.nValueRatio.getRange().doubleValue() * this.getMainChannelNParam().getRange().doubleValue();
        this.conveyanceWeights[2] = this.nValueRatio.getRange().doubleValue() * this.getRightN().getRange().doubleValue();
        // Set only after both arrays and all three weights are ready, so a true flag always means
        // that the working data is complete.
        this.setDerived(true);
        return 0;
    } // end of deriveTables()

    /**
     * Get the derivation status.
     * <p>This is not a synchronized method, for internal use only.
     *
     * @return true if the table parameters were derived from saved points
     */
    private boolean isDerived() {
        return this.derived;
    } // end of isDerived()

    /**
     * Set the derivation status.
     * <p>This is not a synchronized method, for internal use only.
     *
     * @param flag the state to be set
     */
    private void setDerived(boolean flag) {
        this.derived = flag;
    } // end of setDerived()

    /**
     * Checks the component's internal structures.
     *
     * @return the number of errors found
     */
    @Override
    public int validate() {
        Object[] params;
        // Adds one to the superclass error count for each problem found and reports each problem
        // through the context. The point checks use pointCount from the last computeRows rather
        // than a fresh read of the table.
        int errors = super.validate();
        params = new Object[2];
        ReachElement element = this.getContext().getElement();
        params[0] = element.getName();
        params[1] = element.getKind().name();
        // An empty name is an error, but it does not stop the checks below.
        if (this.getSectionName().length() == 0) {
            this.getContext().reportError(41040, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        // Zero points, fewer than eight points, and the detailed checks are mutually exclusive, so
        // at most one of these branches reports.
        if (this.pointCount <= 0) {
            this.getContext().reportError(41066, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (this.pointCount < POINT_COUNT) {
            Object[] details = new Object[2];
            details[0] = this.getSectionName();
            details[1] = this.getContext().getElement().getName();
            this.getContext().reportError(41068, details, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else {
            // check missing values in points
            int missingCount = 0;
            for (int i = 0; i < this.pointCount; i++) {
                // -Float.MAX_VALUE marks a missing raw value. Each missing station and each
                // missing elevation is counted on its own, so one missing pair gives 2, yet only
                // one error is added to the count however many values are missing.
                if (this.stations.element(i).value() == -Float.MAX_VALUE) {
                    missingCount++;
                }
                if (this.elevations.element(i).value() == -Float.MAX_VALUE) {
                    missingCount++;
                }
            }
            if (missingCount > 0) {
                Object[] details = new Object[3];
                details[0] = this.getSectionName();
                details[1] = this.getContext().getElement().getName();
                details[2] = Integer.toString(missingCount);
                this.getContext().reportError(41069, details, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
            // valid stays true when the table cannot be loaded; the NullPointerException from a
            // null tableData is only logged, and no range error is raised.
            boolean valid = true;  // give it the benefit of the doubt here
            if ((this.getSectionName() != null) && (this.getSectionName().length() > 0)) {
                TableData tableData = this.loadTable(true);
                try {
                    // check for problems in the table
                    errors += tableData.countIssues();
                    // countIssues adds the table's own problem count to errors before its range
                    // check decides valid.
                    valid = tableData.isValidRange(2, 0);
                } catch (NullPointerException x) {
                    LOGGER.log(Level.WARNING, x, x::getMessage);
                }
            }
            if (!valid) {
                Object[] details = new Object[2];
                details[0] = this.getSectionName();
                details[1] = this.getContext().getElement().getName();
                this.getContext().reportError(41067, details, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }
        // Each N range is checked first for validity and then for a nonzero error code, so at most
        // one of the two errors is reported for each parameter.
        ParamRange p;
        p = this.getLeftOverbankNParam().getRange();
        if (!p.isValid()) {
            this.getContext().reportError(41041, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (p.getErrorCode() != 0) {
            this.getContext().reportError(41042, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        p = this.getMainChannelNParam().getRange();
        if (!p.isValid()) {
            this.getContext().reportError(41043, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (p.getErrorCode() != 0) {
            this.getContext().reportError(41044, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        p = this.getRightN().getRange();
        if (!p.isValid()) {
            this.getContext().reportError(41045, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else if (p.getErrorCode() != 0) {
            this.getContext().reportError(41046, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }
        return errors;
    } // end of validate()

    /**
     * Compute the top width for a stage value.
     *
     * @param stage the stage value (depth)
     *
     * @return the computed top width
     */
    @Override
    public double computeConveyance(double stage) {
        // Zero or negative depth returns 0 without deriving; otherwise the value returned is
        // result.topWidth, the sum of the wet segment widths.
        if (stage <= 0.0) {
            return 0.0;
        }
        if (!this.isDerived()) {
            this.deriveTables();
        }
        HydraulicResult result = new HydraulicResult();
        this.computeHydraulics(stage, result);
        return result.topWidth;
    } // end of computeConveyance()

    /**
     * Compute total wetted perimeter for a stage value.
     *
     * @param stage the stage value (depth)
     *
     * @return the computed wetted perimter
     */
    @Override
    public double computeArea(double stage) {
        // Returns result.wettedPerimeter, the wet segment lengths summed over the three
        // subsections; zero or negative depth returns 0.
        if (stage <= 0.0) {
            return 0.0;
        }
        if (!this.isDerived()) {
            this.deriveTables();
        }
        HydraulicResult result = new HydraulicResult();
        this.computeHydraulics(stage, result);
        return result.wettedPerimeter;
    } // end of computeArea()

    /**
     * Compute the change of flow per change of flow area for a stage value.
     *
     * @param stage the stage value (depth)
     *
     * @return the computed flow change per area change
     */
    @Override
    public double computeSlope(double stage) {
        // Estimates dQ/dA by a finite difference between the given depth and a depth 0.01 higher.
        // Both flows are the conveyance times the square root of the inherited energy slope.
        if (stage <= 0.0) {
            return 0.0;
        }
        if (!this.isDerived()) {
            this.deriveTables();
        }
        HydraulicResult result = new HydraulicResult();
        this.computeHydraulics(stage, result);
        double flow1 = result.conveyance * Math.sqrt(this.getEnergySlope());
        double area1 = result.area;
        double stage2 = stage + 0.01;
        // step down instead if a point elevation lies between the two stages
        double z0 = this.minStation();
        // If a working elevation from point 1 to point 7 lies between the two water surfaces, the
        // upper step would cross a change in the section's shape, so the second depth is taken
        // 0.01 below instead.
        for (int i = 1; i < POINT_COUNT; i++) {
            if (stage + z0 <= elevationValues[i] && stage2 + z0 >= elevationValues[i]) {
                stage2 = stage - 0.01;
            }
        }
        this.computeHydraulics(stage2, result);
        double flow2 = result.conveyance * Math.sqrt(this.getEnergySlope());
        double area2 = result.area;
        // Example: a flow of 10.0 at an area of 5.0 and a flow of 10.3 at an area of 5.1 give a
        // slope of 0.3 / 0.1 = 3.0.
        double slope = (flow2 - flow1) / (area2 - area1);
        // on a negative result, move up in stage until a non-negative result
        // is found or the stage is 1.0 above the given one
        if (slope < 0.0) {
            do {
                stage2 += 0.01;
                this.computeHydraulics(stage2, result);
                flow2 = result.conveyance * Math.sqrt(this.getEnergySlope());
                area2 = result.area;
                slope = (flow2 - flow1) / (area2 - area1);
            } while ((Math.abs(area2 - area1) < 1.0E-6) || ((slope < 0.0) && (Math.abs(stage2 - stage) < 1.0)));
        }
        return slope;
    } // end of computeSlope()

    /**
     * Compute average velocity for a stage value.
     *
     * @param stage the stage value (depth)
     *
     * @return the computed velocity
     */
    @Override
    public double computeVelocity(double stage) {
        // Mean velocity is the conveyance times the square root of the energy slope, divided by
        // the summed flow area.
        if (stage <= 0.0) {
            return 0.0;
        }
        if (!this.isDerived()) {
            this.deriveTables();
        }
        HydraulicResult result = new HydraulicResult();
        this.computeHydraulics(stage, result);
        double flow = result.conveyance * Math.sqrt(this.getEnergySlope());
        return flow / result.area;
    } // end of computeVelocity()

    /**
     * Compute total flow area for a stage value.
     *
     * @param stage the stage value (depth)
     *
     * @return the computed flow area
     */
    @Override
    public double computeFlowArea(double stage) {
        // Returns the flow area summed over the three subsections; zero or negative depth returns
        // 0.
        if (stage <= 0.0) {
            return 0.0;
        }
        if (!this.isDerived()) {
            this.deriveTables();
        }
        HydraulicResult result = new HydraulicResult();
        this.computeHydraulics(stage, result);
        return result.area;
    } // end of computeFlowArea()

    /**
     * Solve stage value for a flow value.
     *
     * @param flow the flow value to be met
     *
     * @return the solved stage value
     */
    @Override
    public double solveDepth(double flow) {
        // Derivation runs first so that stationValues holds scaled values for the width estimate
        // below; flows under 0.000001 return depth 0.
        if (!this.isDerived()) {
            this.deriveTables();
        }
        if (flow < 0.000001) {
            return 0.0;
        }
        // initial depth estimate from the main channel width
        double flow1 = flow / 1.5 / Math.max((this.stationValues[5] - this.stationValues[2]), 1.0);
        int iterations = 0;
        HydraulicResult result = new HydraulicResult();
        this.computeHydraulics(flow1, result);
        // Each residual is the target flow minus the flow computed at that depth, so the depth
        // sought is a root of the residual.
        double function1 = flow - (result.conveyance * Math.sqrt(this.getEnergySlope()));
        double flow2 = 1.1 * flow1;
        this.computeHydraulics(flow2, result);
        double function2 = flow - (result.conveyance * Math.sqrt(this.getEnergySlope()));
        double flow3 = 0.0;
        double maxError = 0.0;
        // maxIterations, dataContext and recordFields are inherited; each pass makes at most one
        // computeHydraulics call.
        while (iterations < this.maxIterations) {
            iterations++;
            // bisect when the root is bracketed by a wide interval, else use the secant step
            if (function1 * function2 < 0.0 && (flow1 > 2.0 * flow2 || flow2 > 2.0 * flow1)) {
                flow3 = 0.5 * (flow1 + flow2);
            } else {
                flow3 = flow2 - (function2 * (flow2 - flow1) / (function2 - function1));
            }
            // The solve stops when the new estimate lies within 0.001 of either current depth, and
            // flow3 is returned without a further evaluation.
            maxError = Math.min(Math.abs(flow3 - flow1), Math.abs(flow3 - flow2));
            if (maxError < 0.001) {
                break;  // leave the loop
            }
            this.computeHydraulics(flow3, result);
            double function3 = flow - (result.conveyance * Math.sqrt(this.getEnergySlope()));
            // Whenever the residuals change sign across a pair, the replacement keeps a sign
            // change between flow1 and flow2. Otherwise flow1 keeps whichever old point has the
            // smaller residual, and flow2 takes the new point.
            if (function2 * function3 < 0.0) {
                if (function1 * function2 < 0.0) {
                    flow1 = flow3;
                    function1 = function3;
                } else {
                    if (Math.abs(function1) > Math.abs(function2)) {
                        flow1 = flow2;
                        function1 = function2;
                    }
                    flow2 = flow3;
                    function2 = function3;
                }
            } else if (function1 * function2 < 0.0) {
                flow2 = flow3;
                function2 = function3;
            } else {
                if (Math.abs(function1) > Math.abs(function2)) {
                    flow1 = flow2;
                    function1 = function2;
                }
                flow2 = flow3;
                function2 = function3;
            }
        }
        // Running out of iterations increments dataContext and raises recordFields to the largest
        // final error seen; a solve that stops on its last allowed pass is counted here too.
        if (iterations == this.maxIterations) {
            this.dataContext++;
            if (maxError > this.recordFields) {
                this.recordFields = maxError;
            }
        }
        // A negative depth from a secant step is clipped to 0.
        if (flow3 < 0.0) {
            flow3 = 0.0;
        }
        return flow3;
    } // end of solveDepth()

    /**
     * Get the height of the minimum point on the cross section.
     *
     * @return the requested value
     */
    double minStation() {
        // Returns the lowest elevation of the working points, which every depth in this class is
        // measured from; it is computed once after each deriveTables call and then reused.
        if (!this.isDerived()) {
            this.deriveTables();
        }
        if (this.minElevation == -Float.MAX_VALUE) {
            this.minElevation = this.elevationValues[0];
            for (int i = 1; i < POINT_COUNT; i++) {
                this.minElevation = Math.min(this.minElevation, this.elevationValues[i]);
            }
        }
        return this.minElevation;
    } // end of minStation()

    /**
     * Fills result for a depth measured above the lowest point, so the water surface elevation is
     * stage plus that point. Each of the seven segments between consecutive points adds its
     * trapezoid area, its wet length and its wet width. At points 2, 5 and 7 a subsection closes,
     * and its Manning conveyance A·(A/P)^(2/3)/n is computed with n taken from conveyanceWeights.
     */
    void computeHydraulics(double stage, HydraulicResult result) {
        if (!this.isDerived()) {
            this.deriveTables();
        }
        // faktor stays 1.0 and multiplies every subsection's conveyance.
        double faktor = 1.0;
        double surface = stage + this.minStation();
        double[] areaValues = new double[3];
        double[] conveyanceValues = new double[3];
        double[] perimeterValues = new double[3];
        for (int i = 0; i < 3; i++) {
            areaValues[i] = 0.0;
            conveyanceValues[i] = 0.0;
            perimeterValues[i] = 0.0;
        }
        result.depth = stage;
        result.topWidth = 0.0;
        double wetLength = 0.0;
        double x0 = this.stationValues[0];
        double y0 = this.elevationValues[0];
        double x1 = this.stationValues[0];
        double y1 = this.elevationValues[0];
        int compoundIndex = 0;
        for (int i = 1; i < POINT_COUNT; i++) {   // we are stepping through the segments between the points we have to get area
            double wetDepth0;
            double wetDepth1;
            double lineWidth;
            // Each segment falls into one of three cases: the left end is wet, only the right end
            // is wet, or both ends are dry. A wet end whose neighbour is dry is cut at the water
            // surface by linear interpolation; in those cases the two elevations always differ, so
            // the interpolation never divides by zero.
            if (surface > this.elevationValues[i - 1]) {     // check if the surface is above the current left elevation
                x0 = this.stationValues[i - 1];   // set x,y coordinates to the starting point
                y0 = this.elevationValues[i - 1];
                wetDepth0 = surface - y0;
                if (surface > this.elevationValues[i]) {   // current point is also under water
                    x1 = this.stationValues[i];   // get the x,y coordinates for the next point
                    y1 = this.elevationValues[i];
                    wetDepth1 = surface - y1;
                } else {
                    wetDepth1 = 0.0;   // last point is out of the water
                    y1 = surface;      // y1 is set at the surface, find the x1 coordinate
                    // Example: points (0, 0) and (10, 10) with the surface at 4 give x1 = 0 + 10 ×
                    // 4 / 10 = 4, a wet width of 4 and an area of 0.5 × 4 × 4 = 8.
                    x1 = this.stationValues[i - 1] + (this.stationValues[i] - this.stationValues[i - 1]) * (y1 - this.elevationValues[i - 1]) / (this.elevationValues[i] - this.elevationValues[i - 1]);
                }
                lineWidth = Math.abs(x1 - x0);
            } else if (surface > this.elevationValues[i]) {    // left point is dry, right point is under water
                wetDepth0 = 0.0;
                y0 = surface;
                // Example: points (0, 10) and (10, 0) with the surface at 5 give x0 = 10 − 10 × (0
                // − 5) / (0 − 10) = 5, a wet width of 5 and an area of 0.5 × 5 × 5 = 12.5.
                x0 = this.stationValues[i] - (this.stationValues[i] - this.stationValues[i - 1]) * (this.elevationValues[i] - y0) / (this.elevationValues[i] - this.elevationValues[i - 1]);
                x1 = this.stationValues[i];
                y1 = this.elevationValues[i];
                wetDepth1 = surface - y1;
                lineWidth = Math.abs(x1 - x0);
            } else {
                wetDepth0 = 0.0;
                wetDepth1 = 0.0;
                lineWidth = 0.0;
            }
            // add any area defined
            if ((wetDepth0 + wetDepth1) > 0.0) {
                areaValues[compoundIndex] += 0.5 * (wetDepth0 + wetDepth1) * lineWidth;
                double dx = x0 - x1;
                double dy = y0 - y1;
                double length = Math.sqrt(dx * dx + dy * dy);
                wetLength += length;
                result.topWidth += lineWidth;
            }
            // end of a subsection: left overbank, main channel, right overbank
            if (i == 2 || i == 5 || i == 7) {
                perimeterValues[compoundIndex] = wetLength;
                if (wetLength > 0.0) {
                    conveyanceValues[compoundIndex] = (faktor / this.conveyanceWeights[compoundIndex]) * areaValues[compoundIndex] * Math.pow((areaValues[compoundIndex] / wetLength), 2.0 / 3.0);
                }
                compoundIndex++;
                wetLength = 0.0;
            }
        } // end of for loop at station points
        // Totals are plain sums over the subsections, so the conveyance is the sum of the three
        // subsection conveyances rather than a value computed over the whole section.
        result.conveyance = 0.0;
        result.area = 0.0;
        result.wettedPerimeter = 0.0;
        for (int i = 0; i < 3; i++) {
            result.conveyance += conveyanceValues[i];
            result.area += areaValues[i];
            result.wettedPerimeter += perimeterValues[i];
        }
    } // end of computeHydraulics()

    /**
     * Construct references to data tables for this component
     *
     * @param set target DataSet
     */
    @Override
    public void attachTables(DataSet set) {
        // A reference is added to the data set only when a name is set. Loading uses only the
        // existing reference, without a name search; when no table is resolved, or a
        // NullPointerException occurs while loading, the reference is made by name alone.
        super.attachTables(set);
        if (this.sectionName != null && this.sectionName.length() > 0) {
            DataReference ref;
            try {
                TableData tableData = this.loadTable(false);
                if (tableData != null) {
                    ref = new DataReference(set, this.sectionName, PairedDataType.DISTANCE_ELEVATION_TABLE, tableData);
                } else {
                    ref = new DataReference(set, this.sectionName, PairedDataType.DISTANCE_ELEVATION_TABLE);
                }
            } catch (NullPointerException x) {
                ref = new DataReference(set, this.sectionName, PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
            set.addReference(ref);
        }
    } // end of attachTables()

    /**
     * Rename a referenced table.
     * <p>This method should only be invoked when the old name
     * does in fact reference some object in this component.
     *
     * @param oldName the initial name of the table
     * @param newName the target name of the table
     * @param tableType the table type (key)
     *
     * @return count of successful renames
     */
    @Override
    public int renameTable(String oldName, String newName, PairedDataType tableType) {
        // A distance-elevation table whose old name matches this section's name under
        // DataComparators is renamed through setSectionName, which also resolves the new table and
        // notifies watchers, and that counts as one more change.
        int changes = super.renameTable(oldName, newName, tableType);
        if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE) && DataComparators.comparator().equals(oldName, this.getSectionName())) {
            this.setSectionName(newName);
            changes++;
        }
        return changes;
    } // end of renameTable()

    /**
     * Delete a referenced table.
     * <p>This method should only be invoked when the old name
     * does in fact reference some object in this component.
     *
     * @param oldName the initial name of the table
     * @param tableType the table type (key)
     *
     * @return count of successful removals
     */
    @Override
    public int removeTable(String oldName, PairedDataType tableType) {
        // Removing the matching table clears the name through setSectionName, which disposes the
        // reference and tells watchers that the new name is empty.
        int changes = super.removeTable(oldName, tableType);
        if (tableType.equals(PairedDataType.DISTANCE_ELEVATION_TABLE) && DataComparators.comparator().equals(oldName, this.getSectionName())) {
            this.setSectionName("");
            changes++;
        }
        return changes;
    }  // end of removeTable()

    /**
     * Provides a filtered view of the section children, so that
     * only those components that may change attached data table
     * references are found.
     *
     * @return a list of data source relays
     */
    private List<DataSourceChange> findSectionChildren() {
        // Only children that implement DataSourceChange are returned, because they are the ones
        // told when the table name changes.
        List<DataSourceChange> results = new ArrayList<>();
        DataSourceChange relay;
        for (BasinComponent component : this.getChildren()) {
            if (component instanceof DataSourceChange) {
                relay = (DataSourceChange) component;
                results.add(relay);
            }
        }
        return results;
    } // end of findSectionChildren()

    /**
     * Propagate changes related to attached data table references.
     *
     * @param changedName new name of the data table
     */
    private void notifyTableChanged(String changedName) {
        // mark changed
        ReachContext context = this.getContext();
        // The context may be null, in which case dirty marking is skipped, but child watchers are
        // still told the new name, even when it is empty.
        if (context != null) {
            context.markDirty();
        }
        // notify interested watchers that a data table name must change
        for (DataSourceChange watcher : this.findSectionChildren()) {
            watcher.onTableRenamed(changedName);
        }
    }

    /**
     * Called by the parameter to indiate a change in state.
     *
     * @param parameter the parameter whose state has changed
     */
    @Override
    protected void onParameterChanged(Parameter2<?> parameter) {
        // Each section parameter's change is forwarded to the matching context callback, and a
        // ratio change only marks the context dirty; without a context, or for a key that is not a
        // SectionParameter, nothing happens.
        ReachContext context = this.getContext();
        if (context == null) {
            return;
        }
        if ((parameter.getKey() instanceof SectionParameter)) {
            SectionParameter param = (SectionParameter) parameter.getKey();
            switch (param) {
                case ENERGY_SLOPE:
                    context.onEnergySlopeChanged(parameter);
                    break;
                case LENGTH:
                    context.onLengthChanged(parameter);
                    break;
                case LEFT_MANNINGS_N:
                    context.onLeftOverbankNChanged(parameter);
                    break;
                case MANNINGS_N:
                    context.onMainChannelNChanged(parameter);
                    break;
                case RIGHT_MANNINGS_N:
                    context.onRightOverbankNChanged(parameter);
                    break;
                case N_VALUE_RATIO:
                    context.markDirty();
                    break;
                default:
                    break;
            }
        }
    } // end of onParameterChanged

    /**
     * Sets a numeric parameter value.
     *
     * @param parameter the parameter to be set
     * @param value the value to be set
     *
     * @return the number of successful property settings
     */
    @Override
    public int setParameterValue(Parameter2<?> parameter, HecDouble value) {
        // errors counts successful settings: 1 for any handled section parameter and 0 for a key
        // that is not a SectionParameter. Any other SectionParameter value throws
        // IllegalArgumentException.
        int errors = 0;
        if ((parameter.getKey() instanceof SectionParameter)) {
            SectionParameter param = (SectionParameter) parameter.getKey();
            switch (param) {
                case ENERGY_SLOPE:
                    this.setEnergySlopeValue(value);
                    errors++;
                    break;
                case LENGTH:
                    this.setLengthValue(value);
                    errors++;
                    break;
                case LEFT_MANNINGS_N:
                    this.setLeftOverbankNValue(value);
                    errors++;
                    break;
                case MANNINGS_N:
                    this.setMainChannelNValue(value);
                    errors++;
                    break;
                case RIGHT_MANNINGS_N:
                    this.setRightNValue(value);
                    errors++;
                    break;
                case N_VALUE_RATIO:
                    this.setNValueRatioValue(value);
                    errors++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + param);
            }
        }
        return errors;
    } // end of setParameterValue()

    /**
     * Updates the internal structures to reflect a change in state.
     *
     * @param component the newly added component
     */
    @Override
    protected void updateReferences(RouteMethod component) {
        this.lock.lock();

        try {
            // After the superclass update, the keys of both overbank N parameters are cast to
            // SectionParameter and updated, all while the lock is held.
            super.updateReferences(component);
            ((SectionParameter) this.leftOverbankN.getKey()).updateReferences(component);
            ((SectionParameter) this.rightOverbankN.getKey()).updateReferences(component);
        } finally {
            this.lock.unlock();
        }
    } // end of updateReferences()

    /**
     * Returns the range for the named parameter.
     *
     * @param parameter the target parameter
     *
     * @return the range object of that parameter
     */
    @Override
    public ParamRange getParameterValue(Parameter2<?> parameter) {
        // A key that is not a SectionParameter yields a new default ParamRange instead of an
        // exception; the getters of this class build new ranges rather than handing out the
        // parameter's own.
        ParamRange range = new ParamRange();
        if ((parameter.getKey() instanceof SectionParameter)) {
            SectionParameter param = (SectionParameter) parameter.getKey();
            switch (param) {
                case ENERGY_SLOPE:
                    range = this.getEnergySlopeRange();
                    break;
                case LENGTH:
                    range = this.getLengthRange();
                    break;
                case LEFT_MANNINGS_N:
                    range = this.getLeftOverbankN();
                    break;
                case MANNINGS_N:
                    range = this.getMainChannelN();
                    break;
                case RIGHT_MANNINGS_N:
                    range = this.getRightOverbankN();
                    break;
                case N_VALUE_RATIO:
                    range = this.getNValueRatio();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + param);
            }
        }
        return range;
    } // end of getParameterValue()

    /**
     * Returns the roughness parameters of the component rows.
     *
     * @return list of parameters by row index
     */
    @Override
    public List<DoubleParameter> getRowParameters() {
        // Callers index this list by position: left overbank at 0, main channel at 1, right
        // overbank at 2.
        List<DoubleParameter> results = new ArrayList<>();
        results.add(this.getLeftOverbankNParam());  // row 1
        results.add(this.getMainChannelNParam());   // row 2
        results.add(this.getRightN());              // row 3
        return results;
    } // end of getRowParameters()

    /**
     * Returns a list of all parameters for the element.
     *
     * @return list of parameters by row index
     */
    @Override
    public List<Parameter2<?>> getAllParameters() {
        // The energy slope comes first, followed by the three N values; the length and the ratio
        // are not included.
        List<Parameter2<?>> results = new ArrayList<>();
        results.add(this.getEnergySlopeParameter()); // row 0
        results.add(this.getLeftOverbankNParam());   // row 1
        results.add(this.getMainChannelNParam());    // row 2
        results.add(this.getRightN());               // row 3
        return results;
    } // end of getAllParameters()

    /**
     * Returns a list of parameters for the component table.
     *
     * @return list of parameters by row index
     */
    @Override
    public List<DoubleParameter> getTableParameters() {
        // Only the N value ratio is exposed for the component table.
        List<DoubleParameter> results = new ArrayList<>();
        results.add(this.getNValueRatioParam());       // row 0
        return results;
    } // end of getTableParams()

}  // end of EightPointSection class
