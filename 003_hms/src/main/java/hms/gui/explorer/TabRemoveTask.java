/*
 * Removes the secondary tab when it is in the pane and the given name is empty or matches its
 * model name under the name collator. It then disposes the tab and clears both fields. The busy
 * flag brackets the work, and exceptions are logged at SEVERE.
 */
package hms.gui.explorer;

import hms.model.data.Collation;

import java.util.logging.Level;

class TabRemoveTask implements Runnable {

    final String tabName;
    final ExplorerController explorer;

    TabRemoveTask(ExplorerController explorer, String tabName) {
        this.explorer = explorer;
        this.tabName = tabName;
    }

    public void run() {
        explorer.setBusy(true);

        try {
            int idx = explorer.tabbedPane.indexOfComponent(explorer.secondaryTabComponent);
            if (idx != -1 && (tabName.isEmpty() || Collation.getNameCollator().equals(explorer.secondaryTab.getModelName(), tabName))) {
                explorer.tabbedPane.removeTabAt(idx);
                explorer.secondaryTab.dispose();
                explorer.secondaryTab = null;
                explorer.secondaryTabComponent = null;
            }
        } catch (Exception ex) {
            ExplorerController.logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            explorer.setBusy(false);
        }
    }
}
