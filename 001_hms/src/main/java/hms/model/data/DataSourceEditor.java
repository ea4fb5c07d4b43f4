/*
 * A ModelListener bound to a ModelComponent, with entry points for adding and removing GridRecord
 * sources, replacing one by its old path, and renaming one; dispose defers to ModelListener.
 */
package hms.model.data;

import hms.model.ModelComponent;
import hms.model.ModelListener;

public class DataSourceEditor extends ModelListener {
    public DataSourceEditor(ModelComponent modelComponent) {
        super(modelComponent);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    public void addSource(GridRecord source) {
    }

    public void removeSource(GridRecord source) {
    }

    public void replaceSource(String oldPath, GridRecord source) {
    }

    public void setSourceName(GridRecord source, String oldSourceName) {
    }
}
