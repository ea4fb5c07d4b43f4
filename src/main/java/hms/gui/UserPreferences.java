package hms.gui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.prefs.Preferences;

/**
 * The user's choices of the main window that last from one session to the next: which toolbars
 * are shown (View > Toolbars). They are kept in the user's preferences; a change is told to the
 * listeners as a property change named after the toolbar ("fileToolbarShown" ...), which the main
 * window follows by adding or removing the toolbar. One instance serves the program.
 */
public final class UserPreferences {
    public static final String FILE_TOOLBAR = "fileToolbarShown";
    public static final String COMPONENT_TOOLBAR = "componentToolbarShown";
    public static final String COMPUTE_TOOLBAR = "computeToolbarShown";
    public static final String TWO_D_TOOLBAR = "twoDToolbarShown";
    public static final String SPATIAL_RESULTS_TOOLBAR = "spatialResultsToolbarShown";

    private static final UserPreferences INSTANCE =
            new UserPreferences(Preferences.userNodeForPackage(UserPreferences.class).node("toolbars"));

    private final Preferences node;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    UserPreferences(Preferences node) {
        this.node = node;
    }

    public static UserPreferences getInstance() {
        return INSTANCE;
    }

    public boolean isFileToolbarShown() {
        return node.getBoolean(FILE_TOOLBAR, true);
    }

    public void setFileToolbarShown(boolean shown) {
        set(FILE_TOOLBAR, isFileToolbarShown(), shown);
    }

    public boolean isComponentToolbarShown() {
        return node.getBoolean(COMPONENT_TOOLBAR, true);
    }

    public void setComponentToolbarShown(boolean shown) {
        set(COMPONENT_TOOLBAR, isComponentToolbarShown(), shown);
    }

    public boolean isComputeToolbarShown() {
        return node.getBoolean(COMPUTE_TOOLBAR, true);
    }

    public void setComputeToolbarShown(boolean shown) {
        set(COMPUTE_TOOLBAR, isComputeToolbarShown(), shown);
    }

    public boolean isTwoDToolbarShown() {
        return node.getBoolean(TWO_D_TOOLBAR, false);
    }

    public void setTwoDToolbarShown(boolean shown) {
        set(TWO_D_TOOLBAR, isTwoDToolbarShown(), shown);
    }

    public boolean isSpatialResultsToolbarShown() {
        return node.getBoolean(SPATIAL_RESULTS_TOOLBAR, false);
    }

    public void setSpatialResultsToolbarShown(boolean shown) {
        set(SPATIAL_RESULTS_TOOLBAR, isSpatialResultsToolbarShown(), shown);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    private void set(String key, boolean old, boolean shown) {
        node.putBoolean(key, shown);
        changes.firePropertyChange(key, old, shown);
    }
}
