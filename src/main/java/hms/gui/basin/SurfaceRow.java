/*
 * Keeps a subbasin's edited copy of its initial storage text, storage capacity grid and
 * infiltration method as strings, read from the subbasin's surface parameters when the row is
 * built. Each setter fires a property change to attached listeners, and each flagged check
 * compares the edited value with what the surface holds at that moment. refresh writes only the
 * flagged values, marks the subbasin changed if any were written, and reloads the row from the
 * surface.
 */
package hms.gui.basin;

import hms.model.basin.SubbasinElement;
import hms.model.basin.surface.BoundaryType;
import hms.model.basin.surface.SurfaceParameter;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.basin.surface.SurfaceStorageParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * A subbasin's row of the surface table ({@link SurfaceTableModel}): the simple surface
 * parameters and the infiltration method as the table edits them, written to the subbasin's
 * surface on Apply (refresh). A surface with no infiltration method starts as the table's type.
 */
public class SurfaceRow implements SummaryRow {

    /**
     * These internal names serve as the property names of change events; INITIAL_SURFACE is also
     * the text key read from and written to the surface.
     */
    static final String INITIAL_SURFACE = SurfaceStorageParameter.INITIAL_STORAGE_PERCENT.getInternalName();
    static final String SURFACE_STORE = SurfaceStorageParameter.STORAGE_CAPACITY.getInternalName();

    private final SubbasinElement subbasin;
    private final SurfaceParameters surface;
    /**
     * The table's boundary type as text, shown in place of an infiltration method that is null or
     * empty.
     */
    private final String noInfiltration;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private String initialSurface;
    private String surfaceStore;
    private String infiltrationMethod;

    SurfaceRow(SubbasinElement subbasin, BoundaryType infiltration) {
        this.subbasin = subbasin;
        // Setting the surface method to its current value returns the surface component; the cast
        // throws ClassCastException if that component is not SurfaceParameters.
        this.surface = (SurfaceParameters) subbasin.setSurfaceMethod(subbasin.getSurfaceMethod());
        this.noInfiltration = infiltration.toString();
        load();
    }

    private void load() {
        // stored turns null text into "", so a surface with no initial storage reads as an empty
        // cell.
        initialSurface = stored(INITIAL_SURFACE);
        surfaceStore = surface.getCapacityGrid();
        infiltrationMethod = startInfiltration();
    }

    private String startInfiltration() {
        String name = surface.getInfiltrationMethod();
        // Example: a surface whose method is null or "" yields noInfiltration.
        // isInfiltrationFlagged compares against this same substitute, so an untouched row is not
        // flagged.
        return name == null || name.isEmpty() ? noInfiltration : name;
    }

    private String stored(String name) {
        return Objects.toString(surface.getText(name), "");
    }

    @Override
    public String getKey() {
        return subbasin.getName();
    }

    public String getSubbasinName() {
        return subbasin.getName();
    }

    public String getInitialSurface() {
        return initialSurface;
    }

    public void setInitialSurface(String value) {
        String old = initialSurface;
        initialSurface = value;
        changes.firePropertyChange(INITIAL_SURFACE, old, value);
    }

    public boolean isInitialSurfaceFlagged() {
        // The comparison is made against the surface on each call, not against a snapshot, so the
        // flag follows values written to the surface elsewhere.
        return !initialSurface.equals(stored(INITIAL_SURFACE));
    }

    public String getSurfaceStore() {
        return surfaceStore;
    }

    public void setSurfaceStore(String value) {
        String old = surfaceStore;
        surfaceStore = value;
        changes.firePropertyChange(SURFACE_STORE, old, value);
    }

    public boolean isSurfaceStoreFlagged() {
        return !surfaceStore.equals(surface.getCapacityGrid());
    }

    public String getInfiltrationMethod() {
        return infiltrationMethod;
    }

    public void setInfiltrationMethod(String value) {
        String old = infiltrationMethod;
        infiltrationMethod = value;
        changes.firePropertyChange("Infiltration Method", old, value);
    }

    public boolean isInfiltrationFlagged() {
        // Choosing the table's own type on a surface with no method leaves the row unflagged, so
        // refresh does not write it.
        return !infiltrationMethod.equals(startInfiltration());
    }

    /** Writes the changed surface parameters to the subbasin's surface. */
    @Override
    public void refresh() {
        // Each flag is checked before its value is written, and markChanged runs at most once,
        // however many values change.
        boolean changed = false;
        if (isInitialSurfaceFlagged()) {
            surface.setText(INITIAL_SURFACE, initialSurface);
            changed = true;
        }
        if (isSurfaceStoreFlagged()) {
            surface.setCapacityGrid(surfaceStore);
            changed = true;
        }
        if (isInfiltrationFlagged()) {
            surface.setInfiltrationMethod(infiltrationMethod);
            changed = true;
        }
        if (changed) {
            subbasin.markChanged();
        }
        // Reloading makes the fields equal to what the surface now stores, so every flag reads
        // false until the next edit.
        load();
    }

    /** The calculator's result for the key of {@link SurfaceTableModel#getChoices()}. */
    @Override
    public void setParameter(String key, String value) {
        // Any other key, including null, throws IllegalArgumentException, because equals on a
        // non-null constant returns false for null.
        if (SurfaceParameter.INITIAL_STORAGE.getKey(false).equals(key)) {
            setInitialSurface(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + key);
        }
    }

    @Override
    public void attach(PropertyChangeListener observer) {
        changes.addPropertyChangeListener(observer);
    }

    @Override
    public void detach(PropertyChangeListener observer) {
        changes.removePropertyChangeListener(observer);
    }
}
