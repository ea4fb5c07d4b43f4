/*
 * Ties a RetentionPanel to a LinearReservoirRoute through RetentionListener; it overrides no
 * callbacks and only holds the panel.
 */
package hms.gui.basin.editor.reach;

import hms.model.basin.sediment.LinearReservoirRoute;
import hms.model.basin.sediment.RetentionListener;

class RetentionModelAdapter extends RetentionListener {
    final RetentionPanel panel;

    RetentionModelAdapter(RetentionPanel panel, LinearReservoirRoute params) {
        super(params);
        this.panel = panel;
    }
}
