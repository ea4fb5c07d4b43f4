package hms.gui.editor;

/**
 * An editor that lists radiation models (RadiationListener tells it when one is added or
 * deleted, so it can list them again).
 */
interface RadiationPanel {

    void handleModelAdded();

    void handleModelDeleted();
}
