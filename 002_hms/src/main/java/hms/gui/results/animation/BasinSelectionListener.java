/*
 * Deletes the cached animation tiles whenever the watched basin reports a selection or an element
 * update, so no tile made before the change is reused.
 */
package hms.gui.results.animation;

import hms.map.animation.tiles.TileProcessor;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinListener;
import hms.model.basin.Basin;

class BasinSelectionListener extends BasinListener {
    final AnimationToolbar owner;

    public BasinSelectionListener(AnimationToolbar owner, Basin model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onSelect() {
        TileProcessor.deleteTiles();
    }

    @Override
    public void onBasinUpdate(BasinElement4 e) {
        TileProcessor.deleteTiles();
    }
}
