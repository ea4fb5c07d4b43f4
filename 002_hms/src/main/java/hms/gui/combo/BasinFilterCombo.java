/*
 * Offers a choice among the control points of one basin, headed by an all-control-points entry. If
 * the key equals the all-basins label, the list holds only that entry and nothing is watched.
 * Otherwise the constructor takes the basin from a registry proxy and attaches a
 * BasinFilterListener2, which calls refreshItems on each basin change. It then fills the list
 * once. Call release to detach the listener.
 */
package hms.gui.combo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.Messages;
import hms.model.data.ModelRegistry;
import hms.model.basin.Basin;
import hms.model.basin.BasinListener;
import hms.model.basin.BasinModel;

/**
 * Combo box to filter information by Control Point in a specified basin.
 * 
 * It is a reference type model-deriving combo, i.e. all changes are reflected
 * automatically in this class.
 */
@SuppressWarnings("serial")
public class BasinFilterCombo extends JComboBox {

    private transient Basin basinModel;
    private transient BasinListener basinListener;

    public BasinFilterCombo(String basinKey) {

        // In this branch both fields stay null, so refreshItems must never run; release copes with
        // the null listener.
        if (basinKey.equals(Messages.getString("Filter_AllBasins"))) {
            this.setModel(new DefaultComboBoxModel<>(new String[] { Messages.getString("Filter_AllCPs") }));
            return;
        }

        BasinModel proxy = ModelRegistry.getBasinProxy(basinKey);

        try {
            this.basinModel = proxy.getModel();
            this.basinListener = new BasinFilterListener2(this, basinModel);

            refreshItems();
        } finally {
            // Runs even when getModel or the listener constructor throws, so the proxy is always
            // handed back.
            proxy.release();
        }
    }

    /**
     * Installs a new DefaultComboBoxModel, which selects its first entry, so callers that want to
     * keep a selection must save it first.
     */
    final void refreshItems() {

        List<String> items = new ArrayList<>();
        items.add(Messages.getString("Filter_AllCPs"));
        items.addAll(basinModel.getControlPoints().stream().map(bbe -> bbe.getElement().getName()).collect(Collectors.toList()));

        String[] arr = items.toArray(new String[0]);
        setModel(new DefaultComboBoxModel<String>(arr));
    }

    public void release() {
        Optional.ofNullable(basinListener).ifPresent(BasinListener::release);
    }
}
