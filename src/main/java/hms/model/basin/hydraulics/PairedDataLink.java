package hms.model.basin.hydraulics;

import hms.model.data.TableData;

/**
 * A component's hold on a paired-data table it refers to: getData gives the table until release
 * drops it.
 */
public class PairedDataLink {

    private final Object owner;
    private TableData data;

    public PairedDataLink(Object owner, TableData data) {
        this.owner = owner;
        this.data = data;
    }

    public TableData getData() {
        return data;
    }

    public void release() {
        data = null;
    }
}
