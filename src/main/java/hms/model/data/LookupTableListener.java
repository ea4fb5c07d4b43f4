package hms.model.data;

import hms.model.data.datasource.DataSource;

/**
 * Tells a grid record's parameter lookup table that the record's data source moved to another
 * file or record, so that users of the table (the values it keys on) refresh.
 */
public class LookupTableListener extends ChangeListener {

    private final GridRecord record;

    public LookupTableListener(DataSource dataSource, GridRecord record) {
        super(dataSource);
        this.record = record;
    }

    @Override
    public void onNameChanged(String fileName) {
        record.getLookupTable().notifyChanged();
    }

    @Override
    public void onValueChanged(String pathname) {
        record.getLookupTable().notifyChanged();
    }

    public void dispose() {
        detach();
    }
}
