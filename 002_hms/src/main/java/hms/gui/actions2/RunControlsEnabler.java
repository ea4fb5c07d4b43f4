/*
 * Resets the compute menu and the run, trial and depth-area menu items to disabled. It then
 * re-enables one group when the result belongs to the active map's project and reports ready. RUN
 * enables the run item and the compute menu, TRIAL enables the trial items and sub items, and
 * DEPTH_AREA enables only the depth item. A FORECAST, null or other result leaves everything
 * disabled.
 */
package hms.gui.actions2;

import hms.model.data.DataComparators;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.Run;
import hms.model.optimization.Trial;

import javax.swing.JMenuItem;

/**
 * Enable controls on the run menu if need be.
 * 
 */
class RunControlsEnabler implements Runnable {
  final ComputeResult runState;
  final MainFrame frame;

  RunControlsEnabler(MainFrame frame, ComputeResult runState) { 
    this.frame = frame;
    this.runState = runState;
  }
  
  @Override
  public void run() {
    
    // Every control enabled below is first disabled here, so a failed check leaves it off.
    frame.getComputeMenu().setEnabled(false);
    frame.runItem.setEnabled(false);
    frame.trialItem.setEnabled(false);
    frame.trialSeriesItem.setEnabled(false);
    frame.trialOptionsItem.setEnabled(false);
    frame.trialAuxItem.setEnabled(false);
    frame.trialExportItem.setEnabled(false);
    for (JMenuItem menuItem : frame.trialSubItems) menuItem.setEnabled(false);
    frame.depthItem.setEnabled(false);
    
    if (runState != null && runState.getType().equals(ComponentType.RUN)) {
      
      try {
        // Same three-part test as in the run branches elsewhere in this package. A
        // NullPointerException from any lookup is swallowed and leaves both controls disabled.
        if (StringComparatorsHolder.ok() &&
          DataComparators.getPathComparator().equals(frame.getActiveMapFrame().getProjectName(), runState.getName()) && 
          ((Run) runState).isReady()) {

          frame.runItem.setEnabled(true);
          frame.getComputeMenu().setEnabled(true);
          
        } 
      } catch (NullPointerException npe) {} // Ignore
      
    } else if (runState != null && runState.getType().equals(ComponentType.TRIAL)) {
      
      try {
        if (StringComparatorsHolder.ok() &&
          DataComparators.getPathComparator().equals(frame.getActiveMapFrame().getProjectName(), runState.getName()) &&
          ((Trial) runState).isReady()) {
          
          // The trial branch does not enable the compute menu, which stays disabled from the reset
          // above.
          frame.trialItem.setEnabled(true);
          frame.trialSeriesItem.setEnabled(true);
          frame.trialOptionsItem.setEnabled(true);
          frame.trialAuxItem.setEnabled(true);
          frame.trialExportItem.setEnabled(true);
          for (JMenuItem menuItem : frame.trialSubItems) menuItem.setEnabled(true);
          
        }
      } catch (NullPointerException npe) {} // Ignore
      
    } else if (runState != null && runState.getType().equals(ComponentType.DEPTH_AREA)) {
      
      try {
        if (StringComparatorsHolder.ok() &&
          DataComparators.getPathComparator().equals(frame.getActiveMapFrame().getProjectName(), runState.getName()) && 
          ((DepthAreaAnalysis) runState).isReady()) {
          
          // Only the depth item is re-enabled for a ready depth-area analysis.
          frame.depthItem.setEnabled(true);
          
        }
      } catch (NullPointerException npe) {} // Ignore
      
    } else if (runState != null && runState.getType().equals(ComponentType.FORECAST)) {
      

    }
    
  }
}
