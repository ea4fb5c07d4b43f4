package hms.model.data;

import java.io.File;

import java.text.Collator;
import java.util.Locale;

import hec.heclib.util.HecTime;
import hms.util.DataTimeUtil;

/**
 * What the parts of the program share for names and places: the one collator that sorts and
 * matches component names in the user's language, the locale numbers are shown in, the project's
 * directories, and the text of times in messages.
 * <p>
 * The parts ask for the collator under many names (nameComparator, getNameComparator,
 * stringComparator, getComparator, getCollator, byName, ...); all give the same shared instance,
 * so maps keyed by it and tests made with it agree. Only caseInsensitive ignores the case of
 * letters as well.
 */
public final class DataComparators {

    private static volatile String projectDirectory;

    private static final Collator COLLATOR = Collator.getInstance();
    private static final Collator CASE_INSENSITIVE = Collator.getInstance();

    static {
        CASE_INSENSITIVE.setStrength(Collator.SECONDARY);
    }

    /** The run file of the compute under way, and whether a compute is under way. */
    private static String runFile = "";
    private static boolean computeActive;

    private DataComparators() {
    }

    // ------------------------------------------------------------------ names

    /** The shared collator for component names, in the user's language. */
    public static Collator getCollator() {
        return COLLATOR;
    }

    public static Collator collator() {
        return COLLATOR;
    }

    public static Collator nameCollator() {
        return COLLATOR;
    }

    public static Collator getNameComparator() {
        return COLLATOR;
    }

    public static Collator nameComparator() {
        return COLLATOR;
    }

    public static Collator getStringComparator() {
        return COLLATOR;
    }

    public static Collator stringComparator() {
        return COLLATOR;
    }

    public static Collator getComparator() {
        return COLLATOR;
    }

    public static Collator comparator() {
        return COLLATOR;
    }

    public static Collator getDoubleComparator() {
        return COLLATOR;
    }

    public static Collator getInstance() {
        return COLLATOR;
    }

    public static Collator getDefault() {
        return COLLATOR;
    }

    public static Collator defaultComparator() {
        return COLLATOR;
    }

    public static Collator getDefaultComparator() {
        return COLLATOR;
    }

    public static Collator byName() {
        return COLLATOR;
    }

    public static Collator nameOrder() {
        return COLLATOR;
    }

    public static Collator keyOrder() {
        return COLLATOR;
    }

    public static Collator displayOrder() {
        return COLLATOR;
    }

    public static Collator alphabetical() {
        return COLLATOR;
    }

    public static Collator naturalOrder() {
        return COLLATOR;
    }

    public static Collator stringOrder() {
        return COLLATOR;
    }

    public static Collator nameMatcher() {
        return COLLATOR;
    }

    public static Collator getPathComparator() {
        return COLLATOR;
    }

    public static Collator pathComparator() {
        return COLLATOR;
    }

    /** A collator like the shared one that also takes upper and lower case letters as equal. */
    public static Collator caseInsensitive() {
        return CASE_INSENSITIVE;
    }

    public static Collator getCaseInsensitive() {
        return CASE_INSENSITIVE;
    }

    /** The locale numbers are read and shown in. */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    // ------------------------------------------------------------------ directories

    /** The directory of the open project; relative file names of the project are taken from it. */
    public static String getProjectDirectory() {
        return projectDirectory;
    }

    /** Told by ModelRegistry as a project opens (its folder) and closes (null). */
    public static void setProjectDirectory(String directory) {
        projectDirectory = directory;
    }

    public static String getDataDirectory() {
        return getProjectDirectory();
    }

    public static String dataDirectory() {
        return getProjectDirectory();
    }

    public static String defaultDirectory() {
        return getProjectDirectory();
    }

    public static String getDefaultDirectory() {
        return getProjectDirectory();
    }

    public static String getBaseDirectory() {
        return getProjectDirectory();
    }

    public static String getDirectory() {
        return getProjectDirectory();
    }

    /** Where the terrain data of the project keep their grids: the project's "terrain" folder. */
    public static String getTerrainRootDirectory() {
        return DataTimeUtil.joinPath(getProjectDirectory(), "terrain");
    }

    /** Where the files of a run (logs, output) are written: the project directory. */
    public static String getRunDirectory() {
        return getProjectDirectory();
    }

    /** Where the saved states of the basin elements are kept: the project's "basinStates" folder. */
    public static String getStateDirectory() {
        return DataTimeUtil.joinPath(getProjectDirectory(), "basinStates");
    }

    /** Notes the run file of the compute that starts. */
    public static void setRunFile(String file) {
        runFile = file;
    }

    /** Notes whether a compute is under way. */
    public static void setComputeActive(boolean active) {
        computeActive = active;
    }

    public static boolean isComputeActive() {
        return computeActive;
    }

    // ------------------------------------------------------------------ terrain grids

    /*
     * The grids a terrain keeps in each of its day directories, one GeoTIFF per kind, under the
     * kind names TerrainData's file moves look for (elevation, reconditioned, sinkfill, sinklocs,
     * flowdir, demsd8, flowaccum, streams, str_bin).
     */

    public static String getElevationFileName() {
        return "elevation.tif";
    }

    public static String getReconditionedFileName() {
        return "reconditioned.tif";
    }

    public static String getSinkFillFileName() {
        return "sinkfill.tif";
    }

    public static String getSinkLocationsFileName() {
        return "sinklocs.tif";
    }

    public static String getFlowDirectionFileName() {
        return "flowdir.tif";
    }

    /** The grid made with the flow direction grid (D8 slope). */
    public static String getFlowAuxFileName() {
        return "demsd8.tif";
    }

    public static String getFlowAccumulationFileName() {
        return "flowaccum.tif";
    }

    public static String getStreamsFileName() {
        return "streams.tif";
    }

    /** The binary stream grid. */
    public static String getAuxiliaryFileName() {
        return "str_bin.tif";
    }

    // ------------------------------------------------------------------ times

    /**
     * A time for a message, "01Jan2000, 13:45". With seconds set, a clock time shows its seconds
     * too ("13:45:07"); without, the time is cut to the minute as data times are.
     */
    public static String formatTime(HecTime time, boolean seconds) {
        if (seconds || !time.isDefined()) {
            return time.dateAndTime();
        }
        String clock = time.time();
        return time.date() + ", " + (clock.length() > 5 ? clock.substring(0, 5) : clock);
    }

    public static String format(HecTime time) {
        return time.dateAndTime();
    }

    /** The date of a time, "01Jan2000". */
    public static String formatDate(HecTime time) {
        return time.date();
    }

    // ------------------------------------------------------------------ store parts and file names

    /* DSS C parts of the series a gage, an element or a grid keeps: the parameter in upper case, the same text for the writer of a record and the reader that matches it (DataGage reads a gage's data type from it). */

    public static String flowParameter() {
        return "FLOW";
    }

    public static String flowCPart() {
        return "FLOW";
    }

    public static String flowPart() {
        return "FLOW";
    }

    public static String outflow() {
        return "FLOW";
    }

    public static String outflowParameter() {
        return "FLOW";
    }

    public static String combinedInflow() {
        return "FLOW-COMBINED";
    }

    public static String combinedInflowParameter() {
        return "FLOW-COMBINED";
    }

    public static String baseflow() {
        return "FLOW-BASE";
    }

    public static String baseflowParameter() {
        return "FLOW-BASE";
    }

    public static String surfaceFlow() {
        return "FLOW-SURFACE";
    }

    public static String surfaceFlowParameter() {
        return "FLOW-SURFACE";
    }

    public static String cumulativeOutflow() {
        return "FLOW-CUMULATIVE";
    }

    public static String cumulativeOutflowParameter() {
        return "FLOW-CUMULATIVE";
    }

    public static String cumulativeFlowParameter() {
        return "FLOW-CUMULATIVE";
    }

    public static String cumulativeFlowCPart() {
        return "FLOW-CUMULATIVE";
    }

    public static String unregulatedFlowCPart() {
        return "FLOW-UNREGULATED";
    }

    public static String unregulatedPart() {
        return "FLOW-UNREGULATED";
    }

    public static String cumulativeUnregulatedFlowCPart() {
        return "FLOW-UNREGULATED-CUMULATIVE";
    }

    public static String localFlowType() {
        return "FLOW-LOCAL";
    }

    public static String simulatedLocalFlowType() {
        return "FLOW-LOCAL-SIMULATED";
    }

    public static String observedFlowParameter() {
        return "FLOW-OBSERVED";
    }

    public static String residualFlowParameter() {
        return "FLOW-RESIDUAL";
    }

    public static String stage() {
        return "STAGE";
    }

    public static String stageParameter() {
        return "STAGE";
    }

    public static String stageCPart() {
        return "STAGE";
    }

    public static String unregulatedStageCPart() {
        return "STAGE-UNREGULATED";
    }

    public static String observedStageParameter() {
        return "STAGE-OBSERVED";
    }

    public static String residualStageParameter() {
        return "STAGE-RESIDUAL";
    }

    public static String getTailwaterStageName() {
        return "STAGE-TAILWATER";
    }

    public static String getChannelStageName() {
        return "STAGE-CHANNEL";
    }

    public static String getTailwaterStageLabel() {
        return getTailwaterStageName();
    }

    public static String getChannelStageLabel() {
        return getChannelStageName();
    }

    public static String getElevationCPart() {
        return "ELEVATION";
    }

    public static String observedElevationParameter() {
        return "ELEVATION-OBSERVED";
    }

    public static String residualElevationParameter() {
        return "ELEVATION-RESIDUAL";
    }

    public static String getDiversionCPart() {
        return "FLOW-DIVERSION";
    }

    public static String divertedFlowParameter() {
        return "FLOW-DIVERTED";
    }

    public static String unregulatedDivertedFlowParameter() {
        return "FLOW-DIVERTED-UNREGULATED";
    }

    public static String divertedSedimentParameter() {
        return "SEDIMENT-LOAD-DIVERTED";
    }

    public static String outletSeepage() {
        return "FLOW-SEEPAGE";
    }

    public static String sedimentLoad() {
        return "SEDIMENT-LOAD";
    }

    public static String sedimentLoadParameter() {
        return "SEDIMENT-LOAD";
    }

    public static String sedimentLoadCPart() {
        return "SEDIMENT-LOAD";
    }

    public static String sedimentPart() {
        return "SEDIMENT-LOAD";
    }

    public static String observedSedimentParameter() {
        return "SEDIMENT-LOAD-OBSERVED";
    }

    public static String residualSedimentParameter() {
        return "SEDIMENT-LOAD-RESIDUAL";
    }

    public static String sedimentConcentration() {
        return "SEDIMENT-CONCENTRATION";
    }

    public static String sedimentConcentrationParameter() {
        return "SEDIMENT-CONCENTRATION";
    }

    public static String concentrationParameter() {
        return "CONCENTRATION";
    }

    public static String massParameter() {
        return "MASS";
    }

    public static String loadParameter() {
        return "LOAD";
    }

    public static String precipIncParameter() {
        return "PRECIP-INC";
    }

    public static String precipCumParameter() {
        return "PRECIP-CUM";
    }

    public static String temperatureParameter() {
        return "TEMPERATURE";
    }

    public static String radiationParameter() {
        return "RADIATION";
    }

    public static String sunshineParameter() {
        return "SUNSHINE";
    }

    public static String cropCoefficientParameter() {
        return "CROP-COEFFICIENT";
    }

    public static String sweParameter() {
        return "SWE";
    }

    public static String windspeedParameter() {
        return "WINDSPEED";
    }

    public static String airPressureParameter() {
        return "AIR-PRESSURE";
    }

    public static String humidityParameter() {
        return "HUMIDITY";
    }

    public static String altitudeParameter() {
        return "ALTITUDE";
    }

    public static String percentParameter() {
        return "PERCENT";
    }

    public static String etParameter() {
        return "ET";
    }

    public static String getHumidityType() {
        return "HUMIDITY";
    }

    public static String getDewPointType() {
        return "TEMPERATURE-DEWPOINT";
    }


    /* Gridded snow state series (C parts). */

    public static String dssSwe() {
        return "SWE";
    }

    public static String dssAti() {
        return "ATI";
    }

    public static String dssCumulativeLwass() {
        return "LWASS-CUMULATIVE";
    }

    public static String dssLwass() {
        return "LWASS";
    }

    public static String dssLiquidWater() {
        return "LIQUID-WATER";
    }

    public static String dssHeatDeficit() {
        return "HEAT-DEFICIT";
    }

    public static String dssAlbedo() {
        return "ALBEDO";
    }

    public static String dssAirTemperature() {
        return "TEMPERATURE-AIR";
    }

    public static String dssRadiationTemperature() {
        return "TEMPERATURE-RADIATION";
    }

    public static String dssShadingCoefficient() {
        return "SHADING-COEFFICIENT";
    }

    public static String dssSnowCovered() {
        return "SNOW-COVERED";
    }


    /* Default parameters of the paired data kinds (PairedDataType), C part of their records. */

    public static String areaReductionFactorParameter() {
        return "AREA-REDUCTION FACTOR";
    }

    public static String atiColdRateParameter() {
        return "ATI-COLDRATE";
    }

    public static String atiMeltRateParameter() {
        return "ATI-MELTRATE";
    }

    public static String dailyElevationPatternParameter() {
        return "DAILY ELEVATION PATTERN";
    }

    public static String diameterPercentParameter() {
        return "DIAMETER-PERCENT FINER";
    }

    public static String distanceElevationParameter() {
        return "DISTANCE-ELEVATION";
    }

    public static String elevationAreaParameter() {
        return "ELEVATION-AREA";
    }

    public static String elevationConveyanceParameter() {
        return "ELEVATION-CONVEYANCE";
    }

    public static String elevationEvaporationParameter() {
        return "ELEVATION-PERCENT EVAPORATION";
    }

    public static String elevationStorageParameter() {
        return "ELEVATION-STORAGE";
    }

    public static String elevationPerimeterParameter() {
        return "ELEVATION-WETTED PERIMETER";
    }

    public static String elevationWidthParameter() {
        return "ELEVATION-WIDTH";
    }

    public static String groundmeltPatternParameter() {
        return "GROUNDMELT PATTERN";
    }

    public static String inflowDiversionParameter() {
        return "INFLOW-DIVERSION";
    }

    public static String inflowLagParameter() {
        return "INFLOW-LAG";
    }

    public static String outflowKParameter() {
        return "OUTFLOW-K";
    }

    public static String percentPatternParameter() {
        return "PERCENT PATTERN";
    }

    public static String durationPrecipParameter() {
        return "DURATION-PRECIPITATION";
    }

    public static String precipEvaporationParameter() {
        return "PRECIPITATION-PERCENT EVAPORATION";
    }

    public static String percentTableParameter() {
        return "PERCENT GRAPH";
    }

    public static String probabilityDistributionParameter() {
        return "PROBABILITY DISTRIBUTION";
    }

    public static String stageFlowParameter() {
        return "STAGE-FLOW";
    }

    public static String storageOutflowParameter() {
        return "STORAGE-OUTFLOW";
    }

    public static String storagePatternParameter() {
        return "STORAGE PATTERN";
    }

    public static String temperatureEvaporationParameter() {
        return "TEMPERATURE-POTENTIAL EVAPORATION";
    }

    public static String unitHydrographParameter() {
        return "UNIT HYDROGRAPH";
    }


    /* Files of a basin model's folder (BasinFileManager) and of a terrain. */

    public static String demFileName() {
        return "dem.tif";
    }

    public static String flowDirectionFileName() {
        return "flowdir.tif";
    }

    public static String flowDirectionUnitFileName() {
        return "flowdir_unit.tif";
    }

    public static String auxiliaryFileName() {
        return "str_bin.tif";
    }

    public static String streamFileName() {
        return "streams.tif";
    }

    /** The subbasin polygons are a layer of the basin's vector database (delineation writes them there). */
    public static String subbasinFileName() {
        return vectorFileName();
    }

    public static String companionFileName() {
        return "dem_companion.tif";
    }

    public static String vectorFileName() {
        return "features.sqlite";
    }

    public static String breakpointsFileName() {
        return "breakpoints.shp";
    }

    public static String breakpointsDriverName() {
        return "ESRI Shapefile";
    }

    public static String getReconditionedTerrainFileName() {
        return "reconditioned.tif";
    }

    public static String getSinkFileName() {
        return "sinkfill.tif";
    }

    public static String getDrainageFileName() {
        return "flowaccum.tif";
    }

    /** The folder of the project that holds one folder per basin model. */
    public static String basinsDirectory() {
        return getProjectDirectory();
    }

    /** The folder of the project's pictures; element picture paths under it are kept relative. */
    public static String pictureDirectory() {
        return DataTimeUtil.joinPath(getProjectDirectory(), "pictures");
    }

    /** The folder of the project's terrain data. */
    public static String getTerrainDirectory() {
        return getTerrainRootDirectory();
    }

    /*
     * What the program itself writes into a project folder and a project archive leaves out
     * (ProjectArchiver): path fragments, found anywhere in a file's path below the project folder.
     */

    /** Logs: the ensemble members' run logs and the 2-D solver's log. */
    public static String getIgnoredPattern1() {
        return ".log";
    }

    /** Snapshots: the "basinStates" folder, which the snapshot album archives itself under the new name. */
    public static String getIgnoredPattern2() {
        return File.separator + "basinStates" + File.separator;
    }

    /** Backups: the ".bak" copies of data files. */
    public static String getIgnoredPattern3() {
        return ".bak";
    }

    /** Locks. */
    public static String getIgnoredPattern4() {
        return ".lock";
    }

    /** The store's work file, which a compaction writes beside the store. */
    public static String getIgnoredPattern5() {
        return ".tmp";
    }

    /** The store migration's work file, the converted store before it replaces the original. */
    public static String getIgnoredPattern6() {
        return ".converting.dss";
    }

    /** The extras, left out only when the archive goes without them: the "pictures" folder. */
    public static String getIgnoredPattern7() {
        return File.separator + "pictures" + File.separator;
    }

    /** Orders time windows by start, then end time. */
    public static TimeWindowComparator timeWindowComparator() {
        return new TimeWindowComparator();
    }
}
