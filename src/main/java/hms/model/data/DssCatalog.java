package hms.model.data;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDssCatalog;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Looks up the records of a DSS file whose pathnames match a mask ("*" for any text). */
public enum DssCatalog {
    INSTANCE;

    /** The pathnames in the file that match the mask; empty when the file doesn't exist. */
    public Set<String> listPaths(String fileName, String mask) {
        Set<String> result = new TreeSet<>();
        if (!HecDSSFileAccess.doesDSSFileExist(fileName)) {
            return result;
        }
        HecDssCatalog catalog = new HecDssCatalog(fileName);
        try {
            String[] paths = catalog.getCatalog(true, mask);
            if (paths != null) {
                result.addAll(List.of(paths));
            }
        } finally {
            catalog.close();
        }
        return result;
    }
}
