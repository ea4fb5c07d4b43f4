package hms.gui.basin;

import hms.Messages;
import hms.model.basin.SubbasinElement;
import hms.model.basin.canopy.CanopyDataMethod;
import hms.model.basin.canopy.TensionFactor;
import hms.model.basin.interception.CanopyParameters;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A subbasin's canopy row of the canopy table ({@link CanopyTableModel}): the canopy parameters as
 * the table edits them, written to the subbasin's canopy on Apply (refresh). The crop coefficient grid,
 * evapotranspiration periods and uptake method are those of the canopy block of a basin file.
 */
public class CanopyElement implements SummaryRow {

    /** The crop coefficient grid the data method column picks (the grids the table lists). */
    static final String CROP_GRID = "Crop Coefficient Grid";
    static final String EVAPOTRANSPIRATION = "Evapotranspiration";
    static final String WET_AND_DRY = "Wet and Dry Periods";
    static final String DRY_ONLY = "Dry Periods Only";
    static final String UPTAKE = "Uptake Method";
    /** The uptake choices the table offers (DynamicCanopyPanel), one per TensionFactor in its order. */
    private static final String[] UPTAKE_CHOICES = {"Global_DynamicCanopy_Uptake_None",
        "Global_DynamicCanopy_Uptake_Simple", "Global_DynamicCanopy_Uptake_Tension"};

    private final SubbasinElement subbasin;
    private final CanopyParameters canopy;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private String initialCanopy;
    private String canopyStore;
    private String dataMethod;
    private String gageName = "";
    private String gridName;
    private String simultaneous;
    private String uptake;

    /** The row of the subbasin's canopy, or of its second plane's (which takes the first plane's method, as its loss does). */
    CanopyElement(SubbasinElement subbasin, boolean secondPlane) {
        this.subbasin = subbasin;
        this.canopy = (CanopyParameters) (secondPlane ? subbasin.setSecondCanopyMethod(subbasin.getCanopyMethod())
                : subbasin.setCanopyMethod(subbasin.getCanopyMethod()));
        load();
    }

    private void load() {
        initialCanopy = canopy.getText(CanopyParameters.INITIAL_STORAGE);
        canopyStore = canopy.getText(CanopyParameters.STORAGE_CAPACITY);
        gridName = canopy.getText(CROP_GRID);
        gageName = canopy.getText(CanopyParameters.CROP_GAGE);
        dataMethod = storedDataMethod().toString();
        simultaneous = canopy.getText(EVAPOTRANSPIRATION);
        uptake = uptakeChoice(canopy.getText(UPTAKE));
    }

    /** The table's uptake choice for the basin file's uptake method (a TensionFactor name); other text as it is. */
    private static String uptakeChoice(String method) {
        for (TensionFactor factor : TensionFactor.values()) {
            if (factor.name().equalsIgnoreCase(method)) {
                return Messages.getString(UPTAKE_CHOICES[factor.ordinal()]);
            }
        }
        return method;
    }

    /** The basin file's uptake method (a TensionFactor name) for the table's uptake choice; other text as it is. */
    private static String uptakeMethod(String choice) {
        for (TensionFactor factor : TensionFactor.values()) {
            if (Messages.getString(UPTAKE_CHOICES[factor.ordinal()]).equals(choice)) {
                return factor.name();
            }
        }
        return choice;
    }

    private CanopyDataMethod storedDataMethod() {
        if (!canopy.getText(CanopyParameters.CROP_GAGE).isEmpty()) {
            return CanopyDataMethod.TIME_SERIES;
        }
        return canopy.getText(CROP_GRID).isEmpty() ? CanopyDataMethod.NONE : CanopyDataMethod.VARIABLE_GRID;
    }

    @Override
    public String getKey() {
        return subbasin.getName();
    }

    public String getName() {
        return subbasin.getName();
    }

    public String getInitialCanopy() {
        return initialCanopy;
    }

    public void setInitialCanopy(String value) {
        String old = initialCanopy;
        initialCanopy = value;
        changes.firePropertyChange(CanopyParameters.INITIAL_STORAGE, old, value);
    }

    public boolean isInitialCanopyChanged() {
        return !initialCanopy.equals(canopy.getText(CanopyParameters.INITIAL_STORAGE));
    }

    public String getCanopyStore() {
        return canopyStore;
    }

    public void setCanopyStore(String value) {
        String old = canopyStore;
        canopyStore = value;
        changes.firePropertyChange(CanopyParameters.STORAGE_CAPACITY, old, value);
    }

    public boolean isCanopyStoreChanged() {
        return !canopyStore.equals(canopy.getText(CanopyParameters.STORAGE_CAPACITY));
    }

    public String getDataMethod() {
        return dataMethod;
    }

    public CanopyDataMethod getDataMethodType() {
        return CanopyDataMethod.of(dataMethod);
    }

    public void setDataMethod(String value) {
        String old = dataMethod;
        dataMethod = value;
        changes.firePropertyChange("Data Method", old, value);
    }

    public boolean isDataMethodChanged() {
        return getDataMethodType() != storedDataMethod();
    }

    public String getGageName() {
        return gageName;
    }

    public void setGageName(String value) {
        String old = gageName;
        gageName = value == null ? "" : value;
        changes.firePropertyChange("Gage", old, value);
    }

    public boolean isGageNameChanged() {
        return !gageName.equals(canopy.getText(CanopyParameters.CROP_GAGE));
    }

    public String getGridName() {
        return gridName;
    }

    public void setGridName(String value) {
        String old = gridName;
        gridName = value == null ? "" : value;
        changes.firePropertyChange(CROP_GRID, old, value);
    }

    public boolean isGridNameChanged() {
        return !gridName.equals(canopy.getText(CROP_GRID));
    }

    public String getSimultaneous() {
        return simultaneous;
    }

    public void setSimultaneous(String value) {
        String old = simultaneous;
        simultaneous = value;
        changes.firePropertyChange(EVAPOTRANSPIRATION, old, value);
    }

    public void setSimultaneous(Boolean value) {
        setSimultaneous(value ? WET_AND_DRY : DRY_ONLY);
    }

    public boolean isSimultaneousChanged() {
        return !simultaneous.equals(canopy.getText(EVAPOTRANSPIRATION));
    }

    public String getUptake() {
        return uptake;
    }

    public void setUptake(String value) {
        String old = uptake;
        uptake = value;
        changes.firePropertyChange(UPTAKE, old, value);
    }

    public boolean isUptakeChanged() {
        return !uptakeMethod(uptake).equalsIgnoreCase(canopy.getText(UPTAKE));
    }

    /** Writes the changed values to the subbasin's canopy; a grid is kept only for the grid method, a gage only for the time-series method. */
    @Override
    public void refresh() {
        boolean changed = false;
        if (isInitialCanopyChanged()) {
            canopy.setText(CanopyParameters.INITIAL_STORAGE, initialCanopy);
            changed = true;
        }
        if (isCanopyStoreChanged()) {
            canopy.setText(CanopyParameters.STORAGE_CAPACITY, canopyStore);
            changed = true;
        }
        String grid = getDataMethodType() == CanopyDataMethod.VARIABLE_GRID ? gridName : "";
        if (!grid.equals(canopy.getText(CROP_GRID))) {
            canopy.setText(CROP_GRID, grid);
            changed = true;
        }
        String gage = getDataMethodType() == CanopyDataMethod.TIME_SERIES ? gageName : "";
        if (!gage.equals(canopy.getText(CanopyParameters.CROP_GAGE))) {
            canopy.setText(CanopyParameters.CROP_GAGE, gage);
            changed = true;
        }
        if (isSimultaneousChanged()) {
            canopy.setText(EVAPOTRANSPIRATION, simultaneous);
            changed = true;
        }
        if (isUptakeChanged()) {
            canopy.setText(UPTAKE, uptakeMethod(uptake));
            changed = true;
        }
        if (changed) {
            subbasin.markChanged();
        }
        load();
    }

    /** The calculator's result for one of the keys of {@link CanopyTableModel#getParameterKeys()}. */
    @Override
    public void setParameter(String key, String value) {
        if (CanopyParameters.INITIAL_STORAGE.equals(key)) {
            setInitialCanopy(value);
        } else if (CanopyParameters.STORAGE_CAPACITY.equals(key)) {
            setCanopyStore(value);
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
