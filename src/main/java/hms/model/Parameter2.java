package hms.model;

/**
 * A parameter of a model component: the key that names it (an enum constant such as
 * {@code HypotheticalStormParameter.STORM_DEPTH}) and a value of type T. The components list
 * their parameters (List&lt;Parameter2&lt;?&gt;&gt;) for the calibration, uncertainty and
 * parameter-table tools, which find a parameter by its name, copy it and set its value from text.
 * <p>
 * The callers ask for the key under several names (getType, getKey, getId, getMethod, getKind,
 * getElement) and for the value under several names (getValue, getRawValue, getValueObject,
 * getData, getDefaults, getQuantity); each group gives the same object.
 */
public abstract class Parameter2<T> {

    /** The key naming the parameter. */
    protected final Object element;
    /** The position of the parameter among several of the same key (a layer, a month). */
    private int index;
    /** The decimals the value is shown with; -1 when not set. */
    private int decimals = -1;
    /** The method the parameter belongs to (a route method, a channel loss method); null when not set. */
    private ModelCategory component;
    /** The name of the model part the parameter belongs to; null when not set. */
    private String ownerName;

    protected Parameter2(Object element) {
        this.element = element;
    }

    protected Parameter2(Parameter2<T> that) {
        this.element = that.element;
        this.index = that.index;
        this.decimals = that.decimals;
        this.component = that.component;
        this.ownerName = that.ownerName;
    }

    /**
     * The method the parameter belongs to, whose category (getType) tells which part of an element
     * holds it: the one set, else the key when the key is itself a method choice; null otherwise.
     */
    public ModelCategory getComponent() {
        if (component == null && element instanceof ModelCategory category) {
            return category;
        }
        return component;
    }

    public void setComponent(ModelCategory component) {
        this.component = component;
    }

    /** The name of the model part (an outlet tower) the parameter belongs to; null when not set. */
    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /** The value. */
    public abstract T getValue();

    /**
     * Sets the value.
     *
     * @return true when the value changed
     */
    public abstract boolean setValue(T value);

    /** A separate parameter with the same key and value. */
    public abstract Parameter2<?> copy();

    public Object getType() {
        return element;
    }

    public Object getKey() {
        return element;
    }

    public Object getId() {
        return element;
    }

    public NamedElement getElement() {
        return (NamedElement) element;
    }

    public NamedElement getKind() {
        return getElement();
    }

    public NamedElement getMethod() {
        return getElement();
    }

    /** The key's internal name, as written in the project files ("Storm Depth"). */
    public String getName() {
        return element instanceof NamedElement named ? named.getInternalName() : String.valueOf(element);
    }

    public String getParameterName() {
        return getName();
    }

    /** The key's name as shown to the user. */
    public String getLabel(boolean showCategory) {
        return element instanceof NamedElement named ? named.getDisplayName(showCategory) : String.valueOf(element);
    }

    public T getRawValue() {
        return getValue();
    }

    public Object getValueObject() {
        return getValue();
    }

    public T getData() {
        return getValue();
    }

    public T getDefaults() {
        return getValue();
    }

    public T getQuantity() {
        return getValue();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    /**
     * Moves the value to the unit system (1 English, 2 metric) of the element that uses it. A
     * parameter whose value has no units (a name, a choice) has nothing to convert.
     */
    public void setUnits(int unitSystem) {
    }

    /** The unit system a parameter made from a template is given ({@link #setUnits}). */
    public void setSize(int unitSystem) {
        setUnits(unitSystem);
    }

    /**
     * Sets the value from its text. A parameter whose value is text takes the text as it is;
     * numeric parameters parse it.
     *
     * @return true when the value changed
     */
    @SuppressWarnings("unchecked")
    public boolean setFromString(String text) {
        return setValue((T) text);
    }

    public boolean setText(String text) {
        return setFromString(text);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * The component parameter this parameter is: the category of the method it belongs to and its
     * name; UNDEFINED when it belongs to no method.
     */
    public ComponentParameter getComponentParameter() {
        ModelCategory method = getComponent();
        return method == null ? ComponentParameter.UNDEFINED : new ComponentParameter(method.getType(), getName());
    }
}
