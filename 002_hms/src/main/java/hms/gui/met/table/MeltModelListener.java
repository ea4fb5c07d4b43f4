package hms.gui.met.table;

import hms.ParamRange;
import hms.model.met.snow.MeltModel;
import hms.model.met.snow.MeltModelObserver;

/**
 * Listens to the melt model of a subbasin row. When the model changes,
 * the new values are copied into the row.
 */
class MeltModelListener extends MeltModelObserver {
    final SubbasinRow owner;

    /**
     * Creates a new MeltModelListener.
     *
     * @param owner the row that receives the changed values
     * @param model model to listen on
     */
    public MeltModelListener(final SubbasinRow owner, final MeltModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void subbasinChanged(final String subbasinName) {
        // The subbasin name fills column 0 of the table, which is never editable there.
        owner.setSubbasinName(subbasinName);
    }

    @Override
    public void lapseRateChanged(ParamRange o) {
        // Values are stored as the event's string form, matching the String column classes.
        owner.setLapseRate(o.toString());
    }

    @Override
    public void precipIndexChanged(ParamRange o) {
        owner.setPrecipIndex(o.toString());
    }
}
