/*
 * Sediment panel for subbasins whose erosion method is TWO_D_ST. It combines the settling,
 * cohesive and fall velocity sections inherited from AbstractSedimentPanel over one erosion model.
 * refresh, getComponents, apply and isModified each visit those three sections in the same order,
 * and model events reach the panel through SedimentTransportListener.
 */
package hms.gui.basin.editor;

import hms.model.basin.Subbasin2;
import hms.model.basin.sediment.BasinContext;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.sediment.ErosionModel;
import hms.model.basin.sediment.ModelListener;
import hms.model.basin.sediment.Resettable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class SedimentTransportEditor extends AbstractSedimentPanel {

    private final ErosionModel model;

    SedimentTransportEditor(ErosionModel model) {
        // The model is assigned before recalculate runs from the constructor, so
        // createBasinSediment and createListener already see it if the superclass calls them
        // there.
        this.model = model;
        recalculate();
    }

    public static SedimentTransportEditor createEditor(Subbasin2 basin) {
        ErosionMethod method = basin.getErosionMethod();
        ErosionModel model = basin.getSedimentModel();

        // Any other erosion method gets a NoTypePanel, which is a subclass, built on the same
        // model.
        if (method == ErosionMethod.TWO_D_ST) { return new SedimentTransportEditor(model); }

        return new NoTypePanel(model);
    }

    @Override
    void recalculate() {
        super.recalculate();
        initSettlingPanel();
        initCohesivePanel();
        initFallVelocity();
    }

    ModelListener createListener() {
        return new SedimentTransportListener(this, model);
    }

    @Override
    public void refresh() {
        refreshSettlingPanel();
        refreshCohesivePanel();
        updateFallVelocity();
    }

    @Override
    public Component[] getComponents() {
        List<Component> components = new ArrayList<>();
        components.addAll(List.of(settlingComponents()));
        components.addAll(List.of(cohesiveComponents()));
        components.addAll(List.of(fallVelocityComponents()));

        return components.toArray(i -> new Component[i]);
    }

    @Override
    public void apply() {
        applySettling();
        applyCohesive();
        applyFallVelocity();
    }

    @Override
    BasinContext createBasinSediment() {
        return model;
    }

    @Override
    public boolean isModified() {
        boolean settling = settlingPanel.isModified();
        boolean cohesive = cohesivePanel.isModified();
        boolean fallVelocity = fallVelocityField.isModified();

        return settling || cohesive || fallVelocity;
    }

    @Override
    Resettable createTypeDefinition() {
        // Each call builds a new SedimentTransportListener attached to the model.
        return createListener();
    }
}
