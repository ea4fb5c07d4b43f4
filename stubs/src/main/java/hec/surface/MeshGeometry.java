// Replacement of an outside class (hec.surface.MeshGeometry), written from the project's own
// calls: the cells, faces and face points (nodes) of a 2-D flow area mesh and how they connect.
package hec.surface;

/**
 * The mesh of a 2-D flow area. Index tables are "info" rows of (start, count) into a "values"
 * table, as in the geometry file.
 */
public class MeshGeometry {

    private String name;
    private int originalUnitSystem;
    private int maxNumberNodesPerCell;
    private int numberInternalCells;
    private double[] cellAreas;
    private double[][] cellCoordinates;
    private int[][] cellFaceOrientationInfo;
    private int[][] cellFaceOrientationValues;
    private int[][] cellNodeIndices;
    private int[][] faceNodeIndices;
    private double[][] faceNormalVector;
    private double[] faceVectorLength;
    private int[][] nodeCellInfo;
    private int[] nodeCellValues;
    private double[][] nodeCoordinates;
    private int[][] nodeFaceOrientationInfo;
    private int[][] nodeFaceOrientationValues;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getOriginalUnitSystem() { return originalUnitSystem; }

    public void setOriginalUnitSystem(int unitSystem) { this.originalUnitSystem = unitSystem; }

    public int getMaxNumberNodesPerCell() { return maxNumberNodesPerCell; }

    public void setMaxNumberNodesPerCell(int n) { this.maxNumberNodesPerCell = n; }

    public int getNumberInternalCells() { return numberInternalCells; }

    public void setNumberInternalCells(int n) { this.numberInternalCells = n; }

    /** The number of faces: rows of the face point index table. */
    public int getNumberFaces() { return faceNodeIndices == null ? 0 : faceNodeIndices.length; }

    public double[] getCellAreas() { return cellAreas; }

    public void setCellAreas(double[] v) { this.cellAreas = v; }

    public double[][] getCellCoordinates() { return cellCoordinates; }

    public void setCellCoordinates(double[][] v) { this.cellCoordinates = v; }

    public int[][] getCellFaceOrientationInfo() { return cellFaceOrientationInfo; }

    public void setCellFaceOrientationInfo(int[][] v) { this.cellFaceOrientationInfo = v; }

    public int[][] getCellFaceOrientationValues() { return cellFaceOrientationValues; }

    public void setCellFaceOrientationValues(int[][] v) { this.cellFaceOrientationValues = v; }

    public int[][] getCellNodeIndices() { return cellNodeIndices; }

    public void setCellNodeIndices(int[][] v) { this.cellNodeIndices = v; }

    public int[][] getFaceNodeIndices() { return faceNodeIndices; }

    public void setFaceNodeIndices(int[][] v) { this.faceNodeIndices = v; }

    public double[][] getFaceNormalVector() { return faceNormalVector; }

    public void setFaceNormalVector(double[][] v) { this.faceNormalVector = v; }

    public double[] getFaceVectorLength() { return faceVectorLength; }

    public void setFaceVectorLength(double[] v) { this.faceVectorLength = v; }

    public int[][] getNodeCellInfo() { return nodeCellInfo; }

    public void setNodeCellInfo(int[][] v) { this.nodeCellInfo = v; }

    public int[] getNodeCellValues() { return nodeCellValues; }

    public void setNodeCellValues(int[] v) { this.nodeCellValues = v; }

    public double[][] getNodeCoordinates() { return nodeCoordinates; }

    public void setNodeCoordinates(double[][] v) { this.nodeCoordinates = v; }

    public int[][] getNodeFaceOrientationInfo() { return nodeFaceOrientationInfo; }

    public void setNodeFaceOrientationInfo(int[][] v) { this.nodeFaceOrientationInfo = v; }

    public int[][] getNodeFaceOrientationValues() { return nodeFaceOrientationValues; }

    public void setNodeFaceOrientationValues(int[][] v) { this.nodeFaceOrientationValues = v; }
}
