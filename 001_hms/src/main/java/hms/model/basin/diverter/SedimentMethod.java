/*
 * Abstract base for sediment methods attached to a basin element. It keeps the owning basin and a
 * listener list, and reaches the stage, flow and sediment tables and the temperature method
 * through the basin. Subclasses supply unit handling, gages, initial state, copying and property
 * loading; the rename and clear hooks default to changing nothing and returning 0.
 * notifyBasinChanged fires a basin change, while notifyListeners fires a basin sediment change and
 * then calls each MethodListener. clearListeners releases the basin, so no basin-backed method may
 * be called after it.
 */
package hms.model.basin.diverter;

import hms.model.basin.component.ElementTypeEvent;
import hms.model.data.DataGage;
import hms.util.PropertyEntry;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.SedimentComponent;
import hms.model.basin.sediment2.SedimentListener;
import hms.model.basin.sediment2.SedimentProcess;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.data.PairedDataType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for setting up and making Sediment computations.
 */
public abstract class SedimentMethod extends ElementTypeEvent {
  
  /**
   * The parent basin element.
   */
  BasinElement2 basin;

  /**
   * Listeners on this method.
   */
  final List<MethodListener> listeners;

  /**
   * Constructor.
   *
   * @param basin the basin element owner.
   */
  public SedimentMethod(BasinElement2 basin) {
    this.basin = basin;
    listeners = new ArrayList<MethodListener>();
  }

  /**
   * Copy constructor.
   *
   * @param method the other.
   * @param basin the basin element for our scope.
   */
  public SedimentMethod(SedimentMethod method, BasinElement2 basin) {
    // The source method's listeners are not carried over; the copy starts with an empty list.
    this.basin = basin;
    listeners = new ArrayList<MethodListener>();
  }

  /**
   * Add a component listener.
   *
   * @param listener the listener to add.
   */
  public void addListener(MethodListener listener) {
    // Additions and removals lock the list itself, which is the same monitor notifyListeners
    // copies under.
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  /**
   * Remove a component listener.
   *
   * @param listener the listener to remove.
   */
  public void removeListener(MethodListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * Cleanup all listeners and release the parent element.
   */
  public void clearListeners() {
    // Each listener is disposed from a snapshot, so a dispose that removes itself from the list
    // does not disturb the loop. The basin is released even when there were no listeners.
    if (listeners != null && listeners.size() > 0) {
      synchronized (listeners) {
        for (MethodListener l : new ArrayList<>(listeners)) {
          l.dispose();
        }
        listeners.clear();
        Object listener = null;
      }
    }
    basin = null;
  }

  /**
   * Return the parent element.
   *
   * @return the parent of this sediment component.
   */
  BasinElement2 getBasin() {
    return basin;
  }

  /**
   * Return the sediment method type
   */
  public hms.model.basin.diversion.SedimentMethod getSedimentType() {
    // Base value UNSPECIFIED; writeAttributes prints whatever this returns.
    return hms.model.basin.diversion.SedimentMethod.UNSPECIFIED;
  }

  /**
   * Set the unit system.
   * 
   * @param n the unit system to use.
   */
  public void setUnitSystem(int n) { setIndex(n); }

  /**
   * Add a gage.
   */
  public int addGage(DataGage gage) { return 0; }

  /**
   * Set the initial state of the sediment component.
   */
  public void setInitialState(TimeStep currTime) { }

  
  /**
   * Synchronize our state with another.
   *
   * @param n the instance to copy.
   */
  public void copyFrom(SedimentMethod n) { assignFrom(n); }

  /**
   * Propogate any parent basin changes to internal objects.
   */
  public void updateDependents() {
    // Pushes the basin's unit system to its stage and flow tables, reaching the flow table only
    // when a stage table exists. It then updates the basin's sediment listener and sediment
    // process when they are present.
    int n = getBasin().getUnitSystem();
    SedimentComponent o = getStageTable();
    if (o != null) {
      o.setUnitSystem(n);
      o = getFlowTable();
      if (o != null)
        o.setUnitSystem(n);
    }
    
    SedimentListener p = basin.getSedimentListener();
    if (p!=null)
      p.setUnitSystem(n);
    
    SedimentProcess q= basin.getSedimentProcess();
    if(q!=null)
      q.setUnitSystem(n);
  }

  /**
   * Return the sediment parent object.
   */
  public ProjectTemperatureMethod getSedimentData() {
    return getBasin().getProjectTemperatureMethod();
  }

  /**
   * Return the modal sediment table
   */
  protected SedimentComponent getSedimentTable() {
    return getBasin().getSedimentTable();
  }

  /**
   * Return the stage table
   */
  protected SedimentComponent getStageTable() {
    return getBasin().getStageTable();
  }

  /**
   * Return the flow table
   */
  protected SedimentComponent getFlowTable() {
    return getBasin().getFlowTable();
  }

public void loadProperties(List<PropertyEntry> list) { parseProperties(list); }

  /**
   * Return configuration attributes as name=value pairs.
   *
   * @param out the PrintWriter to write to.
   */
  public synchronized void writeAttributes(PrintWriter out) {
    // Identify ourselves before writing the specific configuration.
    out.println();
    // A blank line separates this block from the preceding attributes.
    out.println("     Sediment Method: " + getSedimentType());
  }

  /**
   * Load the external data record data objects and dependencies.
   */
  public void connectData(DataSet source) {
   

    }

  /**
	 * Trigger a change event on the parent element.
	 */
  protected void notifyBasinChanged() {
    // StructureRelay calls this to turn data set events into basin change events.
    getBasin().fireChanged();
  }

  /**
   * Rename a gage. Override in subclasses to reset references.
   * @return the number of gages updated.
   */
  public int renameGage(String oldName, String newName, GageType type){
   return 0;
  }

  /**
   * Clear a label. Override in subclasses to clear references.
   * @return the number of gages updated.
   */
  public int clearGage(String label, GageType type) {
    return 0;
  }

  /**
   * Rename a paired data table. Override in subclasses to reset gage references
   * or selections.
   * @return the number of gages updated.
   */
  public int renamePairedData(String oldName, String newName, PairedDataType type) {
    return 0;
  }

  /**
   * Clear a paired data table label. Override in subclasses to reset gage
   * references or selections.
   * @return the number of gages updated.
   */
  public int clearPairedData(String label, PairedDataType type) {
    return 0;
  }

  // Notify sediment listeners.
  protected void notifyListeners() {
    // The basin event fires first. Listeners are called from a copy taken under the list lock, so
    // callbacks run without holding it and may add or remove listeners.
    getBasin().fireSedimentChanged();
    List<MethodListener> nList = null;
    synchronized (listeners) {
      nList = new ArrayList<MethodListener>(listeners);
    }
    nList.stream().filter(MethodListener.class::isInstance).map(MethodListener.class::cast)
            .forEach((n) -> n.methodChanged(this));
  }
}
