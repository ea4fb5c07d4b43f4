package hms.model.data.grid;

import hms.model.data.ChangeListener;
import hms.model.data.event.ChangeNotifier;

/**
 * Passes changes of a grid's data source (its file or its DSS path) on to the grid, whose
 * observers are then told that the grid changed.
 */
class DataSourceForwarder extends ChangeListener {

    private final GridData2 grid;

    DataSourceForwarder(GridData2 grid, ChangeNotifier source, ChangeNotifier forwarded) {
        super(source);
        this.grid = grid;
    }

    @Override
    public void onNameChanged(String fileName) {
        // the raster read from the old file is read again from the new one
        grid.grid = null;
        grid.notifyObservers();
    }

    @Override
    public void onValueChanged(String path) {
        grid.grid = null;
        grid.notifyObservers();
    }
}
