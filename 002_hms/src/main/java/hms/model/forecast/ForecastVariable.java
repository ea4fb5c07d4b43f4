/*
 * Lists the two variables an import can request and maps each to the GridType its data entry is
 * stored as.
 */
package hms.model.forecast;

import hms.model.data.GridType;

public enum ForecastVariable {
    PRECIPITATION, TEMPERATURE;

    public GridType toDataVariable() {
        if (this.equals(PRECIPITATION))
            return GridType.PRECIPITATION;
        else if (this.equals(TEMPERATURE))
            return GridType.TEMPERATURE;
        else
            throw new IllegalArgumentException("variable not recognized");
    }
}
