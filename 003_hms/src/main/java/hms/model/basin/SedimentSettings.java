/*
 * Holds a basin's sediment configuration: the grade scale, the sediment properties, the routing
 * flag, and the deprecated transport potentials, cohesive option, fall velocity method and
 * hindered settling. Each setter compares the request with the current value and, only when it
 * differs, replaces the held object and fires a notification. Each fire method marks the settings
 * changed and calls every registered SedimentListener. readProperties walks a list of parsed
 * records, dispatches on the record name, and hands the whole list to nested readers. Both
 * readProperties and writeReport clear the changed flag. clear releases the owned objects and
 * detaches all listeners.
 */
package hms.model.basin;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.util.PropertyEntry;
import hms.model.basin.sediment.BasinElement;
import hms.model.basin.sediment.ClearWaterMethod;
import hms.model.basin.sediment.DefaultBasinElement;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.HinderedSettling;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.SedimentKind;
import hms.model.basin.sediment.SedimentParams;
import hms.model.basin.sediment.SedimentProperties2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SedimentSettings  {

    private static final Logger LOGGER = Logger.getLogger(SedimentSettings.class.getName());

    /**
     * Supplies the unit system for new transport parameters and the name and error logging for
     * validate; set to null by clear.
     */
    private Basin basin;
    private boolean sedimentEnabled;
    /**
     * Replaced when a different version is requested; the old object is released first.
     */
    private BasinElement gradeScale;
    private SedimentProperties2 sedimentProperties;
    @Deprecated
    private SedimentParams sedimentTransport;
    @Deprecated
    private SedimentParams cohesiveTransport;
    private boolean routingFlag = false;
    private boolean cohesiveOption = false;
    @Deprecated
    private FallVelocityMethod fallVelocityMethod;
    @Deprecated
    private HinderedSettling hinderedSettling;

    /**
     * Guarded by synchronizing on the list itself. The fire methods copy it under the lock and
     * call listeners outside the lock, so a listener can detach while it is being notified.
     */
    private final List<SedimentListener> listeners;
    /**
     * Set to true by every fire method. Cleared by readProperties, writeReport and the copy
     * constructor.
     */
    private boolean changed;

    public SedimentSettings(Basin basin) {
        this.basin = basin;
        this.sedimentEnabled = false;
        // createGradeScale below keeps this object only if its version is already NONE; otherwise
        // it releases the object and creates a new one.
        this.gradeScale = new DefaultBasinElement();
        this.sedimentProperties = new SedimentProperties2();
        // the unit weights are shown and kept in the basin's units
        if (basin != null) {
            // The three unit weights follow the basin's unit system. With no basin they keep
            // whatever SedimentProperties2 starts with.
            sedimentProperties.getUnitWeightSandGravel().setUnitSystem(basin.getUnitSystem());
            sedimentProperties.getUnitWeightSilt().setUnitSystem(basin.getUnitSystem());
            sedimentProperties.getUnitWeightClay().setUnitSystem(basin.getUnitSystem());
        }
        this.fallVelocityMethod = FallVelocityMethod.UNSPECIFIED;
        this.hinderedSettling = HinderedSettling.create(ClearWaterMethod.CLEAR_WATER, null);
        listeners = new ArrayList<>();
        // The three calls below run after this reset. updateSedimentTransport always fires here
        // because sedimentTransport is still null, so a new instance ends up marked changed. No
        // one is notified, because the listener list is still empty.
        changed = false;

        createGradeScale(ModelVersion.NONE);
        updateSedimentTransport(SedimentKind.NONE);
        updateCohesiveTransport(SedimentKind.NONE);
    }

    /**
     * Copies values through the copy helpers, which assign fields without firing, so the copy
     * starts unchanged and with no listeners of its own. The source's listeners are not carried
     * over.
     */
    public SedimentSettings(Basin basin, SedimentSettings that) {
        this.basin = basin;
        this.sedimentEnabled = that.sedimentEnabled;
        this.gradeScale = copyGradeScale(that.gradeScale);
        this.fallVelocityMethod = that.fallVelocityMethod;
        this.hinderedSettling = HinderedSettling.create(that.hinderedSettling, null);

        listeners = new ArrayList<>();
        changed = false;

        this.sedimentProperties = new SedimentProperties2(that.sedimentProperties);
        this.routingFlag = that.routingFlag;
        this.cohesiveOption = that.cohesiveOption;

        sedimentTransport = copySedimentTransport(that.sedimentTransport);
        cohesiveTransport = copyCohesiveTransport(that.cohesiveTransport);
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean hasFallVelocityMethod() {
        return fallVelocityMethod != FallVelocityMethod.UNSPECIFIED;
    }

    /**
     * After clear, the grade scale, the properties and the basin are null. Any later call that
     * uses them, such as validate, writeReport or readProperties, would fail.
     */
    public void clear() {
        if (gradeScale != null) {
            gradeScale.release();
            gradeScale = null;
        }
        if (sedimentProperties != null) {
            sedimentProperties.disconnectObservers();
            sedimentProperties = null;
        }

        // Iterates a copy because detach calls removeListener, which removes from this same list.
        // Iterating the original would throw ConcurrentModificationException. The nested lock in
        // removeListener succeeds because Java monitors are reentrant.
        if (listeners != null && listeners.size() > 0) {
            synchronized (listeners) {
                List<SedimentListener> copy = new ArrayList<>(listeners);
                for (SedimentListener listener : copy) {
                    listener.detach();
                }
                listeners.clear();
            }
        }

        basin = null;
    }

    public void addListener(SedimentListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(SedimentListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Passes the precision on to each holder that is present. A null holder is skipped.
     */
    public void setSizeClasses(int precision) {
        if (sedimentProperties != null) {
            sedimentProperties.setPrecision(precision);
        }
        if (sedimentTransport != null) {
            sedimentTransport.setPrecision(precision);
        }
        if (cohesiveTransport != null) {
            cohesiveTransport.setPrecision(precision);
        }
    }

    /**
     * Returns the current grade scale if its version already matches. Otherwise it releases the
     * old one, creates one for the version, stores it and notifies onGradeScale. For example,
     * going from SIMPLE_4 to AGU_20 releases the SIMPLE_4 scale and fires once; asking for
     * SIMPLE_4 again fires nothing.
     */
    private BasinElement createGradeScale(ModelVersion version) {
        //case: sizeclass method changed => create new settings
        if (gradeScale != null && gradeScale.getVersion().equals(version)) {
            return gradeScale;
        }
        if (gradeScale != null) {
            gradeScale.release();
        }
        gradeScale = BasinElement.create(version);
        fireGradeScaleChanged();
        return gradeScale;
    }

    /**
     * A repeat of the current kind keeps the existing parameters and their read values. A
     * different kind replaces them with fresh defaults in the basin's unit system, and listeners
     * get onSedimentTransport.
     */
    private void updateSedimentTransport(SedimentKind kind) {
        //case: sediment method changed => create new settings
        if (sedimentTransport != null && sedimentTransport.getKind().equals(kind)) {
            return;
        }
        sedimentTransport = SedimentParams.create(kind, null, getBasin().getUnitSystem());
        fireSedimentTransportChanged();
    }

    @Deprecated
    private void updateCohesiveTransport(SedimentKind kind) {
        if (cohesiveTransport != null && cohesiveTransport.getKind().equals(kind)) {
            return;
        }
        cohesiveTransport = SedimentParams.create(kind, null, getBasin().getUnitSystem());
        fireCohesiveTransportChanged();
    }

    /**
     * Stores the copy in the field as a side effect and also returns it, so the constructor's own
     * assignment stores the same object again.
     */
    private BasinElement copyGradeScale(BasinElement that) {
        this.gradeScale = BasinElement.copy(that);
        return gradeScale;
    }

    private SedimentParams copyCohesiveTransport(SedimentParams that) {
        cohesiveTransport = SedimentParams.copy(that, null);
        return cohesiveTransport;
    }

    private SedimentParams copySedimentTransport(SedimentParams that) {
        sedimentTransport = SedimentParams.copy(that, null);
        return sedimentTransport;
    }

    /** Validate */
    public int validate(MessageLog log) {
        int errorCount = 0;
        Object[] args = new Object[]{getBasin().name()};

        if (getGradeScale().getVersion().equals(ModelVersion.NONE)) {
            getBasin().logError(43650, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            errorCount += getGradeScale().validate(log);
        }

        if (getSedimentProperties() != null) {
            errorCount += getSedimentProperties().validate(log, getBasin().name());
        }

        return errorCount;
    }

    /** write out report */
    public void writeReport(PrintWriter writer) {
        getGradeScale().writeReport(writer);
        getSedimentProperties().writeProperties(writer);
        // the settings read from the Basin block are written back as they are read
        if (cohesiveOption) {
            writer.println("     Enable Cohesive Option: Yes");
        }
        if (hasFallVelocityMethod()) {
            writer.println("     Fall Velocity Method: " + fallVelocityMethod);
        }
        if (!hinderedSettling.getType().equals(ClearWaterMethod.CLEAR_WATER)) {
            hinderedSettling.writeSummary(writer);
        }
        // The transport summaries pass false and true, the only difference between the plain and
        // the cohesive report calls here.
        if (sedimentTransport.getKind() != SedimentKind.NONE) {
            sedimentTransport.writeSummary(writer, false);
        }
        if (cohesiveTransport.getKind() != SedimentKind.NONE) {
            cohesiveTransport.writeSummary(writer, true);
        }
        setChanged(false);
    }

    /** Reads the sediment settings from parsed parameter records. */
    public void readProperties(List<PropertyEntry> params) {
        int count = params.size();
        for (int i = 0; i < count; i++) {
            PropertyEntry param = params.get(i);

            if (param.processed) {
                //query next param
            }
            else if (param.name.equalsIgnoreCase("SedimentGradeScale")) {
                try {
                    // valueOf needs the exact constant name. An unknown name throws, and the
                    // continue leaves both the record and the grade scale untouched.
                    setGradeScale(ModelVersion.valueOf(param.value));
                } catch (IllegalArgumentException e) {
                    // an unknown name leaves the record unread, as the reader notes it
                    continue;
                }
                param.processed = true;
                getGradeScale().readProperties(params);
            }
            else if (param.name.equalsIgnoreCase("FallVelocityMethod")) {
                setFallVelocityMethod(FallVelocityMethod.fromName(param.value));
                param.processed = true;
            }
            else if (param.name.equalsIgnoreCase("HinderedSettlingVelocity")) {
                // This record is marked processed before its value is used, so even an unknown
                // method name consumes it.
                param.processed = true;
                setHinderedSettling(ClearWaterMethod.fromName(param.value));
                if (hinderedSettling != null) {
                    hinderedSettling.readProperties(params);
                }
            }
            else if (param.name.equalsIgnoreCase("EnableSedimentRouting")) {
                // Only "Yes", in any letter case, enables routing; any other value, including
                // "No", disables it.
                setSedimentEnabled(param.value.equalsIgnoreCase("Yes"));
                param.processed = true;
            }
            else if (param.name.equalsIgnoreCase("EnableQualityRouting")) {
                // Consumed so nothing else treats it as unread; its value is ignored.
                param.processed = true;
            }
            else if (param.name.equalsIgnoreCase("EnableCohesiveOption")) {
                setCohesiveOption(param.value.equalsIgnoreCase("Yes"));
                param.processed = true;
            }
            else if (param.name.equalsIgnoreCase("SedimentProperties")) {
                param.processed = true;
                // The record's value is ignored; the properties read their own records from the
                // list.
                getSedimentProperties().readProperties(params);
            }
            else if (param.name.equalsIgnoreCase("SedimentTransportPotential")) {
                try {
                    // An unknown name throws out of setSedimentTransportName, and the continue
                    // leaves the record unprocessed.
                    setSedimentTransportName(param.value);
                } catch (IllegalArgumentException e) {
                    // an unknown name leaves the record unread, as the reader notes it
                    continue;
                }
                param.processed = true;

                if (sedimentTransport != null) {
                    sedimentTransport.readProperties(params);
                }
            }
            else if (param.name.equalsIgnoreCase("CohesiveTransportPotential")) {
                // Unlike the sediment transport case, an unknown name here becomes UNSPECIFIED and
                // the record is still marked processed.
                setCohesiveTransportName(param.value);
                param.processed = true;

                if (cohesiveTransport != null) {
                    cohesiveTransport.readProperties(params);
                }
            }
            else if (param.name.equalsIgnoreCase("ChannelAquaticProperties")) {
                // This record and ChemicalProperties are consumed without being read.
                param.processed = true;
            }
            else if (param.name.equalsIgnoreCase("ChemicalProperties")) {
                param.processed = true;
            }
        }
        // The setters called while reading fire events that set the flag, so this reset makes
        // freshly loaded settings count as unchanged.
        setChanged(false);
    }

    public Basin getBasin() {
        return basin;
    }

    /**
     * These setters lock this object, a different lock from the listener list. An event fires only
     * when the value actually changes.
     */
    public synchronized void setSedimentEnabled(boolean enabled) {
        if (sedimentEnabled == enabled) {
            return;
        }
        sedimentEnabled = enabled;
        fireSedimentEnabledChanged(sedimentEnabled);
    }

    public synchronized BasinElement getGradeScale() {
        return gradeScale;
    }

    /** The version of the grade scale (NONE, SIMPLE_4, AGU_20 or CUSTOM). */
    public synchronized ModelVersion getVersion() {
        return gradeScale.getVersion();
    }

    /**
     * createGradeScale already stores the new scale, so this assignment stores the same object
     * again.
     */
    public synchronized void setGradeScale(ModelVersion value) {
        //reset size class model
        if (gradeScale != null && gradeScale.getVersion().equals(value)) {
            return;
        }
        else {
            gradeScale = createGradeScale(value);
        }
    }

    public synchronized SedimentProperties2 getSedimentProperties() {
        return sedimentProperties;
    }

    @Deprecated
    public synchronized void setCohesiveOption(boolean value) {
        if (cohesiveOption == value) {
            return;
        }
        cohesiveOption = value;
        fireCohesiveOptionChanged();
    }

    @Deprecated
    public synchronized SedimentParams getCohesiveTransport() {
        return cohesiveTransport;
    }

    @Deprecated
    public synchronized void setCohesiveTransportName(String name) {
        SedimentKind kind = SedimentKind.fromName(name);
        if (kind.equals(SedimentKind.UNSPECIFIED)) {
            try {
                kind = SedimentKind.valueOf(name);
            }
            catch (IllegalArgumentException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
                kind = SedimentKind.UNSPECIFIED;
            }
        }
        updateCohesiveTransport(kind);
    }

    @Deprecated
    public synchronized SedimentParams getSedimentTransport() {
        return sedimentTransport;
    }

    @Deprecated
    private synchronized void setSedimentTransportName(String name) {
        SedimentKind kind = SedimentKind.fromName(name);
        if (kind.equals(SedimentKind.UNSPECIFIED)) {
            // Unlike setCohesiveTransportName, an unknown name is not caught here, so the
            // exception from valueOf reaches readProperties.
            kind = SedimentKind.valueOf(name);
        }
        updateSedimentTransport(kind);
    }

    @Deprecated
    public synchronized FallVelocityMethod getFallVelocityMethod() {
        return fallVelocityMethod;
    }

    @Deprecated
    public synchronized void setFallVelocityMethod(FallVelocityMethod method) {
        // Compares with equals on the current value, so the field must not be null here. The
        // constructors start it at UNSPECIFIED or copy it from the source.
        if (fallVelocityMethod.equals(method)) {
            return;
        }
        fallVelocityMethod = method;
        fireFallVelocityChanged();
    }

    @Deprecated
    public synchronized HinderedSettling getHinderedSettling() {
        return hinderedSettling;
    }

    @Deprecated
    public synchronized void setHinderedSettling(ClearWaterMethod method) {
        // A null hindered-settling object always leads to a new one. A different method releases
        // the old object, creates a new one and notifies listeners with it.
        if ((hinderedSettling != null) && (hinderedSettling.getMethod().equals(method)) ) {
            return;
        }
        updateHinderedSettling(method);
        fireHinderedSettlingChanged(hinderedSettling);
    }

    @Deprecated
    private synchronized void updateHinderedSettling(ClearWaterMethod method) {
        if (hinderedSettling != null) {
            hinderedSettling.release();
        }
        hinderedSettling = HinderedSettling.create(method, null);
    }

    /**
     * Every fire method follows this pattern: mark changed, copy the listeners under the lock,
     * then call each copy outside the lock with the current value.
     */
    private void fireSedimentTransportChanged() {
        setChanged(true);
        List<SedimentListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (SedimentListener listener : copy) {
            listener.onSedimentTransport(sedimentTransport);
        }
    }

    private void fireCohesiveTransportChanged() {
        setChanged(true);
        List<SedimentListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (SedimentListener listener : copy) {
            listener.onCohesiveTransport(cohesiveTransport);
        }
    }

    private void fireGradeScaleChanged() {
        setChanged(true);
        List<SedimentListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (SedimentListener listener : copy) {
            listener.onGradeScale(gradeScale);
        }
    }

    /**
     * Passes the value handed in by the caller, which setSedimentEnabled has just stored.
     */
    private void fireSedimentEnabledChanged(boolean enabled) {
        setChanged(true);
        List<SedimentListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (SedimentListener listener : copy) {
            listener.onSedimentEnabled(enabled);
        }
    }

    private void fireCohesiveOptionChanged() {
        setChanged(true);
        List<SedimentListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (SedimentListener listener : copy) {
            listener.onCohesiveOption(cohesiveOption);
        }
    }

    private void fireFallVelocityChanged() {
        setChanged(true);
        List<SedimentListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (SedimentListener listener : copy) {
            listener.onFallVelocityMethod(fallVelocityMethod);
        }
    }

    /**
     * The parameter hides the field, but setHinderedSettling passes the field's newly created
     * value.
     */
    private void fireHinderedSettlingChanged(HinderedSettling hinderedSettling) {
        setChanged(true);
        List<SedimentListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (SedimentListener listener : copy) {
            listener.onHinderedSettling(hinderedSettling);
        }
    }

}
