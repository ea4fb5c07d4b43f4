/*
 * Decides on the Swing event thread whether a compute notification leaves the ForeBlend dialog
 * stale, and if so closes it without a save prompt. The dialog closes when the result is missing,
 * is not a forecast compute, or names a different entry from the one shown; a forecast result for
 * the same entry leaves it open.
 */
package hms.gui.calib;

import hms.model.data.DataComparators;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Nested class to perform forecast and name checks.
 */
class ForecastCheckTask implements Runnable {

  final ComputeResult specification;
  final ComputeListener listener;

  /**
   * Creates an instance
   *
   * @param listener given compute listener
   * @param specification used for checks
   */
  ForecastCheckTask(ComputeListener listener, ComputeResult specification) {
    this.listener = listener;
    this.specification = specification;
  }

  @Override
  public void run() {
    try {
      if (specification == null) {
        listener.dialog.close(false);
      } else if (!specification.getComputeType().equals(ComponentType.FORECAST)) {
        listener.dialog.close(false);
      } else if (DataComparators.nameComparator()
          .compare(specification.getName(), listener.outerDialog.panel.getProjectName()) != 0) {
        listener.dialog.close(false);
      }
    } catch (NullPointerException err) {
      // After detach the listener's dialog field is null, so a task that was queued before the
      // dialog closed ends here and is only logged.
      Logger.getAnonymousLogger().log(Level.WARNING, err, err::getMessage);
    }
  }
}
