package hms.model.basin.reservoir;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.ModelCategory;
import hms.model.Parameter2;

/**
 * Route method of a reservoir: how its outflow is found from its inflow. The name written after
 * "Route:" in basin files is the one toString gives; parse (fromString, fromName) takes it back,
 * or the constant name, ignoring case, and gives UNSPECIFIED for anything else. The methods belong
 * to the reservoir category. 002 calls this type reservoir.RouteMethod, 001
 * sediment.ElementKind.
 */
public enum BasinOutflowType implements ComponentType, ModelCategory {
    NONE("None", "BasinOutflowType_None"),
    MODIFIED_PULS("Modified Puls", "BasinOutflowType_ModifiedPuls"),
    CONTROLLED_OUTFLOW("Controlled Outflow", "BasinOutflowType_ControlledOutflow"),
    RULE_BASED("Rule Based", "BasinOutflowType_RuleBased"),
    SPECIFIED_OUTFLOW("Specified Outflow", "BasinOutflowType_SpecifiedOutflow"),
    UNSPECIFIED("Unspecified", "UndefinedParameterKey");

    private final String name;
    private final String displayKey;

    BasinOutflowType(String name, String displayKey) {
        this.name = name;
        this.displayKey = displayKey;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return Messages.get(displayKey);
    }

    public String displayName() {
        return getDisplayName();
    }

    public String getLabel() {
        return getDisplayName();
    }

    @Override
    public String getName() {
        return getDisplayName();
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.RESERVOIR;
    }

    public static BasinOutflowType parse(String text) {
        if (text != null) {
            String s = text.trim();
            for (BasinOutflowType type : values()) {
                if (type.name.equalsIgnoreCase(s) || type.name().equalsIgnoreCase(s)) {
                    return type;
                }
            }
        }
        return UNSPECIFIED;
    }

    public static BasinOutflowType fromString(String text) {
        return parse(text);
    }

    public static BasinOutflowType fromName(String text) {
        return parse(text);
    }

    public static BasinOutflowType fromDisplayName(String displayName) {
        for (BasinOutflowType type : values()) {
            if (type.getDisplayName().equals(displayName)) {
                return type;
            }
        }
        return UNSPECIFIED;
    }

    public static BasinOutflowType fromLabel(String label) {
        return fromDisplayName(label);
    }

	/**
	 * The named calibration parameter of the given method; no BasinOutflowType method names calibration
	 * parameters, so every name is refused.
	 */
	public static Parameter2<?> createParameter( BasinOutflowType method, String name, int row )
	{
		throw new IllegalArgumentException( name + " is not a valid " + method + " parameter" );
	}
}
