package hms.model.basin.mesh;

/**
 * The routing of a subbasin's excess (Subbasin.getRouting): whether it routes by kinematic wave,
 * which lets a 2D connection flow into the subbasin (TwoDConnectionPanel's downstream choices).
 */
public interface MeshRouting {

    /** True when the routing is by kinematic wave. */
    boolean isKinematic();
}
