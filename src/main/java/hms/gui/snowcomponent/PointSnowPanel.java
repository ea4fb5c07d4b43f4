package hms.gui.snowcomponent;

import hms.model.basin.SnowMethod.PointSnow;

/**
 * The snow tab's editor of a subbasin's point snow; that component keeps no values the tab edits, so it
 * shows no rows.
 */
public class PointSnowPanel extends SnowComponent {

    private final PointSnow snow;

    public PointSnowPanel(PointSnow snow) {
        this.snow = snow;
    }

    public PointSnow getSnow() {
        return snow;
    }
}
