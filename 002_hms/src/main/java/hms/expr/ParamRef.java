/*
 * Immutable pair used by ScenarioRunner: the name serves as the expression template and the label
 * as the key results are stored under.
 */
package hms.expr;

public class ParamRef {
    private final String name;
    private final String label;

    ParamRef(ParamRefBuilder builder) {
        this.name = builder.name;
        this.label = builder.label;
    }

    public static ParamRefBuilder builder() {
        return new ParamRefBuilder();
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
