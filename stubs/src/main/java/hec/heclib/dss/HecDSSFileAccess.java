/*
 * A small replacement of an outside library class (hec.heclib.dss.HecDSSFileAccess), written from
 * the project's own calls; only the members the project uses.
 *
 * File-level access to stores: whether a store file exists, the default file name, name cleaning,
 * closing files, and the check that a file really is a store (checkForSevereFileError).
 */
package hec.heclib.dss;

import hec.heclib.util.stringContainer;
import java.io.File;

public class HecDSSFileAccess extends HecDataManager {

    private boolean severeError;

    public HecDSSFileAccess() {
    }

    public HecDSSFileAccess(String fileName) {
        setDSSFileName(fileName);
    }

    public static boolean doesDSSFileExist(String fileName) {
        String name = cleanName(fileName);
        return !name.isEmpty() && new File(name).isFile();
    }

    /** The file that catalogs made without a name on this thread list (see HecDssCatalog). */
    public static void setDefaultDSSFileName(String fileName) {
        defaultFileName.set(cleanName(fileName));
    }

    /** Puts the regular form of the name (trimmed, ".dss" added when it has no extension) in clean. */
    public static void cleanDSSFileName(String fileName, stringContainer clean) {
        clean.string = cleanName(fileName);
    }

    /** Closes the named store file; all (true) or not, every handle on it shares the one file. */
    public static void close(String fileName, boolean all) {
        String name = cleanName(fileName);
        if (!name.isEmpty()) {
            DssStore.of(name).close();
        }
    }

    /**
     * True when the file exists but is not a store (its header is not that of a store); the flag
     * stays set until clearSevereError.
     */
    public boolean checkForSevereFileError() {
        if (!DSSFileName().isEmpty() && store().isDamaged()) {
            severeError = true;
        }
        return severeError;
    }

    public void clearSevereError() {
        severeError = false;
    }
}
