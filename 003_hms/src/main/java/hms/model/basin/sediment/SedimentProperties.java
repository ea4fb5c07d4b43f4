package hms.model.basin.sediment;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.util.PropertyEntry;
import hms.model.basin.Reach;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manages the sediment transport options.
 */
public class SedimentProperties extends BasinContext
        implements SedimentTransportSource, ErosionProvider, SedimentTransportHost {

    /* default sediment method when created */
    private static final FallVelocityMethod defaultFallVelocityMethod = FallVelocityMethod.RUBEY;

    /* default hindered settling method when created */
    private static final ClearWaterMethod defaultHinderedType = ClearWaterMethod.CLEAR_WATER;

    /**
     * Used only when a cohesive transport name cannot be resolved.
     */
    private static final Logger logger = Logger.getLogger(SedimentProperties.class.getName());

    /* current sediment routing method */
    private SedimentParams sedimentTransport;

    /* current cohesive routing method */
    private SedimentParams cohesiveTransport;

    /* current settling velocity calculation method */
    private FallVelocityMethod fallVelocityMethod;

    /* current hindered settling velocity method */
    private HinderedSettling hinderedSettling;

    /* notification model observers */
    private final List<SedimentListener> listeners;

    /**
     * Initializes this properties with a basin parent.
     *
     * @param basin
     *            the basin parent
     */
    public SedimentProperties(Reach basin) {
        // Both transports start as NONE, with the default fall velocity and hindered settling
        // methods. No listener is notified during construction.
        super(basin);

        sedimentTransport = SedimentParams.create(SedimentKind.NONE, this, basin.getUnitSystem());
        cohesiveTransport = SedimentParams.create(SedimentKind.NONE, this, basin.getUnitSystem());
        fallVelocityMethod = defaultFallVelocityMethod;
        hinderedSettling = HinderedSettling.create(defaultHinderedType, basin);

        listeners = new ArrayList<>();
    }

    /**
     * Initializes this properties with a basin parent and properties to copy from.
     *
     * @param other
     *            the properties to copy from
     * @param basin
     *            the basin parent
     */
    public SedimentProperties(SedimentProperties other, Reach basin) {
        // Parameters are copied with this object as their new owner. Listeners are never copied,
        // so the copy starts with none.
        super(basin);

        sedimentTransport = SedimentParams.copy(other.sedimentTransport, this);
        cohesiveTransport = SedimentParams.copy(other.cohesiveTransport, this);
        fallVelocityMethod = other.fallVelocityMethod;
        hinderedSettling = HinderedSettling.copy(other.hinderedSettling, basin);

        listeners = new ArrayList<>();
    }

    /**
     * Adds a listener of sediment changed model events.
     *
     * @param listener
     *            the sediment listener
     */
    public void addListener(SedimentListener listener) {
        // Add, remove and the notification snapshots all lock the same list.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener of sediment changed model events.
     *
     * @param listener
     *            the sediment listener
     */
    public void removeListener(SedimentListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Disposes of all listeners.
     */
    public void disposeListeners() {
        // remove any listener references to this object
        if (!listeners.isEmpty()) {
            // reset on a SedimentListener calls removeListener, which changes this list. Iterating
            // a snapshot avoids a ConcurrentModificationException, and the lock is reentrant for
            // the same thread.
            synchronized (listeners) {
                List<SedimentListener> snapshot = new ArrayList<>(listeners);

                // tell our listeners that we're going away
                for (SedimentListener listener : snapshot) {
                    listener.reset();
                }

                listeners.clear();
            }
        }
    }

    /**
     * Sets the index on both the sediment and cohesive parameters.
     *
     * @param index
     *            the index shared by both sediment and cohesive types
     */
    public void propagateIndex(int index) {
        // Null checks allow this to run even when a transport was never set.
        if (sedimentTransport != null) {
            sedimentTransport.setIndex(index);
        }

        if (cohesiveTransport != null) {
            cohesiveTransport.setIndex(index);
        }
    }

    /**
     * Performs sediment validation checks.
     *
     * @param log
     *            the message log accumulator
     *
     * @return the number of validation errors detected
     */
    public int validate(MessageLog log) {
        // An UNSPECIFIED fall velocity method counts as an error. A NONE sediment or cohesive
        // transport only logs a warning and adds nothing to the count. The basin model is checked
        // only when present.
        int errorCount = 0;
        Object[] args = { getBasin().getName() };

        // check required fall velocity method on the basin
        if (getRecord().equals(FallVelocityMethod.UNSPECIFIED)) {
            log.add(49901, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        // check hindered settling on the basin
        errorCount += getHinderedSettling().validate(log);

        // check the sediment model on the basin
        if (getSedimentTransport().getKind().equals(SedimentKind.NONE)) {
            log.add(49902, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } else {
            errorCount += getSedimentTransport().validate(log);
        }

        // check the cohesive model on the basin
        if (getTransport().getKind().equals(SedimentKind.NONE)) {
            log.add(49903, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } else {
            errorCount += getTransport().validate(log);
        }

        // check the basin model, if any
        if (getBasinModel() != null) {
            errorCount += getBasinModel().validate(log, getBasin().getName());
        }

        return errorCount;
    }

    @Override
    public synchronized SedimentParams getTransport() {
        // This returns the cohesive transport, not the sediment one.
        return cohesiveTransport;
    }

    /**
     * Sets the cohesive transport type by name.
     *
     * @param name
     *            the new cohesive transport type name
     */
    public synchronized void setCohesiveTransportByName(String name) {
        // see if this is the name of a sediment type
        SedimentKind sedimentType = SedimentKind.fromName(name);

        // is this the technical parameter name
        if (sedimentType.equals(SedimentKind.UNSPECIFIED)) {
            // The display name is tried first, then the enum constant name. If both fail, the
            // warning is logged and the UNSPECIFIED kind still goes on to updateCohesive.
            try {
                sedimentType = SedimentKind.valueOf(name);
            } catch (IllegalArgumentException e) {
                logger.log(Level.WARNING, e, e::getMessage);
            }
        }

        updateCohesive(sedimentType);
    }

    @Override
    public synchronized void setMethod(SedimentKind type) {
        updateCohesive(type);
    }

    /**
     * Sets the cohesive parameters.
     *
     * @param pc
     *            the new cohesive parameters
     */
    public synchronized void setCohesiveTransportPotential(SedimentParams pc) {
        // This replaces the parameters without notifying listeners.
        cohesiveTransport = SedimentParams.copy(pc, this);
    }

    /**
     * Sets the cohesive parameter type.
     *
     * @param type
     *            the new cohesive type
     */
    private void updateCohesive(SedimentKind type) {
        // noop if we got the same type
        if (cohesiveTransport != null && cohesiveTransport.getKind().equals(type)) {
            // The same kind keeps the existing parameters and their values.
            return;
        }

        // create a new parameter base (factory method)
        cohesiveTransport = SedimentParams.create(type, this, getBasin().getUnitSystem());

        // Cohesive kind changes reach listeners through onTransportRemoved.
        notifySediment(cohesiveTransport);
    }

    @Override
    public synchronized SedimentParams getSedimentTransport() {
        return sedimentTransport;
    }

    /**
     * Sets the sediment transport type by name.
     *
     * @param name
     *            the new sediment transport type name
     */
    private synchronized void setSedimentTransportByName(String name) {
        // see if this is the name of a sediment type
        SedimentKind type = SedimentKind.fromName(name);

        // is this the technical parameter name
        if (type.equals(SedimentKind.UNSPECIFIED)) {
            // Unlike the cohesive case, an unknown name throws IllegalArgumentException to the
            // caller, and the sediment kind stays unchanged.
            type = SedimentKind.valueOf(name); // may throw
        }

        updateSediment(type);
    }

    @Override
    public synchronized void setSedimentTransportType(SedimentKind type) {
        updateSediment(type);
    }

    /**
     * Sets the sediment parameters.
     *
     * @param ps
     *            the new sediment parameters
     */
    public synchronized void setSedimentTransportPotential(SedimentParams ps) {
        // This replaces the parameters without notifying listeners.
        sedimentTransport = SedimentParams.copy(ps, this);
    }

    /**
     * Sets the sediment parameter type.
     *
     * @param type
     *            the new sediment type
     */
    private void updateSediment(SedimentKind type) {
        // noop if we got the same type
        if (sedimentTransport != null && sedimentTransport.getKind().equals(type)) {
            return;
        }

        // create a new parameter base (factory method)
        sedimentTransport = SedimentParams.create(type, this, getBasin().getUnitSystem());

        // Sediment kind changes reach listeners through onTransportChanged.
        notifyCohesive(sedimentTransport);
    }

    /**
     * Gets the fall velocity method in use.
     *
     * @return the velocity method
     */
    @Override
    public synchronized FallVelocityMethod getRecord() {
        return fallVelocityMethod;
    }

    /**
     * Sets the fall velocity method to use.
     *
     * @param method
     *            the velocity method
     */
    @Override
    public synchronized void setRecord(FallVelocityMethod method) {
        // noop if we got the same method
        if (fallVelocityMethod.equals(method)) {
            // The same method leaves the state as is and sends no notification.
            return;
        }

        // save the new velocity method
        fallVelocityMethod = method;

        notifyFallVelocity(fallVelocityMethod);
    }

    /**
     * Gets the hindered settling velocity equation in use.
     *
     * @return the hindered settling velocity equation
     */
    @Override
    public synchronized HinderedSettling getHinderedSettling() {
        return hinderedSettling;
    }

    /**
     * Gets the hindered settling velocity method in use.
     *
     * @return the hindered settling velocity method
     */
    @Override
    public synchronized ClearWaterMethod getHinderedSettlingType() {
        return hinderedSettling.getType();
    }

    /**
     * Sets the hindered settling velocity value.
     *
     * @param type
     *            the new hindered settling value
     */
    @Override
    public synchronized void setHinderedSettlingType(ClearWaterMethod type) {
        // noop if the same type
        if (hinderedSettling.getType().equals(type)) {
            // The same type keeps the current instance and its parameter values.
            return;
        }

        // The old instance is released and replaced before listeners are told, so they receive the
        // new one.
        updateHinderedType(type);

        notifyHindered(hinderedSettling);
    }

    /**
     * Sets the hindered settling velocity equation to use.
     *
     * @param ht
     *            the hindered settling velocity equation
     */
    public synchronized void setHinderedSettling(HinderedSettling ht) {
        // This replaces the instance without notifying listeners.
        hinderedSettling = HinderedSettling.copy(ht, getBasin());
    }

    /**
     * Sets the hindered settling velocity possible types.
     *
     * @param type
     *            the new hindered settling velocity type
     */
    private synchronized void updateHinderedType(ClearWaterMethod type) {
        // release old instance of hindered settling
        if (hinderedSettling != null) {
            hinderedSettling.release();
        }

        // create a new hindered settling option
        hinderedSettling = HinderedSettling.create(type, getBasin());
    }

    /**
     * Notify any listeners of the changed fall velocity method.
     *
     * @param velocityMethod
     *            the new fall velocity method
     */
    private void notifyFallVelocity(FallVelocityMethod velocityMethod) {
        // The snapshot is taken under the lock, but callbacks run outside it, so a listener may
        // remove itself or register others while being notified.
        List<SedimentListener> snapshot;

        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }

        snapshot.forEach(listener -> listener.onFallVelocityChanged(velocityMethod));
    }

    /**
     * Notify any listeners of the changed hindered settling velocity method.
     *
     * @param hinderedSettling
     *            the new hindered settling velocity method
     */
    private void notifyHindered(HinderedSettling hinderedSettling) {
        List<SedimentListener> snapshot;

        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }

        snapshot.forEach(listener -> listener.onHinderedChanged(hinderedSettling));
    }

    /**
     * Notify any listeners of the changed sediment transport.
     *
     * @param pc
     *            the new sediment transport
     */
    private void notifyCohesive(SedimentParams pc) {
        List<SedimentListener> snapshot;

        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }

        snapshot.forEach(listener -> listener.onTransportChanged(pc));
    }

    /**
     * Notifies listeners of the changed cohesive transport.
     *
     * @param pe
     *            the new cohesive transport
     */
    private void notifySediment(SedimentParams pe) {
        List<SedimentListener> snapshot;

        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }

        snapshot.forEach(listener -> listener.onTransportRemoved(pe));
    }

    /**
     * Reads records into the sediment parameters.
     *
     * @param records
     *            the parameter records
     */
    public void loadRecords(List<PropertyEntry> records) {
        // Each method record sets the type first, then passes the whole list to the new
        // parameters, which mark and consume their own records. With the order reversed, those
        // records would go to the replaced parameters. Records marked used are skipped on later
        // passes.
        for (PropertyEntry record : records) {
            if (record.used) {
                continue;
            }

            // the fall velocity method?
            if (record.name.equalsIgnoreCase("FallVelocityMethod")) {
                // Loading goes through the public setters, so listeners are notified as values are
                // read.
                setRecord(FallVelocityMethod.fromName(record.value));
                record.used = true;
            } else if (record.name.equalsIgnoreCase("HinderedSettlingVelocity")) {
                record.used = true;
                setHinderedSettlingType(ClearWaterMethod.fromName(record.value));
                if (hinderedSettling != null) {
                    hinderedSettling.applyRecords(records);
                }
            } else if (record.name.equalsIgnoreCase("SedimentTransportPotential")) {
                // set the sediment type first
                try {
                    setSedimentTransportByName(record.value);
                } catch (IllegalArgumentException e) {
                    // If the name lookup throws, this record stays unmarked.
                    continue;
                }
                record.used = true;

                // get the associated sediment parameter base
                if (sedimentTransport != null) {
                    sedimentTransport.applyRecords(records);
                }
            } else if (record.name.equalsIgnoreCase("CohesiveTransportPotential")) {
                // set the sediment type first
                setCohesiveTransportByName(record.value);
                record.used = true;

                // get the associated sediment parameter base
                if (cohesiveTransport != null) {
                    cohesiveTransport.applyRecords(records);
                }
            }
        }
    }

    /**
     * Writes the properties to parameter records
     *
     * @param writer
     *            the print writer to drop records
     */
    public void writeTo(PrintWriter writer) {
        // write out necessary sediment parameters for this basin
        sedimentTransport.writeSummary(writer);

        // write out necessary cohesive parameters for this basin
        if (cohesiveTransport.getKind() != SedimentKind.NONE) {
            // The sediment summary is always written, even for NONE; the cohesive one only when it
            // is not NONE.
            cohesiveTransport.writeSummary(writer);
        }

        writer.println("     Fall Velocity Method: " + getRecord());
        hinderedSettling.writeSummary(writer);
    }
}
