package hms.model.data;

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
}
