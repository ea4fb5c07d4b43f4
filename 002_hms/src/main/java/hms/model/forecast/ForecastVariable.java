package hms.model.forecast;

import hms.model.data.ContentType;

public enum ForecastVariable {
    PRECIPITATION, TEMPERATURE;

    /**
     * Maps to the data-store content type. The else branch is unreachable for the two constants.
     */
    public ContentType toDataVariable() {
        if (this.equals(PRECIPITATION))
            return ContentType.PRECIPITATION;
        else if (this.equals(TEMPERATURE))
            return ContentType.TEMPERATURE;
        else
            throw new IllegalArgumentException("variable not recognized");
    }
}
