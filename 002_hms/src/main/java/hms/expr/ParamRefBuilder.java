/*
 * Holds the name and label until build copies them into a ParamRef. Unset values stay null.
 */
package hms.expr;

public class ParamRefBuilder {
    String name;
    String label;

    public ParamRefBuilder name(String name) {
        this.name = name;
        return this;
    }

    public ParamRefBuilder label(String label) {
        this.label = label;
        return this;
    }

    public ParamRef build() {
        return new ParamRef(this);
    }
}
