// Replacement of an outside class (hec.surface.MeshBoundaryType), written from the project's own
// calls: the kinds of boundary condition of a 2-D flow area.
package hec.surface;

/**
 * The kind of a boundary condition line.
 */
public enum MeshBoundaryType {
    FLOW,
    STAGE,
    NORMAL_DEPTH,
    RATING_CURVE,
    NONE,
    UNDEFINED
}
