/*
 * Holds one basin's sediment settings: the grading, the grain properties, the fall velocity
 * method, the hindered settling object, and a non-cohesive and a cohesive transport potential.
 * Each setter replaces an object only when the requested kind differs from the current one, then
 * reports the new value to every registered SedimentListener through a matching fire method. read
 * rebuilds the settings from a property list, write prints them and clears the transport modified
 * flags, and validate counts configuration errors. The basin must be set before any transport is
 * built, because each transport is sized from the basin's grain class count.
 */
package hms.model.basin;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.basin.sediment2.AckersWhiteTransport;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment2.Agu20Grading;
import hms.model.basin.sediment2.CohesiveTransport;
import hms.model.basin.sediment2.CustomGrading;
import hms.model.basin.sediment2.EngelundHansenTransport;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.HinderedSettling;
import hms.model.basin.sediment.ClearWaterMethod;
import hms.model.basin.sediment2.LaursenCopelandTransport;
import hms.model.basin.sediment2.MeyerPeterMuellerTransport;
import hms.model.basin.sediment2.NoGrading;
import hms.model.basin.sediment2.NoTransport;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.SdrTransport;
import hms.model.basin.sediment2.SedimentProperties;
import hms.model.basin.sediment2.Simple4Grading;
import hms.model.basin.sediment2.ToffaletiTransport;
import hms.model.basin.sediment2.TransportPotential;
import hms.model.basin.sediment2.TransportPotentialMethod;
import hms.model.basin.sediment2.WilcockTransport;
import hms.model.basin.sediment2.YangTransport;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SedimentModel {
	private static final Logger log = Logger.getLogger(SedimentModel.class.getName());

	/**
	 * Owning basin. It supplies the grain class count for new transports and the name used in
	 * validation messages, and dispose sets it to null.
	 */
	private Basin basin;
	private boolean sedimentRouting;
	/**
	 * Current grading object. createGrading and copyGrading store a new object here themselves,
	 * besides returning it.
	 */
	private ProjectTemperatureMethod grading;
	private SedimentProperties properties;
	/**
	 * Non-cohesive transport. write and validate always use it, while the cohesive one below is
	 * written only when cohesiveOption is on and validated only then.
	 */
	private TransportPotential transportPotential;
	private TransportPotential cohesiveTransportPotential;

	private boolean qualityRouting = false;
	private boolean cohesiveOption = false;

	private FallVelocityMethod fallVelocityMethod;
	private HinderedSettling hinderedSettling;

	/**
	 * Every fire method sets this to true, and read and write set it back to false when they
	 * finish.
	 */
	private boolean notifying;
	/**
	 * Guarded by its own monitor. Every traversal works on a copy, so a listener may add or remove
	 * listeners while it is being notified.
	 */
	private final List<SedimentListener> listeners;

	public SedimentModel(Basin basin) {
		this.basin = basin;
		this.sedimentRouting = false;
		this.grading = new NoGrading();
		this.properties = new SedimentProperties();
		this.fallVelocityMethod = FallVelocityMethod.RUBEY;
		this.hinderedSettling = HinderedSettling.create(ClearWaterMethod.CLEAR_WATER, basin);
		this.listeners = new ArrayList<>();
		this.notifying = false;

		// basin is assigned before these calls because createTransport reads its grain class
		// count. Both transports are still null here, so both get built, and their fire calls
		// reach an empty listener list.
		createGrading(ModelVersion.NONE);
		createTransport(TransportPotentialMethod.NONE);
		createCohesiveTransport(TransportPotentialMethod.NONE);
	}

	/**
	 * Full Copy Constructor.  The listeners for the original are not connected
	 * to the new model.
	 *
	 * @param basin
	 * @param rhs
	 */
	public SedimentModel(Basin basin, SedimentModel rhs) {
		// copyTransport and copyCohesiveTransport read this.basin in their NONE branch and hand
		// this new model to the copied transports, so basin must be set before them. No fire
		// method runs, so making a copy raises no events.
		this.basin = basin;
		this.sedimentRouting = rhs.sedimentRouting;
		this.grading = copyGrading(rhs.grading);
		this.fallVelocityMethod = rhs.fallVelocityMethod;
		this.hinderedSettling = HinderedSettling.copy(rhs.hinderedSettling, basin);
		this.listeners = new ArrayList<>();
		this.notifying = false;

		// Properties are copied through their own copy constructor rather than shared with rhs.
		this.properties = new SedimentProperties(rhs.properties);
		this.qualityRouting = rhs.qualityRouting;
		this.cohesiveOption = rhs.cohesiveOption;
		this.transportPotential = copyTransport(rhs.transportPotential);
		this.cohesiveTransportPotential = copyCohesiveTransport(rhs.cohesiveTransportPotential);
	}

	public void setNotifying(boolean notifying) {
		this.notifying = notifying;
	}

	/**
	 * Releases the grading and the properties, detaches every listener and drops the basin. After
	 * this, getGrading and getProperties return null, and nothing that builds a transport can run,
	 * so the model is not to be used again.
	 */
	public void dispose() {
		if (this.grading != null) {
			this.grading.dispose();
			this.grading = null;
		}
		if (this.properties != null) {
			this.properties.dispose();
			this.properties = null;
		}
		if (this.listeners != null && this.listeners.size() > 0) {
			synchronized (this.listeners) {
				// Iterates over a copy because each detach calls removeListener, which edits
				// this.listeners. That call comes from the same thread that already holds the
				// lock, and Java monitors are reentrant, so it does not block.
				Iterator<SedimentListener> listIter = new ArrayList<SedimentListener>(this.listeners).iterator();
				while (listIter.hasNext()) {
					SedimentListener listener = listIter.next();
					listener.detach();
				}
				this.listeners.clear();
			}
		}
		this.basin = null;
	}

	public void addListener(SedimentListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(SedimentListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Passes a new grain class count to the properties and to both transports, for example going
	 * from 4 to 6 classes; the grading is left as it is.
	 */
	public void resizeGrainClasses(int newValue) {
		if (this.properties != null) this.properties.resizeGrainClasses(newValue);
		if (this.transportPotential != null) this.transportPotential.resizeGrainClasses(newValue);
		if (this.cohesiveTransportPotential != null) this.cohesiveTransportPotential.resizeGrainClasses(newValue);
	}

	/**
	 * Builds a new grading only when none exists or its type differs from newGrading, and only
	 * then fires onGradingChanged. An unchanged type returns the current object with no event.
	 * NONE shares the default label, so any unlisted type becomes a NoGrading.
	 */
	private ProjectTemperatureMethod createGrading(ModelVersion newGrading) {
		if ((this.grading == null) || (!this.grading.getType().equals(newGrading))) {
			this.grading = null;
			switch (newGrading) {
			case NONE:
			default:
				this.grading = new NoGrading();
				break;
			case AGU_20:
				this.grading = new Agu20Grading();
				break;
			case SIMPLE_4:
				this.grading = new Simple4Grading();
				break;
			case CUSTOM:
				this.grading = new CustomGrading();
				break;

			}
		} else {
			return this.grading;
		}
		fireGradingChanged();
		return this.grading;
	}

	/**
	 * Rebuilds and announces the transport only when the method changes, sizing it to the basin's
	 * current grain class count. A method outside the nine listed cases, such as UNSPECIFIED or
	 * KRONE_PARTHENAIDES, reaches the default branch and throws IllegalArgumentException.
	 */
	private TransportPotential createTransport(TransportPotentialMethod newTransport) {
		if ((this.transportPotential == null) || (!this.transportPotential.getMethod().equals(newTransport))) {
			int numClasses = this.basin.getGrainClassCount();
			this.transportPotential = null;
			switch (newTransport) {
			case NONE:
				this.transportPotential = new NoTransport(this, numClasses);
				break;
			case ACKERS_WHITE:
				this.transportPotential = new AckersWhiteTransport(this, numClasses);
				break;
			case ENGELUND_HANSEN:
				this.transportPotential = new EngelundHansenTransport(this, numClasses);
				break;
			case LAURSEN_COPELAND:
				this.transportPotential = new LaursenCopelandTransport(this, numClasses);
				break;
			case MEYER_PETER_MUELLER:
				this.transportPotential = new MeyerPeterMuellerTransport(this, numClasses);
				break;
			case SDR:
				this.transportPotential = new SdrTransport(this, numClasses);
				break;
			case TOFFALETI:
				this.transportPotential = new ToffaletiTransport(this, numClasses);
				break;
			case WILCOCK:
				this.transportPotential = new WilcockTransport(this, numClasses);
				break;
			case YANG:
				this.transportPotential = new YangTransport(this, numClasses);
				break;
			default:
				throw new IllegalArgumentException("Unknown Sediment Transport Potential method: " + newTransport);
			}
		} else {
			return this.transportPotential;
		}
		fireTransportChanged();
		return this.transportPotential;
	}

	/**
	 * Same change-only pattern as createTransport. Only KRONE_PARTHENAIDES builds a
	 * CohesiveTransport; NONE and every other method, UNSPECIFIED included, give a NoTransport, so
	 * this method has no throwing branch.
	 */
	private TransportPotential createCohesiveTransport(TransportPotentialMethod newTransport) {
		if ((this.cohesiveTransportPotential == null) || (!this.cohesiveTransportPotential.getMethod().equals(newTransport))) {
			int numClasses = this.basin.getGrainClassCount();
			this.cohesiveTransportPotential = null;
			switch (newTransport) {
			case NONE:
				this.cohesiveTransportPotential = new NoTransport(this, numClasses);
				break;
			case KRONE_PARTHENAIDES:
				this.cohesiveTransportPotential = new CohesiveTransport(this, numClasses);
				break;
			default:
				this.cohesiveTransportPotential = new NoTransport(this, numClasses);
				break;
			}
		} else {
			return this.cohesiveTransportPotential;
		}
		fireCohesiveTransportChanged();
		return this.cohesiveTransportPotential;
	}

	/**
	 * Deep-copies through the copy constructor of the subclass matching rhs's type. The cast
	 * assumes getType agrees with rhs's concrete class, for example that AGU_20 is reported only
	 * by an Agu20Grading.
	 */
	private ProjectTemperatureMethod copyGrading(ProjectTemperatureMethod rhs) {
		this.grading = null;
		ModelVersion newType = rhs.getType();
		switch (newType) {
			case NONE:
			default:
				this.grading = new NoGrading();
				break;
			case AGU_20:
				this.grading = new Agu20Grading((Agu20Grading)rhs);
				break;
			case SIMPLE_4:
				this.grading = new Simple4Grading((Simple4Grading)rhs);
				break;
			case CUSTOM:
				this.grading = new CustomGrading((CustomGrading)rhs);
				break;
		}
		return this.grading;
	}

	/**
	 * A NONE or unknown source gives a fresh NoTransport sized from this model's basin instead of
	 * a copy. Only KRONE_PARTHENAIDES copies rhs's settings.
	 */
	private TransportPotential copyCohesiveTransport(TransportPotential rhs) {
		this.cohesiveTransportPotential = null;
		TransportPotentialMethod pm = rhs.getMethod();
		switch (pm) {
			case NONE:
				this.cohesiveTransportPotential = new NoTransport(this, this.basin.getGrainClassCount());
				break;
			case KRONE_PARTHENAIDES:
				this.cohesiveTransportPotential = new CohesiveTransport((CohesiveTransport)rhs, this);
				break;
			default:
				this.cohesiveTransportPotential = new NoTransport(this, this.basin.getGrainClassCount());
		}
		return this.cohesiveTransportPotential;
	}

	/**
	 * Each listed method copies rhs through its subclass copy constructor and binds the copy to
	 * this model. NONE builds a fresh NoTransport, and any other method throws.
	 */
	private TransportPotential copyTransport(TransportPotential rhs) {
		this.transportPotential = null;
		TransportPotentialMethod pm = rhs.getMethod();
		switch (pm) {
			case NONE:
				this.transportPotential = new NoTransport(this, this.basin.getGrainClassCount());
				break;
			case ACKERS_WHITE:
				this.transportPotential = new AckersWhiteTransport((AckersWhiteTransport)rhs, this);
				break;
			case ENGELUND_HANSEN:
				this.transportPotential = new EngelundHansenTransport((EngelundHansenTransport)rhs, this);
				break;
			case LAURSEN_COPELAND:
				this.transportPotential = new LaursenCopelandTransport((LaursenCopelandTransport)rhs, this);
				break;
			case MEYER_PETER_MUELLER:
				this.transportPotential = new MeyerPeterMuellerTransport((MeyerPeterMuellerTransport)rhs, this);
				break;
			case SDR:
				this.transportPotential = new SdrTransport((SdrTransport)rhs, this);
				break;
			case TOFFALETI:
				this.transportPotential = new ToffaletiTransport((ToffaletiTransport)rhs, this);
				break;
			case WILCOCK:
				this.transportPotential = new WilcockTransport((WilcockTransport)rhs, this);
				break;
			case YANG:
				this.transportPotential = new YangTransport((YangTransport)rhs, this);
				break;
			default:
				throw new IllegalArgumentException("Unknown Sediment Transport Potential method: " + rhs.getMethod());
		}
		return this.transportPotential;
	}

	/**
	 * Returns an error count. A NONE grading and an UNSPECIFIED fall velocity add one each, while
	 * a NONE transport, or a NONE cohesive transport with the option on, only posts a warning. For
	 * example, grading NONE, fall velocity UNSPECIFIED, transport NONE and properties reporting 0
	 * give 2. The grading, transport and property validators add their own counts.
	 */
	public int validate(MessageLog errorLog) {
		int count = 0;
		Object[] msgArgs = {getBasin().name()};
		if (getGrading().getType().equals(ModelVersion.NONE)) {
			getBasin().addMessage(43650, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else {
			count += getGrading().validate(errorLog);
		}
		if (getFallVelocityMethod().equals(FallVelocityMethod.UNSPECIFIED)) {
			// The fall velocity message goes to errorLog, while the grading and transport messages
			// go to the basin.
			errorLog.addMessage(43656, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		}
		if (isCohesiveOption()) {
			if (getCohesiveTransportPotential().getMethod().equals(TransportPotentialMethod.NONE)) {
				getBasin().addMessage(43651, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			} else {
				count += getCohesiveTransportPotential().validate(errorLog);
			}
		}
		if (getTransportPotential().getMethod().equals(TransportPotentialMethod.NONE)) {
			getBasin().addMessage(43652, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		} else {
			count += getTransportPotential().validate(errorLog);
		}
		// Properties become null after dispose, so this check lets validate still run then.
		if (getProperties() != null) {
			count += getProperties().validate(errorLog, getBasin().name());
		}
		return count;
	}

	/**
	 * Output order is grading, properties, cohesive flag, transport, cohesive transport only when
	 * the option is on, fall velocity and hindered settling. Each transport written has its
	 * modified flag cleared. getProperties must be non-null, so this cannot run after dispose.
	 */
	public void write(PrintWriter out) {
		getGrading().write(out);

		getProperties().write(out);

		out.println("     Enable Cohesive Option: " + ((isCohesiveOption()) ? "Yes" : "No"));
		this.transportPotential.write(out);
		this.transportPotential.setModified(false);

		if (isCohesiveOption()) {
			this.cohesiveTransportPotential.write(out);
			this.cohesiveTransportPotential.setModified(false);
		}

		out.println("     Fall Velocity Method: " + getFallVelocityMethod());
		this.hinderedSettling.write(out);
		setNotifying(false);
	}

	/**
	 * Walks the list once, matching each unprocessed entry by name without regard to case and
	 * marking it processed. Unknown names stay unprocessed. Sub-object readers get the whole list,
	 * and any entries they mark processed are skipped when the loop reaches them.
	 */
	public void read(List<PropertyEntry> propList) {
		// This ParamRange is created with precision 2 here.
		ParamRange range = new ParamRange();
		range.setPrecision(2);

		int propCnt = propList.size();
		for (int i = 0; i < propCnt; ++i) {
			PropertyEntry prop = propList.get(i);
			if (!prop.processed)
			{
				if (prop.name.equalsIgnoreCase("SedimentGradeScale")) {
					// The grading is replaced before its read call, so the values that follow land
					// on an object of the requested type. ModelVersion.valueOf throws
					// IllegalArgumentException for a value that is not an exact constant name,
					// which ends the read.
					setGrading(ModelVersion.valueOf(prop.value));
					prop.processed = true;
					getGrading().read(propList);
				}
				else
					if (prop.name.equalsIgnoreCase("FallVelocityMethod")) {
						setFallVelocityMethod(FallVelocityMethod.fromString(prop.value));
						prop.processed = true;
					}
					else
						if (prop.name.equalsIgnoreCase("ClearWaterMethod")) {
							prop.processed = true;
							// The hinderedSettling object is rebuilt first, so its read fills the
							// object that matches the new velocity.
							setHinderedSettlingVelocity(ClearWaterMethod.fromString(prop.value));
							if (this.hinderedSettling != null) {
								this.hinderedSettling.read(propList);
							}

						}
						else
							if (prop.name.equalsIgnoreCase("EnableSedimentRouting")) {
								setSedimentRouting(prop.value.equalsIgnoreCase("Yes"));
								prop.processed = true;
							}
							else
								if (prop.name.equalsIgnoreCase("EnableQualityRouting")) {
									// Quality routing, channel aquatic and chemical property
									// entries are only marked processed; their values change no
									// state here.
									prop.processed = true;
								}
								else
									if (prop.name.equalsIgnoreCase("EnableCohesiveOption")) {
										setCohesiveOption(prop.value.equalsIgnoreCase("Yes"));
										prop.processed = true;
									} else
										if (prop.name.equalsIgnoreCase("SedimentProperties")) {
											prop.processed = true;
											getProperties().read(propList);
										}
										else
											if (prop.name.equalsIgnoreCase("SedimentTransportPotential")) {
												// The private String setter throws for an
												// unrecognized name, while the cohesive setter below
												// logs it and falls back.
												setTransportPotential(prop.value);
												prop.processed = true;
												if (this.transportPotential != null) {
													this.transportPotential.read(propList);
												}
											}
											else
												if (prop.name.equalsIgnoreCase("CohesiveTransportPotential")) {
													setCohesiveTransportPotential(prop.value);
													prop.processed = true;
													if (this.cohesiveTransportPotential != null) {
														this.cohesiveTransportPotential.read(propList);
													}
												}
												else
													if (prop.name.equalsIgnoreCase("ChannelAquaticProperties")) {
														prop.processed = true;
													}
													else
														if (prop.name.equalsIgnoreCase("ChemicalProperties")) {
															prop.processed = true;
														}
			}
		}
		// Clears the flag that the fire methods set while read was changing settings.
		setNotifying(false);
	}

	public Basin getBasin() {
		return this.basin;
	}

	/**
	 * Only read changes this. A call with the current value returns without notifying.
	 */
	private synchronized void setSedimentRouting(boolean doRouting) {
		if (this.sedimentRouting == doRouting) return;
		this.sedimentRouting = doRouting;
		fireSedimentRoutingChanged(this.sedimentRouting);
	}

	public synchronized ProjectTemperatureMethod getGrading() {
		return this.grading;
	}

	public synchronized void setGrading(ModelVersion newGrading) {
		if ((this.grading == null) || (!this.grading.getType().equals(newGrading))) {
			// createGrading has already stored the new object, so this assignment keeps the same
			// reference.
			this.grading = createGrading(newGrading);
		}
	}

	public synchronized SedimentProperties getProperties() {
		return this.properties;
	}

	/**
	 * Fires only on a real change. Apart from the copy constructor, nothing else in this class
	 * sets qualityRouting.
	 */
	public synchronized void setQualityRouting(boolean newValue) {
		if (this.qualityRouting == newValue) return;
		this.qualityRouting = newValue;
		fireQualityRoutingChanged();
	}

	public synchronized boolean isCohesiveOption() {
		return this.cohesiveOption;
	}

	/**
	 * Only fires on a real change. The flag decides whether validate checks the cohesive transport
	 * and whether write prints it.
	 */
	public synchronized void setCohesiveOption(boolean newValue) {
		if (this.cohesiveOption == newValue) return;
		this.cohesiveOption = newValue;
		fireCohesiveOptionChanged();
	}

	public synchronized TransportPotential getCohesiveTransportPotential() {
		return this.cohesiveTransportPotential;
	}

	/**
	 * Accepts either the text form that fromString understands or an exact enum constant name. An
	 * unrecognized value is logged at WARNING and becomes UNSPECIFIED, which
	 * createCohesiveTransport turns into a NoTransport.
	 */
	public synchronized void setCohesiveTransportPotential(String newValue) {
		TransportPotentialMethod newMethod = TransportPotentialMethod.fromString(newValue);
		if (newMethod.equals(TransportPotentialMethod.UNSPECIFIED)) {
			try {
				newMethod = TransportPotentialMethod.valueOf(newValue);
			}
			catch (IllegalArgumentException e) {
				log.log(Level.WARNING, e, e::getMessage);
				newMethod = TransportPotentialMethod.UNSPECIFIED;
			}
		}
		createCohesiveTransport(newMethod);
	}

	public synchronized void setCohesiveTransportPotential(TransportPotentialMethod newTransport) {
		createCohesiveTransport(newTransport);
	}

	public synchronized TransportPotential getTransportPotential() {
		return this.transportPotential;
	}

	/**
	 * Uses the same two-step lookup with no catch, so an unknown name throws from valueOf. Even
	 * the text "UNSPECIFIED" resolves to a constant that createTransport rejects with an
	 * exception.
	 */
	private synchronized void setTransportPotential(String newValue) {
		TransportPotentialMethod newMethod = TransportPotentialMethod.fromString(newValue);
		if (newMethod.equals(TransportPotentialMethod.UNSPECIFIED)) {
			newMethod = TransportPotentialMethod.valueOf(newValue);
		}
		createTransport(newMethod);
	}

	public synchronized void setTransportPotential(TransportPotentialMethod newTransport) {
		createTransport(newTransport);
	}

	public synchronized FallVelocityMethod getFallVelocityMethod() {
		return this.fallVelocityMethod;
	}

	/**
	 * Calls equals on the current value, so fallVelocityMethod must stay non-null; the constructor
	 * starts it at RUBEY.
	 */
	public synchronized void setFallVelocityMethod(FallVelocityMethod newValue) {
		if (this.fallVelocityMethod.equals(newValue)) return;
		this.fallVelocityMethod = newValue;
		fireFallVelocityChanged();
	}

	public synchronized HinderedSettling getHinderedSettling() {
		return this.hinderedSettling;
	}

	public synchronized ClearWaterMethod getHinderedSettlingVelocity() {
		return this.hinderedSettling.getVelocity();
	}

	/**
	 * An equal velocity returns at once. Otherwise the old object is disposed, a new one is built
	 * for the basin, and listeners receive that new object.
	 */
	public synchronized void setHinderedSettlingVelocity(ClearWaterMethod newValue) {
		if (this.hinderedSettling.getVelocity().equals(newValue)) return;
		createHinderedSettling(newValue);
		fireHinderedSettlingChanged(this.hinderedSettling);
	}

	private synchronized void createHinderedSettling(ClearWaterMethod newValue) {
		if (this.hinderedSettling != null) this.hinderedSettling.dispose();
		this.hinderedSettling = HinderedSettling.create(newValue, getBasin());
	}

	/**
	 * Copies the listener list under its lock and calls the listeners outside that lock. When
	 * reached from a synchronized setter, this model's monitor is still held while the listeners
	 * run.
	 */
	private void fireTransportChanged() {
		setNotifying(true);

		List<SedimentListener> listenerList = null;
		synchronized (this.listeners) {
			listenerList = new ArrayList<SedimentListener>(this.listeners);
		}
		Iterator<SedimentListener> listIter = listenerList.iterator();
		while (listIter.hasNext()) {
			SedimentListener listener = listIter.next();
			listener.onTransportChanged(this.transportPotential);
		}
	}

	/**
	 * Same snapshot pattern, passing the current cohesive transport.
	 */
	private void fireCohesiveTransportChanged() {
		setNotifying(true);

		List<SedimentListener> listenerList = null;
		synchronized (this.listeners) {
			listenerList = new ArrayList<SedimentListener>(this.listeners);
		}
		Iterator<SedimentListener> listIter = listenerList.iterator();
		while (listIter.hasNext()) {
			SedimentListener listener = listIter.next();
			listener.onCohesiveTransportChanged(this.cohesiveTransportPotential);
		}
	}

	/**
	 * Same snapshot pattern, passing the grading that createGrading has just stored.
	 */
	private void fireGradingChanged() {
		setNotifying(true);

		List<SedimentListener> listenerList = null;
		synchronized (this.listeners) {
			listenerList = new ArrayList<SedimentListener>(this.listeners);
		}
		Iterator<SedimentListener> listIter = listenerList.iterator();
		while (listIter.hasNext()) {
			SedimentListener listener = listIter.next();
			listener.onGradingChanged(this.grading);
		}
	}

	/**
	 * Passes the value it was given rather than reading the field, though the caller has already
	 * stored that same value.
	 */
	private void fireSedimentRoutingChanged(boolean newValue) {
		setNotifying(true);

		List<SedimentListener> listenerList = null;
		synchronized (this.listeners) {
			listenerList = new ArrayList<SedimentListener>(this.listeners);
		}
		Iterator<SedimentListener> listIter = listenerList.iterator();
		while (listIter.hasNext()) {
			SedimentListener listener = listIter.next();
			listener.onSedimentRoutingChanged(newValue);
		}
	}

	/**
	 * Same snapshot pattern, passing the current quality routing flag.
	 */
	private void fireQualityRoutingChanged() {
		setNotifying(true);

		List<SedimentListener> listenerList = null;
		synchronized (this.listeners) {
			listenerList = new ArrayList<SedimentListener>(this.listeners);
		}
		Iterator<SedimentListener> listIter = listenerList.iterator();
		while (listIter.hasNext()) {
			SedimentListener listener = listIter.next();
			listener.onQualityRoutingChanged(this.qualityRouting);
		}
	}

	/**
	 * Same snapshot pattern, passing the current cohesive option flag.
	 */
	private void fireCohesiveOptionChanged() {
		setNotifying(true);

		List<SedimentListener> listenerList = null;
		synchronized (this.listeners) {
			listenerList = new ArrayList<SedimentListener>(this.listeners);
		}
		Iterator<SedimentListener> listIter = listenerList.iterator();
		while (listIter.hasNext()) {
			SedimentListener listener = listIter.next();
			listener.onCohesiveOptionChanged(this.cohesiveOption);
		}
	}

	/**
	 * Same snapshot pattern, passing the fall velocity method that was just stored.
	 */
	private void fireFallVelocityChanged() {
		setNotifying(true);

		List<SedimentListener> listenerList = null;
		synchronized (this.listeners) {
			listenerList = new ArrayList<SedimentListener>(this.listeners);
		}
		Iterator<SedimentListener> listIter = listenerList.iterator();
		while (listIter.hasNext()) {
			SedimentListener listener = listIter.next();
			listener.onFallVelocityChanged(this.fallVelocityMethod);
		}
	}

	/**
	 * Receives the newly created hinderedSettling object, so listeners never see the disposed one.
	 */
	private void fireHinderedSettlingChanged(HinderedSettling newValue) {
		setNotifying(true);

		List<SedimentListener> listenerList = null;
		synchronized (this.listeners) {
			listenerList = new ArrayList<SedimentListener>(this.listeners);
		}
		Iterator<SedimentListener> listIter = listenerList.iterator();
		while (listIter.hasNext()) {
			SedimentListener listener = listIter.next();
			listener.onHinderedSettlingChanged(newValue);
		}
	}
}
