/*
 * Forwards every change reported for one grid record to its GridWindController as a single
 * notifyChanged call, whatever kind of change it was. detach clears the controller reference after
 * the base detach, so a listener that openGrid replaces no longer points at the controller.
 */
package hms.model.met.wind;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.event.ChangeNotifier;

/**
 * Listens for changes to a {@link GridRecord} and notifies its controller when
 * one occurs.
 */
class GridWindListener extends ParameterTableAdapter
{
    /**
     * Not final because detach clears it.
     */
    private GridWindController controller;

    public GridWindListener(GridWindController controller, GridRecord series)
    {
        super(series);
        this.controller = controller;
    }

    @Override
    public void detach() {
        super.detach();
        controller = null;
    }

    @Override
    public void onEntryAdded(String key) {
        controller.notifyChanged();
    }

    @Override
    public void onEntryRemoved(String key) {
        controller.notifyChanged();
    }

    @Override
    public void onEntryUpdated(String key, String newValue) {
        controller.notifyChanged();
    }

    @Override
    public void onNameChanged(String newName) {
        controller.notifyChanged();
    }

    @Override
    public void onDataSourceChanged(ChangeNotifier newSource) {
        controller.notifyChanged();
    }

    @Override
    public void onChanged() {
        controller.notifyChanged();
    }
}
