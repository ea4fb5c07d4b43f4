package hms.model.met;

import hms.ParamRange;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinLink;
import hms.model.basin.Subbasin;
import hms.model.data.TimeWindow;
import hms.model.met.frequency.Computation;
import hms.model.project.Project2;

import org.locationtech.jts.geom.Geometry;
import java.util.List;

/**
 * One subbasin's record as a precipitation method computes it: the subbasin (its link in the
 * basin network), the storm footprint geometry and target area of storm methods, and the
 * computation the precipitation method made for it, which fills the subbasin's precipitation.
 */
public class MetDataset extends MetRecord {

    /** The subbasin in the basin network. */
    private final BasinLink link;

    /** The precipitation computation of the current method. */
    private Computation computation;

    private Geometry geometry;

    private ParamRange targetArea = new ParamRange();

    private TimeWindow timeWindow;

    public MetDataset(MetModel model, BasinLink link) {
        super(model, link == null ? "" : link.getName());
        this.link = link;
    }

    public MetDataset(MetModel model, String name) {
        super(model, name);
        this.link = null;
    }

    /** The subbasin in the basin network, or null for a dataset made by name. */
    public BasinLink getLink() {
        return link;
    }

    public BasinLink getBasinLink() {
        return link;
    }

    /** The subbasin (its name is the dataset's). */
    public BasinLink getBasin() {
        return link;
    }

    /**
     * The subbasins the dataset averages over: the subbasin element of its name in the basin
     * network; none for a dataset made by name.
     */
    public List<Subbasin> getSubbasins() {
        if (link == null || link.getBasin() == null) {
            return List.of();
        }
        BasinElement4 element = link.getBasin().getElement(link.getName());
        return element instanceof Subbasin subbasin
                ? List.of(subbasin) : List.of();
    }

    /** The precipitation computation of the current method. */
    public Computation getComputation() {
        return computation;
    }

    /** The computation, as storm methods name it (their precipitation holder). */
    public Computation getHandler() {
        return computation;
    }

    public void setComputation(Computation computation) {
        this.computation = computation;
        setElement(computation);
    }

    /** The subbasin's outline for storm footprints, or null when it has none. */
    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    /** The area a storm's footprint is scaled to. */
    public ParamRange getTargetArea() {
        return targetArea;
    }

    public void setTargetArea(ParamRange targetArea) {
        this.targetArea = targetArea;
    }

    /** The dataset as the radiation methods load it for a run (load). */
    public MetDataset getSource() {
        return this;
    }

    /** Readies the dataset for the run: it takes the run and its computation the run's window. */
    public void load(Project2 run) {
        setProject(run);
        if (computation != null) {
            computation.setTimeWindow(run.getStartTime().getLocalDateTime(), run.getEndTime().getLocalDateTime(),
                    run.getTimeInterval());
        }
    }

    /** The time window of the data the dataset computes with. */
    public TimeWindow getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(TimeWindow timeWindow) {
        this.timeWindow = timeWindow;
    }
}
