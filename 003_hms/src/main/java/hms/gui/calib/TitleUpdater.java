package hms.gui.calib;

/**
 * Nested class to update dialog title
 */
class TitleUpdater implements Runnable {

  /**
   * Holds the title as it was when the change was reported.
   */
  final String title;
  final ForeBlendDialog dialog;

  /**
   * Create an instance.
   *
   * @param dialog given parent dialog
   * @param title given title
   */
  TitleUpdater(ForeBlendDialog dialog, String title) {
    this.dialog = dialog;
    this.title = title;
  }

  @Override
  public void run() {
    dialog.setTitle(title);
  }
}
