/*
 * Drop-down of an all-basins entry followed by the basin names of one MetModel. reloadBasins
 * rebuilds the item list and re-applies the registry's selected basin. A BasinFilterListener over
 * the same model calls it again when basins are added or removed.
 */
package hms.gui.combo;

import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class BasinFilterComboBox extends JComboBox {

    private transient MetModel metModel;
    private transient MetListener listener;

    public BasinFilterComboBox(MetModel metModel) {
        // Set before reloadBasins, which reads metModel.
        this.metModel = metModel;
        listener = new BasinFilterListener(this, metModel);
        reloadBasins();
    }

    /**
     * Replacing the model drops the selection to the all-basins entry. The registry basin is
     * chosen only when its name is among the items, and release() runs once its name is read,
     * whether or not it matched.
     */
    final void reloadBasins() {
        List list = new ArrayList<>();
        list.add(Messages.getString("Filter_AllBasins"));
        list.addAll(metModel.getBasinNames());
        String[] basinNames = (String[]) list.toArray(new String[0]);
        setModel(new DefaultComboBoxModel<>(basinNames));

        BasinModel basin = ModelRegistry.getSelectedBasin();
        if (basin != null) {
            String basinName = basin.getName();
            if (Arrays.asList(basinNames).contains(basinName)) {
                setSelectedItem(basinName);
            }
            basin.release();
        }

    }

    public void refresh() {
        listener.unregister();
    }

}
