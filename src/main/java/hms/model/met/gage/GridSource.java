package hms.model.met.gage;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.core.spatial.SpatialReferenceUtils;
import hms.model.ModelElement;
import hms.model.basin.BasinLink;
import hms.model.data.DataContext;
import hms.model.data.GageType;
import hms.model.data.grid.DataItem;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.Computation;
import hms.model.met.frequency.InterpolatedPrecip;
import hms.model.project.Project2;
import hms.terrain.interpolation.AdjustmentMethod;
import hms.terrain.interpolation.InterpolationMethod;
import hms.terrain.interpolation.PointSet;
import hms.terrain.raster.Grid;
import hms.util.DataTimeUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

/**
 * The gage source of an interpolated precipitation method: the gage set, the run window it
 * interpolated over and the data items the method depends on. prepareGrids fills each subbasin's
 * series by inverse-distance interpolation: at each step, the nearest gage with a value in each of
 * the four quadrants around the subbasin's place is weighted by the inverse square of its
 * distance (a gage at the place gives its own value); with the gage set's NEAREST_NEIGHBOR
 * method, the nearest gage with a value gives it. Gage positions are taken in the basin's
 * coordinate system (their longitude and latitude when it has none), as places are. With the gage
 * set's BIAS adjustment, by the normal-ratio method: each gage's values are divided by the normal
 * at the gage (the set's precipitation-normal grid, in the same coordinates), those ratios are
 * interpolated, and the result is multiplied by the normal at the place.
 */
public class GridSource {

    private final GageType gageType;
    private PrecipGageSet gageSet;
    private final List<DataItem> items = new ArrayList<>();
    private HecTime windowStart = new HecTime();
    /** What prepareGrids was given, kept for updateFor. */
    private List<MetDataset> entries = new ArrayList<>();
    private List<PrecipSource> sources = new ArrayList<>();

    public GridSource(GageType gageType) {
        this.gageType = gageType;
    }

    /** A copy with its own copy of the gage set; the datasets are given again by prepareGrids. */
    public GridSource(GridSource other) {
        this.gageType = other.gageType;
        this.gageSet = other.gageSet == null ? null : new PrecipGageSet(other.gageSet);
    }

    public PrecipGageSet getGageSet() {
        return gageSet;
    }

    public void setGageSet(PrecipGageSet gageSet) {
        this.gageSet = gageSet;
    }

    /** Makes the source depend on a data item. */
    public void attach(DataItem item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    /** Whether the source has gages the data holds with a valid position. */
    public boolean isUsable() {
        return countGages() > 0;
    }

    /** Whether there is nothing to interpolate from. */
    public boolean isDisabled() {
        return !isUsable();
    }

    public int countGages() {
        return gageSet == null ? 0 : gageSet.getGageData().size();
    }

    /** The records the source reads: one per gage. */
    public int countGridRecords(GridSource grids) {
        return grids.countGages();
    }

    /** The start of the run window the source last interpolated over; undefined before. */
    public HecTime getWindowStart() {
        return new HecTime(windowStart);
    }

    public String getStartString() {
        return windowStart.dateAndTime();
    }

    /** Writes the gage set's lines of the method's block; 0 when there is none. */
    public int writeTo(PrintWriter out) {
        return gageSet == null ? 0 : gageSet.writeDetails(out);
    }

    /** No grid is made: subbasins take the values at their places. */
    public GridInfo getGridInfo() {
        return null;
    }

    public void release() {
        items.clear();
        entries = new ArrayList<>();
        sources = new ArrayList<>();
    }

    /**
     * Keeps the datasets and their sources and fills the sources over the datasets' run window.
     *
     * @return whether every source was filled
     */
    public boolean prepareGrids(List<MetDataset> entries, MetModel model, DataContext context, GridSource grids,
            List<PrecipSource> sources) {
        this.entries = new ArrayList<>(entries);
        this.sources = new ArrayList<>(sources);
        return fill();
    }

    /** Fills the kept sources again. */
    public void updateFor(GridSource grids) {
        fill();
    }

    private boolean fill() {
        if (entries.isEmpty() || !isUsable() || entries.get(0).getProject() == null) {
            return false;
        }
        Project2 run = entries.get(0).getProject();
        windowStart = run.getStartTime();
        BasinLink link = entries.get(0).getLink();
        String basinWkt = link == null || link.getBasin() == null ? "" : link.getBasin().getSpatialProperties().getWkt();
        PointSet points = gageSet.buildPoints(basinWkt);
        String units = entries.get(0).getUnitSystem() == 1 ? gageType.getEnglishUnits() : gageType.getMetricUnits();
        // one slot per regular time from the window start: slot k is the period ending then
        List<doubleArrayContainer> series = gageSet.getTimeSeries(run.getStartTime().getLocalDateTime(),
                run.getEndTime().getLocalDateTime(), run.getIntervalMinutes(), units);
        boolean inverseDistance = gageSet.getInterpolation() == InterpolationMethod.INVERSE_DISTANCE;
        Grid normals = null;
        float[] normal = null;
        if (gageSet.getAdjustment() == AdjustmentMethod.BIAS) {
            String wkt = basinWkt.isEmpty() ? SpatialReferenceUtils.toWkt("EPSG:4326") : basinWkt;
            Envelope around = new Envelope();
            entries.stream().map(GridSource::placeOf).filter(p -> p != null).forEach(around::expandToInclude);
            normals = gageSet.getGrid(wkt, around);
            normal = normals == null ? null : gageSet.getValues(wkt, around);
        }
        for (int g = 0; normals != null && g < points.size(); g++) {
            double[] values = series.get(g).array;
            double at = normalAt(normals, normal, points.getCoordinate(g));
            for (int k = 0; k < values.length; k++) {
                values[k] = DataTimeUtil.isValid(values[k]) ? values[k] / at : Double.NaN;
            }
        }
        boolean filled = true;
        for (int i = 0; i < entries.size(); i++) {
            Coordinate place = placeOf(entries.get(i));
            if (place == null || !(sources.get(i) instanceof InterpolatedPrecip precip)
                    || precip.getDelegate() == null) {
                filled = false;
                continue;
            }
            Computation target = precip.getDelegate();
            int periods = target.getOutput().size();
            double[] values = new double[periods];
            for (int k = 0; k < periods; k++) {
                values[k] = interpolate(points, series, k + 1, place, inverseDistance);
                if (normals != null && DataTimeUtil.isValid(values[k])) {
                    values[k] *= normalAt(normals, normal, place);
                }
            }
            target.getOutput().setValues(values);
        }
        return filled;
    }

    /** The normal of the grid's cell holding the point; NaN outside the grid. */
    private static double normalAt(Grid grid, float[] values, Coordinate at) {
        int index = grid.indexOf(at);
        return index < 0 ? Double.NaN : values[index];
    }

    /** The dataset's place: its record's position, or its subbasin's place on the map. */
    private static Coordinate placeOf(MetDataset entry) {
        if (entry.getLocation() != null && entry.getLocation().hasValidPosition()) {
            return new Coordinate(entry.getLocation().getCanvasX(), entry.getLocation().getCanvasY());
        }
        if (entry.getLink() instanceof ModelElement element) {
            return new Coordinate(element.getPosition().getX(), element.getPosition().getY());
        }
        return null;
    }

    /**
     * The value at the place of slot k: by inverse distance, the nearest gage with a value in
     * each quadrant, weighted by 1 / d^2; otherwise the nearest gage's. Missing when no gage has a
     * value.
     */
    public static double interpolate(PointSet points, List<doubleArrayContainer> series, int k, Coordinate place,
            boolean inverseDistance) {
        int[] nearest = {-1, -1, -1, -1};
        double[] distance = new double[4];
        for (int g = 0; g < points.size(); g++) {
            double[] values = series.get(g).array;
            if (k >= values.length || values[k] == -3.4028234663852886E38 || Double.isNaN(values[k])) {
                continue;
            }
            Coordinate at = points.getCoordinate(g);
            double d = at.distance(place);
            if (d == 0.0) {
                return values[k];
            }
            int quadrant = inverseDistance ? (at.x >= place.x ? 0 : 1) + (at.y >= place.y ? 0 : 2) : 0;
            if (nearest[quadrant] < 0 || d < distance[quadrant]) {
                nearest[quadrant] = g;
                distance[quadrant] = d;
            }
        }
        if (!inverseDistance) {
            return nearest[0] < 0 ? -3.4028234663852886E38 : series.get(nearest[0]).array[k];
        }
        double sum = 0.0;
        double weights = 0.0;
        for (int q = 0; q < 4; q++) {
            if (nearest[q] >= 0) {
                double w = 1.0 / (distance[q] * distance[q]);
                sum += w * series.get(nearest[q]).array[k];
                weights += w;
            }
        }
        return weights > 0.0 ? sum / weights : -3.4028234663852886E38;
    }
}
