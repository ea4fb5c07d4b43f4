/*
 * Disables the frame's compute menu for every result, including null. For RUN, TRIAL and
 * DEPTH_AREA results it also disables the matching run-menu items; other types, such as FORECAST,
 * affect only the compute menu.
 */
package hms.gui.actions2;

import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;

/**
 * Disable controls on the run menu if need be.
 * 
 */
class RunControlsDisabler implements Runnable {
  
  final ComputeResult runState;
  final MainFrame frame;

  RunControlsDisabler(MainFrame frame, ComputeResult runState) { 
    this.frame = frame;
    this.runState = runState;
  }

  @Override
  public void run() {

    // Fetched once before branching because every branch disables it.
    AbstractButton btn = frame.getComputeMenu();
    if (this.runState != null && runState.getType().equals(ComponentType.RUN)) {
      
      btn.setEnabled(false);
      frame.runItem.setEnabled(false);
      
    } else if (this.runState != null && runState.getType().equals(ComponentType.TRIAL)) {
      
      btn.setEnabled(false);
      frame.trialItem.setEnabled(false);
      frame.trialSeriesItem.setEnabled(false);
      frame.trialOptionsItem.setEnabled(false);
      frame.trialAuxItem.setEnabled(false);
      frame.trialExportItem.setEnabled(false);
      // Each trial sub item is disabled too; this loop needs trialSubItems to be non-null.
      for (JMenuItem menuItem : frame.trialSubItems) menuItem.setEnabled(false);
      
    } else if (this.runState != null && runState.getType().equals(ComponentType.DEPTH_AREA)) {
      
      btn.setEnabled(false);
      frame.depthItem.setEnabled(false);
      
    } else {
      
      btn.setEnabled(false);
      
    }

  }
}
