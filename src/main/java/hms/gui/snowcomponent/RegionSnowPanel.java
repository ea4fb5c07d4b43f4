package hms.gui.snowcomponent;

import hms.model.basin.SnowMethod.RegionSnow;

/**
 * The snow tab's editor of a subbasin's region snow; that component keeps no values the tab edits, so it
 * shows no rows.
 */
public class RegionSnowPanel extends SnowComponent {

    private final RegionSnow snow;

    public RegionSnowPanel(RegionSnow snow) {
        this.snow = snow;
    }

    public RegionSnow getSnow() {
        return snow;
    }
}
