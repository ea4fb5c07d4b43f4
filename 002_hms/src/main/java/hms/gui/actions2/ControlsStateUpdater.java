/*
 * Recomputes which toolbar buttons and mode menu items of the main frame are enabled, based on the
 * compute result passed at construction. run() first disables every control it can touch, then a
 * branch chosen by the result's type turns some of them back on. With a null result, or an empty
 * ModelRegistry, it falls back to the explorer selection: any selected run, trial, forecast or
 * depth-area node enables only the run and reset buttons. With registry entries, a result that
 * belongs to the active map's project and reports ready enables its own menu group plus run, stop
 * and reset, but only when some registered name matches it.
 */
package hms.gui.actions2;

import hms.ModelEvent;
import hms.TreeItemData;
import hms.gui.explorer.ExplorerNode;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ComputeResult;
import hms.model.element.Run;
import hms.model.forecast.DataRecord;
import hms.model.optimization.Trial;

import javax.swing.tree.TreePath;

/**
 * Manage controls on the toolbar and menu bar. Consider project
 * and run states. 
 * 
 */
class ControlsStateUpdater implements Runnable {
  
  /**
   * Result whose type selects the branch in run(); null sends run() to the explorer-selection
   * fallback. Both fields are fixed at construction, so one instance always reflects the same
   * result.
   */
  final ComputeResult runState;
  final MainFrame frame;
  
  /**
   * Only stores the arguments; nothing touches the frame until run() is called.
   */
  ControlsStateUpdater(MainFrame frame, ComputeResult state) { 
    this.frame = frame;
    this.runState = state;
  }
  
  @Override
  public void run() {
    
    // Every control starts disabled, so a control ends up enabled only when a branch below
    // switches it on. An early return, a caught exception or an unmatched type leaves the rest
    // off.
    frame.runOptionsItem.setEnabled(false);
    frame.runSeriesItem.setEnabled(false);
    frame.runExportItem.setEnabled(false);
    frame.trialRunItem.setEnabled(false);
    frame.trialSeriesTool.setEnabled(false);
    frame.trialExportTool.setEnabled(false);
    frame.forecastRunItem.setEnabled(false);
    frame.forecastSeriesItem.setEnabled(false);
    frame.forecastExportItem.setEnabled(false);
    frame.depthExportItem.setEnabled(false);
    frame.depthAuxItem.setEnabled(false);
    frame.depthOptionsItem.setEnabled(false);
    frame.getRunButton().setEnabled(false);
    frame.getStopButton().setEnabled(false);
    frame.getResetButton().setEnabled(false);
    
    if (runState == null) {
      
      Project project = frame.getProjectOrNull();
      // Both the explorer panel and an open project are required; without either, the null-result
      // case leaves every control disabled.
      if (frame.explorerPanel != null && project != null) {
  
        // Enable the run button only if a runnable item is selected
        TreePath[] paths = frame.explorerPanel.getTree(2)
          .getSelectionModel().getSelectionPaths();
        // The explorer tree at index 2 supplies the selection. When nothing is selected the
        // selection model yields null or an empty array, and either one skips the loop.
        if (paths != null) {
          for (int i = 0; i < paths.length; i++) {
            final TreePath path = paths[i];
            // Each selected node is expected to be an ExplorerNode whose user object is
            // TreeItemData carrying a ModelEvent. Any other object makes these casts throw
            // ClassCastException, which run() does not catch.
            final ExplorerNode node =
                (ExplorerNode) path.getLastPathComponent();
            ModelEvent object = (ModelEvent) ((TreeItemData) node.getUserObject()).getEvent();
            // The first selected node of one of the four runnable event types is enough. The
            // return skips the remaining paths, and the stop button stays disabled on this path.
            if (object.isType(ModelEvent.RUN)
                || object.isType(ModelEvent.TRIAL)
                || object.isType(ModelEvent.FORECAST)
                || object.isType(ModelEvent.DEPTH_AREA)) {
              frame.getRunButton().setEnabled(true);
              frame.getResetButton().setEnabled(true);
              return;
            }
          }
        }
      }
      
    } else 
      if (this.runState.getType().equals(ComponentType.RUN)) {
        
        // The cast relies on a RUN-typed result being a Run.
        final Run run =  (Run) runState;
        
        // With registry entries the result is matched against the registered names. With none, the
        // code falls back to the explorer selection instead.
        if (ModelRegistry.count() > 0) {
          try {
            // All three conditions must hold, tested left to right: the comparator holder reports
            // ok, the active map frame's project name equals the result's name under the path
            // comparator, and the run is ready. If any is false, control leaves the if without
            // returning and reaches the end of run() with everything disabled. A null from any of
            // these lookups throws NullPointerException, which the catch below swallows with the
            // same outcome.
            if (StringComparatorsHolder.ok() &&
              DataComparators.getPathComparator().equals(frame.getActiveMapFrame().getProjectName(), runState.getName()) &&
              run.isReady()) {
              
              // Linear search that stops at the first registered name the matcher accepts for the
              // run's id. With names A, B and C, and only B matching, two names are checked.
              boolean found = false;
              String[] names = ModelRegistry.getNames();
              for (int i = 0; i < names.length; i++) {
                String name = names[i];
                if (ModelRegistry.getMatcher().matches(run.getId(), name)) {
                  found = true;
                  break;
                }
              }
              
              // With no match, the return below still ends run() with every control disabled.
              if (found) {
                frame.runSeriesItem.setEnabled(true);
                frame.runOptionsItem.setEnabled(true);
                frame.runExportItem.setEnabled(true);
                frame.getRunButton().setEnabled(true);
                frame.getStopButton().setEnabled(true);
                frame.getResetButton().setEnabled(true);
              }
              return;
            }
          } catch (NullPointerException npe) {} // Ignore
        } else if (frame.explorerPanel != null && frame.getProjectOrNull() != null) {// Enable the run button only if a runnable item is selected
          // Same selection fallback as the null-result branch, reached only when the registry has
          // no entries.
          TreePath paths[] = frame.explorerPanel.getTree(2).getSelectionModel().getSelectionPaths();
          if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
              ExplorerNode defaultmutabletreenode = (ExplorerNode)paths[i].getLastPathComponent();
              ModelEvent hmsevent = (ModelEvent)((TreeItemData)defaultmutabletreenode.getUserObject()).getEvent();
              if (hmsevent.isType(ModelEvent.RUN) || hmsevent.isType(ModelEvent.TRIAL) || hmsevent.isType(ModelEvent.FORECAST) || hmsevent.isType(ModelEvent.DEPTH_AREA)) {
                frame.getRunButton().setEnabled(true);
                frame.getResetButton().setEnabled(true);
                return;
              }
            }
            
          }
        } 
      } else if (this.runState.getType().equals(ComponentType.TRIAL)) {
          
          // The cast relies on a TRIAL-typed result being a Trial.
          Trial trial = (Trial) runState;
          
          if (ModelRegistry.count() > 0) {
            try {
              if (StringComparatorsHolder.ok() &&
                DataComparators.getPathComparator().equals(frame.getActiveMapFrame().getProjectName(), runState.getName()) &&
                trial.isReady()) {
                
                boolean found = false;
                // The basin is looked up by the trial's basin name in the active map panel's
                // model. If the panel or getBasin yields null, a NullPointerException follows and
                // is caught below, leaving all controls disabled.
                Basin basin = frame.getActiveMapPanel().getModel().getBasin(trial.getBasinName());
                String[] names = ModelRegistry.getNames();
                for (int i = 0; i < names.length; i++) {
                  String name = names[i];
                  // Names whose output the basin has disabled are skipped before matching, so a
                  // trial can only match an output-enabled name.
                  if (!basin.isOutputEnabled(name)) continue;
                  if (ModelRegistry.getTrialMatcher().matches(trial.getId(), name)) {
                    found = true;
                    break;
                  }
                }
                
                if (found) {
                  // Enables the trial group and the three toolbar buttons; the run-group items
                  // stay disabled.
                  frame.trialRunItem.setEnabled(true);
                  frame.trialSeriesTool.setEnabled(true);
                  frame.trialExportTool.setEnabled(true);
                  frame.getRunButton().setEnabled(true);
                  frame.getStopButton().setEnabled(true);
                  frame.getResetButton().setEnabled(true);
                }
                return;
              }
            } catch (NullPointerException npe) {} // Ignore
          } else if (frame.explorerPanel != null && frame.getProjectOrNull() != null) { // Enable the run button only if a runnable item is selected
            // Same explorer-selection fallback as in the run branch.
            TreePath paths[] = frame.explorerPanel.getTree(2).getSelectionModel().getSelectionPaths();
            if (paths != null) {
              for (int i = 0; i < paths.length; i++) {
                ExplorerNode defaultmutabletreenode = (ExplorerNode)paths[i].getLastPathComponent();
                ModelEvent hmsevent = (ModelEvent)((TreeItemData)defaultmutabletreenode.getUserObject()).getEvent();
                if (hmsevent.isType(ModelEvent.RUN) || hmsevent.isType(ModelEvent.TRIAL) || hmsevent.isType(ModelEvent.FORECAST) || hmsevent.isType(ModelEvent.DEPTH_AREA)) {
                  frame.getRunButton().setEnabled(true);
                  frame.getResetButton().setEnabled(true);
                  return;
                }
              }
              
            }
          } 
      } else if (this.runState.getType().equals(ComponentType.FORECAST)) {
          
          // The cast relies on a FORECAST-typed result being a DataRecord. The forecaster name is
          // read from the registry even when the empty-registry fallback is taken.
          DataRecord forecast =  (DataRecord) runState;
          String forecasterName = ModelRegistry.getForecastName();
          
          if (ModelRegistry.count() > 0) {
            try {
              if (StringComparatorsHolder.ok() &&
                DataComparators.getPathComparator().equals(frame.getActiveMapFrame().getProjectName(), runState.getName()) &&
                forecast.isReady()) {
                
                boolean found = false;
                String[] name = ModelRegistry.getNames();
                for (int i = 0; i < name.length; i++) {
                  String s = name[i];
                  // Unlike the run and trial matchers, the forecast matcher also takes the
                  // forecaster name, and no output-enabled filter is applied.
                  if (ModelRegistry.getForecastMatcher().matches(forecast.getId(), forecasterName, s)) {
                    found = true;
                    break;
                  }
                }
                
                if (found) {
                  frame.forecastRunItem.setEnabled(true);
                  frame.forecastSeriesItem.setEnabled(true);
                  frame.forecastExportItem.setEnabled(true);
                  frame.getRunButton().setEnabled(true);
                  frame.getStopButton().setEnabled(true);
                  frame.getResetButton().setEnabled(true);
                }
                return;
              }
            } catch (NullPointerException npe) {} // Ignore
          } else if (frame.explorerPanel != null && frame.getProjectOrNull() != null) { // Enable the run button only if a runnable item is selected
            TreePath paths[] = frame.explorerPanel.getTree(2).getSelectionModel().getSelectionPaths();
            if (paths != null) {
              for (int i = 0; i < paths.length; i++) {
                ExplorerNode defaultmutabletreenode = (ExplorerNode)paths[i].getLastPathComponent();
                ModelEvent hmsevent = (ModelEvent)((TreeItemData)defaultmutabletreenode.getUserObject()).getEvent();
                if (hmsevent.isType(ModelEvent.RUN) || hmsevent.isType(ModelEvent.TRIAL) || hmsevent.isType(ModelEvent.FORECAST) || hmsevent.isType(ModelEvent.DEPTH_AREA)) {
                  frame.getRunButton().setEnabled(true);
                  frame.getResetButton().setEnabled(true);
                  return;
                }
              }
              
            }
          } 
      } else if (this.runState.getType().equals(ComponentType.DEPTH_AREA)) {
          
          // The cast relies on a DEPTH_AREA-typed result being a DepthAreaAnalysis.
          hms.model.deptharea.DepthAreaAnalysis depthareaevent = (hms.model.deptharea.DepthAreaAnalysis)runState;
          String depthareaname = ModelRegistry.getDepthAreaName();

          if (ModelRegistry.count() > 0) {
            try {
              // Besides the usual three checks, the registry's depth-area name must be non-null
              // and non-empty. Because && short-circuits, getElement below is never called with a
              // null or empty name.
              if (StringComparatorsHolder.ok() &&
                DataComparators.getPathComparator().equals(frame.getActiveMapFrame().getProjectName(), runState.getName()) &&
                depthareaevent.isReady() &&
                depthareaname != null && depthareaname.length() > 0) {
                
                boolean found = false;
                // The basin comes from the analysis element named by the registry, not from the
                // active map panel as in the trial branch.
                Basin basin = depthareaevent.getElement(depthareaname).getBasin();
                String[] names = ModelRegistry.getNames();
                for (int i = 0; i < names.length; i++) {
                  String name = names[i];
                  if (!basin.isOutputEnabled(name)) continue;
                  // The depth-area matcher takes the analysis id, the element name and the
                  // registered name.
                  if (ModelRegistry.getDepthAreaMatcher().matches(depthareaevent.getId(), depthareaname, name)) {
                    found = true;
                    break;
                  }
                }
                
                if (found) {
                  // Enables the depth-area export, auxiliary and options items plus the toolbar
                  // buttons.
                  frame.depthExportItem.setEnabled(true);
                  frame.depthAuxItem.setEnabled(true);
                  frame.depthOptionsItem.setEnabled(true);
                  frame.getRunButton().setEnabled(true);
                  frame.getStopButton().setEnabled(true);
                  frame.getResetButton().setEnabled(true);
                }
                return;
              }
            } catch (NullPointerException npe) {} // Ignore
          } else if (frame.explorerPanel != null && frame.getProjectOrNull() != null) { // Enable the run button only if a runnable item is selected
            // Same explorer-selection fallback as in the run branch.
            TreePath paths[] = frame.explorerPanel.getTree(2).getSelectionModel().getSelectionPaths();
            if (paths != null) {
              for (int i = 0; i < paths.length; i++) {
                ExplorerNode defaultmutabletreenode = (ExplorerNode)paths[i].getLastPathComponent();
                ModelEvent hmsevent = (ModelEvent)((TreeItemData)defaultmutabletreenode.getUserObject()).getEvent();
                if (hmsevent.isType(ModelEvent.RUN) || hmsevent.isType(ModelEvent.TRIAL) || hmsevent.isType(ModelEvent.FORECAST) || hmsevent.isType(ModelEvent.DEPTH_AREA)) {
                  frame.getRunButton().setEnabled(true);
                  frame.getResetButton().setEnabled(true);
                  return;
                }
              }
              
            }
          } 
      } else if (this.runState.getType().equals(ComponentType.MONTE_CARLO)) {
        // Monte Carlo results get only the selection fallback, and only when the registry is
        // empty; with entries nothing is re-enabled. A result of any other type matches no branch
        // and leaves every control disabled.
        if (ModelRegistry.count() <= 0) {
          if (frame.explorerPanel != null && frame.getProjectOrNull() != null) { // Enable the run button only if a runnable item is selected
            TreePath paths[] = frame.explorerPanel.getTree(2).getSelectionModel().getSelectionPaths();
            if (paths != null) {
              for (int i = 0; i < paths.length; i++) {
                ExplorerNode defaultmutabletreenode = (ExplorerNode)paths[i].getLastPathComponent();
                ModelEvent hmsevent = (ModelEvent)((TreeItemData)defaultmutabletreenode.getUserObject()).getEvent();
                if (hmsevent.isType(ModelEvent.RUN) || hmsevent.isType(ModelEvent.TRIAL) || hmsevent.isType(ModelEvent.FORECAST) || hmsevent.isType(ModelEvent.DEPTH_AREA)) {
                  frame.getRunButton().setEnabled(true);
                  frame.getResetButton().setEnabled(true);
                  return;
                }
              }
              
            }
          } 
        }
      }
  }
  
}
