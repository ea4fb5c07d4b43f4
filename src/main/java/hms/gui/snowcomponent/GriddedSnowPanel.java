package hms.gui.snowcomponent;

import hms.model.basin.SnowMethod.GriddedSnow;

/**
 * The snow tab's editor of a subbasin's gridded snow; that component keeps no values the tab edits, so it
 * shows no rows.
 */
public class GriddedSnowPanel extends SnowComponent {

    private final GriddedSnow snow;

    public GriddedSnowPanel(GriddedSnow snow) {
        this.snow = snow;
    }

    public GriddedSnow getSnow() {
        return snow;
    }
}
