/*
 * A ModelListener registered on a DataCatalog that receives paired data additions, removals and
 * replacements keyed by the old path; dispose defers to ModelListener.
 */
package hms.model.data;

import hms.model.ModelListener;

public class PairedDataEditor extends ModelListener {
    public PairedDataEditor(DataCatalog catalog) {
        super(catalog);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    public void addPairedData(PairedData pData) {
    }

    public void removePairedData(PairedData pData) {
    }

    public void replacePairedData(String oldPath, PairedData newData) {
    }

}
