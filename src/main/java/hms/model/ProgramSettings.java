package hms.model;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;
import hms.model.data.ModelRegistry;

/**
 * The program settings (Tools > Program Settings), kept in the user's preferences: the default
 * project directory, whether element editors open in the dialog manager or as a dialog, whether a
 * cut asks first, whether a compute starts by itself, and the number of decimals shown. Listeners
 * (ProgramSettingsAdapter) hear of changes.
 */
public class ProgramSettings {
    private static final String DEFAULT_DIRECTORY = "defaultDirectory";
    private static final String DIALOG_MANAGER = "dialogManagerEnabled";
    private static final String EDITOR_DIALOG = "editorDialogPreferred";
    private static final String CUT_CONFIRMATION = "cutConfirmationEnabled";
    private static final String COMPUTE_OPTION = "computeOption";
    private static final String DECIMALS = "decimals";
    private static final String ADVANCED_MODE = "advancedMode";
    private static final String GRIDDED = "griddedOutput";
    private static final String LAST_DIRECTORY = "lastDirectory";
    private static final String OUTPUT_ENABLED = "outputEnabled";

    private final Preferences node;
    private final List<ProgramSettingsAdapter> listeners = new ArrayList<>();

    public ProgramSettings() {
        this(Preferences.userNodeForPackage(ProgramSettings.class).node("settings"));
    }

    public ProgramSettings(Preferences node) {
        this.node = node;
    }

    public String getDefaultDirectory() {
        return node.get(DEFAULT_DIRECTORY, System.getProperty("user.home"));
    }

    public void setDefaultDirectory(String dir) {
        node.put(DEFAULT_DIRECTORY, dir);
        fireChanged();
    }

    public boolean isDialogManagerEnabled() {
        return node.getBoolean(DIALOG_MANAGER, true);
    }

    public void setDialogManagerEnabled(boolean enabled) {
        node.putBoolean(DIALOG_MANAGER, enabled);
        fireChanged();
    }

    public boolean isEditorDialogPreferred() {
        return node.getBoolean(EDITOR_DIALOG, false);
    }

    public void setEditorDialogPreferred(boolean preferred) {
        node.putBoolean(EDITOR_DIALOG, preferred);
        fireChanged();
    }

    public boolean isCutConfirmationEnabled() {
        return node.getBoolean(CUT_CONFIRMATION, true);
    }

    public void setCutConfirmationEnabled(boolean enabled) {
        node.putBoolean(CUT_CONFIRMATION, enabled);
        fireChanged();
    }

    public boolean isComputeOption() {
        return node.getBoolean(COMPUTE_OPTION, false);
    }

    public void setComputeOption(boolean compute) {
        node.putBoolean(COMPUTE_OPTION, compute);
        fireChanged();
    }

    /** The unit system values are shown in: the open project's (0 without a project). */
    public int getUnitSystem() {
        Project project = ModelRegistry.getProject();
        return project == null ? 0 : project.getUnitSystem();
    }

    /** The folder a file was last chosen in; before one is, the default directory. */
    public String getLastDirectory() {
        return node.get(LAST_DIRECTORY, getDefaultDirectory());
    }

    public void setLastDirectory(String dir) {
        if (dir != null) {
            node.put(LAST_DIRECTORY, dir);
        }
    }

    /** Whether the advanced tools and reports are offered; off unless set. */
    public boolean isAdvancedMode() {
        return node.getBoolean(ADVANCED_MODE, false);
    }

    /** Whether a compute keeps every series of an element its output selection does not name; on unless set. */
    public boolean isOutputEnabled() {
        return node.getBoolean(OUTPUT_ENABLED, true);
    }

    /** Whether a basin compute writes the gridded states of gridded subbasins (snow, soil deficit, erosion grids). */
    public boolean isGridded() {
        return node.getBoolean(GRIDDED, false);
    }

    public void setGridded(boolean gridded) {
        node.putBoolean(GRIDDED, gridded);
        fireChanged();
    }

    public int getDecimals() {
        return node.getInt(DECIMALS, 2);
    }

    public void setDecimals(int decimals) {
        node.putInt(DECIMALS, decimals);
        for (ProgramSettingsAdapter l : new ArrayList<>(listeners)) {
            l.decimalsChanged(decimals);
        }
        fireChanged();
    }

    /** Takes the values of other settings (the settings dialog's copy) and tells the listeners. */
    public void copyFrom(ProgramSettings other) {
        node.put(DEFAULT_DIRECTORY, other.getDefaultDirectory());
        node.putBoolean(DIALOG_MANAGER, other.isDialogManagerEnabled());
        node.putBoolean(EDITOR_DIALOG, other.isEditorDialogPreferred());
        node.putBoolean(CUT_CONFIRMATION, other.isCutConfirmationEnabled());
        node.putBoolean(COMPUTE_OPTION, other.isComputeOption());
        node.putBoolean(GRIDDED, other.isGridded());
        setDecimals(other.getDecimals());
    }

    void addListener(ProgramSettingsAdapter l) {
        listeners.add(l);
    }

    void removeListener(ProgramSettingsAdapter l) {
        listeners.remove(l);
    }

    private void fireChanged() {
        for (ProgramSettingsAdapter l : new ArrayList<>(listeners)) {
            l.settingsChanged(this);
        }
    }
}
