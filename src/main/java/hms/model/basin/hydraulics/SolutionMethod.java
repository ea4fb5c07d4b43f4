package hms.model.basin.hydraulics;

import java.util.ArrayList;
import java.util.List;

/**
 * How a culvert's flow is solved: under inlet control, under outlet control, or automatically by
 * the control that needs the higher headwater for the flow (the smaller flow at a headwater).
 */
public enum SolutionMethod {
    NONE(""),
    AUTOMATIC("Automatic"),
    INLET_CONTROL("Inlet Control"),
    OUTLET_CONTROL("Outlet Control");

    private final String label;

    SolutionMethod(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /** The methods a culvert can use, without NONE. */
    public static List<SolutionMethod> getAll() {
        List<SolutionMethod> methods = new ArrayList<>(List.of(values()));
        methods.remove(NONE);
        return methods;
    }

    /** The method shown as text (or named by its constant), ignoring case; NONE for any other. */
    public static SolutionMethod fromString(String text) {
        for (SolutionMethod method : values()) {
            if (method != NONE && (method.label.equalsIgnoreCase(text) || method.name().equalsIgnoreCase(text))) {
                return method;
            }
        }
        return NONE;
    }
}
