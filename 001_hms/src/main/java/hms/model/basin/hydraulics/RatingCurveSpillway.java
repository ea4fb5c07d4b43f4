/*
 * Models a spillway whose outflow is read from a stage-flow table that it refers to by name.
 * setCurveName resolves the name through ModelRegistry into a PairedDataLink, releases any old
 * link and notifies SpillwayListener listeners; loadCurve reads the table through that link or,
 * when none is held, by name. During simulation updateFlow interpolates the curve at the upstream
 * stage. It returns zero below the highest stage that still has no flow, a value getMinElevation
 * caches until the curve changes or clearCache runs. Table rename and removal events keep the name
 * in step, and addDataLinks records the curve in a DataSet.
 */
package hms.model.basin.hydraulics;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.Parameter2;
import hms.model.basin.SimulationContext;
import hms.model.data.DataComparators;
import hms.model.data.DataReference;
import hms.model.data.DataSet;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class RatingCurveSpillway extends Spillway {
    /**
     * An empty name means no table is chosen; getCurveName and setCurveName access it under lock.
     */
    private String curveName;
    /**
     * Null when the name is empty or was not found in the registry; released whenever the name
     * changes or the spillway is disposed.
     */
    private PairedDataLink curveRef;
    /**
     * The value -3.4028234663852886E38 marks the minimum elevation as not yet computed.
     */
    private double cachedMinElevation;

    public RatingCurveSpillway(SimulationContext aParent) {
        super(aParent);
        this.curveName = "";
        this.curveRef = null;
        this.cachedMinElevation = -3.4028234663852886E38d;
    }

    /**
     * The copy keeps the source's name but builds its own link to the source's table, so disposing
     * either spillway releases only its own link.
     */
    public RatingCurveSpillway(RatingCurveSpillway source, SimulationContext parent) {
        super(source, parent);
        this.curveName = source.curveName;
        this.curveRef = null;
        if (this.curveName != null && this.curveName.length() > 0) {
            TableData srcCurve = source.loadCurve(true);
            if (srcCurve != null) {
                this.curveRef = new PairedDataLink(this, srcCurve);
            }
        }
        this.cachedMinElevation = -3.4028234663852886E38d;
    }

    /**
     * When curveRef is null, reading it throws NullPointerException, which is treated as having no
     * link. The table is then looked up by name only if findExternal is true; otherwise null is
     * returned.
     */
    private TableData loadCurve(boolean findExternal) {
        TableData curve = null;
        try {
            curve = this.curveRef.getData();
        } catch (NullPointerException e) {
            // no link held: look the table up by name if allowed
            if (findExternal) {
                curve = ModelRegistry.findPointAlt(this.curveName, PairedDataType.STAGE_FLOW_TABLE);
            }
        }
        return curve;
    }

    @Override
    public void dispose() {
        // The link is nulled after release so a second dispose skips it.
        if (this.curveRef != null) {
            this.curveRef.release();
            this.curveRef = null;
        }
        super.dispose();
    }

    @Override
    public StructureType getType() {
        return StructureType.RATING_CURVE_SPILLWAY;
    }

    /**
     * Copying goes through setCurveName, so this spillway resolves its own link and notifies its
     * listeners rather than sharing the source's link.
     */
    @Override
    public synchronized void copyFrom(OutletComponent source) {
        if (source instanceof RatingCurveSpillway) {
            super.copyFrom(source);
            setCurveName(((RatingCurveSpillway) source).getCurveName());
        }
    }

    @Override
    public int validate() {
        // There are three outcomes: an empty name gives 43350, an unresolvable name gives 43351,
        // and a found table adds its own validate count plus 43352 when checkOrder(2, 0) fails.
        int numErrors = 0;
        String name = getCurveName();
        if (name == null || name.length() == 0) {
            Object[] oa = {getElement().getName()};
            getErrorHandler().addError(43350, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            numErrors = 0 + 1;
        } else {
            TableData curve = loadCurve(true);
            if (curve == null) {
                Object[] oa2 = {name, getElement().getName()};
                getErrorHandler().addError(43351, oa2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                numErrors = 0 + 1;
            } else {
                numErrors = 0 + curve.validate();
                if (!curve.checkOrder(2, 0)) {
                    Object[] oa3 = {name, getElement().getName()};
                    getErrorHandler().addError(43352, oa3, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    numErrors++;
                }
            }
        }
        return numErrors;
    }

    public String getCurveName() {
        lock.lock();
        try {
            String str = this.curveName;
            lock.unlock();
            return str;
        } catch (Throwable th) {
            lock.unlock();
            throw th;
        }
    }

    public void setCurveName(String name) {
        boolean notify = false;
        lock.lock();
        try {
            // Names that are equal under the registry name comparator are ignored, so only a real
            // change relinks and notifies; a null on either side always counts as a change.
            if (this.curveName != null && name != null && DataComparators.getNameComparator().compare(this.curveName, name) == 0) {
                return;
            }
            this.curveName = name;
            notify = true;
            if (this.curveRef != null) {
                this.curveRef.release();
                this.curveRef = null;
            }
            if (this.curveName != null && this.curveName.length() > 0) {
                TableData externalCurve = ModelRegistry.findPointAlt(this.curveName, PairedDataType.STAGE_FLOW_TABLE);
                // An unknown name leaves curveRef null, so a later loadCurve(true) looks the name
                // up again.
                if (externalCurve != null) {
                    this.curveRef = new PairedDataLink(this, externalCurve);
                }
            }
        } finally {
            lock.unlock();
            // Notification runs after unlock, so listener callbacks run without this lock held.
            if (notify) {
                notifyCurveChanged();
            }
        }
    }

    /**
     * The min-elevation cache is reset before listeners run, so any of them reading
     * getMinElevation gets a value recomputed from the new curve. Listeners are copied under the
     * list's monitor, so the list can change while callbacks run.
     */
    private void notifyCurveChanged() {
        this.cachedMinElevation = -3.4028234663852886E38d;
        List<?> listenerCopy;
        synchronized (this.listeners) {
            listenerCopy = new ArrayList<>(this.listeners);
        }
        listenerCopy.stream().filter(SpillwayListener.class::isInstance).map(SpillwayListener.class::cast).forEach(spillwayListener -> {
            spillwayListener.ratingCurveChanged(this.curveName);
        });
    }

    @Override
    protected void clearCache() {
        super.clearCache();
        this.cachedMinElevation = -3.4028234663852886E38d;
    }

    @Override
    protected double getFlow(double stageUS) {
        // Returns the flow stored by the last updateFlow; the stage argument is not used.
        return getCurrentFlow();
    }

    @Override
    protected double updateFlow(double stageUS) {
        // The flow is stored so that later getFlow calls return it without another table lookup.
        setCurrentFlow(stageToFlow(stageUS));
        return getCurrentFlow();
    }

    /**
     * A head equal to the unset marker gives the marker as flow. Below getMinElevation the flow is
     * 0 without reading the table: with stages 100, 101 and 102, flows 0, 0 and 5 and no unit
     * scaling, a head of 100.5 gives 0 and 101.5 is interpolated. An interpolation that returns
     * the marker raises error 43353.
     */
    private double stageToFlow(double head) {
        double flow = -3.4028234663852886E38d;
        if (head != -3.4028234663852886E38d) {
            if (head < getMinElevation()) {
                flow = 0.0d;
            } else {
                TableData cachedCurve = loadCurve(true);
                flow = cachedCurve.interpolate(head, 2);
                if (flow == -3.4028234663852886E38d) {
                    Object[] oa = new Object[2];
                    // With unit system 2 the head is shown as it is, followed by M; otherwise it
                    // is scaled by conversionFactor(100, 200) and followed by FT.
                    if (units.getSystem() == 2) {
                        ParamRange unitHead = new ParamRange();
                        unitHead.setHecDouble(new HecDouble(head, 3));
                        oa[0] = unitHead + " M";
                    } else {
                        ParamRange unitHead2 = new ParamRange();
                        unitHead2.setHecDouble(new HecDouble(HecDataConversion.conversionFactor(100, 200) * head, 3));
                        oa[0] = unitHead2 + " FT";
                    }
                    oa[1] = cachedCurve.getName();
                    ErrorProcessor.notifyError(43353, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        return flow;
    }

    // lowest stage of the curve before any flow occurs
    @Override
    public double getMinElevation() {
        // The scan starts at the first stage and moves up while the next flow is not positive,
        // stopping before the first stage whose flow exceeds zero: stages 100, 101 and 102 with
        // flows 0, 0 and 5 give 101. If no flow is positive, the last stage is used. When no table
        // is found, nothing is cached and the marker is returned.
        if (this.cachedMinElevation == -3.4028234663852886E38d) {
            TableData cachedCurve = loadCurve(true);
            if (cachedCurve != null) {
                HecDoubleArray stageArray = new HecDoubleArray();
                HecDoubleArray flowArray = new HecDoubleArray();
                cachedCurve.getValues(stageArray, flowArray);
                this.cachedMinElevation = stageArray.element(0).value();
                int i = 1;
                while (i < stageArray.numberElements() && !(flowArray.element(i).value() > 0.0d)) {
                    this.cachedMinElevation = stageArray.element(i).value();
                    i++;
                }
                // For a table whose units are 1, the stage is scaled by conversionFactor(200, 100)
                // before it is cached.
                if (cachedCurve.getUnitSystem() == 1) {
                    this.cachedMinElevation *= HecDataConversion.conversionFactor(200, 100);
                }
            }
        }
        return this.cachedMinElevation;
    }

    @Override
    public synchronized void writeDetails(PrintWriter writer) {
        // Writes only this spillway's own lines and does not call the base writeDetails.
        writer.println();
        writer.println(new StringBuffer().append("     Spillway: ").append(getType().toString()).toString());
        writer.println(new StringBuffer().append("     Spillway Outlet: ").append(isAuxiliary() ? "Auxiliary" : "Main").toString());
        writer.println(new StringBuffer().append("     Spillway Rating Curve Name: ").append(getCurveName()).toString());
        writer.println("     End Spillway:");
    }

    @Override
    public void readProperties(List<PropertyEntry> properties) {
        // The whole list is scanned; the EndSpillway and end entries are only marked handled and
        // do not stop the loop. Each curve name is resolved by setCurveName as it is read.
        int numProperties = properties.size();
        for (int entryNum = 0; entryNum < numProperties; entryNum++) {
            PropertyEntry entry = properties.get(entryNum);
            if (!entry.handled) {
                if (entry.key.equalsIgnoreCase("SpillwayOutlet")) {
                    setAuxiliary(entry.value.equalsIgnoreCase("Auxiliary"));
                    entry.handled = true;
                } else if (entry.key.equalsIgnoreCase("SpillwayRatingCurveName")) {
                    setCurveName(entry.value);
                    entry.handled = true;
                } else if (entry.key.equalsIgnoreCase("EndSpillway")) {
                    entry.handled = true;
                } else if (entry.key.equalsIgnoreCase("end")) {
                    entry.handled = true;
                }
            }
        }
    }

    @Override
    public int onTableRenamed(String oldTableName, String newTableName, PairedDataType dataType) {
        // A rename of its stage-flow table is followed by taking the new name, which relinks and
        // notifies listeners, and one is added to the base count.
        int changed = super.onTableRenamed(oldTableName, newTableName, dataType);
        if (dataType.equals(PairedDataType.STAGE_FLOW_TABLE) && DataComparators.getNameComparator().equals(oldTableName, getCurveName())) {
            setCurveName(newTableName);
            changed++;
        }
        return changed;
    }

    @Override
    public int onTableRemoved(String tableName, PairedDataType dataType) {
        // A removed table clears the name to empty and drops the link, so validate then reports
        // 43350.
        int changed = super.onTableRemoved(tableName, dataType);
        if (dataType.equals(PairedDataType.STAGE_FLOW_TABLE) && DataComparators.getNameComparator().equals(tableName, getCurveName())) {
            setCurveName("");
            changed++;
        }
        return changed;
    }

    @Override
    public void addDataLinks(DataSet dataSet) {
        // loadCurve(false) avoids a registry lookup, so a name with no held link is added as a
        // name-only reference. Nothing is added for an empty name.
        super.addDataLinks(dataSet);
        DataReference ref = null;
        String name = getCurveName();
        if (name != null && name.length() > 0) {
            try {
                TableData curve = loadCurve(false);
                if (curve != null) {
                    ref = new DataReference(dataSet, name, PairedDataType.STAGE_FLOW_TABLE, curve);
                } else {
                    ref = new DataReference(dataSet, name, PairedDataType.STAGE_FLOW_TABLE);
                }
            } catch (NullPointerException e) {
                ref = new DataReference(dataSet, name, PairedDataType.STAGE_FLOW_TABLE);
            }
            dataSet.addReference(ref);
        }
    }

    @Override
    protected void onChildChanged(Parameter2<?> parameter2) {
    }

    public static Parameter2<?> lookupCurve(String str, int i) {
        return null;
    }
}
