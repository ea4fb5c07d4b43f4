package hms.model.basin.hydraulics;

/**
 * A hydraulic control whose parts can also be activated and deactivated; its listeners are
 * ExtendedHydraulicsListenerBase ones.
 */
public class ExtendedHydraulicsElement extends HydraulicsElement {
}
