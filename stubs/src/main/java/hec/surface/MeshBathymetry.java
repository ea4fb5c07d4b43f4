// Replacement of an outside class (hec.surface.MeshBathymetry), written from the project's own
// calls: the elevation tables of a 2-D flow area mesh (cell volume and face area by elevation).
package hec.surface;

/**
 * Elevation tables of a mesh: info rows of (start, count) into the values tables.
 */
public class MeshBathymetry {

    private String name;
    private int originalUnitSystem;
    private int[][] cellVolumeElevationInfo;
    private double[][] cellVolumeElevationValues;
    private int[][] faceAreaElevationInfo;
    private double[][] faceAreaElevationValues;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getOriginalUnitSystem() { return originalUnitSystem; }

    public void setOriginalUnitSystem(int unitSystem) { this.originalUnitSystem = unitSystem; }

    public int[][] getCellVolumeElevationInfo() { return cellVolumeElevationInfo; }

    public void setCellVolumeElevationInfo(int[][] v) { this.cellVolumeElevationInfo = v; }

    /** Rows of (elevation, volume). */
    public double[][] getCellVolumeElevationValues() { return cellVolumeElevationValues; }

    public void setCellVolumeElevationValues(double[][] v) { this.cellVolumeElevationValues = v; }

    public int[][] getFaceAreaElevationInfo() { return faceAreaElevationInfo; }

    public void setFaceAreaElevationInfo(int[][] v) { this.faceAreaElevationInfo = v; }

    /** Rows of (elevation, area, wetted perimeter, Manning's n). */
    public double[][] getFaceAreaElevationValues() { return faceAreaElevationValues; }

    public void setFaceAreaElevationValues(double[][] v) { this.faceAreaElevationValues = v; }
}
