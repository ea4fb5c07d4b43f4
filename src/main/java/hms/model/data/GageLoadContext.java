package hms.model.data;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What the gage and grid managers hand each gage, grid record and variant while they read a
 * file: the folder the DSS files of the items are in, the table that maps a DSS library name of
 * the file to a DSS file, and whether links to outside files are kept as written. A context that
 * keeps the links (the project read in place) is the default one; one that does not puts the
 * records of manual-entry items into the project's own DSS file.
 */
public class GageLoadContext {

    /** Extension given to a library name that the table doesn't map. */
    private static final String DSS_EXTENSION = "dss";

    private String baseDirectory = "";

    private String gageFilepath = "";

    private Map<String, String> fileMap = new HashMap<>();

    private boolean keepLinks = true;

    private boolean absolute;

    private String filepathSeparator = File.separator;

    public GageLoadContext() {
    }

    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory == null ? "" : baseDirectory;
    }

    /** The folder of the grid manager's DSS files. */
    public void setGageFilepath(String gageFilepath) {
        this.gageFilepath = gageFilepath == null ? "" : gageFilepath;
    }

    /** The folder the items' DSS files are taken from. */
    public String getDirectory() {
        return baseDirectory.isEmpty() ? gageFilepath : baseDirectory;
    }

    /** The library name to DSS file table of a gage file. */
    public void setOptions(HashMap<String, String> options) {
        fileMap = options == null ? new HashMap<>() : options;
    }

    /** The library name to DSS file table of a grid file. */
    public void setDssLibraries(Map<String, String> libraries) {
        fileMap = libraries == null ? new HashMap<>() : libraries;
    }

    public Map<String, String> getFileMap() {
        return fileMap;
    }

    public Map<String, String> getFileLookup() {
        return fileMap;
    }

    public Map<String, String> getFileNames() {
        return fileMap;
    }

    public void setKeepLinks(boolean keepLinks) {
        this.keepLinks = keepLinks;
    }

    public boolean allowsExternalFile() {
        return keepLinks;
    }

    public boolean isDefault() {
        return keepLinks;
    }

    public String getFileSuffix() {
        return DSS_EXTENSION;
    }

    public String getDefaultSuffix() {
        return DSS_EXTENSION;
    }

    public String getPrefix() {
        return DSS_EXTENSION;
    }

    /** Whether the file paths were written absolute. */
    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    /** The path separator the file was written with. */
    public void setFilepathSeparator(String separator) {
        this.filepathSeparator = separator;
    }

    public String getFilepathSeparator() {
        return filepathSeparator;
    }
}
