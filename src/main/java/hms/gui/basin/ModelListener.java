package hms.gui.basin;

import hms.model.BasinChangeListener;
import hms.model.NumericMethodParameter;
import hms.model.basin.elements.ElementList;

/**
 * Refreshes a collector tab when a parameter of its subbasin is changed elsewhere (a basin-wide
 * table); the tab releases it while it writes its own values.
 */
class ModelListener extends BasinChangeListener {

    final BasinCollectPanel owner;
    private BasinCollectPanel panel;

    ModelListener(BasinCollectPanel owner, BasinCollectPanel panel, ElementList list) {
        super(list.getSubbasin());
        this.owner = owner;
        this.panel = panel;
    }

    void release() {
        dispose();
        panel = null;
    }

    @Override
    public void parameterChanged(NumericMethodParameter parameter) {
        BasinCollectPanel target = panel;
        if (target != null && !target.released) {
            target.refresh();
        }
    }
}
