package hms.gui.basin.discretization;

import hms.model.BasinChangeListener;
import hms.model.basin.Subbasin2;
import hms.model.basin.type.Discretization;
import hms.model.basin.type.UnstructuredDiscretization;
import hms.model.data.ValueObserver;

/**
 * Tells the listeners of a unstructured discretization row when its subbasin is renamed; the row reads
 * the name from the subbasin, so only the table has to be told. A new unstructured discretization
 * of the subbasin gives the row its file and connection count.
 */
class UnstructuredBasinRowListener extends BasinChangeListener {

    final UnstructuredBasinRow owner;

    UnstructuredBasinRowListener(UnstructuredBasinRow owner, Subbasin2 subbasin) {
        super(subbasin);
        this.owner = owner;
        // Hears the subbasin's own changes; only a discretization put in place of the one seen
        // last is taken to the row.
        new ValueObserver(subbasin) {
            private Discretization seen = subbasin.getDiscretization();

            @Override
            public void changed() {
                if (subbasin.getDiscretization() != seen) {
                    seen = subbasin.getDiscretization();
                    if (seen instanceof UnstructuredDiscretization unstructured) {
                        owner.setPathToFile(unstructured.getPath());
                        owner.setConnections(unstructured.getConnectionCount());
                    }
                }
            }
        };
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        owner.changeSupport.firePropertyChange("name", oldName, newName);
    }
}
