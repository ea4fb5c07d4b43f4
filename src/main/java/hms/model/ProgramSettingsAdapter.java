package hms.model;

/**
 * Listener of the program settings; it subscribes on construction and close() withdraws it. The
 * hooks do nothing, so a subclass overrides the events it handles.
 */
public class ProgramSettingsAdapter {
    protected ProgramSettings settings;

    public ProgramSettingsAdapter(ProgramSettings settings) {
        this.settings = settings;
        settings.addListener(this);
    }

    public void close() {
        if (settings != null) {
            settings.removeListener(this);
            settings = null;
        }
    }

    public void detach() {
        close();
    }

    /** Any setting changed. */
    public void settingsChanged(ProgramSettings settings) {}

    /** The number of decimals shown changed. */
    public void decimalsChanged(int decimals) {}
}
