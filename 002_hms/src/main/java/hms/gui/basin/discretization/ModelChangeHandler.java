/*
 * Watches one subbasin for computation-method changes. When a change concerns the owner table's
 * method family, it removes that subbasin's rows from the owner, disposes the handlers registered
 * for that subbasin and redraws the table. It works directly on the owner's rows and
 * basinListeners lists.
 */
package hms.gui.basin.discretization;

import hms.model.basin.BasinElement4;
import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.Subbasin2;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.type.DiscretizationType;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;

class ModelChangeHandler extends BasinListenerAdapter {

    final Subbasin2 basin;
    final BasinTableModel owner;

    ModelChangeHandler(BasinTableModel owner, BasinElement4 e, Subbasin2 basin) {
        super(e);
        this.owner = owner;
        this.basin = basin;
    }

    @Override
    public void discretizationChanged(final DiscretizationType type) {
        // Any discretization change removes the row, whichever type the subbasin moves to; loss
        // and transform changes behave the same way.
        if (owner.computationMethod instanceof DiscretizationType) {
            refreshRows();
        }
    }

    @Override
    public void lossRateMethodChanged(LossMethodType rate) {
        if (owner.computationMethod instanceof LossMethodType) {
            refreshRows();
        }
    }

    @Override
    public void transformMethodChanged(TransformMethod method) {
        if (owner.computationMethod instanceof TransformMethod) {
            refreshRows();
        }
    }

    @Override
    public void baseflowMethodChanged(BaseflowMethod method) {
        // allow linear reservoir and interflow
        if (owner.computationMethod.equals(BaseflowMethod.LINEAR_RESERVOIR)
                && method.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
            return;
        }

        // ignore the method this table already shows
        if (owner.computationMethod.equals(method)) {
            return;
        }

        // if something else is added, its time to refresh the rows
        if (owner.computationMethod instanceof BaseflowMethod) {
            refreshRows();
        }
    }

    private void refreshRows() {
        String key = basin.getName();
        // Rows are detached before removal, so they stop notifying the owner.
        owner.rows.stream().filter(row -> row.getKey().equals(key))
                .forEach(row -> row.detach(owner));
        owner.rows.removeIf(row -> row.getKey().equals(key));

        // remove and detach the observer
        owner.basinListeners.stream()
                .filter(observer -> observer.getElement().getName().equals(key))
                .forEach(BasinListenerAdapter::dispose);

        // finally refresh the gui
        owner.fireTableDataChanged();
    }
}
