package hms.gui.sediment;

import hms.ParamRange;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment2.BasinListener;
import hms.model.basin.sediment2.ParticleProperties;

/**
 * Follows the per-grain settings of one reach's Fischer route: when a dispersion or travel value
 * changes, the reach's row of the table is read again. Released with the table.
 */
class ParticleRow extends BasinListener {

    private SedimentTablePanel panel;
    final SedimentTablePanel owner;
    private final String reachName;

    ParticleRow(SedimentTablePanel owner, SedimentTablePanel panel, ParticleProperties properties) {
        super(properties.getRoute());
        this.owner = owner;
        this.panel = panel;
        this.reachName = properties.getRoute().getElement().getReach().getName();
    }

    @Override
    public void onDispersionChanged(GrainType grain, ParamRange value) {
        if (panel != null) {
            panel.refreshRow(reachName);
        }
    }

    @Override
    public void onTravelChanged(GrainType grain, ParamRange value) {
        if (panel != null) {
            panel.refreshRow(reachName);
        }
    }

    void release() {
        detach();
        panel = null;
    }
}
