// STAND-IN for an outside class (hec.surface.Native2DSolver), the native 2-D flow and sediment
// engine, written from the project's own calls (hms.model.basin.Native2DSolverWrapper). There is
// no engine behind it: the setup and compute calls throw UnsupportedOperationException, so a
// simulation with a 2-D subbasin stops with that message instead of computing wrong results.
package hec.surface;

/**
 * Stand-in for the 2-D flow engine. Log file, unit system and release are accepted; everything
 * that would set up or run a mesh fails.
 */
public final class Native2DSolver {

    private static final Native2DSolver INSTANCE = new Native2DSolver();

    private String logFile;
    private int unitSystem;

    private Native2DSolver() {
    }

    public static Native2DSolver getInstance() {
        return INSTANCE;
    }

    private static UnsupportedOperationException unavailable() {
        return new UnsupportedOperationException("The 2-D flow engine (hec.surface.Native2DSolver) is not part of this build");
    }

    public void setFortranLogFile(String path) { this.logFile = path; }

    public void setUnitSystem(int unitSystem) { this.unitSystem = unitSystem; }

    public void releaseSubbasins() {
    }

    public void setupBasinFlow(int count, String[] subbasins) { throw unavailable(); }

    public void setupBasinSediment(int count, String[] subbasins) { throw unavailable(); }

    public void initializeSubbasinGeometry(String subbasin, MeshGeometry geometry) { throw unavailable(); }

    public void initializeSubbasinBathymetry(String subbasin, MeshBathymetry bathymetry) { throw unavailable(); }

    public void initializeSubbasinFlow(String subbasin) { throw unavailable(); }

    public void initializeSubbasinFlowState(String subbasin) { throw unavailable(); }

    public void initializeSubbasinSediment(String subbasin) { throw unavailable(); }

    public void initializeWarmUp(String subbasin, double duration, double timeStep) { throw unavailable(); }

    public void setSubbasinControlParameters(String subbasin, double timeStep, double dtMax, double dtMin, double conv, int method) { throw unavailable(); }

    public void setSubbasinNumberThreads(String subbasin, int threads) { throw unavailable(); }

    public void setSubbasinMobilityFactor(String subbasin, double factor) { throw unavailable(); }

    public void setBoundaryFlow(String subbasin, String bcLine, MeshBoundary boundary, int index, Double slope) { throw unavailable(); }

    public void setBoundaryStage(String subbasin, String bcLine, MeshBoundary boundary, int index, double depth) { throw unavailable(); }

    public void setBoundaryNormalDepth(String subbasin, String bcLine, MeshBoundary boundary, Double slope) { throw unavailable(); }

    public void setBoundaryRatingCurve(String subbasin, String bcLine, MeshBoundary boundary, int size, double[] stages, double[] flows) { throw unavailable(); }

    public void setBoundaryValueFlow(String subbasin, String bcLine, double flow) { throw unavailable(); }

    public void setBoundaryValueStage(String subbasin, String bcLine, double stage) { throw unavailable(); }

    public void setSedimentProperties(double[] diameters, int count, double bulkDensity, double porosity, double c1, double c2) { throw unavailable(); }

    public void setGrainSizeFractions(String subbasin, double[] fractions, int reaches, int sizeClasses) { throw unavailable(); }

    public void setCohesiveTransportMethod(String subbasin, String method, double[] diameters, double[] erosionRates, double[] settles, double[] criticalStresses, int count) { throw unavailable(); }

    public void setFallVelocityMethod(String subbasin, String method) { throw unavailable(); }

    public void setTransportPotentialMethod(String subbasin, String method) { throw unavailable(); }

    public void setRhemParameters(String subbasin, double[] first, double[] second, int count, double theta1, double theta2) { throw unavailable(); }

    public void checkSedimentSetup(String subbasin) { throw unavailable(); }

    public void subbasinSolvePeriodFlow(String subbasin, double dt, double accuracy, double[] inflows, int method) { throw unavailable(); }

    public void subbasinSolvePeriodSediment(String subbasin, double dt, double accuracy, double[] fallVelocity, double[] second, double[] third, int method) { throw unavailable(); }

    public void getSubbasinCellVolume(String subbasin, double[] out, int n) { throw unavailable(); }

    public void getSubbasinCellWaterSurface(String subbasin, double[] out, int n) { throw unavailable(); }

    public void getSubbasinCellWetArea(String subbasin, double[] out, int n) { throw unavailable(); }

    public void getSubbasinCellVelocity(String subbasin, double[] out, int n) { throw unavailable(); }

    public void getSubbasinCellTotalConcentration(String subbasin, double[] out, int n) { throw unavailable(); }

    public void getSubbasinCellTotalBedChange(String subbasin, double[] out, int n) { throw unavailable(); }

    public void getSubbasinCellConcentration(String subbasin, double[] out, int n, int sizeClass) { throw unavailable(); }

    public void getSubbasinCellBedChange(String subbasin, double[] out, int n, int sizeClass) { throw unavailable(); }

    public void getSubbasinFaceVelocity(String subbasin, double[] out, int n) { throw unavailable(); }

    public void getBoundaryOutflow(String subbasin, String bcLine, double[] out) { throw unavailable(); }

    public void getBoundaryStage(String subbasin, String bcLine, double[] out) { throw unavailable(); }

    public void getBoundaryTotalConcentration(String subbasin, String bcLine, double[] out) { throw unavailable(); }

    public void getBoundaryTotalLoad(String subbasin, String bcLine, double[] out) { throw unavailable(); }
}
