/*
 * A small replacement of an outside library class (hec.heclib.dss.HecDSSUtilities), written from
 * the project's own calls; only the members the project uses.
 *
 * Record housekeeping on one store file (see DssStore): catalog, existence, copying records in
 * from another store, duplicating and renaming records within the file, and deleting them. A
 * pathname with a blank D part stands for all blocks of that time series (see
 * HecDataManager.recordsOf); duplicates and renames then keep each block's D part.
 */
package hec.heclib.dss;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class HecDSSUtilities extends HecDataManager {

    public HecDSSUtilities() {
    }

    public boolean recordExists(String pathname) {
        return !recordsOf(pathname).isEmpty();
    }

    /** Copies the named records of the source store into this one, under the same names. */
    public void copyRecordsInto(HecDSSUtilities source, Vector<?> pathnames) {
        copyRecordsInto(source.DSSFileName(), pathnames);
    }

    /** Copies the named records of the named source file into this store, under the same names. */
    public void copyRecordsInto(String sourceFileName, Vector<?> pathnames) {
        HecDSSUtilities source = new HecDSSUtilities();
        source.setDSSFileName(sourceFileName);
        DssStore from = source.store();
        DssStore to = store();
        try {
            for (String p : strings(pathnames)) {
                for (String stored : source.recordsOf(p)) {
                    copyRecord(from, stored, to, stored);
                }
            }
        } catch (IOException e) {
            // records copied before the failure stay copied
        }
    }

    /** Writes a copy of each old record under the new name at the same place in the lists. */
    public void duplicateRecords(Vector<?> oldPathnames, Vector<?> newPathnames) {
        copyWithin(oldPathnames, newPathnames, false);
    }

    /** Gives each old record the new name at the same place in the lists. */
    public void renameRecords(Vector<?> oldPathnames, Vector<?> newPathnames) {
        copyWithin(oldPathnames, newPathnames, true);
    }

    private void copyWithin(Vector<?> oldPathnames, Vector<?> newPathnames, boolean removeOld) {
        Vector<String> olds = strings(oldPathnames);
        Vector<String> news = strings(newPathnames);
        DssStore s = store();
        try {
            for (int i = 0; i < Math.min(olds.size(), news.size()); i++) {
                DSSPathname target = new DSSPathname(news.get(i));
                boolean perBlock = target.dPart().isBlank();
                for (String stored : recordsOf(olds.get(i))) {
                    String name = news.get(i);
                    if (perBlock) {
                        target.setDPart(new DSSPathname(stored).dPart());
                        name = target.pathname();
                    }
                    if (DSSPathname.normalize(name).equals(DSSPathname.normalize(stored))) {
                        continue;
                    }
                    copyRecord(s, stored, s, name);
                    if (removeOld) {
                        s.delete(stored);
                    }
                }
            }
        } catch (IOException e) {
            // records handled before the failure stay as they are
        }
    }

    /** Deletes the named records. */
    public void delete(Vector<?> pathnames) {
        try {
            for (String p : strings(pathnames)) {
                List<String> stored = recordsOf(p);
                for (String r : stored) {
                    store().delete(r);
                }
            }
        } catch (IOException e) {
            // records deleted before the failure stay deleted
        }
    }

    /** Releases the file, as close does. */
    public void closeDSSFile() {
        close();
    }
}
