package hms.gui.calib;

import hms.model.forecast.ForecastEntry;
import hms.model.ProjectAdapter;

import javax.swing.SwingUtilities;

/**
 * Custom project listener to refresh the blend table.
 **/
class TableRefreshListener extends ProjectAdapter {

  final ForeBlendPanel panel;

  /**
   * Creates an instance of this listener
   *
   * @param panel the parent panel
   * @param project the parent project
   */
  TableRefreshListener(ForeBlendPanel panel, ForecastEntry project) {
    super(project);
    this.panel = panel;
  }

  @Override
  public void entryChanged() {
    // Queued on the event thread; the rows are reloaded from the entry.
    SwingUtilities.invokeLater(() -> panel.refreshTable());
  }

}
