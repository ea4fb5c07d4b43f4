/*
 * Holds one calibration variable of a computation point: a named target, the DoubleParameter it
 * adjusts, and minimum, maximum and initial values that bound it. Every change to a limit or the
 * initial value goes through a private notify method. That method first calls the owning
 * ComputationPoint through detachParameter, then calls each registered CalibrationVariableListener
 * on a snapshot of the listener list. setDefinition copies the parameter and rebuilds both limits
 * around its value; when the old limit numbers don't fit, it takes bounds from the matching method
 * on the named basin element. parseRecords reads the limits before it builds the definition, so
 * setDefinition carries the parsed limit numbers onto the new parameter.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;
import hms.model.ComponentType;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.canopy.MethodParameters;
import hms.model.basin.loss.LossMethodType;
import hms.model.basin.surface.SurfaceParameters;
import hms.util.PropertyEntry;
import hms.model.DoubleParameter;
import hms.model.ElementKind;
import hms.model.MethodCategory;
import hms.model.MethodFactory;

import java.io.PrintWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply getType, getValues and setValue; the owner, definition, limits and listener
 * bookkeeping are kept here.
 */
public abstract class CalibrationVariable {

	private static final Logger logger = Logger.getLogger(CalibrationVariable.class.getName());
	
	/**
	 * Set by the constructor and by ComputationPoint.addParameter, and cleared by dispose; it must
	 * be non-null whenever a notify method runs, because detachFromOwner dereferences it.
	 */
	private ComputationPoint owner;

	/**
	 * Name of the target element; setDefinition's fallback looks the element up by this name, and
	 * equals compares it with the shared collator.
	 */
	private String name;

	/**
	 * Own copy of the parameter being calibrated; it starts as an UNDEFINED placeholder until
	 * setDefinition replaces it.
	 */
	private DoubleParameter definition;

	private int instance;

	/**
	 * Both limits start as DEFAULT values in the element's unit system; setDefinition replaces
	 * both objects, so a reference taken from getMinimum or getMaximum before that call no longer
	 * belongs to this variable.
	 */
	private hms.ParameterValue minimum;

	private hms.ParameterValue maximum;

	private hms.ParameterValue initial;

	/**
	 * Guarded by synchronizing on the list itself; notifications iterate a copy, so a listener may
	 * detach while it is being called.
	 */
	private final List<CalibrationVariableListener> listeners;

	/**
	 * The owner and its element must be non-null, because the unit system is read from
	 * owner.getElement() straight away.
	 */
	public CalibrationVariable(ComputationPoint owner) {
		this.owner = owner;
		this.name = "";
		this.definition = new DoubleParameter(ElementKind.UNDEFINED, new hms.ParameterValue());
		this.instance = 0;
		int dimension = owner.getUnits().getUnitSystem();
		this.initial = new hms.ParameterValue(hms.ValueKind.DEFAULT, dimension);
		this.minimum = new hms.ParameterValue(hms.ValueKind.DEFAULT, dimension);
		this.maximum = new hms.ParameterValue(hms.ValueKind.DEFAULT, dimension);
		listeners = new ArrayList<CalibrationVariableListener>();
	}

	/**
	 * Iterates a copy because each detach calls removeListener, which changes the list being
	 * walked; removeListener takes the same lock again, which Java allows. Since owner is cleared
	 * first, later limit or initial changes have no owner to detach from.
	 */
	public void dispose() {
		owner = null;
		if (listeners != null && listeners.size() > 0) {
			synchronized (listeners) {
				for (Iterator<CalibrationVariableListener> iter = new ArrayList<CalibrationVariableListener>(listeners).iterator(); iter.hasNext();) {
					CalibrationVariableListener l = iter.next();
					l.detach();
				}
				listeners.clear();
			}
		}
	}

	public void addListener(CalibrationVariableListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(CalibrationVariableListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public abstract VariableType getType();

	/**
	 * Two variables match when the type, the collator-equal name, the method, the parameter name
	 * and the instance all agree; limits and initial value are ignored.
	 * ComputationPoint.addParameter(add=true) therefore treats a variable that differs only in its
	 * limits as already present.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof CalibrationVariable) {
			Collator collator = hms.model.data.DataComparators.getCollator();
			CalibrationVariable ccl = (CalibrationVariable) obj;
			if (this.getType().equals(ccl.getType()) && collator.equals(this.getName(), ccl.getName()) && this
							.getDefinition()
							.getMethod()
							.equals(ccl.getDefinition().getMethod())
							&& this.getDefinition().getParameterName().equals(ccl.getDefinition().getParameterName())
							&& this.getInstance() == ccl.getInstance()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Mixes the same fields as equals with the 17/31 scheme; the name is lower-cased first, so
	 * names differing only in case hash alike.
	 */
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + this.getType().hashCode();
		result = 31 * result + this.getName().toLowerCase().hashCode();
		result = 31 * result + this.getDefinition().getMethod().hashCode();
		result = 31 * result + this.getDefinition().getParameterName().hashCode();
		result = 31 * result + this.getInstance();
		return result;
	}

	public ComputationPoint getOwner() {
		return owner;
	}

	protected void setOwner(ComputationPoint owner) {
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stores a copy of the argument, then replaces both limits with bounds-checked ParameterValues
	 * built from the new parameter's value and tries to put the previous limit numbers back into
	 * them.
	 */
	public void setDefinition(DoubleParameter definition) {
		this.definition = new DoubleParameter(definition);

		// The old numbers are read before the fields are replaced; afterwards they would be gone.
		HecDouble hdMax = maximum.getValue();
		maximum = new hms.ParameterValue(this.definition.getValue());
		maximum.setBoundsChecked(true);

		HecDouble hdMin = minimum.getValue();
		minimum = new hms.ParameterValue(this.definition.getValue());
		minimum.setBoundsChecked(true);

		// If either old number is rejected, the catch below assigns bounds from the element's
		// method and sets both numbers again.
		try {
			maximum.setValue(hdMax);
			minimum.setValue(hdMin);
		} catch (hms.ParameterException ex) {
			// the previous limits do not fit the new parameter; take the bounds from the element's method
			CalibrationVariable.logger.log(Level.WARNING, ex, ex::getMessage);

			// Category and instance come from the argument, not from this variable's instance
			// field; an instance of 2 selects the element's second canopy, surface or loss method.
			MethodCategory mc = definition.getMethod().getCategory();
			int kind = definition.getInstance();

			// The element is looked up by this variable's name in the owner's unit list; if none
			// is found, the limits stay as the try block left them.
			BasinElement element = this.owner.getUnits().getElement(this.getName());
			if (element != null) {

				// Each branch casts the element to the type that holds that category's method.
				// Only when the method is a BoundsProvider does it apply those bounds to the
				// definition and both limits and set the saved numbers again. Any category not
				// listed here leaves the limits unchanged.
				if (mc.equals(MethodCategory.CANOPY)) {
					BasinLink basin = (BasinLink) element;

					if (kind == 2) {
						MethodParameters cb = basin.getSecondCanopy();
						if (cb instanceof hms.BoundsProvider) {
							this.definition.setBounds((hms.BoundsProvider) cb);

							this.maximum.setBounds((hms.BoundsProvider) cb);
							this.maximum.setValue(hdMax);

							this.minimum.setBounds((hms.BoundsProvider) cb);
							this.minimum.setValue(hdMin);
						}
					} else {
						MethodParameters cb = basin.getFirstCanopy();
						if (cb instanceof hms.BoundsProvider) {
							this.definition.setBounds((hms.BoundsProvider) cb);

							this.maximum.setBounds((hms.BoundsProvider) cb);
							this.maximum.setValue(hdMax);

							this.minimum.setBounds((hms.BoundsProvider) cb);
							this.minimum.setValue(hdMin);
						}
					}
				} else if (mc.equals(MethodCategory.SURFACE)) {
					BasinLink basin = (BasinLink) element;

					if (kind == 2) {
						SurfaceParameters cb = basin.getSecondSurfaceParameters();
						if (cb instanceof hms.BoundsProvider) {
							this.definition.setBounds((hms.BoundsProvider) cb);

							this.maximum.setBounds((hms.BoundsProvider) cb);
							this.maximum.setValue(hdMax);

							this.minimum.setBounds((hms.BoundsProvider) cb);
							this.minimum.setValue(hdMin);
						}
					} else {
						SurfaceParameters cb = basin.getSurfaceParameters();
						if (cb instanceof hms.BoundsProvider) {
							this.definition.setBounds((hms.BoundsProvider) cb);

							this.maximum.setBounds((hms.BoundsProvider) cb);
							this.maximum.setValue(hdMax);

							this.minimum.setBounds((hms.BoundsProvider) cb);
							this.minimum.setValue(hdMin);
						}
					}
				} else if (mc.equals(MethodCategory.LOSS_RATE)) {
					BasinLink basin = (BasinLink) element;

					if (kind == 2) {
						hms.model.basin.greenampt.LossRateMethod cb = basin.getSecondLossMethod();
						if (cb instanceof hms.BoundsProvider) {
							this.definition.setBounds((hms.BoundsProvider) cb);

							this.maximum.setBounds((hms.BoundsProvider) cb);
							this.maximum.setValue(hdMax);

							this.minimum.setBounds((hms.BoundsProvider) cb);
							this.minimum.setValue(hdMin);
						}
					} else {
						hms.model.basin.greenampt.LossRateMethod cb = basin.getLossMethod();
						if (cb instanceof hms.BoundsProvider) {
							this.definition.setBounds((hms.BoundsProvider) cb);

							this.maximum.setBounds((hms.BoundsProvider) cb);
							this.maximum.setValue(hdMax);

							this.minimum.setBounds((hms.BoundsProvider) cb);
							this.minimum.setValue(hdMin);
						}
					}
				} else if (mc.equals(MethodCategory.TRANSFORM)) {
					BasinLink basin = (BasinLink) element;
					hms.model.basin.mesh.BasinComponent cb = ((Subbasin2) basin).getTransformComponent();
					if (cb instanceof hms.BoundsProvider) {
						this.definition.setBounds((hms.BoundsProvider) cb);

						this.maximum.setBounds((hms.BoundsProvider) cb);
						this.maximum.setValue(hdMax);

						this.minimum.setBounds((hms.BoundsProvider) cb);
						this.minimum.setValue(hdMin);
					}
				} else if (mc.equals(MethodCategory.BASEFLOW)) {
					BasinLink basin = (BasinLink) element;
					BaseflowParameters cb = ((Subbasin2) basin).getBaseflowParameters();
					if (cb instanceof hms.BoundsProvider) {
						this.definition.setBounds((hms.BoundsProvider) cb);

						this.maximum.setBounds((hms.BoundsProvider) cb);
						this.maximum.setValue(hdMax);

						this.minimum.setBounds((hms.BoundsProvider) cb);
						this.minimum.setValue(hdMin);
					}
				} else if (mc.equals(MethodCategory.CHANNEL_ROUTE)) {
					// Route and loss/gain methods belong to reaches, so this branch casts the
					// element to ReachElement instead of BasinLink.
					ReachElement reach = (ReachElement) element;
					hms.model.basin.kwave.RouteMethod cb = reach.getRoute();
					if (cb instanceof hms.BoundsProvider) {
						this.definition.setBounds((hms.BoundsProvider) cb);

						this.maximum.setBounds((hms.BoundsProvider) cb);
						this.maximum.setValue(hdMax);

						this.minimum.setBounds((hms.BoundsProvider) cb);
						this.minimum.setValue(hdMin);
					}
				} else if (mc.equals(MethodCategory.CHANNEL_LOSS_GAIN)) {
					ReachElement reach = (ReachElement) element;
					LossMethodType cb = reach.getLoss();
					if (cb instanceof hms.BoundsProvider) {
						this.definition.setBounds((hms.BoundsProvider) cb);

						this.maximum.setBounds((hms.BoundsProvider) cb);
						this.maximum.setValue(hdMax);

						this.minimum.setBounds((hms.BoundsProvider) cb);
						this.minimum.setValue(hdMin);
					}
				}
			}
		}
	}

	public DoubleParameter getDefinition() {
		return definition;
	}

	public void setInstance(int instance) {
		this.instance = instance;
	}

	public int getInstance() {
		return instance;
	}

	/**
	 * Returns the live object; a change made through it bypasses notification and the owner's
	 * detach.
	 */
	public synchronized hms.ParameterValue getMaximum() {
		return maximum;
	}

	public synchronized hms.ParameterValue getMinimum() {
		return minimum;
	}

	/**
	 * Returns 0 without notifying when the text equals the current display text, ignoring case.
	 * Otherwise it returns setText's result and notifies whatever that result is.
	 */
	public synchronized int setMaximumText(String text) {
		if (this.maximum.toString().compareToIgnoreCase(text) == 0) {
            return 0;
        }

		int result = this.maximum.setText(text);
		notifyMaximumChanged(this.maximum);
		return result;
	}

	/**
	 * Skips both the update and the notification when the number is unchanged; parseRecords relies
	 * on this path when it applies limits.
	 */
	public synchronized int setMaximumValue(HecDouble maximum) {
		if (this.maximum.getValue().equals(maximum)) {
            return 0;
        }

		int result = this.maximum.setValue(maximum);
		notifyMaximumChanged(this.maximum);
		return result;
	}

	/**
	 * Copies the argument into the existing limit object through set, with no detach and no
	 * notification; createParameter uses this to seed limits quietly.
	 */
	public synchronized void setMaximum(hms.ParameterValue maximum) {
		this.maximum.set(maximum);
	}

	/**
	 * Same rule as setMaximumText: a case-insensitive text match returns 0 with no notification.
	 */
	public synchronized int setMinimumText(String text) {
		if (this.minimum.toString().compareToIgnoreCase(text) == 0) {
            return 0;
        }

		int result = 0;
		result = this.minimum.setText(text);
		notifyMinimumChanged(this.minimum);
		return result;
	}

	public synchronized int setMinimumValue(HecDouble minimum) {
		if (this.minimum.getValue().equals(minimum)) {
            return 0;
        }

		int result = this.minimum.setValue(minimum);
		notifyMinimumChanged(this.minimum);
		return result;
	}

	/**
	 * Quiet copy into the existing minimum, like setMaximum.
	 */
	public synchronized void setMinimum(hms.ParameterValue minimum) {
		this.minimum.set(minimum);
	}

	public abstract hms.ParameterValue getValues();

	public abstract int setValue(HecDouble value);

	/**
	 * Ignores an argument equal to the current initial value. Otherwise it stores a new
	 * ParameterValue built from the argument and notifies, which also detaches from the owner.
	 */
	public void setInitial(hms.ParameterValue initial) {
		if (this.initial.equals(initial)) {
            return;
        }
		this.initial = new hms.ParameterValue(initial);
		notifyInitialChanged(this.initial);
	}

	protected hms.ParameterValue getInitial() {
		return initial;
	}

	/**
	 * Empty here; ComputationPoint.renameParameter calls it on every variable, so a subclass can
	 * override it to follow an element rename.
	 */
	public void onRenamed(String oldName, String newName) {}

	public String getUnits() {
		return getDefinition().getUnits();
	}

	/**
	 * Walks the records in order, skipping those already marked processed and marking each key it
	 * recognizes, until EndCalibrationVariable; keys match ignoring case. Unknown keys stay
	 * unprocessed.
	 */
	public void parseRecords(List<PropertyEntry> records) {
		int size = records.size();
		// One scratch value with two decimal places parses both limits; only its number is passed
		// on.
		hms.ParameterValue value = new hms.ParameterValue();
		value.setDecimalPlaces(2);

		MethodCategory mc = MethodCategory.UNDEFINED;
		String m = "";
		String p = "";
		int instance = 0;

		PropertyEntry record = null;

		for (int i = 0; i < size; i++) {
			record = records.get(i);

			if (record.processed)
				continue;

			if (record.key.equalsIgnoreCase("TargetName")) {
				record.processed = true;
				this.setName(record.value);
			} else if (record.key.equalsIgnoreCase("MethodCategory")) {
				record.processed = true;
				mc = MethodCategory.fromString(record.value);
			} else if (record.key.equalsIgnoreCase("Method")) {
				record.processed = true;
				m = record.value;
			} else if (record.key.equalsIgnoreCase("ParameterName")) {
				record.processed = true;
				p = record.value;
			} else if (record.key.equalsIgnoreCase("Instance")) {
				record.processed = true;
				// Integer.parseInt throws NumberFormatException on a non-numeric Instance value.
				instance = Integer.parseInt(record.value);
				this.setInstance(instance);
			} else if (record.key.equalsIgnoreCase("MinimumAllowedValue")) {
				record.processed = true;
				value.setText(record.value);
				// Limits are applied as they are read, before any definition exists; setDefinition
				// below saves these numbers and carries them onto the new parameter.
				this.setMinimumValue(value.getValue());
			} else if (record.key.equalsIgnoreCase("MaximumAllowedValue")) {
				record.processed = true;
				value.setText(record.value);
				this.setMaximumValue(value.getValue());
			} else if (record.key.equalsIgnoreCase("EndCalibrationVariable")) {
				record.processed = true;
				break;
			}
		}

		// Without a MethodCategory record the placeholder definition stays. Otherwise the factory
		// creates method m and loads parameter p in the element's unit system, and the instance is
		// set before setDefinition, which reads it for its fallback.
		if (!mc.equals(MethodCategory.UNDEFINED)) {
			ComponentType component = MethodFactory.createComponent(mc, m);
			DoubleParameter definition = (DoubleParameter) MethodFactory.loadComponent(component, p, this.owner
							.getUnits()
							.getUnitSystem());
			definition.setInstance(instance);
			definition.setComponent(component);
			this.setDefinition(definition);
		}
	}

	/**
	 * Writes indented report lines with two-decimal limits; the labels differ from the keys
	 * parseRecords reads.
	 */
	public void print(PrintWriter pw) {
		pw.println();
		pw.println("     Calibration Variable: " + this.getType());
		pw.println("     Method Category: " + this.getDefinition().getMethod().getCategory());
		pw.println("     Method: " + this.getDefinition().getComponent().toString());
		pw.println("     Parameter Name: " + this.getDefinition().getParameterName());
		pw.println("     Instance: " + Integer.toString(this.getInstance()));
		pw.println("     Minimum Allowed Value: " + this.getMinimum().format(2));
		pw.println("     Maximum Allowed Value: " + this.getMaximum().format(2));
	}

	/**
	 * Passes the instance to the initial value, both limits and the definition, without changing
	 * this variable's instance field and without notifying.
	 */
	public void applyInstance(int instance) {
		this.getInitial().setInstance(instance);
		this.getMinimum().setInstance(instance);
		this.getMaximum().setInstance(instance);
		this.getDefinition().applyInstance(instance);
	}

	/**
	 * detachParameter marks the owner's element modified and tells the owner's listeners, with the
	 * set index, that this variable changed.
	 */
	private void detachFromOwner() {
		this.getOwner().detachParameter(this);
	}

	/**
	 * Detaches from the owner first, then copies the listener list under its lock and calls the
	 * listeners outside the lock. Each listener gets a ParameterValue built from the value rather
	 * than the field itself.
	 */
	private void notifyInitialChanged(hms.ParameterValue initial) {
		detachFromOwner();
		List<CalibrationVariableListener> listenersCopy;
		synchronized (listeners) {
			listenersCopy = new ArrayList<CalibrationVariableListener>(listeners);
		}
		final hms.ParameterValue i = new hms.ParameterValue(initial);
		listenersCopy.stream()
						.filter(CalibrationVariableListener.class::isInstance)
						.map(CalibrationVariableListener.class::cast)
						.forEach(l -> l.onInitialChanged(i));
	}

	/**
	 * Same order as notifyInitialChanged: the owner is told first, then a snapshot of the
	 * listeners.
	 */
	private void notifyMaximumChanged(hms.ParameterValue maximum) {
		detachFromOwner();
		List<CalibrationVariableListener> listenersCopy;
		synchronized (listeners) {
			listenersCopy = new ArrayList<CalibrationVariableListener>(listeners);
		}
		final hms.ParameterValue m = new hms.ParameterValue(maximum);
		listenersCopy.stream()
						.filter(CalibrationVariableListener.class::isInstance)
						.map(CalibrationVariableListener.class::cast)
						.forEach(l -> l.onMaximumChanged(m));
	}

	/**
	 * Same order for the minimum: detach, snapshot, then call each listener with a new
	 * ParameterValue.
	 */
	private void notifyMinimumChanged(hms.ParameterValue minimum) {
		detachFromOwner();
		List<CalibrationVariableListener> listenersCopy;
		synchronized (listeners) {
			listenersCopy = new ArrayList<CalibrationVariableListener>(listeners);
		}
		final hms.ParameterValue m = new hms.ParameterValue(minimum);
		listenersCopy.stream()
						.filter(CalibrationVariableListener.class::isInstance)
						.map(CalibrationVariableListener.class::cast)
						.forEach(l -> l.onMinimumChanged(m));
	}
}
