/*
 * Disables the controls that belong to the type of the given compute result and never enables
 * anything. RUN, TRIAL, FORECAST and DEPTH_AREA results each switch off their own menu items.
 * Every branch, including the ones for null and unlisted types, also disables the run, stop and
 * reset buttons.
 */
package hms.gui.actions2;

import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;

/**
 * Disable controls on the model mode menu if need be.
 * 
 */
class ModeControlsDisabler implements Runnable {
  
  /**
   * A null result or an unlisted type falls through to the final else.
   */
  final ComputeResult runState;
  final MainFrame frame;

  ModeControlsDisabler(MainFrame frame, ComputeResult runState) {
    this.frame = frame;
    this.runState = runState;
  }
  
  @Override
  public void run() {
    
    // Each condition repeats the null check, so a null result reaches the final else instead of
    // throwing.
    if (runState != null && runState.getType().equals(ComponentType.RUN)) {
      
      frame.runSeriesItem.setEnabled(false);
      frame.runOptionsItem.setEnabled(false);
      frame.runExportItem.setEnabled(false);
      frame.getRunButton().setEnabled(false);
      frame.getStopButton().setEnabled(false);
      frame.getResetButton().setEnabled(false);
      
    } else if (runState != null && runState.getType().equals(ComponentType.TRIAL)) {
      
      frame.trialRunItem.setEnabled(false);
      frame.trialSeriesTool.setEnabled(false);
      frame.trialExportTool.setEnabled(false);
      frame.getRunButton().setEnabled(false);
      frame.getStopButton().setEnabled(false);
      frame.getResetButton().setEnabled(false);
      
    } else if (runState != null && runState.getType().equals(ComponentType.FORECAST)) {

      frame.forecastRunItem.setEnabled(false);
      frame.forecastSeriesItem.setEnabled(false);
      frame.forecastExportItem.setEnabled(false);
      frame.getRunButton().setEnabled(false);
      frame.getStopButton().setEnabled(false);
      frame.getResetButton().setEnabled(false);
      
    } else if (runState != null && runState.getType().equals(ComponentType.DEPTH_AREA)) {

      // Besides the export, auxiliary and options items, this branch also disables depthItem and
      // depthSeriesItem.
      frame.depthItem.setEnabled(false);
      frame.depthSeriesItem.setEnabled(false);
      frame.depthExportItem.setEnabled(false);
      frame.depthAuxItem.setEnabled(false);
      frame.depthOptionsItem.setEnabled(false);
      frame.getRunButton().setEnabled(false);
      frame.getStopButton().setEnabled(false);
      frame.getResetButton().setEnabled(false);
      
    } else if (runState != null && runState.getType().equals(ComponentType.MONTE_CARLO)) {
      
      // Monte Carlo results and the final else do the same work: only the three toolbar buttons
      // are disabled.
      frame.getRunButton().setEnabled(false);
      frame.getStopButton().setEnabled(false);
      frame.getResetButton().setEnabled(false);
         
    } else {

      frame.getRunButton().setEnabled(false);
      frame.getStopButton().setEnabled(false);
      frame.getResetButton().setEnabled(false);
      
    }

  }
}
