package hms.gui.basintable;

import app.reach.SubbasinRecord;
import hms.gui.diameter.DiscretizationItem;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingWorker;

/**
 * Worker that loads the stored subbasin records into a
 * {@link SubbasinTableModel} object.
 * 
 */
class LoadEntitiesWorker extends SwingWorker<Void, Void> {

  final SubbasinTableModel owner;
  final JDialog dialog;
  List entities;

  /**
   * constructor
   * 
   * @param model {@linkplain SubbasinTableModel}
   * @param dialog {@linkplain JDialog} to dispose.
   */
  LoadEntitiesWorker(SubbasinTableModel model, JDialog dialog) {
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
    // Runs off the event dispatch thread. It only reads the store and makes no Swing calls.
    this.entities = owner.dataModel.getCache().getReaches();
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.SwingWorker#done()
   */
  @Override
  public void done() {
    // Runs on the event dispatch thread. Rows are appended, so stale rows must already be cleared
    // or they stay alongside the new ones.
    if (entities != null) {
      entities.forEach(r -> owner.rows.add(DiscretizationItem.create((SubbasinRecord) r)));
    }
    if (owner.sortMethod != null) { // reapply the current sort method
      owner.setSortMethod(owner.sortMethod);
    } else {
      owner.sortRows();
    }
    dialog.dispose();
    // With null as both old and new value the event is always delivered, because
    // PropertyChangeSupport skips only equal non-null values.
    owner.changeSupport.firePropertyChange("entities", null, null);
    owner.fireTableDataChanged();
  }

  @Override
  protected Void doInBackground() throws Exception {
    return loadEntities();
  }

}
