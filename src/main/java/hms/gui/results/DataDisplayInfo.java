package hms.gui.results;

import hms.model.element.ComponentType;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

/**
 * Names one result series to graph: the kind of compute (run, trial, forecast, depth-area) and
 * its name, the element, the forecast or analysis part, the variable (series type) and the
 * parameter slot of the graph it is drawn in. Lists of these are dragged onto result graphs.
 * Entries are judged duplicates by matches(), which ignores the expired mark.
 */
public class DataDisplayInfo {

    /** Number of parameter slots of a result graph. */
    public static final int SLOT_COUNT = 27;

    private static final DataFlavor DATA_INFO_FLAVOR =
            new DataFlavor(List.class, "Result data display list");

    private ComponentType type;
    private String name;
    private String element;
    private String run;
    private String forecast;
    private String variable;
    private String part;
    private int parameter = -1;
    private boolean expired;

    public DataDisplayInfo(ComponentType type, String name, String element, String run,
            String variable, int parameter) {
        this.type = type;
        this.name = name;
        this.element = element;
        this.run = run;
        this.variable = variable;
        this.parameter = parameter;
    }

    /** The flavor under which a List of DataDisplayInfo is transferred. */
    public static DataFlavor getDataInfoFlavor() {
        return DATA_INFO_FLAVOR;
    }

    /** The graph slot of a parameter, or -1 when it has none. */
    public static int getSlot(int parameter) {
        return (parameter >= 0 && parameter < SLOT_COUNT) ? parameter : -1;
    }

    public static int getCurveIndex(int parameter) {
        return getSlot(parameter);
    }

    public boolean matches(DataDisplayInfo other) {
        return other != null && type == other.type && same(name, other.name)
                && same(element, other.element) && same(run, other.run)
                && same(forecast, other.forecast) && same(variable, other.variable)
                && same(part, other.part) && parameter == other.parameter;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public ComponentType getType() {
        return type;
    }

    public ComponentType getComponentType() {
        return type;
    }

    public void setComputeKind(ComponentType type) {
        this.type = type;
    }

    /** Name of the compute (run, trial, forecast or analysis). */
    public String getName() {
        return name;
    }

    public String getComponentId() {
        return name;
    }

    public void setComputeName(String name) {
        this.name = name;
    }

    public String getElement() {
        return element;
    }

    public String getBlockMemberName() {
        return element;
    }

    public String getRun() {
        return run;
    }

    public String getPath() {
        return run;
    }

    public String getForecast() {
        return forecast;
    }

    public String getFPart() {
        return forecast;
    }

    public void setForecast(String forecast) {
        this.forecast = forecast;
    }

    public String getVariable() {
        return variable;
    }

    public String getSeriesType() {
        return variable;
    }

    public String getPart() {
        return part;
    }

    public String getBPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public int getParameter() {
        return parameter;
    }

    public int getDataType() {
        return parameter;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
