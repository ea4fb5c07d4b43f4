package hms.model.data;

import java.util.prefs.Preferences;

/**
 * The user's settings of the GIS export: the destination the export wizard fills in first, read
 * from the user preferences (empty until one is stored there).
 */
public final class ExportSettings {

    private static final Preferences NODE = Preferences.userNodeForPackage(ExportSettings.class).node("export");

    /** The shapefile path the export wizard offers. */
    public static final Setting destination = new Setting("destination", "");

    private ExportSettings() {
    }

    /** One stored value of the export settings, under its key, with the value used when none is stored. */
    public static final class Setting {

        private final String key;

        private final String fallback;

        Setting(String key, String fallback) {
            this.key = key;
            this.fallback = fallback;
        }

        public String get() {
            return NODE.get(key, fallback);
        }
    }
}
