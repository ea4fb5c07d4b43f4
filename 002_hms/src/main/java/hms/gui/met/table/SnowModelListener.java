package hms.gui.met.table;

import hms.ParamRange;
import hms.model.met.snow.SnowModel;
import hms.model.met.snow.SnowModelObserver;

import java.util.logging.Level;

/**
 * Listens to the snow model of a subbasin row. When a parameter of the
 * model changes, the new value is copied into the row.
 */
class SnowModelListener extends SnowModelObserver {

    /**
     * Kept so close can unregister from the same model the constructor registered with.
     */
    SnowModel model;

    final SubbasinRow owner;

    /**
     * Creates a new SnowModelListener and registers it with the model.
     *
     * @param owner the row that receives the changed values
     * @param model model to listen on
     */
    public SnowModelListener(final SubbasinRow owner, final SnowModel model) {
        super(model);
        this.owner = owner;
        this.model = model;
        // Registration happens in the constructor, so changes reach the row from the moment the
        // listener exists.
        model.addListener(this);
    }

    /**
     * Closes this listener and removes it from the model.
     */
    @Override
    public void close() {
        super.close();
        // Unregistering after super.close() stops further parameter changes from reaching the row.
        model.removeListener(this);
    }

    @Override
    public void pxTemperatureChanged(ParamRange o) {
        // Numeric changes arrive as events and are stored as their string form, the type every
        // table column holds.
        owner.setPxTemperature(o.toString());
    }

    @Override
    public void baseTemperatureChanged(ParamRange o) {
        owner.setBaseTemperature(o.toString());
    }

    @Override
    public void meltDecayFactorChanged(ParamRange o) {
        owner.setMeltDecayFactor(o.toString());
    }

    @Override
    public void rainMeltRateChanged(ParamRange o) {
        owner.setRainMeltRate(o.toString());
    }

    @Override
    public void dryMeltPrecipLimitChanged(ParamRange o) {
        owner.setDryMeltPrecipLimit(o.toString());
    }

    @Override
    public void dryRatePatternChanged(String o) {
        // Pattern and table changes arrive as names and are stored unchanged.
        owner.setDryRatePattern(o);
    }

    @Override
    public void dryRateChanged(ParamRange o) {
        owner.setDryRate(o.toString());
    }

    @Override
    public void snowLimitChanged(ParamRange o) {
        owner.setSnowLimit(o.toString());
    }

    @Override
    public void coldRateTableChanged(String o) {
        owner.setColdRateTable(o);
    }

    @Override
    public void coldDecayFactorChanged(ParamRange o) {
        owner.setColdDecayFactor(o.toString());
    }

    @Override
    public void liquidWaterCapacityChanged(ParamRange o) {
        owner.setLiquidWaterCapacity(o.toString());
    }

    @Override
    public void groundPatternChanged(String o) {
        owner.setGroundPattern(o);
    }

    @Override
    public void groundMeltRateChanged(ParamRange o) {
        // A NullPointerException while copying the ground melt rate is logged at SEVERE instead of
        // escaping to the model's notifier.
        try {
            owner.setGroundMeltRate(o.toString());
        } catch (NullPointerException e) {
            SubbasinRow.logger.log(Level.SEVERE, e, e::getMessage);
        }
    }
}
