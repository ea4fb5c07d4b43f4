// Replacement of an outside class (hec.surface.MeshBoundary), written from the project's own
// calls: one boundary condition line of a 2-D flow area, with the faces it crosses and the data
// of its kind (flow or stage gage, slope, rating curve).
package hec.surface;

import hec.heclib.util.HecDouble;

/**
 * A boundary condition line. The slope is NaN until it is set (the callers test for that).
 */
public class MeshBoundary {

    private String bcLineName;
    private String flowAreaName;
    private String flowGageName;
    private String stageGageName;
    private String ratingCurveName;
    private MeshBoundaryType boundaryType = MeshBoundaryType.UNDEFINED;
    private int[] faceIndexes = new int[0];
    private int[] nodeIndexes = new int[0];
    private double[] faceFractions = new double[0];
    private double ratioOfSubbasinBaseflow;
    private boolean useInitialStage;
    private double slope = Double.NaN;
    private double[] ratingCurveStage = new double[0];
    private double[] ratingCurveFlow = new double[0];

    public MeshBoundary() {
    }

    /** A copy; arrays are copied too. */
    public MeshBoundary(MeshBoundary other) {
        this.bcLineName = other.bcLineName;
        this.flowAreaName = other.flowAreaName;
        this.flowGageName = other.flowGageName;
        this.stageGageName = other.stageGageName;
        this.ratingCurveName = other.ratingCurveName;
        this.boundaryType = other.boundaryType;
        this.faceIndexes = other.faceIndexes.clone();
        this.nodeIndexes = other.nodeIndexes.clone();
        this.faceFractions = other.faceFractions.clone();
        this.ratioOfSubbasinBaseflow = other.ratioOfSubbasinBaseflow;
        this.useInitialStage = other.useInitialStage;
        this.slope = other.slope;
        this.ratingCurveStage = other.ratingCurveStage.clone();
        this.ratingCurveFlow = other.ratingCurveFlow.clone();
    }

    public String getBCLineName() { return bcLineName; }

    public void setBCLineName(String name) { this.bcLineName = name; }

    public String getFlowAreaName() { return flowAreaName; }

    public void setFlowAreaName(String name) { this.flowAreaName = name; }

    public String getFlowGageName() { return flowGageName; }

    public void setFlowGageName(String name) { this.flowGageName = name; }

    public String getStageGageName() { return stageGageName; }

    public void setStageGageName(String name) { this.stageGageName = name; }

    public String getRatingCurveName() { return ratingCurveName; }

    public void setRatingCurveName(String name) { this.ratingCurveName = name; }

    public MeshBoundaryType getBoundaryType() { return boundaryType; }

    public void setBoundaryType(MeshBoundaryType type) { this.boundaryType = type; }

    public int[] getFaceIndexes() { return faceIndexes; }

    public void setFaceIndexes(int[] indexes) { this.faceIndexes = indexes; }

    public int[] getNodeIndexes() { return nodeIndexes; }

    public void setNodeIndexes(int[] indexes) { this.nodeIndexes = indexes; }

    public double[] getFaceFractions() { return faceFractions; }

    /** Fractions as stored in a geometry file (float), kept as doubles. */
    public void setFaceFractions(float[] fractions) {
        this.faceFractions = new double[fractions.length];
        for (int i = 0; i < fractions.length; i++) {
            this.faceFractions[i] = fractions[i];
        }
    }

    public double getRatioOfSubbasinBaseflow() { return ratioOfSubbasinBaseflow; }

    public void setRatioOfSubbasinBaseflow(float ratio) { this.ratioOfSubbasinBaseflow = ratio; }

    public void setRatioOfSubbasinBaseflow(HecDouble ratio) { this.ratioOfSubbasinBaseflow = ratio.value(); }

    public boolean isUseInitialStage() { return useInitialStage; }

    public void setUseInitialStage(boolean use) { this.useInitialStage = use; }

    /** The energy slope (flow) or friction slope (normal depth); NaN when never set. */
    public double getSlope() { return slope; }

    public void setSlope(float slope) { this.slope = slope; }

    public void setSlope(HecDouble slope) { this.slope = slope.value(); }

    public double[] getRatingCurveStage() { return ratingCurveStage; }

    public double[] getRatingCurveFlow() { return ratingCurveFlow; }

    public void setRatingCurve(double[] stage, double[] flow) {
        this.ratingCurveStage = stage;
        this.ratingCurveFlow = flow;
    }
}
