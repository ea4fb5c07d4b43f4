/*
 * Keeps a working copy of a subbasin's seven Snyder values as strings, loaded from its transform
 * when built. Each setter stores the new string and fires a property change to the attached
 * listeners. Each isXEditable call compares the working string with the one the transform now
 * stores. refresh writes every differing value into the transform's parameters, tells the subbasin
 * once and reloads, so afterwards nothing reads as changed.
 */
package hms.gui.basin;

import hms.gui.sediment.SummaryProvider;
import hms.model.basin.SubbasinElement;
import hms.model.basin.clark.SnyderParameter;
import hms.model.basin.transform.SnyderUnitHydrograph;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A subbasin's row of the Fort Worth Snyder table ({@link SnyderTableModel}): the method and the
 * regression's parameters of the subbasin's Snyder transform as the table edits them, written to
 * the transform on Apply (refresh). A field is "editable" (isSet) while it holds a value not yet
 * applied.
 */
public class SnyderRecord implements SummaryRow, SummaryProvider {

    /**
     * This order fixes the order of the map's keys and of refresh's writes; a name left out here
     * is never loaded, compared or written by refresh.
     */
    private static final String[] NAMES = {SnyderUnitHydrograph.METHOD, SnyderUnitHydrograph.LENGTH,
            SnyderUnitHydrograph.CENTROID_LENGTH, SnyderUnitHydrograph.SLOPE, SnyderUnitHydrograph.URBAN,
            SnyderUnitHydrograph.SAND, SnyderUnitHydrograph.PEAKING};

    private final SubbasinElement subbasin;
    private final SnyderUnitHydrograph transform;
    /**
     * Working strings by name; load puts every name of NAMES, with "" where the transform holds no
     * text.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    SnyderRecord(SubbasinElement subbasin) {
        this.subbasin = subbasin;
        // The transform is obtained by setting the subbasin's current method again and casting the
        // result, so a subbasin whose transform is not Snyder fails here with ClassCastException.
        this.transform = (SnyderUnitHydrograph) subbasin.setTransformMethod(subbasin.getTransformMethod());
        load();
    }

    private void load() {
        for (String name : NAMES) {
            values.put(name, stored(name));
        }
    }

    private String stored(String name) {
        // The method is read from getUnits rather than as text. Any other name the transform has
        // no text for reads as "", so an unset value and a cleared field compare equal.
        return SnyderUnitHydrograph.METHOD.equals(name) ? transform.getUnits().toString()
                : Objects.toString(transform.getText(name), "");
    }

    /** The subbasin's Snyder transform, whose method (getUnits) picks the rows of the table. */
    public SnyderUnitHydrograph getBasin() {
        return transform;
    }

    @Override
    public String getName() {
        return subbasin.getName();
    }

    @Override
    public String getKey() {
        return getName();
    }

    private void set(String name, String value) {
        // put returns the previous string, so listeners get both old and new;
        // PropertyChangeSupport sends no event when the two are equal and non-null.
        String old = values.put(name, value);
        changes.firePropertyChange(name, old, value);
    }

    private boolean changed(String name) {
        // A field counts as changed only while its working string differs from the stored one. For
        // example, with length "12" stored, setting "15" and then "12" gives false again.
        return !Objects.equals(values.get(name), stored(name));
    }

    public String getMethod() {
        return values.get(SnyderUnitHydrograph.METHOD);
    }

    public void setMethod(String value) {
        set(SnyderUnitHydrograph.METHOD, value);
    }

    public boolean isMethodEditable() {
        return changed(SnyderUnitHydrograph.METHOD);
    }

    public String getLength() {
        return values.get(SnyderUnitHydrograph.LENGTH);
    }

    public void setLength(String value) {
        set(SnyderUnitHydrograph.LENGTH, value);
    }

    public boolean isLengthEditable() {
        return changed(SnyderUnitHydrograph.LENGTH);
    }

    public String getCentroidLength() {
        return values.get(SnyderUnitHydrograph.CENTROID_LENGTH);
    }

    public void setCentroidLength(String value) {
        set(SnyderUnitHydrograph.CENTROID_LENGTH, value);
    }

    public boolean isCentroidLengthEditable() {
        return changed(SnyderUnitHydrograph.CENTROID_LENGTH);
    }

    public String getWeightedSlope() {
        return values.get(SnyderUnitHydrograph.SLOPE);
    }

    public void setWeightedSlope(String value) {
        set(SnyderUnitHydrograph.SLOPE, value);
    }

    public boolean isWeightedSlopeEditable() {
        return changed(SnyderUnitHydrograph.SLOPE);
    }

    public String getUrbanization() {
        return values.get(SnyderUnitHydrograph.URBAN);
    }

    public void setUrbanization(String value) {
        set(SnyderUnitHydrograph.URBAN, value);
    }

    public boolean isUrbanizationEditable() {
        return changed(SnyderUnitHydrograph.URBAN);
    }

    public String getSand() {
        return values.get(SnyderUnitHydrograph.SAND);
    }

    public void setSand(String value) {
        set(SnyderUnitHydrograph.SAND, value);
    }

    public boolean isSandEditable() {
        return changed(SnyderUnitHydrograph.SAND);
    }

    public String getPeakingCoefficient() {
        return values.get(SnyderUnitHydrograph.PEAKING);
    }

    public void setPeakingCoefficient(String value) {
        set(SnyderUnitHydrograph.PEAKING, value);
    }

    public boolean isPeakingCoefficientEditable() {
        return changed(SnyderUnitHydrograph.PEAKING);
    }

    /** Writes the changed values to the subbasin's Snyder transform. */
    @Override
    public void refresh() {
        boolean changed = false;
        for (String name : NAMES) {
            if (changed(name)) {
                // Only differing names are written, each under its own name in the transform's
                // parameters.
                transform.getParameters().setText(name, values.get(name));
                changed = true;
            }
        }
        // When nothing differs, the subbasin is not told of a change.
        if (changed) {
            subbasin.componentChanged();
        }
        // Reloading makes every working value match the stored one, so all isXEditable calls
        // return false until the next edit.
        load();
    }

    /** The calculator's result for one of the keys of {@link SnyderTableModel#getFieldNames()}. */
    @Override
    public void setParameter(String key, String value) {
        // The key is accepted only if it equals getName(false) of some SnyderParameter, and the
        // value is then stored under the key as given; any other key throws
        // IllegalArgumentException.
        for (SnyderParameter parameter : SnyderParameter.values()) {
            if (parameter.getName(false).equals(key)) {
                set(key, value);
                return;
            }
        }
        throw new IllegalArgumentException("Invalid parameter = " + key);
    }

    @Override
    public void attach(PropertyChangeListener observer) {
        changes.addPropertyChangeListener(observer);
    }

    @Override
    public void detach(PropertyChangeListener observer) {
        changes.removePropertyChangeListener(observer);
    }

    /**
     * The change-listener and property-listener methods all go to the same support, so a listener
     * added one way can be removed the other way.
     */
    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        attach(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        attach(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        detach(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        detach(listener);
    }
}
