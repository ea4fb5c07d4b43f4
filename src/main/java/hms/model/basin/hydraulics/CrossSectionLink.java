package hms.model.basin.hydraulics;

import hms.model.data.TableData;

/**
 * A dam top's hold on the distance-elevation table of its crest (NonLevelDamTop): getData gives
 * the table until dispose drops it.
 */
public class CrossSectionLink extends PairedDataLink {

    public CrossSectionLink(HydraulicElement owner, TableData data) {
        super(owner, data);
    }

    public void dispose() {
        release();
    }
}
