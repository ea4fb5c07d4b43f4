package hms.gui;

/**
 * A control that says whether a compute should follow when its dialog's changes are applied.
 */
public interface ComputeToggle {

    /** True when the user asks for a compute after applying. */
    boolean isComputeEnabled();
}
