package hms.gui.explorer;

import hms.gui.menu.LockMenuItem;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The basin popup's Lock Elements entry: the entry's check state becomes the elements lock of
 * the basin model it is bound to, and the basin is marked changed.
 */
class LockElementsListener implements ActionListener {

    LockElementsListener(ExplorerPopupMenu popup) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        LockMenuItem item = (LockMenuItem) e.getSource();
        BasinModel proxy = item.getBasinModel();
        if (proxy == null) {
            return;
        }
        Basin basin = proxy.getBasin();
        try {
            basin.getLockSettings().setElementsLocked(item.isSelected());
            basin.setModified(true);
        } finally {
            proxy.release();
        }
    }
}
