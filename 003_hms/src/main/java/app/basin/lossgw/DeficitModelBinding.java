/*
 * Receives change callbacks for twelve parameters of one loss model, the source, grid and ratio of
 * each of four sections. It answers each one by calling the matching load method on its
 * DeficitGridLossPanel.
 */
package app.basin.lossgw;

import hms.ParamRange;
import hms.model.basin.ValueSource;
import hms.model.basin.loss.LossModelBase;
import hms.model.basin.loss.LossModelData;

/**
 * Controller that syncs model with view for the deficit and constant panel.
 */
class DeficitModelBinding extends LossModelBase {
    /**
     * Panel whose package-private load methods the callbacks call; it is set once in the
     * constructor.
     */
    final DeficitGridLossPanel owner;

    DeficitModelBinding(DeficitGridLossPanel panel, LossModelData model) {
        super(model);
        owner = panel;
    }

    @Override
    public void initialDeficitSourceChanged(ValueSource source) {
        // Every callback ignores its argument and lets the panel read the value from the model
        // again, so the control shows what the model now holds.
        owner.loadDeficitType();
    }

    @Override
    public void initialDeficitGridChanged(String name) {
        owner.loadDeficitGrid();
    }

    @Override
    public void initialDeficitRatioChanged(ParamRange qty) {
        owner.loadDeficitRatio();
    }

    @Override
    public void maximumDeficitSourceChanged(ValueSource source) {
        owner.loadMaxDeficitType();
    }

    @Override
    public void maximumDeficitGridChanged(String name) {
        owner.loadMaxDeficitGrid();
    }

    @Override
    public void maximumDeficitRatioChanged(ParamRange qty) {
        owner.loadMaxDeficitRatio();
    }

    @Override
    public void constantRateSourceChanged(ValueSource source) {
        owner.loadConstRateType();
    }

    @Override
    public void constantRateGridChanged(String name) {
        owner.loadConstRateGrid();
    }

    @Override
    public void constantRateRatioChanged(ParamRange qty) {
        owner.loadConstRateRatio();
    }

    @Override
    public void imperviousSourceChanged(ValueSource source) {
        owner.loadImpervType();
    }

    @Override
    public void imperviousGridChanged(String name) {
        owner.loadImpervGrid();
    }

    @Override
    public void imperviousRatioChanged(ParamRange qty) {
        owner.loadImpervRatio();
    }
}
