package hms.model;

/**
 * A parameter of a model component as the parameter-value tables name it: the category of the
 * component (loss, transform, channel route ...) and the parameter's name. UNDEFINED stands for
 * a parameter of no component.
 *
 * @param componentType the category of the component
 * @param name the parameter's name
 */
public record ComponentParameter(MethodCategory componentType, String name) {

    public static final ComponentParameter UNDEFINED = new ComponentParameter(MethodCategory.UNDEFINED, "");

    public MethodCategory getComponentType() {
        return componentType;
    }

    public String getName() {
        return name;
    }
}
