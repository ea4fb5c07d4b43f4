package hms.gui.combo;

import hms.model.basin.Basin;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Lists the names of a basin's elements, in the basin's order. A BasinWatcher keeps the list
 * current: added and removed elements rebuild it, a renamed element is renamed in place. The
 * selected name is kept while it is still in the basin.
 */
@SuppressWarnings("serial")
public class BasinElementCombo extends JComboBox<String> {

    private final transient Basin basin;
    private final transient BasinWatcher watcher;

    public BasinElementCombo(Basin basin) {
        this.basin = basin;
        refresh();
        this.watcher = new BasinWatcher(this, basin);
    }

    /** Rebuilds the list from the basin, keeping the selection when its element is still there. */
    void refresh() {
        Object selected = getSelectedItem();
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
        for (String name : basin.getElementNames()) {
            model.addElement(name);
        }
        if (selected != null && model.getIndexOf(selected) >= 0) {
            model.setSelectedItem(selected);
        }
        setModel(model);
    }

    /** Renames one entry in place; a selected entry stays selected under its new name. */
    void renameElement(String oldName, String newName) {
        DefaultComboBoxModel<String> model = (DefaultComboBoxModel<String>) getModel();
        int index = model.getIndexOf(oldName);
        if (index < 0) {
            return;
        }
        boolean selected = oldName.equals(getSelectedItem());
        model.removeElementAt(index);
        model.insertElementAt(newName, index);
        if (selected) {
            model.setSelectedItem(newName);
        }
    }

    /** Stops watching the basin. */
    public void release() {
        watcher.release();
    }
}
