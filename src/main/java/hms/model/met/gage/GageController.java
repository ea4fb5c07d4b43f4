package hms.model.met.gage;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.doubleArrayContainer;

import hms.model.Locatable;
import hms.model.data.GageType;
import hms.model.met.MetModel;
import hms.model.met.MetRecord;
import hms.model.project.Project2;
import hms.terrain.interpolation.PointSet;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * The gage interpolation engine of a met method: holds the method's gage set and fills the
 * elements of the method's records with values taken from the gages over the run window. Each
 * record's place (its subbasin's position on the map) takes the series of the gage nearest to it
 * (the set's NEAREST_NEIGHBOR method), read in the units of the model's unit system. Gage
 * positions are the gages' longitude and latitude, so places are taken in the same coordinates.
 * Records whose subbasins all have shapes are interpolated onto grids instead (see
 * GageInterpolator.isInterpolated), which this engine does not make: it fills elements at places.
 */
public class GageController {

    private final GageType gageType;
    private PrecipGageSet gageSet;
    /** What prepare was given, kept for update. */
    private List<? extends MetRecord> records = new ArrayList<>();
    private List<? extends GageInterpolation> targets = new ArrayList<>();
    private MetModel model;

    public GageController(GageType gageType) {
        this.gageType = gageType;
    }

    /** A copy with its own copy of the gage set; the records are given again by prepare. */
    public GageController(GageController other) {
        this.gageType = other.gageType;
        this.gageSet = other.gageSet == null ? null : new PrecipGageSet(other.gageSet);
    }

    public GageType getGageType() {
        return gageType;
    }

    public PrecipGageSet getGageSet() {
        return gageSet;
    }

    public void setGageSet(PrecipGageSet gageSet) {
        this.gageSet = gageSet;
    }

    /**
     * Keeps the records and their elements and fills the elements for the project's run window.
     *
     * @return whether every element was filled
     */
    public boolean prepare(List<? extends MetRecord> records, MetModel model, String name, Project2 project,
            List<? extends GageInterpolation> targets) {
        this.records = records;
        this.targets = targets;
        this.model = model;
        return fill(project);
    }

    /** Fills the kept elements again for the project's run window. */
    public void update(Project2 project) {
        fill(project);
    }

    /** The gages of the set that the data holds with a valid position. */
    public int countGages(Project2 project) {
        return gageSet == null ? 0 : gageSet.getGageData().size();
    }

    /** No grid is made: elements are filled at their places. */
    public GridInfo getGridInfo() {
        return null;
    }

    public void dispose() {
        records = new ArrayList<>();
        targets = new ArrayList<>();
    }

    private boolean fill(Project2 project) {
        if (gageSet == null || project == null || targets.isEmpty()) {
            return false;
        }
        PointSet points = gageSet.buildPoints(null);
        if (points.size() == 0) {
            return false;
        }
        LocalDateTime start = project.getStartTime().getLocalDateTime();
        LocalDateTime end = project.getEndTime().getLocalDateTime();
        String units = model != null && model.getUnitSystem() == 1 ? gageType.getEnglishUnits() : gageType.getMetricUnits();
        List<doubleArrayContainer> series = gageSet.getTimeSeries(start, end, project.getIntervalMinutes(), units);
        boolean filled = true;
        for (int i = 0; i < targets.size(); i++) {
            GageInterpolation target = targets.get(i);
            Coordinate place = i < records.size() ? placeOf(records.get(i).getLocation()) : null;
            if (target == null || place == null) {
                filled = false;
                continue;
            }
            double[] values = series.get(nearest(points, place)).array;
            target.resize(values.length);
            for (int t = 0; t < values.length; t++) {
                target.setValue(t, (float) values[t]);
            }
        }
        return filled;
    }

    /** The place's longitude and latitude, as the gages' points are, or null when it has no position. */
    private static Coordinate placeOf(Locatable location) {
        return location == null || !location.hasValidPosition() ? null
                : new Coordinate(location.getFromCanvasX(), location.getFromCanvasY());
    }

    /** The index of the point nearest to the place (the first of equally near ones). */
    static int nearest(PointSet points, Coordinate place) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double distance = points.getCoordinate(i).distance(place);
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }
}
