package hms.model.met;

import hms.model.ModelObject;

/**
 * A named element of a meteorology (a subbasin's met data): its precipitation computation, the
 * snow and evapotranspiration data the met parameter tables edit, and the description and file
 * name a project entry records.
 */
public class MetElement implements ModelObject {
    private String name;
    private String description = "";
    private String fileName;
    private Object snowData;
    private Object evapData;
    private Object method;

    public MetElement(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String description() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Object getSnowData() {
        return snowData;
    }

    public void setSnowData(Object snowData) {
        this.snowData = snowData;
    }

    public Object getEvapData() {
        return evapData;
    }

    public void setEvapData(Object evapData) {
        this.evapData = evapData;
    }

    /** The element's precipitation computation (a HypotheticalStormPrecip ...), or null. */
    public Object getMethod() {
        return method;
    }

    public void setMethod(Object method) {
        this.method = method;
    }
}
