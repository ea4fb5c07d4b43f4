package hms.gui.actions2;

import hms.Hms;
import hms.map.MapView;
import hms.model.basin.Basin;
import hms.model.element.ElementType;

/**
 * Whether the map tools can be used on the main window's active map.
 */
final class MapTools {

    private MapTools() {
    }

    /** True when a map is open and the basin it shows has a reach to split. */
    static boolean canSplit() {
        MapView view = Hms.hmsFrame() == null ? null : Hms.hmsFrame().getActiveMapPanel();
        if (view == null) {
            return false;
        }
        Basin basin = view.getBasinProxy().getModel();
        try {
            return basin != null && basin.countElements(ElementType.REACH) > 0;
        } finally {
            view.getBasinProxy().release();
        }
    }
}
