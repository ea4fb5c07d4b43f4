package hms.gui.combo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.ModelRegistry;

/**
 * Combo box to filter information by zone configuration (zone code) of a specified basin.
 * The all-zone-codes entry is always first.
 */
@SuppressWarnings("serial")
public class ZoneCodeCombo extends JComboBox {

    private transient BasinModel proxy;

    public ZoneCodeCombo(String basinKey) {
        List<String> items = new ArrayList<>();
        items.add(Messages.getString("Filter_AllZCs"));
        // The all-basins choice offers only the all-zone-codes entry and holds no basin.
        if (!basinKey.equals(Messages.getString("Filter_AllBasins"))) {
            proxy = ModelRegistry.getBasinProxy(basinKey);
            if (proxy != null) {
                for (ZoneConfiguration zc : proxy.getModel().getZoneConfigurations()) {
                    items.add(zc.getName());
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
