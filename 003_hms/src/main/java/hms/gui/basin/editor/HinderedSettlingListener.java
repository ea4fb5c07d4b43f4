/*
 * Redisplays the exponent in a HinderedSettlingPanel whenever the model reports a new one;
 * refreshValue reads the model again rather than using the value passed in.
 */
package hms.gui.basin.editor;

import hms.ParamRange;
import hms.model.basin.sediment.ExponentHinderedSettling;
import hms.model.basin.sediment.ExponentHinderedSettlingListener;

class HinderedSettlingListener extends ExponentHinderedSettlingListener {

    final HinderedSettlingPanel owner;

    HinderedSettlingListener(HinderedSettlingPanel owner, ExponentHinderedSettling model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void exponentChanged(ParamRange newValue) {
        owner.refreshValue();
    }
}
