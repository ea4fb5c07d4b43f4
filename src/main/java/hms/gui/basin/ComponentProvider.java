package hms.gui.basin;

/**
 * An editor that hands its row components to the host and applies its fields to the model.
 */
public interface ComponentProvider extends ComponentEditor, Applicable {
}
