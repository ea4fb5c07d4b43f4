package hms.gui.snowcomponent;

import hms.model.basin.SnowMethod.GridHybridSnow;

/**
 * The snow tab's editor of a subbasin's gridded hybrid snow (SnowComponent.forSnow): the first
 * commit's GridHybridSnowPanel, whose rows edit the component's eight parameters.
 */
public class GridHybridSnowEditor extends GridHybridSnowPanel {

    public GridHybridSnowEditor(GridHybridSnow snow) {
        super(snow);
    }

    public GridHybridSnow getSnow() {
        return model;
    }

    /** True while save writes the rows to the component. */
    private boolean saving;

    boolean isSaving() {
        return saving;
    }

    /**
     * Writes every row to the component; the rows are reloaded once all are written, so that a
     * row written first does not reload the rows still to be written.
     */
    @Override
    public void save() {
        saving = true;
        try {
            super.save();
        } finally {
            saving = false;
        }
        loadValues();
    }
}
