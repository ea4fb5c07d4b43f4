package hms.gui.calib;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Nested class to close dialog.
 */
class DialogCloseTask implements Runnable {

  final ProjectChangeListener listener;

  /**
   * Creates an instance.
   *
   * @param listener given appropriate listener
   */
  DialogCloseTask(ProjectChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    try {
      // If the listener was detached before this ran, the dialog is null, and the exception is
      // only logged.
      listener.dialog.close(false);
    } catch (NullPointerException err) {
      Logger.getAnonymousLogger().log(Level.WARNING, err, err::getMessage);
    }
  }
}
