/*
 * Ties one basin element to model notifications. Each of the six handled events (change added,
 * type changed, model or models changed, basin added or removed) makes the element refresh itself.
 * dispose runs the base cleanup first, then drops the element reference.
 */
package hms.model.basin;

import hms.model.data.ModelListenerBase;

class BasinHolder extends ModelListenerBase {
    private BasinElement4 basin;

    BasinHolder(BasinElement4 basin) {
        this.basin = basin;
    }

    @Override
    public void dispose() {
        super.dispose();
        basin = null;
    }

    @Override
    public void changeAdded(String changeID) {
        basin.refresh();
    }

    @Override
    public void typeChanged(String type) {
        basin.refresh();
    }

    @Override
    public void modelChanged(String modelName, String changeID) {
        basin.refresh();
    }

    @Override
    public void modelsChanged() {
        basin.refresh();
    }

    @Override
    public void basinAdded(int basinID) {
        basin.refresh();
    }

    @Override
    public void basinRemoved(int basinID) {
        basin.refresh();
    }
}
