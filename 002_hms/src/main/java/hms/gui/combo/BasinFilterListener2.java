/*
 * Keeps a BasinFilterCombo in step with its basin. On each change it saves the selected text and
 * rebuilds the items. If the changed element's name was selected, it selects the
 * all-control-points entry; otherwise it reselects the saved text.
 */
package hms.gui.combo;

import hms.model.basin.BasinElement4;
import hms.model.basin.BasinListener;
import hms.model.basin.Basin;

import hms.Messages;

/* package */ class BasinFilterListener2 extends BasinListener {
    final BasinFilterCombo combo;

    BasinFilterListener2(BasinFilterCombo combo, Basin model) {
        super(model);
        this.combo = combo;
    }

    @Override
    public void onBasinChanged(BasinElement4 element) {
        String oldItem = element.getName();
        String selected = String.valueOf(combo.getSelectedItem());
        combo.refreshItems();
        if (selected.equals(oldItem)) {
            combo.setSelectedItem(Messages.getString("Filter_AllCPs"));
        } else {
            combo.setSelectedItem(selected);
        }

    }
}
