/*
 * Forwards change notifications from a loss-groundwater model to the panel that displays it, so
 * the panel re-reads the changed parameter. Each override ignores the value it receives and calls
 * the matching panel load method, which reads the current value back from the model. Type-change
 * events refresh a value-source combo box, while grid and range events refresh a grid panel or
 * number field. The panel creates one instance in its constructor and calls unregister on it when
 * disposed.
 */
package app.basin.lossgw;

import hms.ParamRange;
import hms.model.basin.ValueSource;
import hms.model.basin.loss.LossGroundwaterModel;
import hms.model.basin.loss.LossGroundwaterModelListener;

class LossGroundwaterListener extends LossGroundwaterModelListener {


    //region FIELDS
    final LossGroundwaterPanel panel;
    //endregion


    //region CONSTRUCTOR
    LossGroundwaterListener(LossGroundwaterPanel panel, final LossGroundwaterModel basin) {
        // The model goes only to the superclass; this class keeps just the panel it forwards to.
        super(basin);
        this.panel = panel;
    }
    //endregion


    //region TYPE_CHANGED LISTENERS
    @Override
    public void onMaxInfilTypeChanged(final ValueSource t) {
        // The new source t is not used; loadMaxInfilType fetches the type again from the model, so
        // the combo shows the model's current value rather than the event's copy.
        this.panel.loadMaxInfilType();
    }

    @Override
    public void onMaxSoilTypeChanged(final ValueSource t) {
        this.panel.loadMaxSoilType();
    }

    @Override
    public void onTensionTypeChanged(final ValueSource t) {
        this.panel.loadTensionType();
    }

    @Override
    public void onSoilPercTypeChanged(final ValueSource t) {
        this.panel.loadSoilPercType();
    }

    @Override
    public void onMaxGw1TypeChanged(final ValueSource t) {
        this.panel.loadMaxGw1Type();
    }

    @Override
    public void onPercGw1TypeChanged(final ValueSource t) {
        this.panel.loadPercGw1Type();
    }

    @Override
    public void onResGw1TypeChanged(final ValueSource t) {
        this.panel.loadResGw1Type();
    }

    @Override
    public void onMaxGw2TypeChanged(final ValueSource t) {
        this.panel.loadMaxGw2Type();
    }

    @Override
    public void onPercGw2TypeChanged(final ValueSource t) {
        this.panel.loadPercGw2Type();
    }

    @Override
    public void onResGw2TypeChanged(final ValueSource t) {
        this.panel.loadResGw2Type();
    }
    //endregion


    //region FIELD_CHANGED LISTENERS
    @Override
    public void onMaxInfilGridChanged(String g) {
        // The grid name g is discarded in the same way; loadMaxInfil reads the model's grid name
        // and sets it on the grid panel.
        this.panel.loadMaxInfil();
    }

    @Override
    public void onSoilChanged(ParamRange value) {
        // loadSoil reads the model's range and shows its code and text, falling back to empty
        // strings when the model returns null.
        this.panel.loadSoil();
    }

    @Override
    public void onMaxSoilGridChanged(String g) {
        this.panel.loadMaxSoil();
    }

    @Override
    public void onTensionGridChanged(final String g) {
        this.panel.loadTension();
    }

    @Override
    public void onSoilPercGridChanged(final String g) {
        this.panel.loadSoilPerc();
    }

    @Override
    public void onGw1Changed(ParamRange value) {
        this.panel.loadGw1();
    }

    @Override
    public void onMaxGw1GridChanged(final String g) {
        this.panel.loadMaxGw1();
    }

    @Override
    public void onPercGw1GridChanged(final String g) {
        this.panel.loadPercGw1();
    }

    @Override
    public void onResGw1GridChanged(String g) {
        this.panel.loadResGw1();
    }

    @Override
    public void onGw2Changed(final ParamRange value) {
        this.panel.loadGw2();
    }

    @Override
    public void onMaxGw2GridChanged(final String g) {
        this.panel.loadMaxGw2();
    }

    @Override
    public void onPercGw2GridChanged(final String g) {
        this.panel.loadPercGw2();
    }

    @Override
    public void onResGw2GridChanged(final String g) {
        this.panel.loadResGw2();
    }
    //endregion

}
