package hms.gui.snowcomponent;

import hms.model.basin.SnowMethod.GridHybridSnow;

/**
 * The snow tab's editor of a subbasin's gridded hybrid snow; that component keeps no values the tab edits, so it
 * shows no rows.
 */
public class GridHybridSnowEditor extends SnowComponent {

    private final GridHybridSnow snow;

    public GridHybridSnowEditor(GridHybridSnow snow) {
        this.snow = snow;
    }

    public GridHybridSnow getSnow() {
        return snow;
    }
}
