/*
 * Keeps a sediment's specific gravity and the unit weights of sand and gravel, silt and clay as
 * ParamRange values, with defaults set at construction. Values arrive through the setters or
 * readProperties, are written by writeProperties and are checked by validate. Each setter that
 * changes a value notifies every registered SedimentPropertiesObserver with a snapshot of the new
 * range and sets the updating flag; reading and writing clear that flag again. As a UnitConverter
 * it rescales unit weights between storage and display by a ratio of conversion factors.
 */
package hms.model.basin.sediment;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParamRange;
import hms.UnitConverter;
import hms.util.PropertyEntry;
import hms.util.DataTimeUtil;
import hms.model.data.ModelRegistry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class SedimentProperties2 implements UnitConverter {

    /**
     * Specific gravity is limited to 0.1 through 5 with 2 decimals; the three unit weights use the
     * unit-weight dimension.
     */
    private final ParamRange specificGravity;
    private final ParamRange unitWeightSandGravel;
    private final ParamRange unitWeightSilt;
    private final ParamRange unitWeightClay;

    /**
     * Added to, removed from and snapshotted under a lock on this list.
     */
    private final List<SedimentPropertiesObserver> observers;
    /**
     * Set to true by every change notification and set back to false after the properties are read
     * or written.
     */
    private boolean updating;

    public SedimentProperties2() {
        int direction = 1;
        specificGravity = new ParamRange(.1, 5., 2, Dimension2.NON_DIMENSIONAL, "", "");
        unitWeightSandGravel = new ParamRange(Dimension2.UNIT_WEIGHT, direction);
        unitWeightSilt = new ParamRange(Dimension2.UNIT_WEIGHT, direction);
        unitWeightClay = new ParamRange(Dimension2.UNIT_WEIGHT, direction);

        // Only the three unit-weight ranges get this object as an observer; specific gravity does
        // not.
        unitWeightSandGravel.addObserver(this);
        unitWeightSilt.addObserver(this);
        unitWeightClay.addObserver(this);

        specificGravity.setPrecision(direction);
        unitWeightClay.setPrecision(direction);
        unitWeightSilt.setPrecision(direction);
        unitWeightSandGravel.setPrecision(direction);

        // Precision is first set to 1 for all four values. Each default is then set with its own
        // precision: 2.65 with 2 decimals, and 93, 65 and 30 with none.
        specificGravity.set(2.65, 2);
        unitWeightSandGravel.set(93.0, 0);
        unitWeightSilt.set(65.0, 0);
        unitWeightClay.set(30.0, 0);
        observers = new ArrayList<>();
        updating = false;
    }

    /**
     * The copy gets new ranges built from the source's, an empty observer list and updating set to
     * false. It does not register itself with the copied ranges.
     */
    public SedimentProperties2(SedimentProperties2 sedimentProperties) {
        this.specificGravity = new ParamRange(sedimentProperties.specificGravity);
        this.unitWeightSandGravel = new ParamRange(sedimentProperties.unitWeightSandGravel);
        this.unitWeightSilt = new ParamRange(sedimentProperties.unitWeightSilt);
        this.unitWeightClay = new ParamRange(sedimentProperties.unitWeightClay);
        observers = new ArrayList<>();
        updating = false;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * Detaches each observer from a copy of the list, because detach calls removeObserver, which
     * edits the list. The lock is reentrant, so that nested call from the same thread does not
     * block. The list is cleared afterwards.
     */
    public void disconnectObservers() {
        if (observers != null && observers.size() > 0) {
            synchronized (observers) {
                List<SedimentPropertiesObserver> copy = new ArrayList<>(observers);
                for (SedimentPropertiesObserver sedimentPropertiesObserver : copy) {
                    sedimentPropertiesObserver.detach();
                }
                observers.clear();
                SedimentPropertiesObserver observer = null;
            }
        }
    }

    public void addObserver(SedimentPropertiesObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public void removeObserver(SedimentPropertiesObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Applies one precision to all four values and then notifies for each of them, in the order
     * gravity, sand and gravel, silt, clay.
     */
    public synchronized void setPrecision(int precision) {
        specificGravity.setPrecision(precision);
        unitWeightSandGravel.setPrecision(precision);
        unitWeightSilt.setPrecision(precision);
        unitWeightClay.setPrecision(precision);

        notifySpecificGravity();
        notifyUnitWeightSandGravel();
        notifyUnitWeightSilt();
        notifyUnitWeightClay();
    }

    @Override
    public HecDouble convertToDisplayUnits(ParamRange quant) {
        HecDouble tmp = new HecDouble(quant.getHecDouble());

        if (quant.getDirection() == 2) {
            double v = quant.getHecDouble().value();
            int p = quant.getHecDouble().precision();
            if (quant.getType().matches(Dimension2.UNIT_WEIGHT)) {
                double cf = HecDataConversion.conversionFactor(170, 270);
                double cf1 = HecDataConversion.conversionFactor(120, 220);
                v *= cf / cf1;
                p++;
            }
            tmp.set(v, p);
        }
        return tmp;
    }

    @Override
    public HecDouble convertToStorageUnits(ParamRange quant) {
        HecDouble tmp = new HecDouble(quant.getHecDouble());
        if (quant.getDirection() == 1) {

            double v = quant.getHecDouble().value();
            int p = quant.getHecDouble().precision();
            if (quant.getType().matches(Dimension2.UNIT_WEIGHT)) {
                double cf = HecDataConversion.conversionFactor(270, 170);
                double cf1 = HecDataConversion.conversionFactor(220, 120);
                v *= cf / cf1;
                p--;
            }
            tmp.set(v, p);
        }
        return tmp;
    }

    // <editor-fold defaultstate="collapsed" desc="Writing">
    // =============================================================================
    // Method: writeProperties
    // =============================================================================
    public void writeProperties(PrintWriter fd) {

        // Each value is printed with 2 decimals between a start line and an end line.
        fd.println("     Sediment Properties: ");
        fd.println("     Sediment Specific Gravity: " + specificGravity.format(2));
        fd.println("     Unit Weight Sand Gravel: " + unitWeightSandGravel.format(2));
        fd.println("     Unit Weight Silt: " + unitWeightSilt.format(2));
        fd.println("     Unit Weight Clay: " + unitWeightClay.format(2));
        fd.println("     End Sediment Properties: ");

        setUpdating(false);
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Reading">
    // =============================================================================
    // Method: readProperties
    // =============================================================================
    public void readProperties(List<PropertyEntry> recs) {
        // One scratch range parses every matched value with 2 decimals before it goes to the
        // HecDouble setter, which notifies only on a change.
        ParamRange q = new ParamRange();
        for (PropertyEntry rec : recs) {
            // Entries already used by another reader are skipped, and each matched entry is marked
            // as used.
            if (rec.used) {
                continue;
            }
            if (rec.name.equalsIgnoreCase("SedimentSpecificGravity")) {
                rec.used = true;
                q.setFromString(rec.value, 2);
                setSpecificGravity(q.getHecDouble());
            } else if (rec.name.equalsIgnoreCase("UnitWeightSandGravel")) {
                rec.used = true;
                q.setFromString(rec.value, 2);
                setUnitWeightSandGravel(q.getHecDouble());
            } else if (rec.name.equalsIgnoreCase("UnitWeightSilt")) {
                rec.used = true;
                q.setFromString(rec.value, 2);
                setUnitWeightSilt(q.getHecDouble());
            } else if (rec.name.equalsIgnoreCase("UnitWeightClay")) {
                rec.used = true;
                q.setFromString(rec.value, 2);
                setUnitWeightClay(q.getHecDouble());
            } else if (rec.name.equalsIgnoreCase("EndSedimentProperties")) {
                rec.used = true;
                break;
            }
        }

        setUpdating(false);
    }

    // =============================================================================
    //Method: Validate Properties
    // =============================================================================
    public int validate(MessageLog messageLog, String elementName) {
        // Each of the four values adds at most one error. An invalid value reports its first code,
        // and a valid value with a nonzero status reports the next code, so the result runs from 0
        // to 4.
        int errors = 0;
        Object[] elementNameArg = {elementName};
        if (!specificGravity.isValid()) {
            messageLog.report(43950, elementNameArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else {
            if (specificGravity.getStatus() != 0) {
                messageLog.report(43951, elementNameArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }

        if (!unitWeightClay.isValid()) {
            messageLog.report(43952, elementNameArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else {
            if (unitWeightClay.getStatus() != 0) {
                messageLog.report(43953, elementNameArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }

        if (!unitWeightSilt.isValid()) {
            messageLog.report(43954, elementNameArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else {
            if (unitWeightSilt.getStatus() != 0) {
                messageLog.report(43955, elementNameArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }

        if (!unitWeightSandGravel.isValid()) {
            messageLog.report(43956, elementNameArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else {
            if (unitWeightSandGravel.getStatus() != 0) {
                messageLog.report(43957, elementNameArg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }

        return errors;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Embedded Access">
    // <editor-fold defaultstate="collapsed" desc="Specific Gravity">
    public ParamRange getSpecificGravity() {
        return specificGravity;
    }

    /** The value the grains' densities are referred to: the specific gravity. */
    public HecDouble getReference() {
        return specificGravity.getValue();
    }

    public synchronized int setSpecificGravity(String quantity) {
        // A string equal to the current text, ignoring case, returns 0 with no parse and no
        // notification. Otherwise the text is parsed with the model's default precision, observers
        // are notified and the parse status is returned.
        if (specificGravity.toString().compareToIgnoreCase(quantity) == 0) {
            return 0;
        }

        int status = 0;
        int defaultPrecision = ModelRegistry.getModel().getPrecision();
        status = specificGravity.setFromString(quantity, defaultPrecision);

        notifySpecificGravity();
        return status;
    }

    public synchronized int setSpecificGravity(HecDouble quantity) {
        // An equal value returns 0 without notifying. Otherwise the value is stored, observers are
        // notified, and the status from setValue is returned whether or not it is zero.
        if (DataTimeUtil.sameValue(specificGravity, quantity)) {
            return 0;
        }
        int status = 0;
        status = specificGravity.setValue(quantity);

        notifySpecificGravity();
        return status;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Unit Weight Sand Gravel">
    public ParamRange getUnitWeightSandGravel() {
        return unitWeightSandGravel;
    }

    /**
     * Same rules as setSpecificGravity(String), applied to the sand and gravel weight.
     */
    public synchronized int setUnitWeightSandGravel(String quantity) {
        if (unitWeightSandGravel.toString().compareToIgnoreCase(quantity) == 0) {
            return 0;
        }
        int status = 0;
        int defaultPrecision = ModelRegistry.getModel().getPrecision();
        status = unitWeightSandGravel.setFromString(quantity, defaultPrecision);

        notifyUnitWeightSandGravel();
        return status;
    }

    /**
     * Same rules as setSpecificGravity(HecDouble), applied to the sand and gravel weight.
     */
    public synchronized int setUnitWeightSandGravel(HecDouble quantity) {
        if (DataTimeUtil.sameValue(unitWeightSandGravel, quantity)) {
            return 0;
        }

        int status = 0;
        status = unitWeightSandGravel.setValue(quantity);

        notifyUnitWeightSandGravel();
        return status;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Unit Weight Silt">
    public ParamRange getUnitWeightSilt() {
        return unitWeightSilt;
    }

    /**
     * Same rules as setSpecificGravity(String), applied to the silt weight.
     */
    public synchronized int setUnitWeightSilt(String quantity) {
        if (unitWeightSilt.toString().compareToIgnoreCase(quantity) == 0) {
            return 0;
        }

        int status = 0;
        int defaultPrecision = ModelRegistry.getModel().getPrecision();
        status = unitWeightSilt.setFromString(quantity, defaultPrecision);

        notifyUnitWeightSilt();
        return status;
    }

    /**
     * Same rules as setSpecificGravity(HecDouble), applied to the silt weight.
     */
    public synchronized int setUnitWeightSilt(HecDouble quantity) {
        if (DataTimeUtil.sameValue(unitWeightSilt, quantity)) {
            return 0;
        }

        int status = 0;
        status = unitWeightSilt.setValue(quantity);
        notifyUnitWeightSilt();

        return status;
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Unit Weight Clay">
    public ParamRange getUnitWeightClay() {
        return unitWeightClay;
    }

    /**
     * Same rules as setSpecificGravity(String), applied to the clay weight.
     */
    public synchronized int setUnitWeightClay(String quantity) {
        if (unitWeightClay.toString().compareToIgnoreCase(quantity) == 0) {
            return 0;
        }

        int status = 0;
        int defaultPrecision = ModelRegistry.getModel().getPrecision();
        status = unitWeightClay.setFromString(quantity, defaultPrecision);

        notifyUnitWeightClay();
        return status;
    }

    /**
     * Same rules as setSpecificGravity(HecDouble), applied to the clay weight.
     */
    public synchronized int setUnitWeightClay(HecDouble quantity) {
        if (DataTimeUtil.sameValue(unitWeightClay, quantity)) {
            return 0;
        }

        int status = 0;
        status = unitWeightClay.setValue(quantity);

        notifyUnitWeightClay();
        return status;
    }

    /**
     * Clay and silt each have their own weight, while sand, gravel, cobble and boulder all share
     * the sand and gravel weight. The value is read from the range's HecDouble.
     */
    public double getUnitWeight(GrainType grain) {
        switch (grain) {
            case CLAY:
                return getUnitWeightClay().toHecDouble().value();
            case SILT:
                return getUnitWeightSilt().toHecDouble().value();
            case SAND:
            case GRAVEL:
            case COBBLE:
            case BOULDER:
                return getUnitWeightSandGravel().toHecDouble().value();
            default:
                //Shouldn't happen;
                throw new IllegalArgumentException("Unknown sediment grain type: " + grain);
        }

    }

    // </editor-fold>
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Event Notification">
    private void notifySpecificGravity() {
        // Snapshots the observers under the lock and calls them outside it, so a callback may add
        // or remove observers without changing the list being walked.
        setUpdating(true);
        List<SedimentPropertiesObserver> listener;
        synchronized (observers) {
            listener = new ArrayList<>(observers);
        }

        // Observers receive a new ParamRange built from the field, not the field itself. The
        // isInstance filter also drops any null entry in the list.
        final ParamRange quant = new ParamRange(specificGravity);
        listener.stream()
                .filter(SedimentPropertiesObserver.class::isInstance)
                .map(SedimentPropertiesObserver.class::cast)
                .forEach(o -> o.onSpecificGravityChanged(quant));
    }

    /**
     * Same pattern as notifySpecificGravity, applied to the sand and gravel weight.
     */
    private void notifyUnitWeightSandGravel() {
        setUpdating(true);
        List<SedimentPropertiesObserver> listener;
        synchronized (observers) {
            listener = new ArrayList<>(observers);
        }
        final ParamRange quantity = new ParamRange(unitWeightSandGravel);
        listener.stream()
                .filter(SedimentPropertiesObserver.class::isInstance)
                .map(SedimentPropertiesObserver.class::cast)
                .forEach(o -> o.onUnitWeightSandGravelChanged(quantity));
    }

    /**
     * Same pattern as notifySpecificGravity, applied to the silt weight.
     */
    private void notifyUnitWeightSilt() {
        setUpdating(true);
        List<SedimentPropertiesObserver> listener;
        synchronized (observers) {
            listener = new ArrayList<>(observers);
        }
        final ParamRange quantity = new ParamRange(unitWeightSilt);
        listener.stream()
                .filter(SedimentPropertiesObserver.class::isInstance)
                .map(SedimentPropertiesObserver.class::cast)
                .forEach(o -> o.onUnitWeightSiltChanged(quantity));
    }

    /**
     * Same pattern as notifySpecificGravity, applied to the clay weight.
     */
    private void notifyUnitWeightClay() {
        setUpdating(true);
        List<SedimentPropertiesObserver> listener;
        synchronized (observers) {
            listener = new ArrayList<>(observers);
        }
        final ParamRange quantity = new ParamRange(unitWeightClay);

        listener.stream()
                .filter(SedimentPropertiesObserver.class::isInstance)
                .map(SedimentPropertiesObserver.class::cast)
                .forEach(o -> o.onUnitWeightClayChanged(quantity));
    }
    // </editor-fold>

    /** The unit weight of deposited clay. */
    public ParamRange getClay() {
        return getUnitWeightClay();
    }

    /** The unit weight of deposited silt. */
    public ParamRange getSilt() {
        return getUnitWeightSilt();
    }

    /** The unit weight of deposited sand and gravel. */
    public ParamRange getSand() {
        return getUnitWeightSandGravel();
    }
}
