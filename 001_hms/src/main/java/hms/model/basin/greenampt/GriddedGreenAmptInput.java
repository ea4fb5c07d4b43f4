/*
 * Holds one basin element's gridded loss-method settings and creates a GriddedGreenAmptAccumulator
 * from them. The settings are six grid names (impervious area, suction, conductivity, initial
 * content, maximum content and moisture deficit), an initial-variable choice and a
 * percent-variation type and name. Each grid name is paired with a GridRecord cache, filled on
 * first use, and with a CurveNumberLink. Every setter stores the new name, drops the cached record
 * and rebuilds the link under the shared lock, then notifies NoOpOutput observers after the lock
 * is released. The value-at methods read single grid cells, reprojecting through one shared
 * CoordinateTransform. Around them the class validates its data, reports references, follows
 * renames and deletions of grids, gages and paired data, and writes and loads its settings as
 * text.
 */
package hms.model.basin.greenampt;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.PercentVariationType;
import hms.terrain.projection.TransformCache;
import hms.util.PropertyEntry;
import hms.d.RecordHelper;
import hms.model.DoubleParameter;
import hms.model.ElementKind;
import hms.model.Parameter2;
import hms.model.ParameterOwner;
import hms.model.basin.BasinEntry;
import hms.model.basin.BasinLink;
import hms.model.data.DataGage;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.datasource.DataSource;
import hms.model.data.DataComparators;
import hms.model.data.GageType;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.PatternData2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * GriddedGreenAmptInput implements the GriddedGreenAmpt loss model and
 * performs the input and reporting of data used by the
 * GriddedGreenAmptAccumulator it creates.
 */
public class GriddedGreenAmptInput extends BasinElement {

    /**
     * Decides which starting-moisture grids matter. For WATER_CONTENT, validate and write use the
     * initial and maximum content grids. For MOISTURE_DEFICIT they use the moisture deficit grid.
     * For UNSPECIFIED_VARIABLE, validate counts one error and checks neither.
     */
    private InitialVariable initialVariable;
    /**
     * Each grid is held three ways: the name (empty when unset), a GridRecord cache and a
     * CurveNumberLink. The cache starts null and is filled on demand by the matching record getter
     * or by validate. The link is built from the registry's record whenever the name is set.
     * Setters reset the cache to null, so a changed name is looked up again on next use.
     */
    private String moistureDeficitGrid;
    private GridRecord moistureDeficitRecord;
    private String initialContentGrid;
    private GridRecord initialContentRecord;
    private String maximumContentGrid;
    private GridRecord maximumContentRecord;
    private String suctionGrid;
    private GridRecord suctionRecord;
    private String conductivityGrid;
    private GridRecord conductivityRecord;
    private String imperviousGrid;
    private GridRecord imperviousRecord;
    /**
     * Set to SUCTION by the plain constructor and copied by the copy constructor. No method here
     * changes it; it is only read back by its getter.
     */
    private CapillarityMethod capillarityMethod;
    /**
     * The links belong to this object. Each setter disposes the old link before building a new
     * one, and dispose releases all six.
     */
    private CurveNumberLink imperviousLink;
    private CurveNumberLink conductivityLink;
    private CurveNumberLink initialContentLink;
    private CurveNumberLink maximumContentLink;
    private CurveNumberLink suctionLink;
    private CurveNumberLink moistureDeficitLink;
    /**
     * Passed to applyPercentVariation together with percentVariationName, both at construction and
     * whenever either one changes. For ANNUAL_PATTERN the name is treated as a PERCENT_PATTERN
     * paired-data name. For TIME_SERIES it is treated as a PERCENT gage name, in collectData,
     * validate and the rename and clear methods.
     */
    private PercentVariationType percentVariationType;
    private String percentVariationName;
    /**
     * Shared by all six value-at methods to reproject points toward a grid's projection. It is
     * final, so both constructors create it, and dispose empties it with clear() instead of
     * replacing it.
     */
    private final TransformCache transform;

    /**
     * Copies the source's names, initial variable, capillarity method and percent variation onto a
     * new link. A new link is built for each non-empty name whose record the registry finds. The
     * cached records are not carried over; they are loaded again later by the record getters.
     */
    public GriddedGreenAmptInput(GriddedGreenAmptInput model, BasinLink link) {
        super(model, link);

        // The initial variable is read through the locking getter; the other fields of the source
        // are read directly.
        this.initialVariable = model.getInitialVariable();
        this.capillarityMethod = model.capillarityMethod;

        this.imperviousGrid = model.imperviousGrid;
        this.imperviousRecord = null;
        if (imperviousGrid != null && imperviousGrid.length() > 0) {
            // This local variable shadows the field of the same name, so the field keeps the null
            // set just above. The record found is used only to build the link.
            GridRecord imperviousRecord = ModelRegistry.findRecord(
                    imperviousGrid, GridType.IMPERVIOUS_AREA);
            if (imperviousRecord != null) {
                imperviousLink = new CurveNumberLink(this, imperviousRecord);
            }
        }

        this.suctionGrid = model.suctionGrid;
        this.suctionRecord = null;
        if (suctionGrid != null && suctionGrid.length() > 0) {
            GridRecord suctionRecord = ModelRegistry.findRecord(suctionGrid,
                    GridType.WATER_POTENTIAL);
            if (suctionRecord != null) {
                suctionLink = new CurveNumberLink(this, suctionRecord);
            }
        }

        this.conductivityGrid = model.conductivityGrid;
        this.conductivityRecord = null;
        if (conductivityGrid != null && conductivityGrid.length() > 0) {
            GridRecord conductivityRecord = ModelRegistry.findRecord(
                    conductivityGrid, GridType.PERCOLATION_RATE);
            if (conductivityRecord != null) {
                conductivityLink = new CurveNumberLink(this, conductivityRecord);
            }
        }

        this.initialContentGrid = model.initialContentGrid;
        this.initialContentRecord = null;
        if (initialContentGrid != null && initialContentGrid.length() > 0) {
            GridRecord initialContentRecord = ModelRegistry.findRecord(
                    initialContentGrid, GridType.WATER_CONTENT);
            if (initialContentRecord != null) {
                initialContentLink = new CurveNumberLink(this, initialContentRecord);
            }
        }

        this.maximumContentGrid = model.maximumContentGrid;
        this.maximumContentRecord = null;
        if (maximumContentGrid != null && maximumContentGrid.length() > 0) {
            GridRecord maximumContentRecord = ModelRegistry.findRecord(
                    maximumContentGrid, GridType.WATER_CONTENT);
            if (maximumContentRecord != null) {
                maximumContentLink = new CurveNumberLink(this, maximumContentRecord);
            }
        }

        this.moistureDeficitGrid = model.moistureDeficitGrid;
        this.moistureDeficitRecord = null;
        if (moistureDeficitGrid != null && moistureDeficitGrid.length() > 0) {
            GridRecord moistureDeficitRecord = ModelRegistry.findRecord(
                    moistureDeficitGrid, GridType.WATER_CONTENT);
            if (moistureDeficitRecord != null) {
                moistureDeficitLink = new CurveNumberLink(this, moistureDeficitRecord);
            }
        }

        // Runs last, once every field of the new object, including the transform, has been
        // assigned.
        this.percentVariationType = model.getPercentVariationType();
        this.percentVariationName = model.getPercentVariationName();
        this.transform = new TransformCache();
        applyPercentVariation(percentVariationType, percentVariationName);
    }

    /**
     * Builds an empty configuration for the given link: no grids, no links, an unspecified initial
     * variable, SUCTION capillarity and no percent variation. Until grids are set, validate
     * reports each missing required grid and the unspecified initial variable.
     */
    public GriddedGreenAmptInput(BasinLink link) {
        super(link);
        int linkIndex = link.getIndex();
        // The inherited parameter gets an undefined kind, an empty range, the link's index and a
        // value of 0.0.
        parameter = new DoubleParameter(ElementKind.UNDEFINED, new ParamRange());
        parameter.setIndex(linkIndex);
        parameter.setValue(new HecDouble(0.0D, -1));
        initialVariable = InitialVariable.UNSPECIFIED_VARIABLE;
        capillarityMethod = CapillarityMethod.SUCTION;
        imperviousGrid = "";
        imperviousRecord = null;
        imperviousLink = null;
        initialContentGrid = "";
        initialContentRecord = null;
        initialContentLink = null;
        maximumContentGrid = "";
        maximumContentRecord = null;
        maximumContentLink = null;
        suctionGrid = "";
        suctionRecord = null;
        suctionLink = null;
        conductivityGrid = "";
        conductivityRecord = null;
        conductivityLink = null;
        moistureDeficitGrid = "";
        moistureDeficitRecord = null;
        moistureDeficitLink = null;
        percentVariationType = PercentVariationType.NONE;
        percentVariationName = "";
        transform = new TransformCache();
    }

    /**
     * disposes of resources and releases references
     */
    @Override
    public void dispose() {
        // Links are disposed and dropped first, then the record caches are cleared, then the
        // transform. The superclass is disposed last, after everything this class holds has been
        // released. On a second call the links are already null and are skipped.
        if (imperviousLink != null) {
            imperviousLink.dispose();
            imperviousLink = null;
        }
        if (suctionLink != null) {
            suctionLink.dispose();
            suctionLink = null;
        }
        if (conductivityLink != null) {
            conductivityLink.dispose();
            conductivityLink = null;
        }
        if (initialContentLink != null) {
            initialContentLink.dispose();
            initialContentLink = null;
        }
        if (maximumContentLink != null) {
            maximumContentLink.dispose();
            maximumContentLink = null;
        }
        if (moistureDeficitLink != null) {
            moistureDeficitLink.dispose();
            moistureDeficitLink = null;
        }
        imperviousRecord = null;
        suctionRecord = null;
        initialContentRecord = null;
        maximumContentRecord = null;
        conductivityRecord = null;
        moistureDeficitRecord = null;
        transform.clear();
        super.dispose();
    }

    /**
     * returns true for this type of loss method
     */
    @Override
    public boolean isGridded() {
        return true;
    }

    /**
     * returns the GRIDDED_GREEN_AMPT method type
     */
    @Override
    public LossMethodType getMethodType() {
        return LossMethodType.GRIDDED_GREEN_AMPT;
    }

    /**
     * @return the initialVariable
     */
    public InitialVariable getInitialVariable() {
        // Taking the shared lock means a value stored by setInitialVariable on another thread is
        // seen here.
        lock.lock();
        try {
            return initialVariable;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the capillarityMethod
     */
    public CapillarityMethod getCapillarityMethod() {
        lock.lock();
        try {
            return capillarityMethod;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the conductivityGrid
     */
    public String getConductivityGrid() {
        // Returns the name as stored. It is empty when unset and null only if a setter was passed
        // null.
        return conductivityGrid;
    }

    /**
     * @return the moistureDeficitGrid
     */
    public String getMoistureDeficitGrid() {
        return moistureDeficitGrid;
    }

    /**
     * @return the initialContentGrid
     */
    public String getInitialContentGrid() {
        return initialContentGrid;
    }

    /**
     * @return the maximumContentGrid
     */
    public String getMaximumContentGrid() {
        return maximumContentGrid;
    }

    /**
     * @return the suctionGrid
     */
    public String getSuctionGrid() {
        return suctionGrid;
    }

    /**
     * @return the imperviousGrid
     */
    public String getImperviousGrid() {
        return imperviousGrid;
    }

    /**
     * @return the percentVariationType
     */
    public PercentVariationType getPercentVariationType() {
        lock.lock();
        try {
            return percentVariationType;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the percentVariationName
     */
    public String getPercentVariationName() {
        lock.lock();
        try {
            return percentVariationName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * sets the impervious grid name
     */
    public int setImperviousGrid(String grid) {
        // Always returns 0. The changed flag only decides whether observers are notified after the
        // lock is released.
        boolean changed = false;
        lock.lock();
        try {
            // When both names are non-null, the name comparator decides. When either is null the
            // block always runs, so replacing null with null still counts as a change and notifies
            // observers.
            if (!(imperviousGrid != null && grid != null)
                    || DataComparators.getNameComparator().compare(imperviousGrid, grid)
                    != 0) {
                imperviousGrid = grid;
                // The cached record is dropped so the next getImperviousRecord call loads the
                // record for the new name.
                imperviousRecord = null;
                if (imperviousLink != null) {
                    imperviousLink.dispose();
                    imperviousLink = null;
                }
                // For an empty or null name, or one the registry cannot resolve as an
                // IMPERVIOUS_AREA grid, no link is built. The name is still stored, and validate
                // later reports it.
                if (imperviousGrid != null && imperviousGrid.length() > 0) {
                    GridRecord gr = ModelRegistry.findRecord(imperviousGrid, GridType.IMPERVIOUS_AREA);
                    if (gr != null) {
                        imperviousLink = new CurveNumberLink(this, gr);
                    }
                }
                changed = true;
            }
        } finally {
            lock.unlock();
            // Notification runs in finally after unlock, so observers are called without the lock
            // held. It runs only if the try block reached changed = true.
            if (changed) {
                notifyImperviousChanged();
            }
        }
        return 0;
    }

    /**
     * sets the type of initial variable to use
     */
    public void setInitialVariable(InitialVariable variable) {
        // The current value is compared with equals. On a change, observers receive the new value
        // once the lock is released.
        boolean changed = false;
        lock.lock();
        try {
            if (!this.initialVariable.equals(variable)) {
                this.initialVariable = variable;
                changed = true;
            }
        } finally {
            lock.unlock();
            if (changed) {
                notifyInitialVariableChanged(this.initialVariable);
            }
        }
    }

    /**
     * sets the moisture deficit grid
     */
    public int setMoistureDeficitGrid(String grid) {
        // Same change test and rebuild sequence as setImperviousGrid. The moisture deficit grid is
        // looked up as a WATER_CONTENT record, the same grid type as the initial and maximum
        // content grids.
        boolean changed = false;
        lock.lock();
        try {
            if (!(moistureDeficitGrid != null && grid != null)
                    || DataComparators.getNameComparator().compare(moistureDeficitGrid, grid)
                    != 0) {
                moistureDeficitGrid = grid;
                moistureDeficitRecord = null;
                if (moistureDeficitLink != null) {
                    moistureDeficitLink.dispose();
                    moistureDeficitLink = null;
                }
                if (moistureDeficitGrid != null && !moistureDeficitGrid.isEmpty()) {
                    GridRecord gr = ModelRegistry.findRecord(moistureDeficitGrid, GridType.WATER_CONTENT);
                    if (gr != null) {
                        moistureDeficitLink = new CurveNumberLink(this, gr);
                    }
                }
                changed = true;
            }
        } finally {
            lock.unlock();
            if (changed) {
                notifyMoistureDeficitChanged();
            }
        }
        return 0;
    }

    /**
     * sets the initial content grid
     */
    public int setInitialContentGrid(String grid) {
        // Same sequence as setImperviousGrid, with the link built from a WATER_CONTENT record.
        // Observers get the initial-content callback.
        boolean changed = false;
        lock.lock();
        try {
            if (!(initialContentGrid != null && grid != null)
                    || DataComparators.getNameComparator().compare(initialContentGrid, grid)
                    != 0) {
                initialContentGrid = grid;
                initialContentRecord = null;
                if (initialContentLink != null) {
                    initialContentLink.dispose();
                    initialContentLink = null;
                }
                if (initialContentGrid != null && initialContentGrid.length() > 0) {
                    GridRecord gr = ModelRegistry.findRecord(initialContentGrid, GridType.WATER_CONTENT);
                    if (gr != null) {
                        initialContentLink = new CurveNumberLink(this, gr);
                    }
                }
                changed = true;
            }
        } finally {
            lock.unlock();
            if (changed) {
                notifyInitialContentChanged();
            }
        }
        return 0;
    }

    /**
     * sets the maximum content grid
     */
    public int setMaximumContentGrid(String grid) {
        // Same sequence as setImperviousGrid for the maximum content grid, also looked up as
        // WATER_CONTENT.
        boolean changed = false;

        lock.lock();
        try {
            if (!(maximumContentGrid != null && grid != null)
                    || DataComparators.getNameComparator().compare(maximumContentGrid, grid)
                    != 0) {
                maximumContentGrid = grid;
                maximumContentRecord = null;
                if (maximumContentLink != null) {
                    maximumContentLink.dispose();
                    maximumContentLink = null;
                }
                if (maximumContentGrid != null && maximumContentGrid.length() > 0) {
                    GridRecord gr = ModelRegistry.findRecord(maximumContentGrid, GridType.WATER_CONTENT);
                    if (gr != null) {
                        maximumContentLink = new CurveNumberLink(this, gr);
                    }
                }
                changed = true;
            }
        } finally {
            lock.unlock();
            if (changed) {
                notifyMaximumContentChanged();
            }
        }
        return 0;
    }

    /**
     * sets the conductivity grid name
     */
    public int setConductivityGrid(String grid) {
        // Same sequence as setImperviousGrid, with the record looked up as PERCOLATION_RATE.
        boolean changed = false;
        lock.lock();
        try {

            if (!(conductivityGrid != null && grid != null)
                    || DataComparators.getNameComparator().compare(conductivityGrid, grid)
                    != 0) {
                conductivityGrid = grid;
                conductivityRecord = null;
                if (conductivityLink != null) {
                    conductivityLink.dispose();
                    conductivityLink = null;
                }
                if (conductivityGrid != null && conductivityGrid.length() > 0) {
                    GridRecord gr = ModelRegistry.findRecord(conductivityGrid, GridType.PERCOLATION_RATE);
                    if (gr != null) {
                        conductivityLink = new CurveNumberLink(this, gr);
                    }
                }
                changed = true;
            }
        } finally {
            lock.unlock();
            if (changed) {
                notifyConductivityChanged();
            }
        }
        return 0;
    }

    /**
     * sets the suction grid name
     */
    public int setSuctionGrid(String grid) {
        // Same sequence as setImperviousGrid, with the record looked up as WATER_POTENTIAL.
        boolean changed = false;

        lock.lock();
        try {
            if (!(suctionGrid != null && grid != null)
                    || DataComparators.getNameComparator().compare(suctionGrid, grid)
                    != 0) {
                suctionGrid = grid;
                suctionRecord = null;
                if (suctionLink != null) {
                    suctionLink.dispose();
                    suctionLink = null;
                }
                if (suctionGrid != null && suctionGrid.length() > 0) {
                    GridRecord gr = ModelRegistry.findRecord(suctionGrid, GridType.WATER_POTENTIAL);
                    if (gr != null) {
                        suctionLink = new CurveNumberLink(this, gr);
                    }
                }
                changed = true;
            }
        } finally {
            lock.unlock();
            if (changed) {
                notifySuctionChanged();
            }
        }
        return 0;
    }

    /**
     * sets the percent variation type used
     */
    @Override
    public void setPercentVariationType(PercentVariationType type) {
        boolean changed = false;
        lock.lock();
        try {
            // A new type is applied at once with the current name, so changing the type alone
            // re-applies the same name under the new type. applyPercentVariation runs inside the
            // lock; observers are notified after it is released.
            if (!percentVariationType.equals(type)) {
                percentVariationType = type;
                applyPercentVariation(percentVariationType, percentVariationName);
                changed = true;
            }
        } finally {
            lock.unlock();
            if (changed) {
                notifyVariationTypeChanged(percentVariationType);
            }
        }
    }

    /**
     * sets the percent variation name
     */
    @Override
    public void setPercentVariationName(String name) {
        boolean changed = false;
        lock.lock();
        try {
            // Names are compared with the name comparator rather than String.equals. Only a
            // difference it reports re-applies the variation and notifies observers.
            if (!DataComparators.getNameComparator().equals(percentVariationName, name)) {
                percentVariationName = name;
                applyPercentVariation(percentVariationType, percentVariationName);
                changed = true;
            }
        } finally {
            lock.unlock();
            if (changed) {
                notifyVariationNameChanged(percentVariationName);
            }
        }
    }

    /**
     * returns the impervious value at the given grid cell coordinates; the
     * coordinates are reprojected when a projection is given
     */
    double imperviousValueAt(double xPosition, double yPosition, String projection) {
        // Without a projection, the coordinates are treated as cell indices and truncated toward
        // zero, so (3.7, 5.2) reads cell (3, 5). With a projection, the point goes through the
        // transform obtained for the given projection and the grid's own projection. It is then
        // sampled with the element's cell size. The grid must resolve to a record; a null record
        // ends in a NullPointerException.
        GridRecord imperviousRecord = getImperviousRecord();
        if (projection == null || projection.isEmpty()) {
            return imperviousRecord.getValueAt((int) xPosition, (int) yPosition, element.getUnitSystem());
        } else {
            String fromName = imperviousRecord.getGrid().getProjection();
            double[] point = transform.getTransform(projection, fromName).transform(xPosition, yPosition);
            return imperviousRecord.getValueAt(point[0], point[1], element.getUnitSystem());
        }
    }

    /**
     * returns the conductivity value at the given grid cell coordinates
     */
    double conductivityValueAt(double xPosition, double yPosition, String projection) {
        // Same lookup as imperviousValueAt, on the conductivity record. A projection is applied
        // only when the argument is non-null and non-empty.
        GridRecord conductivityRecord = getConductivityRecord();
        if (projection == null || projection.isEmpty()) {
            return conductivityRecord.getValueAt((int) xPosition, (int) yPosition, element.getUnitSystem());
        } else {
            String fromName = conductivityRecord.getGrid().getProjection();
            double[] point = transform.getTransform(projection, fromName).transform(xPosition, yPosition);
            return conductivityRecord.getValueAt(point[0], point[1], element.getUnitSystem());
        }
    }

    /**
     * returns suction value at the given grid cell coordinates
     */
    double suctionValueAt(double xPosition, double yPosition, String projection) {
        // Same lookup as imperviousValueAt, on the suction record.
        GridRecord suctionRecord = getSuctionRecord();
        if (projection == null || projection.isEmpty()) {
            return suctionRecord.getValueAt((int) xPosition, (int) yPosition, element.getUnitSystem());
        } else {
            String fromName = suctionRecord.getGrid().getProjection();
            double[] point = transform.getTransform(projection, fromName).transform(xPosition, yPosition);
            return suctionRecord.getValueAt(point[0], point[1], element.getUnitSystem());
        }
    }

    /**
     * returns the maximum content at the given grid cell coordinates
     */
    double maximumContentValueAt(double xPosition, double yPosition, String projection) {
        // Same lookup as imperviousValueAt, on the maximum content record. Each call goes through
        // getMaximumContentRecord, so a record not yet loaded is fetched here.
        GridRecord maximumRecord = getMaximumContentRecord();
        if (projection == null || projection.isEmpty()) {
            return maximumRecord.getValueAt((int) xPosition, (int) yPosition, element.getUnitSystem());
        } else {
            String fromName = maximumRecord.getGrid().getProjection();
            double[] point = transform.getTransform(projection, fromName).transform(xPosition, yPosition);
            return maximumRecord.getValueAt(point[0], point[1], element.getUnitSystem());
        }
    }

    /**
     * returns the initial content value at the given grid cell coordinates
     */
    double initialContentValueAt(double xPosition, double yPosition, String projection) {
        // Same lookup as imperviousValueAt, on the initial content record.
        GridRecord initialRecord = getInitialContentRecord();
        if (projection == null || projection.isEmpty()) {
            return initialRecord.getValueAt((int) xPosition, (int) yPosition, element.getUnitSystem());
        } else {
            String fromName = initialRecord.getGrid().getProjection();
            double[] point = transform.getTransform(projection, fromName).transform(xPosition, yPosition);
            return initialRecord.getValueAt(point[0], point[1], element.getUnitSystem());
        }
    }

    /**
     * returns the moisture deficit value at the given grid cell coordinates
     */
    double moistureDeficitValueAt(double xPosition, double yPosition, String projection) {
        // Same lookup as imperviousValueAt, on the moisture deficit record.
        GridRecord moistureRecord = getMoistureDeficitRecord();
        if ((projection == null) || projection.isEmpty()) {
            return moistureRecord.getValueAt((int) xPosition, (int) yPosition, element.getUnitSystem());
        } else {
            String fromName = moistureRecord.getGrid().getProjection();
            double[] point = transform.getTransform(projection, fromName).transform(xPosition, yPosition);
            return moistureRecord.getValueAt(point[0], point[1], element.getUnitSystem());
        }
    }

    /**
     * loads and returns the conductivity record
     */
    GridRecord getConductivityRecord() {
        // Loads the record from the grid manager on the first call and caches it. A null result is
        // not cached, so every later call asks the grid manager again.
        if (conductivityRecord == null) {
            conductivityRecord = ModelRegistry.getGridManager().getGridRecord(conductivityGrid,
                    GridType.PERCOLATION_RATE);
        }
        if (conductivityRecord != null) {
            DataSource source = conductivityRecord.getDataSource2();
            // Runs on every call that holds a record. When the D part of the source pathname is
            // longer than one character, the record's data source is replaced with the project's
            // data source.
            DSSPathname path = new DSSPathname(source.getPathname());
            if (path.dPart().length() > 1) {
                conductivityRecord.setFileName(ModelRegistry.getProject().projectDSSFileName(), true);
            }
        }
        return conductivityRecord;
    }

    /**
     * loads and returns suction record
     */
    GridRecord getSuctionRecord() {
        // Same lazy load and data-source check as getConductivityRecord, for the WATER_POTENTIAL
        // suction grid.
        if (suctionRecord == null) {
            suctionRecord = ModelRegistry.getGridManager().getGridRecord(suctionGrid,
                    GridType.WATER_POTENTIAL);
        }
        if (suctionRecord != null) {
            DataSource source = suctionRecord.getDataSource2();
            DSSPathname path = new DSSPathname(source.getPathname());
            if (path.dPart().length() > 1) {
                suctionRecord.setFileName(ModelRegistry.getProject().projectDSSFileName(), true);
            }
        }
        return suctionRecord;
    }

    /**
     * loads and returns maximum content record
     */
    GridRecord getMaximumContentRecord() {
        // Same lazy load and data-source check as getConductivityRecord, for the maximum content
        // grid.
        if (maximumContentRecord == null) {
            maximumContentRecord = ModelRegistry.getGridManager().getGridRecord(maximumContentGrid,
                    GridType.WATER_CONTENT);
        }
        if (maximumContentRecord != null) {
            DataSource source = maximumContentRecord.getDataSource2();
            DSSPathname path = new DSSPathname(source.getPathname());
            if (path.dPart().length() > 1) {
                maximumContentRecord.setFileName(ModelRegistry.getProject().projectDSSFileName(), true);
            }
        }
        return maximumContentRecord;
    }

    /**
     * loads and returns the initial content record
     */
    GridRecord getInitialContentRecord() {
        // Same lazy load and data-source check as getConductivityRecord, for the initial content
        // grid.
        if (initialContentRecord == null) {
            initialContentRecord = ModelRegistry.getGridManager().getGridRecord(initialContentGrid,
                    GridType.WATER_CONTENT);
        }
        if (initialContentRecord != null) {
            DataSource source = initialContentRecord.getDataSource2();
            DSSPathname path = new DSSPathname(source.getPathname());
            if (path.dPart().length() > 1) {
                initialContentRecord.setFileName(ModelRegistry.getProject().projectDSSFileName(), true);
            }
        }
        return initialContentRecord;
    }

    /**
     * loads and returns the moisture deficit record
     */
    GridRecord getMoistureDeficitRecord() {
        // Same lazy load and data-source check as getConductivityRecord, for the moisture deficit
        // grid.
        if (moistureDeficitRecord == null) {
            moistureDeficitRecord = ModelRegistry.getGridManager().getGridRecord(moistureDeficitGrid,
                    GridType.WATER_CONTENT);
        }
        if (moistureDeficitRecord != null) {
            DataSource source = moistureDeficitRecord.getDataSource2();
            DSSPathname path = new DSSPathname(source.getPathname());
            if (path.dPart().length() > 1) {
                moistureDeficitRecord.setFileName(ModelRegistry.getProject().projectDSSFileName(), true);
            }
        }
        return moistureDeficitRecord;
    }

    /**
     * loads and returns the impervious record
     */
    GridRecord getImperviousRecord() {
        // Same lazy load and data-source check as getConductivityRecord, for the impervious grid.
        if (imperviousRecord == null) {
            imperviousRecord = ModelRegistry.getGridManager().getGridRecord(imperviousGrid,
                    GridType.IMPERVIOUS_AREA);
        }
        if (imperviousRecord != null) {
            DataSource source = imperviousRecord.getDataSource2();
            DSSPathname path = new DSSPathname(source.getPathname());
            if (path.dPart().length() > 1) {
                imperviousRecord.setFileName(ModelRegistry.getProject().projectDSSFileName(), true);
            }
        }
        return imperviousRecord;
    }

    /**
     * adds this loss model's data to the given data set
     */
    @Override
    public void collectData(DataSet dataSet) {
        // The superclass adds its references first. Then one reference is added for each non-empty
        // grid name below, tagged with the grid type that the matching setter and getter use for
        // lookup.
        super.collectData(dataSet);
        if (imperviousGrid != null && imperviousGrid.length() > 0) {
            // The null check sits inside each branch, so it is reached only when this class has a
            // reference to add.
            Objects.requireNonNull(dataSet);
            dataSet.add(
                    new DataReference(dataSet, imperviousGrid,
                            GridType.IMPERVIOUS_AREA));
        }
        if (conductivityGrid != null && conductivityGrid.length() > 0) {
            Objects.requireNonNull(dataSet);
            dataSet.add(
                    new DataReference(dataSet, conductivityGrid,
                            GridType.PERCOLATION_RATE));
        }
        if (suctionGrid != null && suctionGrid.length() > 0) {
            Objects.requireNonNull(dataSet);
            dataSet.add(
                    new DataReference(dataSet, suctionGrid, GridType.WATER_POTENTIAL));
        }
        if (initialContentGrid != null && initialContentGrid.length() > 0) {
            Objects.requireNonNull(dataSet);
            dataSet.add(
                    new DataReference(dataSet, initialContentGrid, GridType.WATER_CONTENT));
        }
        if (maximumContentGrid != null && maximumContentGrid.length() > 0) {
            Objects.requireNonNull(dataSet);
            dataSet.add(
                    new DataReference(dataSet, maximumContentGrid, GridType.WATER_CONTENT));
        }
        if (moistureDeficitGrid != null && moistureDeficitGrid.length() > 0) {
            Objects.requireNonNull(dataSet);
            dataSet.add(
                    new DataReference(dataSet, moistureDeficitGrid, GridType.WATER_CONTENT));
        }
        // A non-empty name is added as a PERCENT_PATTERN paired-data reference for ANNUAL_PATTERN,
        // or as a PERCENT gage reference for TIME_SERIES. Any other type, such as NONE, adds
        // nothing even when a name is stored.
        String name = getPercentVariationName();
        if (name != null && name.length() > 0) {
            PercentVariationType type = getPercentVariationType();
            switch (type) {
                case ANNUAL_PATTERN:
                    Objects.requireNonNull(dataSet);
                    dataSet.add(new DataReference(dataSet, name, PairedDataType.PERCENT_PATTERN));
                    break;
                case TIME_SERIES:
                    Objects.requireNonNull(dataSet);
                    dataSet.add(new DataReference(dataSet, name, GageType.PERCENT));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * replaces the given old name with the new name for the given grid type;
     * returns the number of references replaced
     */
    @Override
    public int renameGrid(String oldName, String newName, GridType gridType) {
        // Starts from the superclass's count and adds one for each field of this class that is
        // renamed. Only fields of the given grid type are compared. For WATER_CONTENT both the
        // initial and maximum content names are checked, so a grid used for both adds 2.
        int count = super.renameGrid(oldName, newName, gridType);
        if (gridType.equals(GridType.WATER_CONTENT)) {
            if (DataComparators.getNameComparator().equals(oldName,
                    getInitialContentGrid())) {
                // Renaming goes through the setter: the cached record is dropped, the link is
                // rebuilt for the new name and observers are notified.
                setInitialContentGrid(newName);
                count++;
            }
            if (DataComparators.getNameComparator().equals(oldName,
                    getMaximumContentGrid())) {
                setMaximumContentGrid(newName);
                count++;
            }
            if (DataComparators.getNameComparator().equals(oldName,
                    getMoistureDeficitGrid())) {
                setMoistureDeficitGrid(newName);
                count++;
            }
        } else if (gridType.equals(GridType.WATER_POTENTIAL)) {
            if (DataComparators.getNameComparator().equals(oldName, getSuctionGrid())) {
                setSuctionGrid(newName);
                count++;
            }
        } else if (gridType.equals(GridType.PERCOLATION_RATE)) {
            if (DataComparators.getNameComparator().equals(oldName, getConductivityGrid())) {
                setConductivityGrid(newName);
                count++;
            }
        } else if (gridType.equals(GridType.IMPERVIOUS_AREA)) {
            if (DataComparators.getNameComparator().equals(oldName, getImperviousGrid())) {
                setImperviousGrid(newName);
                count++;
            }
        }
        return count;
    }

    /**
     * replaces the name of the given grid with the empty string and returns
     * the number of such changes; In effect, the method clears references to
     * the given grid
     */
    @Override
    public int clearGrid(String grid, GridType gridType) {
        // Matches fields the same way as renameGrid, but sets each match to an empty name. That
        // disposes its link and leaves no new one, and validate then reports the grid as unset.
        int count = super.clearGrid(grid, gridType);
        if (gridType.equals(GridType.WATER_CONTENT)) {
            if (DataComparators.getNameComparator().equals(grid,
                    getInitialContentGrid())) {
                setInitialContentGrid("");
                count++;
            }
            if (DataComparators.getNameComparator().equals(grid,
                    getMaximumContentGrid())) {
                setMaximumContentGrid("");
                count++;
            }
            if (DataComparators.getNameComparator().equals(grid,
                    getMoistureDeficitGrid())) {
                setMoistureDeficitGrid("");
                count++;
            }
        } else if (gridType.equals(GridType.WATER_POTENTIAL)) {
            if (DataComparators.getNameComparator().equals(grid, getSuctionGrid())) {
                setSuctionGrid("");
                count++;
            }
        } else if (gridType.equals(GridType.PERCOLATION_RATE)) {
            if (DataComparators.getNameComparator().equals(grid, getConductivityGrid())) {
                setConductivityGrid("");
                count++;
            }
        } else if (gridType.equals(GridType.IMPERVIOUS_AREA)) {
            if (DataComparators.getNameComparator().equals(grid, getImperviousGrid())) {
                setImperviousGrid("");
                count++;
            }
        }
        return count;
    }

    /**
     * replaces instances of the given old value with the given new value for
     * the given gage type; returns the number of instances changed
     */
    @Override
    public int renameGage(String oldValue, String newValue, GageType type) {
        // The variation name is treated as a gage name only while the variation type is
        // TIME_SERIES. For example, with type TIME_SERIES and name A, renameGage(A, B, PERCENT)
        // sets the name to B and returns the superclass count plus 1. Under ANNUAL_PATTERN the
        // name is left alone here.
        int count = super.renameGage(oldValue, newValue, type);
        if (type.equals(GageType.PERCENT)
                && getPercentVariationType().equals(PercentVariationType.TIME_SERIES)) {
            String name = getPercentVariationName();
            if (DataComparators.getNameComparator().equals(name, oldValue)) {
                setPercentVariationName(newValue);
                count++;
            }
        }
        return count;
    }

    /**
     * clears instances of the given gage ID from the model and returns the
     * number of instances cleared
     */
    @Override
    public int clearGage(String gageID, GageType type) {
        // Clearing empties the name but leaves the variation type as it is. With TIME_SERIES still
        // set, validate then counts a missing name.
        int count = super.clearGage(gageID, type);
        if (type.equals(GageType.PERCENT)
                && getPercentVariationType().equals(PercentVariationType.TIME_SERIES)) {
            String name = getPercentVariationName();
            if (DataComparators.getNameComparator().equals(name, gageID)) {
                setPercentVariationName("");
                count++;
            }
        }
        return count;
    }

    /**
     * replaces instances of the given old paired data name with the new one;
     * returns the number of instances changed
     */
    @Override
    public int renamePairedData(String oldValue, String newValue, PairedDataType type) {
        // Mirrors renameGage for paired data: the name is matched only when the variation type is
        // ANNUAL_PATTERN and the paired-data type is PERCENT_PATTERN.
        int count = super.renamePairedData(oldValue, newValue, type);
        if (type.equals(PairedDataType.PERCENT_PATTERN)
                && getPercentVariationType().equals(PercentVariationType.ANNUAL_PATTERN)) {
            String name = getPercentVariationName();
            if (DataComparators.getNameComparator().equals(name, oldValue)) {
                setPercentVariationName(newValue);
                count++;
            }
        }
        return count;
    }

    /**
     * clears instances of the given paired data ID for the given paired data
     * type and returns the number of instances cleared
     */
    @Override
    public int clearPairedData(String dataID, PairedDataType type) {
        // As with clearGage, only the name is emptied; the ANNUAL_PATTERN type stays, and validate
        // then counts one error for the missing name.
        int count = super.clearPairedData(dataID, type);
        if (type.equals(PairedDataType.PERCENT_PATTERN)
                && getPercentVariationType().equals(PercentVariationType.ANNUAL_PATTERN)) {
            String name = getPercentVariationName();
            if (DataComparators.getNameComparator().equals(name, dataID)) {
                setPercentVariationName("");
                count++;
            }
        }
        return count;
    }

    /**
     * Validates that the necessary grids and data exist; returns the number
     * of errors found
     */
    @Override
    public int validate() {
        int retval = 0;
        // Counts errors instead of stopping at the first. Each missing or broken item logs one
        // message to the display list and adds to the total. Lookup-table checks add whatever
        // count they return. The superclass count is the starting value.
        retval = super.validate();

        // params names the element and its type for messages about an unset item. Messages about a
        // specific grid use itemParams, holding the grid name and element name.
        Object[] params = new Object[2];
        params[0] = element.getName();
        params[1] = element.getElementType().name();
        // Each required grid goes through the same steps. An empty name is one error. Otherwise
        // the record is loaded into the cache if needed, and a record that cannot be found is one
        // error. A record whose checkAllRecords(true) fails is one error. Only a record that
        // passes has its lookup table validated, and only when it uses one. The name must be
        // non-null, since length() is called on it.
        if (imperviousGrid.length() == 0) {
            logMessage(44651,
                    params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            retval++;
        } else {
            // The record found is kept in the field, so later getter calls reuse it instead of
            // asking the grid manager again.
            if (imperviousRecord == null) {
                imperviousRecord = ModelRegistry.getGridManager().getGridRecord(imperviousGrid, GridType.IMPERVIOUS_AREA);
            }
            if (imperviousRecord == null) {
                Object[] itemParams = new Object[2];
                itemParams[0] = imperviousGrid;
                itemParams[1] = element.getName();
                logMessage(44653, itemParams, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                retval++;
            } else {

                if (!imperviousRecord.checkAllRecords(true)) {
                    Object[] itemParams = new Object[2];
                    itemParams[0] = imperviousGrid;
                    itemParams[1] = element.getName();
                    logMessage(44652, itemParams, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    retval++;
                } else if (imperviousRecord.isUseLookupTable()) {
                    retval += imperviousRecord.validate(element);
                }
            }
        }
        // Suction is required for every initial variable, with the same steps as the impervious
        // grid.
        if (suctionGrid.length() == 0) {
            logMessage(44657,
                    params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            retval++;
        } else {
            if (suctionRecord == null) {
                suctionRecord = ModelRegistry.getGridManager().getGridRecord(suctionGrid, GridType.WATER_POTENTIAL);
            }
            if (suctionRecord == null) {
                Object[] itemParams = new Object[2];
                itemParams[0] = suctionGrid;
                itemParams[1] = element.getName();
                logMessage(44659, itemParams, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                retval++;
            } else {

                if (!suctionRecord.checkAllRecords(true)) {
                    Object[] itemParams = new Object[2];
                    itemParams[0] = suctionGrid;
                    itemParams[1] = element.getName();
                    logMessage(44658, itemParams, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    retval++;
                } else if (suctionRecord.isUseLookupTable()) {
                    retval += suctionRecord.validate(element);
                }
            }
        }
        // Conductivity is always required too, with the same steps.
        if (conductivityGrid.length() == 0) {
            logMessage(44654,
                    params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            retval++;
        } else {
            if (conductivityRecord == null) {
                conductivityRecord = ModelRegistry.getGridManager().getGridRecord(conductivityGrid, GridType.PERCOLATION_RATE);
            }
            if (conductivityRecord == null) {
                Object[] itemParams = new Object[2];
                itemParams[0] = conductivityGrid;
                itemParams[1] = element.getName();
                logMessage(44656, itemParams, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                retval++;
            } else {

                if (!conductivityRecord.checkAllRecords(true)) {
                    Object[] itemParams = new Object[2];
                    itemParams[0] = conductivityGrid;
                    itemParams[1] = element.getName();
                    logMessage(44655, itemParams, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    retval++;
                } else if (conductivityRecord.isUseLookupTable()) {
                    retval += conductivityRecord.validate(element);
                }
            }
        }
        // Which content grids are required depends on the initial variable. For example, with
        // WATER_CONTENT and both content names empty, two errors are counted, one per grid.
        switch (getInitialVariable()) {
            case WATER_CONTENT:
                if (initialContentGrid.length() == 0) {
                    logMessage(44660,
                            params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    retval++;
                } else {
                    if (initialContentRecord == null) {
                        initialContentRecord = ModelRegistry.getGridManager().getGridRecord(initialContentGrid, GridType.WATER_CONTENT);
                    }
                    if (initialContentRecord == null) {
                        Object[] itemParams = new Object[2];
                        itemParams[0] = initialContentGrid;
                        itemParams[1] = element.getName();
                        logMessage(44662, itemParams, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        retval++;
                    } else {

                        if (!initialContentRecord.checkAllRecords(true)) {
                            Object[] itemParams = new Object[2];
                            itemParams[0] = initialContentGrid;
                            itemParams[1] = element.getName();
                            logMessage(44661, itemParams, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            retval++;
                        } else if (initialContentRecord.isUseLookupTable()) {
                            retval += initialContentRecord.validate(element);
                        }
                    }
                }
                // Unlike the initial content checks above, these leave the switch with break at
                // the first failure. At most one error comes from this grid, and its lookup table
                // is checked only when every earlier step passed.
                if (maximumContentGrid.length() == 0) {
                    logMessage(44663,
                            params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    retval++;
                    break;
                }
                if (maximumContentRecord == null) {
                    maximumContentRecord = ModelRegistry.getGridManager().getGridRecord(maximumContentGrid, GridType.WATER_CONTENT);
                }
                if (maximumContentRecord == null) {
                    Object[] itemParams = new Object[2];
                    itemParams[0] = maximumContentGrid;
                    itemParams[1] = element.getName();
                    logMessage(44665, itemParams, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    retval++;
                    break;
                }

                if (!maximumContentRecord.checkAllRecords(true)) {
                    Object[] itemParams = new Object[2];
                    itemParams[0] = maximumContentGrid;
                    itemParams[1] = element.getName();
                    logMessage(44664, itemParams, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    retval++;
                    break;
                }
                if (maximumContentRecord.isUseLookupTable()) {
                    retval += maximumContentRecord.validate(element);
                }
                break;
            case MOISTURE_DEFICIT:
                // Only the moisture deficit grid is checked for this choice; the content grids are
                // not checked even when set.
                String name = getMoistureDeficitGrid();
                if (name.length() == 0) {
                    logMessage(44666,
                            params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    retval++;
                    break;
                }
                if (moistureDeficitRecord == null) {
                    moistureDeficitRecord = ModelRegistry.getGridManager().getGridRecord(name, GridType.WATER_CONTENT);
                }
                if (moistureDeficitRecord == null) {
                    Object[] itemParams = new Object[2];
                    itemParams[0] = name;
                    itemParams[1] = element.getName();
                    logMessage(44668, itemParams, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    retval++;
                    break;
                }

                if (!moistureDeficitRecord.checkAllRecords(true)) {
                    Object[] itemParams = new Object[2];
                    itemParams[0] = name;
                    itemParams[1] = element.getName();
                    logMessage(44667, itemParams, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    retval++;
                    break;
                }
                if (moistureDeficitRecord.isUseLookupTable()) {
                    retval += moistureDeficitRecord.validate(element);
                }
                break;
            case UNSPECIFIED_VARIABLE:
                // An unspecified initial variable counts as one error by itself, and no content or
                // deficit grid is checked.
                logMessage(44669,
                        params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                retval++;
                break;
            default:
                break;
        }
        PercentVariationType percentType = getPercentVariationType();
        // A percent variation other than NONE needs a name. Without one, ANNUAL_PATTERN and
        // TIME_SERIES each count one error and nothing is looked up.
        if (percentType != PercentVariationType.NONE) {
            String name = getPercentVariationName();
            if (name == null || name.isEmpty()) {
                switch (percentType) {
                    case ANNUAL_PATTERN:
                        logMessage(40903,
                                params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        retval++;
                        break;
                    case TIME_SERIES:
                        logMessage(40904,
                                params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        retval++;
                        break;
                    default:
                        break;
                }
            } else {
                // Three values here: the element type is added to the variation name and element
                // name.
                Object[] itemParams = new Object[3];
                itemParams[0] = name;
                itemParams[1] = element.getName();
                itemParams[2] = element.getElementType().name();
                switch (percentType) {
                    case ANNUAL_PATTERN:
                        // For a pattern, its own validate count is added. Its values are then read
                        // into fresh arrays, and one more error is counted when lastDefined() of
                        // the values is below 1.
                        PatternData2 pd = ModelRegistry.findPointAsA(name,
                                PairedDataType.PERCENT_PATTERN);
                        if (pd == null) {
                            logMessage(40905, itemParams, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            retval++;
                        } else {
                            int check = pd.validate();
                            retval += check;
                            HecTimeArray times = new HecTimeArray();
                            HecDoubleArray vals = new HecDoubleArray();
                            pd.getValues(times, vals);
                            if (vals.lastDefined() < 1) {
                                logMessage(40906, itemParams, ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                retval++;
                            }
                        }
                        break;
                    case TIME_SERIES:
                        // For a gage, one error is counted when it cannot be found. When found,
                        // its validate count is added only if positive, with one logged message. A
                        // gage reporting 3 problems therefore adds 3.
                        DataGage td = ModelRegistry.findSeries(name,
                                GageType.PERCENT);
                        if (td == null) {
                            retval++;
                            logMessage(40907, itemParams, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                        } else {
                            int check = td.validate();
                            if (check > 0) {
                                logMessage(40908, itemParams, ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                retval += check;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return retval;
    }

    /**
     * copies the grids of the given template onto this element
     */
    @Override
    public synchronized void copyFrom(BasinElement template) {
        // Copies only when the template reports the same method type; otherwise nothing is copied,
        // including the superclass's part. The synchronized modifier takes this object's monitor,
        // which is separate from the lock the setters use. Each setter call notifies observers
        // when the name differs.
        if (template.getMethodType().equals(LossMethodType.GRIDDED_GREEN_AMPT)) {
            // The cast relies on getMethodType naming the template's class. Another class
            // reporting GRIDDED_GREEN_AMPT would fail here with ClassCastException.
            GriddedGreenAmptInput model
                    = (GriddedGreenAmptInput) template;
            setImperviousGrid(model.getImperviousGrid());
            setSuctionGrid(model.getSuctionGrid());
            setInitialContentGrid(model.getInitialContentGrid());
            setMaximumContentGrid(model.getMaximumContentGrid());
            setConductivityGrid(model.getConductivityGrid());
            setMoistureDeficitGrid(model.getMoistureDeficitGrid());
            setInitialVariable(model.getInitialVariable());
            super.copyFrom(template);
        }
    }

    /**
     * creates the GriddedGreenAmptAccumulator for this loss model
     */
    @Override
    public void createAccumulator() {
        // Each call replaces any previous accumulator with a new one built from this object.
        accumulator = new GriddedGreenAmptAccumulator(this);
    }

    @Override
    public void finishRun() {
        super.finishRun();
    }

    /**
     * nothing to prepare for this loss model
     */
    @Override
    public void prepareRun(boolean initial) {

    }

    @Override
    public void resetRun() {
        super.resetRun();
    }

    /**
     * not supported by this loss model
     */
    @Override
    public int readProperties(String id, List<PropertyEntry> properties) {
        // Settings are read in loadProperties; this entry point always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * not supported by this loss model
     */
    @Override
    public void addEntry(BasinEntry entry) {
        // Entries cannot be added to or removed from this loss method; both calls always throw.
        throw new UnsupportedOperationException();
    }

    /**
     * not supported by this loss model
     */
    @Override
    public void removeEntry(BasinEntry entry) {
        throw new UnsupportedOperationException();
    }

    /**
     * called when the impervious grid name is changed to notify outputs of the
     * change
     */
    private void notifyImperviousChanged() {
        // Marks the element modified, then copies the observer list while synchronized on it.
        // Observers can then register or leave during the callbacks without disturbing the
        // iteration. Only observers that are NoOpOutput receive the new name.
        markModified();
        List<LossParameterListener> polledObservers;
        synchronized (observers) {
            polledObservers = new ArrayList<LossParameterListener>(observers);
        }
        polledObservers.stream().filter((o) -> (o instanceof NoOpOutput)).map((o) -> (NoOpOutput) o).forEach((output) -> {
            // The name is read from the field at callback time, once the setter's lock has been
            // released.
            output.onTitleSet(imperviousGrid);
        });
    }

    /**
     * called when the initial content grid is changed
     */
    private void notifyInitialContentChanged() {
        // Same snapshot-then-notify sequence as notifyImperviousChanged, passing the initial
        // content grid name.
        markModified();
        List<LossParameterListener> polledObservers;
        synchronized (observers) {
            polledObservers = new ArrayList<LossParameterListener>(observers);
        }
        polledObservers.stream().filter((o) -> (o instanceof NoOpOutput)).map((o) -> (NoOpOutput) o).forEach((output) -> {
            output.onSubtitleSet(initialContentGrid);
        });
    }

    /**
     * called when the maximum content grid is changed
     */
    private void notifyMaximumContentChanged() {
        // Same snapshot-then-notify sequence, passing the maximum content grid name.
        markModified();
        List<LossParameterListener> polledObservers;
        synchronized (observers) {
            polledObservers = new ArrayList<LossParameterListener>(observers);
        }
        polledObservers.stream().filter((o) -> (o instanceof NoOpOutput)).map((o) -> (NoOpOutput) o).forEach((output) -> {
            output.onCommentSet(maximumContentGrid);
        });
    }

    /**
     * called when the suction grid is changed
     */
    private void notifySuctionChanged() {
        // Same snapshot-then-notify sequence, passing the suction grid name.
        markModified();
        List<LossParameterListener> polledObservers;
        synchronized (observers) {
            polledObservers = new ArrayList<LossParameterListener>(observers);
        }
        polledObservers.stream().filter((o) -> (o instanceof NoOpOutput)).map((o) -> (NoOpOutput) o).forEach((output) -> {
            output.onFooterSet(suctionGrid);
        });
    }

    /**
     * called when the conductivity grid is changed
     */
    private void notifyConductivityChanged() {
        // Same snapshot-then-notify sequence, passing the conductivity grid name.
        markModified();
        List<LossParameterListener> polledObservers;
        synchronized (observers) {
            polledObservers = new ArrayList<LossParameterListener>(observers);
        }
        polledObservers.stream().filter((o) -> (o instanceof NoOpOutput)).map((o) -> (NoOpOutput) o).forEach((output) -> {
            output.onNoteSet(conductivityGrid);
        });
    }

    /**
     * called when the moisture deficit grid is changed
     */
    private void notifyMoistureDeficitChanged() {
        // Same snapshot-then-notify sequence, passing the moisture deficit grid name.
        markModified();
        List<LossParameterListener> polledObservers;
        synchronized (observers) {
            polledObservers = new ArrayList<LossParameterListener>(observers);
        }
        polledObservers.stream().filter((o) -> (o instanceof NoOpOutput)).map((o) -> (NoOpOutput) o).forEach((output) -> {
            output.onRemarkSet(moistureDeficitGrid);
        });
    }

    /**
     * called when the initial variable changes
     */
    private void notifyInitialVariableChanged(InitialVariable initialVariable) {
        // The new value arrives as an argument, passed by setInitialVariable, rather than being
        // read again from the field.
        markModified();
        List<LossParameterListener> polledObservers;
        synchronized (observers) {
            polledObservers = new ArrayList<LossParameterListener>(observers);
        }
        polledObservers.stream().filter((o) -> (o instanceof NoOpOutput)).map((o) -> (NoOpOutput) o).forEach((output) -> {
            output.onVariableSet(initialVariable);
        });
    }

    /**
     * returns the observers that are outputs
     */
    private List<NoOpOutput> getOutputs() {
        // Builds a new list while holding the observers monitor, so callers iterate a snapshot.
        // The two percent-variation notifications use it.
        List<NoOpOutput> outputs = new ArrayList<NoOpOutput>();
        synchronized (observers) {
            for (LossParameterListener listener : observers) {
                if (listener instanceof NoOpOutput) {
                    outputs.add((NoOpOutput) listener);
                }
            }
        }
        return outputs;
    }

    /**
     * passes a change of the given parameter on to the owner
     */
    @Override
    protected void parameterChanged(Parameter2<?> parameter) {
        // Forwards the change to the listeners the superclass notifies.
        super.fireParameterChanged(parameter);
    }

    @Override
    protected void lockParameter(Parameter2<?> parameter) {
        // Parameter locking is not available for this class; lockParameter and unlockParameter
        // both always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void unlockParameter(Parameter2<?> parameter) {
        throw new UnsupportedOperationException();
    }

    /**
     * notifies the outputs of the variation type change
     */
    private void notifyVariationTypeChanged(PercentVariationType type) {
        // Marks the element modified before notifying, as the grid notifications do; the type is
        // the one the setter passes in.
        markModified();
        getOutputs().forEach((output) -> {
            output.onPatternSet(type);
        });
    }

    /**
     * notifies outputs of the variation name change
     */
    private void notifyVariationNameChanged(String name) {
        // Same sequence as notifyVariationTypeChanged, passing the name given by
        // setPercentVariationName.
        markModified();
        getOutputs().forEach((output) -> {
            output.onTagSet(name);
        });
    }

    /**
     * returns double parameters; always empty
     */
    @Override
    public List<DoubleParameter> getDoubleParameters() {
        // A fresh empty list on every call, so a caller that adds to it changes nothing here. The
        // calibration, optimization and sensitivity lists below behave the same way.
        return new ArrayList<DoubleParameter>();
    }

    /**
     * returns double parameters; always empty
     */
    @Override
    public List<DoubleParameter> getCalibrationParameters() {
        return new ArrayList<DoubleParameter>();
    }

    /**
     * returns parameters; always empty
     */
    @Override
    public List<Parameter2<?>> getAllParameters() {
        return new ArrayList<Parameter2<?>>();
    }

    /**
     * returns double parameters; always empty
     */
    @Override
    public List<DoubleParameter> getOptimizationParameters() {
        return new ArrayList<DoubleParameter>();
    }

    /**
     * returns double parameters; always empty
     */
    @Override
    public List<DoubleParameter> getSensitivityParameters() {
        return new ArrayList<DoubleParameter>();
    }

    /**
     * returns an empty range
     */
    @Override
    public ParamRange getRange(Parameter2<?> parameter) {
        // A new, empty ParamRange for any parameter, matching the empty parameter lists.
        return new ParamRange();
    }

    /**
     * returns null; this class has no parameter owners
     */
    @Override
    public ParameterOwner getOwner(DoubleParameter param) {
        // Always null, for any parameter passed.
        return null;
    }

    /**
     * returns 0 for any proposed value
     */
    @Override
    public int checkProposedValue(Parameter2<?> param, HecDouble proposedValue) {
        // Accepts every proposed value by returning 0 without looking at it.
        return 0;

    }

    /**
     * saves the gridded green ampt loss method properties to the given writer
     */
    @Override
    public synchronized int write(PrintWriter output) {
        // The superclass writes first. A nonzero result from it is returned at once and nothing of
        // this class is written; otherwise this method returns 0.
        int retval = super.write(output);
        if (retval != 0) {
            return retval;
        }
        // The initial variable is always written. Each grid line is written only for a non-empty
        // name, so an unset grid leaves no line. The names must be non-null for isEmpty.
        output.println("     Initial Variable: " + getInitialVariable());
        if (!imperviousGrid.isEmpty()) {
            output.println("     Impervious Grid: " + imperviousGrid);
        }
        if (!suctionGrid.isEmpty()) {
            output.println("     Suction Grid: " + suctionGrid);
        }
        if (!conductivityGrid.isEmpty()) {
            output.println("     Conductivity Grid: " + conductivityGrid);
        }
        // Only the grids belonging to the current initial variable are written. With
        // UNSPECIFIED_VARIABLE neither the content grids nor the deficit grid is saved.
        if (getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
            if (!moistureDeficitGrid.isEmpty()) {
                output.println("     Moisture Deficit Grid: " + moistureDeficitGrid);
            }
        } else if (getInitialVariable().equals(InitialVariable.WATER_CONTENT)) {
            if (!initialContentGrid.isEmpty()) {
                output.println("     Initial Content Grid: " + initialContentGrid);
            }
            if (!maximumContentGrid.isEmpty()) {
                output.println("     Maximum Content Grid: " + maximumContentGrid);
            }
        }
        // Both variation lines are written together for any type other than NONE, even when the
        // name is empty.
        if (!percentVariationType.equals(PercentVariationType.NONE)) {
            output.println("     Percent Impervious Variation Type: " + percentVariationType);
            output.println("     Percent Impervious Variation Name: " + percentVariationName);
        }
        return 0;
    }

    /**
     * loads the gridded green ampt loss method properties from the given
     * entries; stops at the end-of-record entry
     */
    @Override
    public boolean loadProperties(List<PropertyEntry> entries) {
        // Walks the entries in order, skipping those already marked handled, and claims each
        // recognized key, compared without regard to case. Values go through the setters, so each
        // one triggers the usual change notification. Always returns false.
        for (PropertyEntry entry : entries) {
            if (entry.handled) {
                continue;
            }
            if (entry.key.equalsIgnoreCase("InitialVariable")) {
                // An explicit initial variable replaces any value inferred earlier from a content
                // or deficit grid key.
                setInitialVariable(InitialVariable.fromName(entry.value));
                entry.handled = true;
                continue;
            }
            if (entry.key.compareToIgnoreCase("ImperviousGrid") == 0) {
                entry.handled = true;
                setImperviousGrid(entry.value);
                continue;
            }
            if (entry.key.compareToIgnoreCase("SuctionGrid") == 0) {
                entry.handled = true;
                setSuctionGrid(entry.value);
                continue;
            }
            if (entry.key.compareToIgnoreCase("ConductivityGrid") == 0) {
                entry.handled = true;
                setConductivityGrid(entry.value);
                continue;
            }
            if (entry.key.compareToIgnoreCase("InitialContentGrid") == 0) {
                entry.handled = true;
                setInitialContentGrid(entry.value);
                // A content grid key infers WATER_CONTENT only while the variable is still
                // unspecified. If an InitialVariable entry comes later, it replaces the inferred
                // value; if it came earlier, nothing is inferred.
                if (getInitialVariable().equals(InitialVariable.UNSPECIFIED_VARIABLE)) {
                    setInitialVariable(InitialVariable.WATER_CONTENT);
                }
                continue;
            }
            if (entry.key.compareToIgnoreCase("MaximumContentGrid") == 0) {
                entry.handled = true;
                setMaximumContentGrid(entry.value);
                continue;
            }
            if (entry.key.equalsIgnoreCase("MoistureDeficitGrid")) {
                entry.handled = true;
                setMoistureDeficitGrid(entry.value);
                // Infers MOISTURE_DEFICIT the same way. Whichever of the two grid keys comes first
                // sets the variable, and a later one of the other kind leaves it unchanged.
                if (getInitialVariable().equals(InitialVariable.UNSPECIFIED_VARIABLE)) {
                    setInitialVariable(InitialVariable.MOISTURE_DEFICIT);
                }
                continue;
            }
            if (entry.key.equalsIgnoreCase("PercentImperviousVariationType")) {
                // Type and name may arrive in either order. Each setter re-applies the variation
                // using whatever value the other field holds at that moment.
                setPercentVariationType(PercentVariationType.fromName(entry.value));
                entry.handled = true;
                continue;
            }
            if (entry.key.equalsIgnoreCase("PercentImperviousVariationName")) {
                setPercentVariationName(entry.value);
                entry.handled = true;
                continue;
            }
            // Checked only after every recognized key. The end-of-record key stops the loop, and
            // entries after it stay unhandled.
            if (RecordHelper.isEndOfRecord(entry.key)) {
                break;
            }
        }
        return false;
    }
}
