/*
 * Lists the tailwater methods, pairing a fixed internal name used for storage with message keys
 * for main and auxiliary display text. fromName matches the internal name and falls back to
 * UNKNOWN, while fromDisplayName matches resolved display text for either location and falls back
 * to NONE. The uses* queries group methods by the input they rely on.
 */
package hms.model.basin.sediment;

import hms.Messages;

import java.util.Arrays;

public enum TailwaterMethod {
	FIXED_STAGE("Fixed Stage", "ElementReservoir_Tailwater_Method_FixedStage", "ElementReservoir_AuxTailwater_Method_FixedStage"), 
	NONE("None", "ElementReservoir_Tailwater_Method_AssumeNone", "ElementReservoir_AuxTailwater_Method_AssumeNone"), 
	OUTFLOW("Outflow", "ElementReservoir_Tailwater_Method_ReservoirOutflow", "ElementReservoir_AuxTailwater_Method_ReservoirOutflow"), 
	SPECIFIED_STAGE("Specified Stage", "ElementReservoir_Tailwater_Method_Specified", "ElementReservoir_AuxTailwater_Method_Specified"), 
	TOTAL_DS_FLOW("Total Downstream Flow", "ElementReservoir_Tailwater_Method_DownstreamOutflow", "ElementReservoir_AuxTailwater_Method_DownstreamOutflow"), 
	/**
	 * UNKNOWN is what fromName returns when no internal name matches.
	 */
	UNKNOWN("Unknown", "", "");
	
	private final String internalName;
	private final String displayKeyMain;
	private final String displayKeyAux;
	
	private TailwaterMethod(final String internalName, final String displayKeyMain, final String displayKeyAux) {
		this.internalName = internalName;
		this.displayKeyMain = displayKeyMain;
		this.displayKeyAux = displayKeyAux;
	}
	
	@Override
	public String toString() {
		return internalName;
	}
	
	/**
	 * Compares case-insensitively against toString, so "fixed stage" yields FIXED_STAGE; a null
	 * name matches nothing and gives UNKNOWN.
	 */
	public static TailwaterMethod fromName(final String name) {
		for(TailwaterMethod tailwaterMethod: values()) {
			if(tailwaterMethod.toString().equalsIgnoreCase(name)) {
				return tailwaterMethod;
			}
		}
		return UNKNOWN;
	}
	
	/**
	 * A display name matches when it equals, ignoring case, the resolved text of either the main
	 * or the auxiliary key.
	 */
	private boolean matchesName(final String name) {
		final boolean bMatchesMain = getDisplayKey(TailwaterLocation.MAIN).equalsIgnoreCase(name);
		final boolean bMatchesAux = getDisplayKey(TailwaterLocation.AUXILIARY).equalsIgnoreCase(name);
		return bMatchesMain || bMatchesAux;
	}
	
	public String getDisplayKey(final TailwaterLocation location) {
		return location == TailwaterLocation.MAIN? Messages.getString(displayKeyMain) : Messages.getString(displayKeyAux);
	}
	
	/**
	 * Returns the first match in declaration order, and NONE rather than UNKNOWN when nothing
	 * matches.
	 */
	public static TailwaterMethod fromDisplayName(final String name) {
		return Arrays.stream(TailwaterMethod.values()).filter(x -> x.matchesName(name)).findFirst().orElse(TailwaterMethod.NONE);
	}

	public boolean usesOutflow() {
		return TOTAL_DS_FLOW.equals(this) || OUTFLOW.equals(this);
	}

	public boolean usesSpecifiedStage() {
		return SPECIFIED_STAGE.equals(this);
	}
	
	public boolean usesFixedStage() {
		return FIXED_STAGE.equals(this);
	}

	/** The display name for the tailwater of the location (getDisplayKey). */
	public String getName(final TailwaterLocation location) {
		return getDisplayKey(location);
	}

	/** Whether the method reads a rating curve (usesOutflow). */
	public boolean hasRatingCurve() {
		return usesOutflow();
	}

	/** Whether the method reads a stage gage (usesSpecifiedStage). */
	public boolean hasStageGage() {
		return usesSpecifiedStage();
	}

	/** Whether the method reads a fixed stage (usesFixedStage). */
	public boolean hasFixedStage() {
		return usesFixedStage();
	}
}
