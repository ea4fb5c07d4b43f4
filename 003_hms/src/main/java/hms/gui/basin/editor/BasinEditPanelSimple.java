/*
 * Edits the sediment of one ReservoirElement with only two sections: fall velocity and
 * non-cohesive. The create factory returns this class only when the reservoir uses a trap or
 * constant sediment method, and returns a NoSedimentPanel in every other case. Two listeners are
 * attached: a ReservoirElementListener and an ActivationListener, which calls onDeactivated so
 * that the panel fires done. The type definition and the basin context both come from the
 * reservoir's auxiliary element, and dispose detaches both listeners.
 */
package hms.gui.basin.editor;

import hms.model.basin.ElementAdapter;
import hms.model.basin.ReservoirElement;
import hms.model.basin.reservoir.ConstantSedimentMethod;
import hms.model.basin.reservoir.SedimentMethod;
import hms.model.basin.reservoir.TrapSedimentMethod;
import hms.model.basin.sediment.AuxiliaryElement;
import hms.model.basin.sediment.BasinContext;
import hms.model.basin.sediment.TypeDefinition;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/////////////// BasinEditPanelSimple Class //////////////////////

public class BasinEditPanelSimple extends AbstractSedimentPanel {

    private final ElementAdapter listener;
    private final ElementAdapter activationListener;
    private final ReservoirElement basin;


    /////////////// Initializing Instance Data /////////////////
    BasinEditPanelSimple(ReservoirElement basin) {
        this.basin = basin;
        this.listener = createListener();
        // Created after the element listener and before recalculate, so both listeners exist once
        // the sections are built.
        this.activationListener = new ActivationListener(this, basin);
        // Runs last so that basin and both listeners are set before the sections are initialized.
        recalculate(); // initialize everything
    }


    /////////////// Factory Methods ////////////////////////////
    public static BasinEditPanelSimple create(ReservoirElement basin) {
        SedimentMethod method = basin.getSedimentElement();
        // For example, a trap or constant method gets the editable panel, while any other method,
        // including a null one, falls to NoSedimentPanel.
        if (method instanceof TrapSedimentMethod || method instanceof ConstantSedimentMethod) {
            return new BasinEditPanelSimple(basin);
        } else {
            // NoSedimentPanel is returned under the BasinEditPanelSimple type, so it is a subclass
            // of this class.
            return new NoSedimentPanel(basin);
        }
    }


    /////////////// Initialization /////////////////////////////
    private ElementAdapter createListener() {
        return new ReservoirElementListener(this, basin);
    }


    /////////////// Recalculating Values ///////////////////////
    @Override
    void recalculate() {
        // Only the fall velocity and non-cohesive sections are built, matching what loadValues,
        // getComponents and saveValues touch.
        super.recalculate();
        initFallVelocity();
        initNonCohesivePanel();
    }


    /////////////// Creating State Dependencies ////////////////
    @Override
    TypeDefinition createTypeDefinition() {
        AuxiliaryElement auxiliaryElement = basin.getAuxiliaryElement();
        // When there is no auxiliary element, no type definition is made and null is returned to
        // the superclass.
        if (auxiliaryElement == null) {
            return null;
        } else {
            return new ReservoirTypeDefinition(this, auxiliaryElement);
        }
    }


    /////////////// Loading & Saving Components //////////////

    @Override
    public void loadValues() {
        updateFallVelocity();
        refreshNonCohesivePanel();
    }

    @Override
    public Component[] getComponents() {
        var rows = new ArrayList<Component>();

        // fall velocity editor
        rows.addAll(List.of(fallVelocityComponents()));

        rows.addAll(List.of(nonCohesiveComponents()));

        return rows.toArray(Component[]::new);
    }

    @Override
    public void saveValues() {
        applyFallVelocity();
        applyNonCohesive();
    }


    /////////////// Other Methods ////////////////////////////////////////
    @Override
    BasinContext createBasinSediment() {
        // The returned value may be null, since createTypeDefinition treats a null auxiliary
        // element as possible.
        return basin.getAuxiliaryElement();
    }

    @Override
    public boolean hasChanges() {
        boolean settlingModified = fallVelocityInput.isModified();
        boolean fallVelocityModified = nonCohesivePanel.hasChanges();
        // The result is true when either of the two sections reports a change.
        return settlingModified || fallVelocityModified;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The superclass is disposed first, then each listener that exists is detached.
        if (listener != null) {
            listener.detach();
        }
        if (activationListener != null) {
            activationListener.detach();
        }
    }

    /** The reservoir stopped being active (ActivationListener): the panel is done, as after a method change. */
    void onDeactivated() {
        // The same done signal is used here as when the sediment method changes.
        fireDone();
    }
}
