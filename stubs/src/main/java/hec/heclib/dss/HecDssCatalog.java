/*
 * A small replacement of an outside library class (hec.heclib.dss.HecDssCatalog), written from the
 * project's own calls; only the members the project uses.
 *
 * The list of records of a store file; without a name it uses the default file set on this thread
 * through HecDSSFileAccess.setDefaultDSSFileName. getCatalog and numberRecords come from
 * HecDataManager.
 */
package hec.heclib.dss;

public class HecDssCatalog extends HecDataManager {

    public HecDssCatalog() {
        setDSSFileName(defaultFileName.get());
    }

    public HecDssCatalog(String fileName) {
        setDSSFileName(fileName);
    }
}
