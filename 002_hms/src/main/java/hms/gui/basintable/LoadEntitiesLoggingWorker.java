package hms.gui.basintable;

import app.reach.SubbasinRecord;
import hms.gui.diameter.DiscretizationItem;

import java.util.List;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

/**
 * Worker that computes the subbasin records for a
 * {@link SubbasinTableModel} object and logs any failure.
 * 
 */
class LoadEntitiesLoggingWorker extends SwingWorker<Void, Void> {

  final SubbasinTableModel owner;
  final JDialog dialog;
  List entities;

  /**
   * constructor
   * 
   * @param model {@linkplain SubbasinTableModel}
   * @param dialog {@linkplain JDialog} to dispose.
   */
  LoadEntitiesLoggingWorker(SubbasinTableModel model, JDialog dialog) {
    super();
    this.owner = model;
    this.dialog = dialog;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.SwingWorker#doInBackground()
   */
  protected Void loadEntities() {
    try {
      // Runs off the event dispatch thread, on the basin's characteristics (a delete or rename since
      // the table opened has it read them again). On any exception it logs at SEVERE and leaves
      // entities null, so done() still disposes the dialog and fires the events.
      this.entities = owner.basin.getAnalysis().getCache().refresh(true);
    } catch (Exception e) {
      // The message supplier builds the text only if SEVERE is loggable.
      SubbasinTableModel.logger.log(Level.SEVERE, e, e::getMessage);
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.SwingWorker#done()
   */
  @Override
  public void done() {
    // the computation may have failed and left no records
    if (entities != null) {
      entities.forEach(r -> owner.rows.add(DiscretizationItem.create((SubbasinRecord) r)));
    }
    if (owner.sortMethod != null) { // reapply the current sort method
      owner.setSortMethod(owner.sortMethod);
    } else {
      owner.sortRows();
    }
    dialog.dispose();
    owner.changeSupport.firePropertyChange("entities", null, null);
    owner.fireTableDataChanged();
  }

  @Override
  protected Void doInBackground() throws Exception {
    return loadEntities();
  }

}
