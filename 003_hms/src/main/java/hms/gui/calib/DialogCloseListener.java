package hms.gui.calib;

import hms.model.forecast.ForecastEntry;
import hms.model.ProjectAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for forecast entry name changes so that the ForeBlend dialog may refresh its title.
 */
class DialogCloseListener extends ProjectAdapter {

  /**
   * Not final, because detach clears it.
   */
  private ForeBlendDialog dialog;
  final ForeBlendDialog outerDialog;


  /**
   * Creates an instance
   *
   * @param outerDialog parent dialog
   * @param dialog link to parent dialog
   * @param entry forecast entry concerned
   */
  public DialogCloseListener(ForeBlendDialog outerDialog, ForeBlendDialog dialog,
      ForecastEntry entry) {
    super(entry);
    this.outerDialog = outerDialog;
    this.dialog = dialog;
  }

  @Override
  public void detach() {
    super.detach();
    // After detach, a late name event throws a NullPointerException in nameChanged, which is
    // logged and not propagated.
    dialog = null;
  }

  @Override
  public void nameChanged(String group, String name) {
    try {
      // Updates the title to the entry's new name.
      dialog.refreshTitle();
    } catch (NullPointerException err) {
      Logger.getAnonymousLogger().log(Level.WARNING, err, err::getMessage);
    }
  }
}
