package hms.gui.basin.editor;

import hms.model.basin.sediment.AuxiliaryElement;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.TypeDefinition;

import java.util.function.Consumer;

/**
 * The reservoir sediment panel's hold on the reservoir's sediment settings (its auxiliary
 * element): a fall velocity change there updates the panel's fall velocity row, until reset.
 */
class ReservoirTypeDefinition implements TypeDefinition {
    private AuxiliaryElement element;
    private final Consumer<FallVelocityMethod> listener;

    ReservoirTypeDefinition(BasinEditPanelSimple panel, AuxiliaryElement element) {
        this.element = element;
        this.listener = method -> panel.updateFallVelocity();
        element.addListener(listener);
    }

    @Override
    public void reset() {
        if (element != null) {
            element.removeListener(listener);
        }
        element = null;
    }
}
