/*
 * Models a dam top whose crest follows a distance-elevation cross-section, and computes the
 * overflow across it. The cross-section is found by name in one of three ways: through a
 * CrossSectionLink, through the model registry, or, in loadData, by reading it from the project
 * DSS file and saving it as a new catalog table. loadData fills stations, elevations and
 * unitSystem. computeStorageTable, run from refresh, turns those points into sorted unique heights
 * with the crest width at each one. computeOverflowFlow and integrateOverflow then sum weir flow
 * over the horizontal strips between heights, so loadData and refresh must run before any flow is
 * computed.
 */
package hms.model.basin.hydraulics;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleContainer;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.R;
import hms.model.ModelException;

/**
 * Dam top whose crest follows the elevations of a distance-elevation cross-section.
 */
public class NonLevelDamTop extends HydraulicElement {
    /**
     * Used only to log exceptions that validate catches and then continues past.
     */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(NonLevelDamTop.class.getName());

    /** Overflow coefficient. */
    private static final hms.model.DoubleParameter overflowCoefficientParam = new hms.model.DoubleParameter(NonLevelDamTopParameterType.OVERFLOW_COEFFICIENT,
            new hms.ParamRange(0.0, 100.0, 4, hms.Dimension2.OTHER_DIMENSION, "M^0.5/S", "FT^0.5/S"));

    /**
     * Prototype parameters that createParameter searches by name; filled once by the static block
     * below.
     */
    private static final java.util.List<hms.model.Parameter2<?>> parameters = new java.util.ArrayList<>();

    static {
        parameters.add(overflowCoefficientParam);
    }

    /* Top cross section name. */
    protected String topCrossSection;

    /* The station data of the top cross section. */
    protected hec.heclib.util.HecDoubleArray stations;

    /* The elevation data of the top cross section. */
    protected hec.heclib.util.HecDoubleArray elevations;

    /* The unit system of the top cross section. */
    protected int unitSystem;

    /* The top cross section link object. */
    private CrossSectionLink crossSectionLink;

    /** The pairs of storage values. Will be in base units at time of use. */
    protected double[] storage;

    /** The pairs of elevation values. Will be in base units at time of use. */
    protected double[] heights;

    /** The number of pairs of data points in storage and heights. */
    protected int pointCount;

    /** The maximum elevation point. */
    protected double maxElevation;

    /**
     * Constructor
     *
     * @param context simulation context.
     */
    public NonLevelDamTop(hms.model.basin.SimulationContext context) {
        super(context);
        int units = context.getUnitSystem();

        // Built from the shared prototype, using the unit system of the simulation context.
        overflowCoefficient = new hms.model.DoubleParameter(overflowCoefficientParam, units);

        topCrossSection = "";
        // unitSystem 0 means no cross-section data has been loaded yet; convertUnits does nothing
        // while it is 0.
        unitSystem = 0;
        stations = null;
        elevations = null;
        storage = null;
        heights = null;
        pointCount = 0;
        crossSectionLink = null;
    }

    /**
     * clone-style constructor
     *
     * @param object The object to clone.
     * @param context The context in which the copy will be used.
     **/
    public NonLevelDamTop(NonLevelDamTop object, hms.model.basin.SimulationContext context) {
        super(object, context);

        topCrossSection = object.topCrossSection;
        // Only the name is copied; the point arrays and derived tables start empty and must be
        // rebuilt on this copy by loadData and refresh.
        unitSystem = 0;
        stations = null;
        elevations = null;
        storage = null;
        heights = null;
        pointCount = 0;
        crossSectionLink = null;

        if ((topCrossSection != null) && (topCrossSection.length() > 0)) {
            // The lookup runs on the source object, so its existing link supplies the table if it
            // has one; otherwise the registry is searched by name.
            hms.model.data.TableData ref = object.findCrossSectionData(true);
            if (ref != null) {
                crossSectionLink = new CrossSectionLink(this, ref);
            }
        }
    }

    /**
     * Dispose method to be called when deallocating. Releases the cross-section link.
     */
    @Override
    public void dispose() {
        // The link is released before the parent dispose runs, and the field is cleared so a
        // repeated call skips this step.
        if (crossSectionLink != null) {
            crossSectionLink.dispose();
            crossSectionLink = null;
        }

        /* Parent dispose is called last */
        super.dispose();
    }

    /*
     * Finds the cross section data for the top cross-section.
     */
    private hms.model.data.TableData findCrossSectionData(boolean fixIfNeeded) {
        hms.model.data.TableData clone = null;
        try {
            // A missing link shows up as a NullPointerException here; with fixIfNeeded the table
            // is then looked up in the registry by name, otherwise null is returned.
            clone = crossSectionLink.getData();
        } catch (NullPointerException np) {
            if (fixIfNeeded) {
                clone = hms.model.data.ModelRegistry.findPointAlt(topCrossSection, hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
        }
        return clone;
    }

    /**
     * Index set method
     *
     * @param number The index of the object within the parent's set of similar objects.
     **/
    @Override
    public void setOrder(int number) {
        super.setOrder(number);
        // Keeps the measurement parameter's index equal to the element order, since
        // getParameterValue and setParameterValue match parameters by index.
        getMeasurementParameter().setIndex(number);
    }

    /**
     * Sets the top cross-section name
     *
     * @param name the name of the top cross-section
     */
    public void setTopCrossSection(String name) {
        boolean changed = false;
        lock.lock();
        try {
            // A name equal to the current one under the name comparator returns here with changed
            // still false, so the link is not rebuilt and nobody is notified.
            if ((topCrossSection != null) && (name != null) && (hms.model.data.DataComparators.getNameComparator().compare(topCrossSection, name) == 0)) {
                return;
            }

            changed = true;
            topCrossSection = name;
            // Any change always drops the old link; a new one is made only if the registry holds a
            // table of that name, so an unknown name leaves the element unlinked.
            if (crossSectionLink != null) {
                crossSectionLink.dispose();
                crossSectionLink = null;
            }

            if ((topCrossSection != null) && (topCrossSection.length() > 0)) {
                hms.model.data.TableData source = hms.model.data.ModelRegistry.findPointAlt(topCrossSection,
                        hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE);
                if (source != null) {
                    crossSectionLink = new CrossSectionLink(this, source);
                }
            }
        }
        finally {
            lock.unlock();
            // Notification runs after the lock is released, and only when the name actually
            // changed.
            if (changed) {
                notifyLinked();
            }
        }
    }

    /**
     * @param units The basin's unit system.
     **/
    @Override
    synchronized public void setUnits(int units) {
        super.setUnits(units);
        // The hydraulic basin switches to the new system, then the loaded station and elevation
        // points are converted in place; the storage table is not rebuilt here.
        basin.setUnits(units);
        convertUnits(units);
    }

    /**
     * Get the top cross section identifier.
     *
     * @return the top cross section name
     */
    public String getTopCrossSection() {
        lock.lock();
        try {
            return topCrossSection;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public ControlStructureComponent getElementType() {
        return ControlStructureComponent.NON_LEVEL_DAM_TOP;
    }

    @Override
    public int validate() {
        // Returns the number of errors, starting from the parent's count; the unclosed-section
        // warning is reported but not counted.
        int count = super.validate();
        // Top cross-section validation
        if (getTopCrossSection().length() == 0) {
            Object[] args = {Integer.toString(getIndex()), getOwner().getName()};
            getOwner().reportError(41220, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
            count++;
        } else if (loadData() != 0) {
            Object[] args = {getTopCrossSection(), Integer.toString(getIndex()), getOwner().getName(), getOwner().getBasinModel().name()};
            getOwner().reportError(41221, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
            count++;
        }

        // table data
        if (pointCount <= 0) {
            // A count of 0 or less, from a failed load or an empty table, is reported as an error.
            Object[] args = {getTopCrossSection()};
            getOwner().reportError(41223, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
            count++;
        } else if (pointCount < 8) {
            Object[] args = {getTopCrossSection(), Integer.toString(getIndex()), getOwner().getName()};
            getOwner().reportError(41225, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
            count++;
        } else {
            boolean ascending = true;
            boolean closable = true;
            if ((getTopCrossSection() != null) && (getTopCrossSection().length() > 0)) {
                // Table must be in ascending order
                hms.model.data.TableData cs = findCrossSectionData(true);
                try {
                    count += cs.validate();
                    ascending = cs.isAscending(2, 0);
                    hec.heclib.util.HecDoubleArray x = new hec.heclib.util.HecDoubleArray();
                    hec.heclib.util.HecDoubleArray y = new hec.heclib.util.HecDoubleArray();
                    cs.getValues(x, y);
                    // The section counts as closable only when its first and last elevations are
                    // equal, for example 105 at both ends; otherwise a warning is issued.
                    if (!y.element(0).equals(y.element(y.numberElements() - 1))) {
                        closable = false;
                    }
                } catch (NullPointerException npe) {
                    logger.log(java.util.logging.Level.WARNING, npe, npe::getMessage);
                }
            }

            if (!ascending) {
                Object[] args = {getTopCrossSection(), Integer.toString(getIndex()), getOwner().getName()};
                getOwner().reportError(41224, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
                count++;
            }

            if (!closable) {
                Object[] args = {getTopCrossSection(), Integer.toString(elementNumber), getOwner().getName()};
                getOwner().reportError(41227, args, hms.ErrorLevel.WARNING, hms.ErrorDestination.DISPLAYLIST);
            }

            // Check the minimum elevation against the sediment lowest
            // flow surface elevation.
            try {
                // A ClassCastException, raised when the owner or its sediment parameters are not
                // the expected types, skips both sediment checks and is only logged.
                hms.model.basin.sediment.SedimentParameters params = getOwner()
                        .getSedimentParameters();
                double lfe = params.getLowestElevation(2);
                double mve = elevations.absoluteMinimum().value();
                // Elevations not in unitSystem 2 are scaled by a conversion factor, so they are
                // compared on the same basis as the sediment elevations fetched with argument 2.
                if (unitSystem != 2) {
                    mve *= HecDataConversion.conversionFactor(200, 100);
                }
                // The value -3.4028234663852886E38 on either side means no value and turns the
                // test off; an error arises only when the crest's lowest point lies below the
                // lowest sediment flow surface.
                if ((lfe != UNDEFINED) && (mve != UNDEFINED) && (mve < lfe)) {
                    Object[] args = {Integer.toString(elementNumber), element.getName()};
                    getOwner().reportError(41229, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
                    count++;
                }

                // Check the maximum elevation against the sediment highest
                // flow surface elevation.
                double hfe = params.getHighestElevation(2);
                double mxve = elevations.absoluteMaximum().value();
                if (unitSystem != 2) {
                    mxve *= HecDataConversion.conversionFactor(200, 100);
                }
                // Same rule at the top: an error arises only when the crest's highest point lies
                // above the highest sediment flow surface.
                if ((hfe != UNDEFINED) && (mxve != UNDEFINED) && (mxve > hfe)) {
                    Object[] args = {Integer.toString(getIndex()), getOwner().getName()};
                    getOwner().reportError(41228, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
                    count++;
                }
            } // end try
            catch (ClassCastException cce) {
                logger.log(java.util.logging.Level.WARNING, cce, cce::getMessage);
            } // end catch
        } // end else

        return count;
    }

    /**
     * Refresh cached state. Refresh the storage tables.
     **/
    @Override
    public void refresh() {
        super.refresh();
        // Needs the arrays that loadData filled; if the shape is rejected this throws
        // ModelException2 and the basin units below are not updated.
        computeStorageTable();
        basin.setUnits(getMeasurementParameter().getUnitSystem());
    }

    /**
     * Set enabled
     *
     * @param enableFlag if true the element is enabled.
     */
    @Override
    public void setEnabled(boolean enableFlag) {
        super.setEnabled(enableFlag);
    }

    /**
     * Attach a data set
     *
     * @param set the data set
     */
    @Override
    public void attach(hms.model.data.DataSet set) {
        super.attach(set);
        if ((topCrossSection != null) && (topCrossSection.length() > 0)) {
            hms.model.data.DataReference ref = null;
            try {
                // Called without rebuilding the link (fixIfNeeded false): the reference carries
                // the linked table when one exists, and otherwise only its name and type.
                hms.model.data.TableData cd = findCrossSectionData(false);
                if (cd != null) {
                    ref = new hms.model.data.DataReference(set, topCrossSection, hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE, cd);
                } else {
                    ref = new hms.model.data.DataReference(set, topCrossSection, hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE);
                }
            } catch (NullPointerException ne) {
                ref = new hms.model.data.DataReference(set, topCrossSection, hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
            // A reference is added only when a cross-section name is set.
            set.addReference(ref);
        }
    }

    /**
     * Check whether the stage rises above the highest point of the top.
     *
     * @param time The time step.
     * @param stage the water surface elevation
     * @return -1 if the stage is above the maximum elevation, otherwise 0.
     */
    @Override
    public int checkOverflow(java.time.LocalDateTime time, double stage) {
        int returnValue = 0;
        // A stage equal to maxElevation is still accepted; anything higher is reported and
        // signalled by returning -1. The time argument plays no part in the check.
        if (stage > maxElevation) {
            Object[] args = {Integer.toString(elementNumber), getOwner().getName()};
            hms.ErrorProcessor.notifyError(41230, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
            returnValue = -1;
        }

        return returnValue;
    }

    /**
     * Compute the overflow flow.
     *
     * @param stage The upstream water surface elevation.
     * @return The overflow based on the current head
     */
    @Override
    public double computeOverflowFlow(double stage) {
        // check for invalid stage
        if (stage == UNDEFINED) {
            // The invalid-stage marker is passed straight through rather than used in arithmetic.
            return UNDEFINED;
        }

        // Calculate flow over strips.
        double of = 0.0;
        // Each i covers the strip between heights[i-1] and heights[i]. heights[0] repeats
        // heights[1], so strip 1 has zero height and adds the width lying at the lowest elevation,
        // with head measured from that elevation.
        for (int i = 1; i <= pointCount; i++) {
            if (stage > heights[i - 1]) {
                // p is the wetted fraction of the strip: 1 when the stage is at or above the
                // strip's top, otherwise linear in stage. gh is the midpoint of the wetted part
                // and sets the head.
                double p = stage < heights[i] ? (stage - heights[i - 1]) / (heights[i] - heights[i - 1]) : 1.0;
                // Example with heights 100, 100, 105 and widths 0, 0, 20 at stage 103: strip 2
                // gives p = 3/5 = 0.6, gh = 100 + 0.5*0.6*5 = 101.5, head 1.5, width 0.6*20 = 12,
                // and flow weirCoefficient*12*1.5^1.5.
                double gh = heights[i - 1] + 0.5 * p * (heights[i] - heights[i - 1]);
                double overHead = stage - gh;
                double areaOverDrop = p * (storage[i] - storage[i - 1]);
                // When a storage curve exists, the amount by which its value at gh exceeds the
                // strip's base width is taken off the strip width, which never drops below zero.
                if (storageCurve != null) {
                    double areaUnderDrop = storageCurve.interpolate(gh) - storage[i - 1];
                    if (areaUnderDrop > 0.0) {
                        areaOverDrop -= areaUnderDrop;
                        if (areaOverDrop < 0.0) {
                            areaOverDrop = 0.0;
                        }
                    }
                }

                // Weir formula per strip: coefficient times wetted width times head to the power
                // 1.5.
                of += weirCoefficient * areaOverDrop * Math.pow(overHead, 1.5);
            }
        }
        // Adjust for submerged weir
        setOverflowFlow(of);
        // The free-flow total is stored first. Only a positive total goes through
        // adjustOverflowFlow, which receives it in a mutable container and may replace it; the
        // stored value is what gets returned.
        if (of > 0.0) {
            doubleContainer drowned = new doubleContainer();
            drowned.value = of;
            adjustOverflowFlow(stage, drowned);
            setOverflowFlow(drowned.value);
        }

        return getOverflowValue();
    }

    /**
     * @param element the non-level top
     **/
    @Override
    synchronized public void copyFrom(HydraulicComponent element) {
        // Sources of any other type are silently ignored. The name goes through
        // setTopCrossSection, so the link is rebuilt and linked elements are notified.
        if (element instanceof NonLevelDamTop) {
            super.copyFrom(element);
            NonLevelDamTop source = (NonLevelDamTop) element;
            this.setTopCrossSection(source.getTopCrossSection());
        }
    }

    /**
     * Write the non-level dam top component.
     *
     * @param writer the print writer
     */
    @Override
    public synchronized void write(java.io.PrintWriter writer) {
        super.write(writer);
        // The cross-section line follows the parent's lines, and the closing line ends this
        // component's block.
        writer.println("     Top Cross-Section: " + topCrossSection);
        writer.println("     End Dam Top:");
    }

    /**
     * Read basin level component properties.
     *
     * @param properties a collection of name and value pairs to be interpreted.
     **/
    @Override
    public void readProperties(java.util.List<hms.util.PropertyEntry> properties) {
        super.readProperties(properties);
        // Read the remaining properties
        int size = properties.size();
        for (int index = 0; index < size; index++) {
            hms.util.PropertyEntry entry = properties.get(index);
            // Entries the parent already consumed are skipped; matched entries are marked used so
            // later readers skip them.
            if (!entry.used) {
                if (entry.key.compareToIgnoreCase("topcross-section") == 0) {
                    this.setTopCrossSection(entry.value);
                    entry.used = true;
                } else if (entry.key.compareToIgnoreCase("endDamTop") == 0) {
                    entry.used = true;
                    break; // end of element
                } else if (entry.key.compareToIgnoreCase("end") == 0) {
                    entry.used = true;
                }
            } // end if
        } // end for
    }

    /**
     * Load data from the table data or the DSS file if needed.
     **/
    protected int loadData() {
        // Returns 0 on success, and -1 only when neither a table nor a DSS record supplies any
        // points. The arrays are created once and refilled on later calls.
        hms.model.data.TableData ref = findCrossSectionData(true);
        if (stations == null) {
            stations = new hec.heclib.util.HecDoubleArray();
        }
        if (elevations == null) {
            elevations = new hec.heclib.util.HecDoubleArray();
        }
        if (ref != null) {
            // With a table, the point count and the table's local unit system come straight from
            // it.
            pointCount = ref.getValues(stations, elevations);
            unitSystem = ref.getContainer().localUnitSystem();
        } else {
            // Otherwise the points are read from the project DSS file. The path is built from the
            // element name, the elevation C part and the basin model name, with blank D and E
            // parts.
            hec.heclib.dss.HecPairedData paired = new hec.heclib.dss.HecPairedData();
            paired.setDSSFileName(hms.model.data.ModelRegistry.getProject().projectDSSFileName());
            paired.setBPart(element.getName());
            paired.setCPart(hms.model.data.DataComparators.getElevationCPart());
            paired.setDPart(" ");
            paired.setEPart(" ");
            paired.setFPart(getOwner().getBasinModel().name());
            pointCount = paired.read(stations, elevations);
            if (pointCount <= 0) {
                Object[] args = {element.getName(), element.getBasinModel().name()};
                hms.ErrorProcessor.notifyError(41222, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
                return -1;
            }
            String unitsX = paired.unitsX();
            // Station units reported in feet mark the data as unitSystem 1; any other units become 2.
            if ((unitsX.compareToIgnoreCase("ft") == 0) || (unitsX.compareToIgnoreCase("feet") == 0)) {
                unitSystem = 1;
            } else {
                unitSystem = 2;
            }

            // create a new data object to hold it
            hms.model.data.DataCatalog cache = hms.model.data.ModelRegistry.getPointStore();
            // The DSS data is saved as a new catalog table under a unique name derived from the
            // element name. topCrossSection is assigned directly, so no link is made and linked
            // elements are not notified; if no table can be found or created, the name is cleared.
            topCrossSection = cache.createUniqueName(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE, element.getName());
            String fullName = getOwner().getName() + " (" + getOwner().getBasinModel().name() + ")";
            ref = cache.find(topCrossSection, hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE);
            if (ref == null) {
                ref = cache.create(topCrossSection, hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
            if (ref != null) {
                ref.setDescription(fullName);
                ref.setUnits(paired.unitsX(), paired.unitsY(), false);
                ref.setValues(stations, elevations);
                hms.model.data.DataCatalog.save(ref);
            } else {
                topCrossSection = "";
            }
        }
        return 0;
    }

    /*
     * Compute the storage table.
     */
    private void computeStorageTable() {
        // The old tables are cleared first, so a rejected shape below leaves storage and heights
        // null.
        storage = null;
        heights = null;

        // Cross-sections are assumed to be convex, i.e. no valleys.
        // If more than one point lies above the left end of the table,
        // the cross-section is rejected.
        int peakLeft = 0;
        // Counts points higher than the left end; one is allowed, two or more reject the section.
        // For example, elevations 100, 105, 106, 100 have two points above 100 and are rejected.
        for (int i = 1; i < pointCount; i++) {
            if (elevations.element(i).greaterThan(elevations.element(0))) {
                peakLeft++;
            }
        }
        if (peakLeft > 1) {
            Object[] args = {topCrossSection, Integer.toString(elementNumber), element.getName()};
            hms.ErrorProcessor.notifyError(41226, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(41226, args));
        }
        // check the right of the table
        int peakRight = 0;
        // Same test against the right end of the table.
        for (int i = pointCount - 2; i >= 0; i--) {
            if (elevations.element(i).greaterThan(elevations.element(pointCount - 1))) {
                peakRight++;
            }
        }
        if (peakRight > 1) {
            Object[] args = {topCrossSection, Integer.toString(elementNumber), element.getName()};
            hms.ErrorProcessor.notifyError(41226, args, hms.ErrorLevel.ERROR, hms.ErrorDestination.DISPLAYLIST);
            throw new ModelException(ErrorProcessor.getMessage(41226, args));
        }

        // Create the storage and height arrays for trapezoidal integration.
        storage = new double[pointCount + 1];
        heights = new double[pointCount + 1];

        // The first height is the elevation of the first station.
        heights[0] = elevations.element(0).value();

        // Build the remaining heights.
        int heightCount = 1;
        // Insertion sort into heights[0..heightCount-1]: a larger value is appended, a smaller one
        // is inserted before the first higher entry, and an equal one is dropped. For example,
        // elevations 105, 100, 105 give heights 100, 105 with heightCount 2.
        for (int j = 1; j < pointCount; j++) {
            double y = elevations.element(j).value();
            if (y > heights[heightCount - 1]) {
                heights[heightCount++] = y;
            } else {
                for (int k = 0; k < heightCount; k++) {
                    if (y < heights[k]) {
                        // Add the elevation to the sorted list.
                        for (int l = heightCount - 1; l >= k; l--) {
                            heights[l + 1] = heights[l];
                        }
                        heights[k] = y;
                        heightCount++;
                        break;
                    } else if (y == heights[k]) {
                        // Ignore duplicate elevations.
                        break;
                    }
                }
            }
        }

        // Shift the heights up one place, keeping the lowest elevation in the first slot.
        for (int m = pointCount; m > 0; m--) {
            // After the shift, heights[1..heightCount] hold the sorted values and heights[0] still
            // equals the lowest, for example 100, 100, 105.
            heights[m] = heights[m - 1];
        }

        // Calculate the storage arrays at each height.
        storage[0] = 0.0;
        // storage[i] is the total horizontal length of the section at or below heights[i].
        // Segments with both ends at or below count fully; a segment crossing the height adds its
        // low part by linear interpolation. Stations 0, 10, 20 with elevations 105, 100, 105 give
        // 0 at height 100 and 20 at height 105.
        for (int i = 1; i <= heightCount; i++) {
            storage[i] = 0.0;
            for (int j = 1; j < pointCount; j++) {
                if (elevations.element(j).value() <= heights[i]) {
                    if (elevations.element(j - 1).value() <= heights[i]) {
                        storage[i] += (stations.element(j).value() - stations.element(j - 1).value());
                    } else {
                        double p = (stations.element(j).value() - stations.element(j - 1).value()) * (heights[i] - elevations.element(j).value())
                                / (elevations.element(j - 1).value() - elevations.element(j).value());
                        storage[i] += p;
                    }
                } else {
                    if (elevations.element(j - 1).value() <= heights[i]) {
                        double p = (stations.element(j).value() - stations.element(j - 1).value()) * (heights[i] - elevations.element(j - 1).value())
                                / (elevations.element(j).value() - elevations.element(j - 1).value());
                        storage[i] += p;
                    }
                }
            }
        }
        // From here on, pointCount is the number of unique heights rather than the number of
        // stations, and that is what both flow loops iterate over.
        pointCount = heightCount;

        /* Convert data to our base units. */
        if (unitSystem == 1) {
            // Only data flagged as unitSystem 1 is converted, over heightCount+1 entries of each
            // array.
            HecDataConversion.convertDoubleUnits(storage, pointCount + 1, 200, 100);
            HecDataConversion.convertDoubleUnits(heights, pointCount + 1, 200, 100);
        }

        // The maximum elevation is the largest value in the height array.
        maxElevation = heights[0];
        for (int i = 1; i < heights.length; i++) {
            if (heights[i] > maxElevation) {
                maxElevation = heights[i];
            }
        }
    }

    /**
     * Convert the station and elevation data to the specified unit system (english or metric).
     *
     * @param unitSystem the unit system to use.
     */
    protected void convertUnits(int unitSystem) {
        // Does nothing when the data is already in the requested system or nothing has been
        // loaded. unitSystem becomes non-zero only in loadData, which allocates both arrays first.
        if ((this.unitSystem != unitSystem) && (this.unitSystem != 0)) {
            hms.ParamRange range = null;
            int count = stations.numberElements();
            if (count > 0) {
                // Each value is converted in place as a length, from the stored system to the
                // requested one.
                range = new ParamRange(R.LENGTH, element.getUnitSystem());
                range.setUnitSystem(this.unitSystem);
                for (int i = 0; i < count; i++) {
                    range.setValue(stations.element(i));
                    stations.element(i).set(range.convertTo(unitSystem));
                }
            }

            count = elevations.numberElements();
            if (count > 0) {
                range = new ParamRange(R.LENGTH, element.getUnitSystem());
                range.setUnitSystem(this.unitSystem);
                for (int i = 0; i < count; i++) {
                    range.setValue(elevations.element(i));
                    elevations.element(i).set(range.convertTo(unitSystem));
                }
            }
            // Recording the new system stops a repeated call from converting the values twice.
            this.unitSystem = unitSystem;
        }
    }

    /*
     * Calculate overflow from top using the indicated head, scaling each strip by the
     * submergence factor for the tailwater.
     */
    @Override
    protected double integrateOverflow(double head) {
        // check for invalid head
        if (head == UNDEFINED) {
            return UNDEFINED;
        }

        // Calculate flow over strips.
        double overflow = 0.0;
        // Strip geometry and head come from the current stage, not from the head argument; head
        // only feeds the submergence factor, which scales each strip by its own midpoint elevation
        // gh.
        double stage = getCurrentStage();
        for (int i = 1; i <= pointCount; i++) {
            if (stage > heights[i - 1]) {
                double p = stage < heights[i] ? (stage - heights[i - 1]) / (heights[i] - heights[i - 1]) : 1.0;
                double gh = heights[i - 1] + 0.5 * p * (heights[i] - heights[i - 1]);
                double overHead = stage - gh;

                double areaOverDrop = p * (storage[i] - storage[i - 1]);
                if (storageCurve != null) {
                    double areaUnderDrop = storageCurve.interpolate(gh) - storage[i - 1];
                    if (areaUnderDrop > 0.0) {
                        areaOverDrop -= areaUnderDrop;
                        if (areaOverDrop < 0.0) {
                            areaOverDrop = 0.0;
                        }
                    }
                }

                double o = weirCoefficient * areaOverDrop * Math.pow(overHead, 1.5);

                overflow += basin.submergenceFactor(stage, gh, head) * o;
            }
        }

        return overflow;
    }

    /**
     * Get the lowest elevation of the top.
     */
    @Override
    public double getMinimumElevation() {
        // heights[0] is the lowest crest elevation once computeStorageTable has run; before that,
        // or after a rejected shape, heights is null.
        return heights[0];
    }

    /**
     * Determines if this linked object uses the indicated data set. If so then it sets the value to the default.
     *
     * @param name The name of some data object.
     * @param type The data type
     * @return the count of the number of uses of the indicated data set.
     */
    @Override
    public int clearIfUsed(String name, hms.model.data.PairedDataType type) {
        int count = super.clearIfUsed(name, type);

        // A match under the name comparator for the distance-elevation type clears the name
        // through setTopCrossSection, which drops the link and notifies linked elements, and adds
        // one to the parent's count.
        if (type.equals(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE)
                && hms.model.data.DataComparators.getNameComparator().equals(name, this.getTopCrossSection())) {
            this.setTopCrossSection("");
            count++;
        }
        return count;
    }

    /**
     * Determines if this linked object uses the indicated data set. If so then it resets the name.
     *
     * @param oldName The old name of some data object.
     * @param newName The new name of some data object.
     * @param type The data type
     * @return the count of the number of uses of the indicated data set.
     */
    @Override
    public int renameIfUsed(String oldName, String newName, hms.model.data.PairedDataType type) {
        int count = super.renameIfUsed(oldName, newName, type);

        // A matching old name is replaced through setTopCrossSection, so the link is looked up
        // again under the new name and linked elements are notified.
        if (type.equals(hms.model.data.PairedDataType.DISTANCE_ELEVATION_TABLE)
                && hms.model.data.DataComparators.getNameComparator().equals(oldName, this.getTopCrossSection())) {
            this.setTopCrossSection(newName);
            count++;
        }
        return count;
    }

    /*
     * Notifies all linked objects of the change in the top cross section.
     */
    protected void notifyLinked() {
        // Links are refreshed first so the list reflects the current dependants; each
        // LinkedElement then receives the new name, which may be empty.
        refreshLinks();
        java.util.List<LinkedElement> monitors = getLinkedElements();
        for (LinkedElement monitor : monitors) {
            monitor.setCrossSection(topCrossSection);
        }
    }

    /*
     * Gets all linked elements that depend on this object.
     */
    private java.util.List<LinkedElement> getLinkedElements() {
        java.util.List<LinkedElement> elements = new java.util.ArrayList<>();
        // Copies the LinkedElement entries while holding the linkedObjects monitor, so callers
        // iterate over the copy without holding it.
        synchronized (linkedObjects) {
            for (LinkedObject obj : linkedObjects) {
                if (obj instanceof LinkedElement) {
                    elements.add((LinkedElement) obj);
                }
            }
        }
        return elements;
    }

    @Override
    protected void applyParameter(hms.model.Parameter2<?> parameter) {
        refreshLinks();
        java.util.List<LinkedElement> elements = getLinkedElements();

        // The value range is copied once and the same copy goes to every linked element; types
        // other than OVERFLOW_COEFFICIENT are ignored.
        hms.ParamRange range = new hms.ParamRange((hms.ParamRange) parameter.getValue()); // copy of the value
        NonLevelDamTopParameterType type = (NonLevelDamTopParameterType) parameter.getType();
        for (LinkedElement element : elements) {
            switch (type) {
                case OVERFLOW_COEFFICIENT:
                    element.setOverflowCoefficient(range);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public java.util.List<hms.model.Parameter2<?>> getParameters() {
        // Returns a new list holding only the measurement parameter; this local list hides the
        // static prototype list.
        java.util.List<hms.model.Parameter2<?>> parameters = new java.util.ArrayList<>();
        parameters.add(getMeasurementParameter());
        return parameters;
    }

    @Override
    public hms.model.ParameterOwner getElementFor(hms.model.DoubleParameter param) {
        NonLevelDamTop owner = null;

        // Returns this element for any NonLevelDamTopParameterType, and null for any other type.
        if (param.getType() instanceof NonLevelDamTopParameterType) {
            owner = this;
        }
        return owner;
    }

    /**
     * Get the parameter value.
     */
    @Override
    public hms.ParamRange getParameterValue(hms.model.Parameter2<?> parameter) {
        hms.ParamRange pr = new hms.ParamRange();

        if (parameter.getType() instanceof NonLevelDamTopParameterType) {
            NonLevelDamTopParameterType parameterType = (NonLevelDamTopParameterType) parameter.getType();
            // A parameter for a different index yields an empty ParamRange; UNDEFINED throws.
            if (parameter.getIndex() == getIndex()) {
                switch (parameterType) {
                    case OVERFLOW_COEFFICIENT:
                        pr = getRange();
                        break;

                    default:
                        throw new IllegalArgumentException("parameter type = " + parameterType);
                }
            }
        }
        return pr;
    }

    /**
     * Set the parameter with a value
     */
    @Override
    public int setParameterValue(hms.model.Parameter2<?> parameter, HecDouble value) {
        int count = 0;
        if (parameter.getType() instanceof NonLevelDamTopParameterType) {
            NonLevelDamTopParameterType parameterType = (NonLevelDamTopParameterType) parameter.getType();
            // Returns 1 when the coefficient was set and 0 when the type or index does not match;
            // UNDEFINED throws.
            if (parameter.getIndex() == getIndex()) {
                switch (parameterType) {
                    case OVERFLOW_COEFFICIENT:
                        setOverflowCoefficient(value);
                        count++;
                        break;

                    default:
                        throw new IllegalArgumentException("parameter type = " + parameterType);
                }
            }
        }
        return count;
    }

    /**
     * Creates the parameter given its name
     *
     * @param name the name of the parameter
     * @param index order of the element
     * @return a new parameter
     */
    public static hms.model.Parameter2<?> createParameter(String name, int index) {
        // Compares names against the static prototypes, ignoring case, and returns a copy bound to
        // the given index; an unknown name throws IllegalArgumentException.
        for (hms.model.Parameter2<?> prm : parameters) {
            if (prm.getName().equalsIgnoreCase(name) && prm instanceof hms.model.DoubleParameter) {
                return new hms.model.DoubleParameter((hms.model.DoubleParameter) prm, index);
            }
        }
        throw new IllegalArgumentException(name + " is not a valid NonLevelDamTop parameter");
    }
}
