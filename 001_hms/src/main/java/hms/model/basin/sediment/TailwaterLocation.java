/*
 * Names the main and auxiliary tailwater positions. Each holds message keys that getLabel and
 * getTooltip resolve through Messages on every call rather than storing the text.
 */
package hms.model.basin.sediment;

import hms.Messages;

public enum TailwaterLocation {
	MAIN("ElementReservoir_Tailwater_Method_L", "ElementReservoir_Tailwater_Method_TT"), AUXILIARY("ElementReservoir_AuxTailwater_Method_L", "ElementReservoir_AuxTailwater_Method_TT");
	
	private final String label;
	private final String tooltip;
	
	TailwaterLocation(final String label, final String tooltip) {
		this.label = label;
		this.tooltip = tooltip;
	}
	public String getLabel() {
		return Messages.getString(label);
	}
	public String getTooltip() {
		return Messages.getString(tooltip);
	}
	/** The tool tip (getTooltip). */
	public String getToolTip() {
		return getTooltip();
	}
}
