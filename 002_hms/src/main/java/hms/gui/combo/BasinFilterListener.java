/*
 * Keeps a BasinFilterComboBox in step with basin changes in a MetModel by reloading its items and
 * carrying the user's selection across each reload.
 */
package hms.gui.combo;

import hms.Messages;
import hms.model.met.MetModel;
import hms.model.met.MetListener;

class BasinFilterListener extends MetListener {

    final BasinFilterComboBox combo;

    BasinFilterListener(BasinFilterComboBox combo, MetModel metModel) {
        this.combo = combo;
        super(metModel);
    }

    @Override
    public void basinAdded(String name) {
        // Saved first because reloadBasins resets the selection.
        Object selected = combo.getSelectedItem();
        combo.reloadBasins();
        if (selected != null) {
            combo.setSelectedItem(selected);
        }
    }

    @Override
    public void basinRemoved(String originalName) {
        String currentName = String.valueOf(combo.getSelectedItem());
        combo.reloadBasins();
        // When the removed basin was the one selected, the all-basins entry takes its place;
        // otherwise the earlier name is chosen again.
        if (currentName.equals(originalName)) {
            combo.setSelectedItem(Messages.getString("Filter_AllBasins"));
        } else {
            combo.setSelectedItem(currentName);
        }
    }
}
