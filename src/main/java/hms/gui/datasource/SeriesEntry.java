package hms.gui.datasource;

import hms.model.data.DataGage;

/** A time-series gage: the DSS file its series is read from. */
class SeriesEntry extends PathEntry {
    private final DataGage gage;

    SeriesEntry(DataGage gage) {
        super(gage.getName(), String.valueOf(gage.getGageType()), gage.getSourceDssName());
        this.gage = gage;
    }

    @Override
    String modelPath() {
        return gage.getSourceDssName();
    }

    @Override
    void writePath(String path) {
        gage.setDssFileName(path, true, false);
    }
}
