/*
 * Groups the calibration variables of one basin element into five numbered parameter sets and
 * keeps a list of ComputationGraph objects. Variables enter through createParameter or
 * parseRecords, both of which go through newParameter and addParameter. Every add, remove, detach
 * or graph event first marks the element modified, then calls each ComputationPointListener on a
 * copy of the listener list. Set numbers run from 1 to 5; getParameterSet returns null for any
 * other number. The constructors and parseRecords bring the graph list to five entries.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.util.PropertyEntry;
import hms.model.DoubleParameter;

import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

public class ComputationPoint {

	private BasinElement4 element;

	/**
	 * Sized to five by the constructors and by the end of parseRecords; removeElement may leave
	 * fewer.
	 */
	private List<ComputationGraph> graphs;

	/**
	 * The five sets are reached by number through getParameterSet.
	 */
	private List<CalibrationVariable> parameterSet1;

	private List<CalibrationVariable> parameterSet2;

	private List<CalibrationVariable> parameterSet3;

	private List<CalibrationVariable> parameterSet4;

	private List<CalibrationVariable> parameterSet5;

	/**
	 * add and remove synchronize on this list; the fire methods iterate a copy.
	 */
	private List<ComputationPointListener> listeners;

	public ComputationPoint(BasinElement4 element) {
		this.element = element;
		listeners = new ArrayList<ComputationPointListener>();
		parameterSet1 = new ArrayList<CalibrationVariable>();
		parameterSet2 = new ArrayList<CalibrationVariable>();
		parameterSet3 = new ArrayList<CalibrationVariable>();
		parameterSet4 = new ArrayList<CalibrationVariable>();
		parameterSet5 = new ArrayList<CalibrationVariable>();
		graphs = new ArrayList<ComputationGraph>();

    // Starts with five empty graphs; each addition fires onGraphAdded, which calls markDirty and
    // so needs element to be non-null.
    setGraphCount(5);
	}

	public ComputationPoint(ComputationPoint source, BasinElement4 owner) {
		this.element = owner;
		listeners = new ArrayList<ComputationPointListener>();
		parameterSet1 = new ArrayList<CalibrationVariable>();
		parameterSet2 = new ArrayList<CalibrationVariable>();
		parameterSet3 = new ArrayList<CalibrationVariable>();
		parameterSet4 = new ArrayList<CalibrationVariable>();
		parameterSet5 = new ArrayList<CalibrationVariable>();
		graphs = new ArrayList<ComputationGraph>();

    // Each variable is copied into the same set in createParameter's order, and each graph with
    // its series; element names are looked up in the owner's basin.
    for (int set = 1; set <= 5; set++) {
      for (CalibrationVariable variable : source.getParameterSet(set)) {
        CalibrationVariable copy = newParameter(variable.getType(), false, set);
        copy.setName(variable.getName());
        copy.setInstance(variable.getInstance());
        copy.setDefinition(variable.getDefinition());
        copy.setInitial(variable.getInitial());
        copy.setMaximum(variable.getMaximum());
        copy.setMinimum(variable.getMinimum());
      }
    }
    for (ComputationGraph graph : source.getGraphs()) {
      ComputationGraph copy = new ComputationGraph(this);
      addGraph(copy);
      copy.getSeries().addAll(graph.getSeries());
    }

    setGraphCount(5);
	}

	/**
	 * Disposes every variable and graph and detaches every listener, iterating copies because
	 * those calls may shrink the lists being walked; no listener receives an event for these
	 * removals.
	 */
	public void clear() {
    for (CalibrationVariable cl : new ArrayList<CalibrationVariable>(parameterSet1)) {
      cl.dispose();
    }
    parameterSet1.clear();

    for (CalibrationVariable cl : new ArrayList<CalibrationVariable>(parameterSet2)) {
      cl.dispose();
    }
    parameterSet2.clear();

    for (CalibrationVariable cl : new ArrayList<CalibrationVariable>(parameterSet3)) {
      cl.dispose();
    }
    parameterSet3.clear();

    for (CalibrationVariable cl : new ArrayList<CalibrationVariable>(parameterSet4)) {
      cl.dispose();
    }
    parameterSet4.clear();

    for (CalibrationVariable cl : new ArrayList<CalibrationVariable>(parameterSet5)) {
      cl.dispose();
    }
    parameterSet5.clear();

    for (ComputationGraph g : new ArrayList<ComputationGraph>(graphs)) {
      g.dispose();
    }
		graphs.clear();

		for (ComputationPointListener l : new ArrayList<ComputationPointListener>(listeners)) {
			l.detach();
		}
		listeners.clear();
	}

	public void addListener(ComputationPointListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(ComputationPointListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Passes the instance to every variable in all five sets; the variables send no notifications
	 * for this.
	 */
	public void applyInstance(int instance) {
		List<CalibrationVariable> list;

		list = getParameterSet(1);
		for (CalibrationVariable cl : list) {
			cl.applyInstance(instance);
		}

		list = getParameterSet(2);
		for (CalibrationVariable cl : list) {
			cl.applyInstance(instance);
		}

		list = getParameterSet(3);
		for (CalibrationVariable cl : list) {
			cl.applyInstance(instance);
		}

		list = getParameterSet(4);
		for (CalibrationVariable cl : list) {
			cl.applyInstance(instance);
		}

		list = getParameterSet(5);
		for (CalibrationVariable cl : list) {
			cl.applyInstance(instance);
		}
	}

	public Basin getUnits() {
		return getElement().getNetwork();
	}

	public BasinElement4 getElement() {
		return element;
	}

	/**
	 * Returns the live list, so a caller that adds to it directly sends no events; a number
	 * outside 1 to 5 gives null.
	 */
	public List<CalibrationVariable> getParameterSet(int parameterSet) {
		List<CalibrationVariable> result = null;

		if (parameterSet == 1) {
            result = parameterSet1;
        } else if (parameterSet == 2) {
            result = parameterSet2;
        } else if (parameterSet == 3) {
            result = parameterSet3;
        } else if (parameterSet == 4) {
            result = parameterSet4;
        } else if (parameterSet == 5) {
            result = parameterSet5;
        }

		return result;
	}

	public List<ComputationGraph> getGraphs() {
		return graphs;
	}

	/**
	 * Registers the variable first, so it already has this point as owner, then sets name,
	 * instance, definition and initial value. setDefinition must run before the limit setup below,
	 * because it replaces the limit objects that setMaximum and setMinimum copy into.
	 */
	public CalibrationVariable createParameter(VariableType variableType,
			String script, DoubleParameter definition, boolean add,
			int parameterType) {

    CalibrationVariable calibrationVariable = newParameter(variableType, add, parameterType);
		calibrationVariable.setName(script);
		calibrationVariable.setInstance(definition.getInstance());
		calibrationVariable.setDefinition(definition);
		calibrationVariable.setInitial(new ParameterValue(definition.getValue()));

    // set max to 25 % above the initial value, capped at the parameter maximum
    hms.ParameterValue max = new hms.ParameterValue(definition.getValue());
    // Only a defined, nonzero value in state 0 gets a derived maximum; otherwise the parameter's
    // own maximum is used. Example: an initial value of 8.0 gives 10.0, but with a parameter
    // maximum of 9.0 it is capped at 9.0.
    if (max.hasValue() && !max.isEqualTo(0.0) && max.getState() == 0) {
      HecDouble hd = new HecDouble(max.getValue());
      if (hd.precision() < 2) {
        hd.setPrecision(2);
      }
      if (hd.isDefined()) {
        hd.multiply(1.25);
        if (hd.greaterThan(definition.getValue().getMaximum().getValue())) {
          hd.set(definition.getValue().getMaximum().getValue());
        }
        max.setValue(hd);
      } else {
        hd.set(definition.getValue().getMaximum().getValue());
        max.setValueUnchecked(hd);
      }
      // setMaximum copies into the variable's existing limit without notifying or detaching.
      calibrationVariable.setMaximum(max);
    } else {
      calibrationVariable.setMaximum(definition.getValue().getMaximum());
    }

    // set min to 75 % of the initial value, limited by the parameter minimum
    hms.ParameterValue min = new hms.ParameterValue(definition.getValue());
    // Same rule for the minimum: an initial value of 8.0 gives 6.0, which is raised to the
    // parameter minimum if that is higher, for example 7.0.
    if (min.hasValue() && !min.isEqualTo(0.0) && min.getState() == 0) {
      HecDouble hd = new HecDouble(min.getValue());
      if (hd.precision() < 2) {
        hd.setPrecision(2);
      }
      if (hd.isDefined()) {
        hd.multiply(0.75);
        if (hd.lessThan(definition.getValue().getMinimum().getValue())) {
          hd.set(definition.getValue().getMinimum().getValue()   );
        }
        min.setValue(hd);
      } else {
        hd.set(definition.getValue().getMinimum().getValue());
        min.setValueUnchecked(hd);
      }
      calibrationVariable.setMinimum(min);
    } else {
      calibrationVariable.setMinimum(definition.getValue().getMinimum());
    }

		return calibrationVariable;
	}

	/**
	 * Creates the ELEMENT or METHOD subclass and registers it in the given set; any other type
	 * throws IllegalArgumentException before anything is added.
	 */
	private CalibrationVariable newParameter(VariableType variableType, boolean add, int parameterType) {
    CalibrationVariable variable = null;
		switch (variableType) {
		case ELEMENT:
			variable = new ElementBasinModel(this);
			break;
		case METHOD:
			variable = new MethodCalibrationVariable(this);
			break;
		default:
			throw new IllegalArgumentException("type = "
					+ variableType);
		}

		if (variable != null) {
			addParameter(variable, add, parameterType);
		}

		return variable;
	}

	/**
	 * With add true, a variable equal to one already in the set is ignored; with add false it is
	 * always appended, as parseRecords does. Every actual append sets the owner and fires
	 * onParameterAdded.
	 */
	protected void addParameter(CalibrationVariable parameter, boolean add, int parameterType) {
		List<CalibrationVariable> list = getParameterSet(parameterType);
		if (add) {
			if (!list.contains(parameter)) {
        parameter.setOwner(this);
				list.add(parameter);
				fireParameterAdded(parameter, parameterType);
			}
		} else {
      parameter.setOwner(this);
      list.add(parameter);
      fireParameterAdded(parameter, parameterType);
    }
	}

	/**
	 * Fires onParameterRemoved only if the variable was in the set, but disposes it whenever
	 * dispose is true, even if it was not found.
	 */
	public boolean removeParameter(CalibrationVariable parameter, boolean dispose, int parameterType) {
		boolean result = false;
		List<CalibrationVariable> list = getParameterSet(parameterType);
		result = list.remove(parameter);
		if (result) {
			fireParameterRemoved(parameter, parameterType);
		}

    if (dispose) {
      parameter.dispose();
    }

		return result;
	}

  /**
   * Adds new graphs, or disposes and removes graphs from the end, until the list holds count
   * entries. Example: with 3 graphs, setGraphCount(5) adds 2 and setGraphCount(1) removes the last
   * 2.
   */
  public void setGraphCount(int count) {
    List<ComputationGraph> list = getGraphs();

    if (count > list.size()) {
      // add graphs
      int delta = count - list.size();
      for (int i = 0; i < delta; i++) {
        addGraph(new ComputationGraph(this));
      }
    } else if (count < list.size()) {
      //remove graphs, start with last in list
      int delta = list.size() - count;
      for (int i = 0; i < delta; i++) {
        // Always takes the current last entry, since each removal shortens the list.
        ComputationGraph g = list.get(list.size() - 1);
        g.dispose();
        removeGraph(g);
      }
    }
  }

	/**
	 * A graph already in the list is skipped, so no second onGraphAdded fires for it.
	 */
	private void addGraph(ComputationGraph graph) {
		List<ComputationGraph> list = getGraphs();
		if (!list.contains(graph)) {
			list.add(graph);
			fireGraphAdded(graph);
		}
	}

	private boolean removeGraph(ComputationGraph graph) {
		boolean result = false;
		List<ComputationGraph> list = getGraphs();
		result = list.remove(graph);
		if (result) {
			fireGraphRemoved(graph);
		}

		return result;
	}

	public List<BasinElement4> getElements() {
		return getElement().getNetwork().getElements();
	}

	/**
	 * Compares names with the shared collator instead of exact equality; returns null when no
	 * element matches.
	 */
	public BasinElement4 findElement(String name) {
		for (BasinElement4 element : getElements()) {
			if (hms.model.data.DataComparators.getCollator().compare(name, element.getName()) == 0) {
				return element;
			}
		}

		return null;
	}

	protected void refreshNames() {
		for (int i = 1; i <= 5; i++) {
			List<CalibrationVariable> list = getParameterSet(i);
			for (CalibrationVariable parameter : list) {
				parameter.setName(parameter.getName());
			}
		}
	}

	/**
	 * The variable name is compared with getName, and parameterName with the definition's label
	 * from getLabel(true), not its parameter name; returns the first match in the set, or null.
	 */
	public CalibrationVariable findParameter(String variableName, String parameterName, int parameterType) {
		List<CalibrationVariable> list = getParameterSet(parameterType);
		for (CalibrationVariable parameter : list) {
			Collator collator = hms.model.data.DataComparators.getCollator();
			if (collator.equals(parameter.getName(), variableName)
					&& collator.equals(parameter.getDefinition().getLabel(true), parameterName)) {
				return parameter;
			}
		}

		return null;
	}

	/**
	 * Only forwards the rename: variables get onRenamed, which is empty in the base class, and
	 * graphs get renameElement; no variable name is changed here.
	 */
	public void renameParameter(String oldName, String newName) {
		for (int i = 1; i <= 5; i++) {
			List<CalibrationVariable> list = getParameterSet(i);
			for (CalibrationVariable cl : list) {
				cl.onRenamed(oldName, newName);
			}
		}

		for (ComputationGraph g : getGraphs()) {
			g.renameElement(oldName, newName);
		}
	}

	/**
	 * Removes and disposes ELEMENT-type variables whose name matches the element, iterating copies
	 * because removal changes the lists; METHOD-type variables are kept.
	 */
	public void removeElement(BasinElement4 element) {
	  String name = element.getName();
		Collator collator = hms.model.data.DataComparators.getCollator();

		for (int i = 1; i <= 5; i++) {
			List<CalibrationVariable> list = getParameterSet(i);
			for (CalibrationVariable parameter : new ArrayList<CalibrationVariable>(list)) {
				if (parameter.getType().equals(VariableType.ELEMENT)
						&& collator.equals(parameter.getName(), name)) {
					removeParameter(parameter, true, i);
				}
			}
		}

		// A graph that has no series left after the element is removed is taken out of the list.
		for (ComputationGraph graph : new ArrayList<ComputationGraph>(getGraphs())) {
			graph.removeElement(element);
			if (graph.getSeries().size() == 0) {
				removeGraph(graph);
			}
		}
	}

	/**
	 * Always prints all five sets, empty ones included, followed by every graph.
	 */
	public void print(PrintWriter pw) {
		pw.println();
		pw.println("Computation Point: " + this.getElement().getName());

		for (int i = 1; i <= 5; i++) {
			pw.println("     Parameter Set: " + i);
			for (CalibrationVariable parameter : this.getParameterSet(i)) {
				parameter.print(pw);
			}
			pw.println("     End Parameter Set:");
		}

		List<ComputationGraph> graphs = this.getGraphs();
		for (ComputationGraph graph : graphs) {
			graph.print(pw);
		}

		pw.println();
		pw.println("End Computation Point: ");
	}

	/**
	 * Walks the records once. ParameterSet changes the target set for the variables that follow,
	 * starting at 1. Records between a CalibrationVariable and its EndCalibrationVariable, or
	 * between GraphDefinition and EndGraphDefinition, are collected and passed to the new object's
	 * parseRecords.
	 */
	public void parseRecords(List<PropertyEntry> records) {
		hms.ParameterValue value = new hms.ParameterValue();
		value.setDecimalPlaces(2);

		int set = 1;
		List<PropertyEntry> list = new ArrayList<PropertyEntry>();
		CalibrationVariable variable = null;

		// Empties the graph list first so that parsed graphs come first; setGraphCount(5) at the
		// end pads the list to five or trims it to five.
		this.setGraphCount(0);

		for (PropertyEntry r : records) {
			if (r.processed) {
                continue;
            }

			if (r.key.equalsIgnoreCase("CalibrationVariable")) {
				// Added with add=false, so a variable equal to one already in the set is still
				// appended.
				variable = newParameter(VariableType.fromName(r.value), false, set);
				list.clear();
				list.add(r);
				r.processed = true;
			} else if (r.key.equalsIgnoreCase("EndCalibrationVariable")) {
				list.add(r);
				// The variable's limits and definition are set here, after it is already
				// registered in its set.
				variable.parseRecords(list);
				list.clear();
				r.processed = true;
			} else if (r.key.equalsIgnoreCase("ParameterSet")) {
				set = Integer.parseInt(r.value);
				r.processed = true;
			} else if (r.key.equalsIgnoreCase("EndParameterSet")) {
				r.processed = true;
			} else if (r.key.equalsIgnoreCase("GraphDefinition")) {
				list.clear();
				list.add(r);
				r.processed = true;
			} else if (r.key.equalsIgnoreCase("EndGraphDefinition")) {
				list.add(r);

				ComputationGraph graph = new ComputationGraph(this);
				addGraph(graph);
				graph.parseRecords(list);

				list.clear();
				r.processed = true;
			} else if (r.key.equalsIgnoreCase("EndComputationPoint")) {
				r.processed = true;
				break;
			} else {
				// Any other unprocessed record joins the current block; records gathered outside a
				// block are discarded when the next block starts.
				list.add(r);
			}
		}

		this.setGraphCount(5);
	}

	/**
	 * Uses equals, so an equal variable in a lower-numbered set is found first; returns 0 when
	 * none matches, and detachParameter passes that 0 to its listeners.
	 */
	protected int getParameterSetIndex(CalibrationVariable parameter) {
		for (int set = 1; set <= 5; set++) {
			List<CalibrationVariable> params = getParameterSet(set);
			for (CalibrationVariable p : params) {
				if (p.equals(parameter)) {
                    return set;
                }
			}
		}

		return 0;
	}

	private synchronized List<ComputationPointListener> getListeners() {
		synchronized (listeners) {
			return new ArrayList<ComputationPointListener>(listeners);
		}
	}

	/**
	 * Every event method calls this before notifying, so listeners see the element already marked
	 * modified.
	 */
	private void markDirty() {
    this.getElement().setModified();
	}

	private void fireParameterAdded(CalibrationVariable variable, int parameterSet) {
    this.markDirty();
		List<ComputationPointListener> listenersCopy = new ArrayList<ComputationPointListener>(getListeners());
		for (ComputationPointListener l : listenersCopy) {
			l.onParameterAdded(variable, parameterSet);
		}
	}

	private void fireParameterRemoved(CalibrationVariable variable, int parameterSet) {
		this.markDirty();
		List<ComputationPointListener> listenersCopy = new ArrayList<ComputationPointListener>(getListeners());
		for (ComputationPointListener l : listenersCopy) {
			l.onParameterRemoved(variable, parameterSet);
		}
	}

	/**
	 * CalibrationVariable calls this before each limit or initial change notification; it marks
	 * the element modified and informs listeners, and it leaves cv in its set.
	 */
	public void detachParameter(CalibrationVariable cv) {
		this.markDirty();
		int parameterSet = getParameterSetIndex(cv);
    List<ComputationPointListener> listenersCopy = new ArrayList<ComputationPointListener>(getListeners());
    for (ComputationPointListener l : listenersCopy) {
      l.onParameterDetached(cv, parameterSet);
    }
  }

	private void fireGraphAdded(ComputationGraph graph) {
		this.markDirty();
		List<ComputationPointListener> listenersCopy = new ArrayList<ComputationPointListener>(getListeners());
		for (ComputationPointListener l : listenersCopy) {
			l.onGraphAdded(graph);
		}
	}

	private void fireGraphRemoved(ComputationGraph graph) {
		this.markDirty();
		List<ComputationPointListener> listenersCopy = new ArrayList<ComputationPointListener>(getListeners());
		for (ComputationPointListener l : listenersCopy) {
			l.onGraphRemoved(graph);
		}
	}

	/**
	 * Public so that a graph can report its own edits; it marks the element modified and then
	 * notifies, like the other events.
	 */
	public void fireGraphChanged(ComputationGraph graph) {
		this.markDirty();
		List<ComputationPointListener> listenersCopy = new ArrayList<ComputationPointListener>(getListeners());
		for (ComputationPointListener l : listenersCopy) {
			l.onGraphChanged(graph);
		}
	}

}
