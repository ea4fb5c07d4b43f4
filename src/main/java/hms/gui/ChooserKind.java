package hms.gui;

/**
 * What a paired data chooser dialog picks; it names the dialog (title and help keys are
 * "Chooser_" plus the kind's name).
 */
public enum ChooserKind {
    DIVERSION;

    /** The key of the dialog title. */
    public String titleKey() {
        return "Chooser_" + name() + "_Title";
    }
}
