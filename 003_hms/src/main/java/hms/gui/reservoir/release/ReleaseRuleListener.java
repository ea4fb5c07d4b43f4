package hms.gui.reservoir.release;

import hms.ParamRange;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.ReleaseRuleBaseListener;
import hms.model.basin.reservoir.ReleaseRuleType;

/**
 * Default listener to use for when a release rule value change.
 */
@SuppressWarnings("serial")
class ReleaseRuleListener extends ReleaseRuleBaseListener {

    final ReleaseRulePanel panel;

    /**
     * Create the listener to update the panel depending on the different rule values changes.
     * @param panel to notify
     * @param rule to listen
     */
    ReleaseRuleListener(ReleaseRulePanel panel, ReleaseRule rule) {
        super(rule);
        this.panel = panel;
    }

    @Override
    public void onRuleTypeChanged(ReleaseRuleType ruleType) {
        // The box is reloaded before loadRuleValue, which reads the type from the box. The refresh
        // comes last so the layout sees both.
        panel.loadRuleType();
        panel.loadRuleValue();
        panel.fireRefresh();
    }

    @Override
    public void onMaxReleaseChanged(ParamRange quantity) {
        // Value changes of any rule type arrive here and reload the value field.
        panel.loadMaxRelease();
    }

    @Override
    public void onAllowableDeviationChanged(ParamRange quantity) {
        panel.loadAllowableDeviation();
    }

    @Override
    public void onTravelTimeChanged(ParamRange quantity) {
        // This updates both the travel time label text and the field.
        panel.loadTravelTime();
    }

    @Override
    public void onDownstreamChanged(String downstream) {
        panel.loadDownstream();
    }
}
