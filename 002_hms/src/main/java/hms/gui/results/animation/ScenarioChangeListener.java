/*
 * Watches one scenario source and queues the toolbar's refreshLater when a run changes or a
 * scenario is renamed, through either rename callback. The Run and the old name are not passed on.
 */
package hms.gui.results.animation;

import hms.model.element.Run;
import hms.model.element.ScenarioListener;
import hms.model.element.ScenarioSource;

class ScenarioChangeListener extends ScenarioListener {
    final AnimationToolbar owner;

    public ScenarioChangeListener(AnimationToolbar owner, ScenarioSource s) {
        super(s);
        this.owner = owner;
    }

    @Override
    public void onScenarioChanged(Run event) {
        this.owner.refreshLater();
    }

    @Override
    public void onScenarioNamed(Run event, String oldName) {
        this.owner.refreshLater();
    }

    @Override
    public void onScenarioNameChanged(String oldName) {
        this.owner.refreshLater();
    }
}
