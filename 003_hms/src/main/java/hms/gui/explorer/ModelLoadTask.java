/*
 * Closes every kind of editor tied to a tab name and then removes and disposes the model tab if it
 * shows that model, with the controller marked busy throughout. Any exception is logged at SEVERE
 * and stops the rest of the work. The finally block clears the busy flag in every case.
 */
package hms.gui.explorer;

import hms.model.data.Collation;

import java.util.logging.Level;

class ModelLoadTask implements Runnable {

    final String tabName;
    final ExplorerController explorer;

    ModelLoadTask(ExplorerController explorer, String tabName) {
        this.explorer = explorer;
        this.tabName = tabName;
    }

    public void run() {
        explorer.setBusy(true);

        try {
            explorer.closeBasinEditors(tabName);
            explorer.closeMetEditors(tabName);
            explorer.closeControlEditors(tabName);
            explorer.closeTimeSeriesEditors(tabName);
            explorer.closePairedDataEditors(tabName);
            explorer.closeGridEditors(tabName);
            explorer.closeTerrainEditors(tabName);
            explorer.closeSimulationEditors(tabName);

            // An empty name closes the tab whatever model it shows
            int idx = explorer.tabbedPane.indexOfComponent(explorer.modelTabComponent);
            // Model names are compared with the shared name collator, not String.equals. An index
            // of -1 means the model tab is not in the pane, so nothing is removed.
            if (idx != -1 && (tabName.isEmpty() || Collation.getNameCollator().equals(explorer.modelTab.getModelName(), tabName))) {
                explorer.tabbedPane.removeTabAt(idx);
                // The tab leaves the pane before it is disposed, and both fields are then cleared
                // together.
                explorer.modelTab.dispose();
                explorer.modelTab = null;
                explorer.modelTabComponent = null;
            }
        } catch (Exception ex) {
            ExplorerController.logger.log(Level.SEVERE, ex, ex::getMessage);
        } finally {
            explorer.setBusy(false);
        }
    }
}
