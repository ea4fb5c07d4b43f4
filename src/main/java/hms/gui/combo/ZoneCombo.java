package hms.gui.combo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.basin.Zone;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.ModelRegistry;

/**
 * Combo box to filter information by zone within one zone configuration (zone code) of a basin.
 * The all-zones entry is always first.
 */
@SuppressWarnings("serial")
public class ZoneCombo extends JComboBox {

    private transient BasinModel proxy;

    public ZoneCombo(String basinKey, String zoneCode) {
        List<String> items = new ArrayList<>();
        items.add(Messages.getString("Filter_AllZones"));
        // Zones are listed only for one basin and one zone configuration.
        if (!basinKey.equals(Messages.getString("Filter_AllBasins"))
                && !zoneCode.equals(Messages.getString("Filter_AllZCs"))) {
            proxy = ModelRegistry.getBasinProxy(basinKey);
            if (proxy != null) {
                ZoneConfiguration configuration = proxy.getModel().getZoneConfiguration(zoneCode);
                if (configuration != null) {
                    for (Zone zone : configuration.getZones()) {
                        items.add(zone.getName());
                    }
                }
            }
        }
        setModel(new DefaultComboBoxModel<>(items.toArray(new String[0])));
    }

    /** Releases the basin held since construction; call once the combo is discarded. */
    public void release() {
        if (proxy != null) {
            proxy.release();
            proxy = null;
        }
    }
}
