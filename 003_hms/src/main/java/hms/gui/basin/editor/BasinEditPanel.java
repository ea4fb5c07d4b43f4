/*
 * Edits the sediment properties of one Reach in four sections inherited from
 * AbstractSedimentPanel: settling, cohesive, fall velocity and non-cohesive. The constructor
 * stores the reach and its SedimentProperties, attaches a BasinListener and then runs recalculate
 * to build the sections. loadValues, getComponents and saveValues visit the sections in the same
 * order, so the rows and the model stay aligned. When the reach reports a sediment change, the
 * BasinListener calls fireDone on this panel, and dispose detaches that listener.
 */
package hms.gui.basin.editor;

import hms.model.basin.BasinAdapter;
import hms.model.basin.Reach;
import hms.model.basin.sediment.BasinContext;
import hms.model.basin.sediment.SedimentListener;
import hms.model.basin.sediment.SedimentProperties;
import hms.model.basin.sediment.TypeDefinition;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class BasinEditPanel extends AbstractSedimentPanel {

    private final BasinAdapter listener;
    private final Reach basin;
    private final SedimentProperties basinModel;

    /////////////// Initializing Instance Data /////////////////
    private BasinEditPanel(Reach basin) {
        this.basin = basin;
        this.basinModel = basin.getSedimentProperties();
        this.listener = createListener();
        // Runs last so that basin, basinModel and listener are all set before any section
        // initializer runs.
        recalculate(); // initialize everything
    }


    /////////////// Factory Methods ////////////////////////////
    public static BasinEditPanel create(Reach basin) {
        return new BasinEditPanel(basin);
    }


    /////////////// Initialization /////////////////////////////
    private BasinAdapter createListener() {
        return new BasinListener(this, basin);
    }



    /////////////// Recalculating Values ///////////////////////

    @Override
    void recalculate() {
        // The superclass work runs first, then the four sections in the order that loadValues and
        // saveValues also use.
        super.recalculate();
        initSettlingPanel();
        initCohesivePanel();
        initFallVelocity();
        initNonCohesivePanel();
    }


    /////////////// Creating State Dependencies ////////////////

    SedimentListener createController() {
        return new BasinController(this, basinModel);
    }


    /////////////// Loading & Saving Components //////////////

    @Override
    public void loadValues() {
        refreshSettlingPanel();
        refreshCohesivePanel();
        updateFallVelocity();
        refreshNonCohesivePanel();
    }

    @Override
    public Component[] getComponents() {
        // Rows are gathered in section order, so the layout follows settling, cohesive, fall
        // velocity and then non-cohesive.
        var rows = new ArrayList<Component>();

        rows.addAll(List.of(settlingComponents()));

        rows.addAll(List.of(cohesiveComponents()));

        // fall velocity editor
        rows.addAll(List.of(fallVelocityComponents()));

        // cohesive / non-cohesive
        rows.addAll(List.of(nonCohesiveComponents()));

        return rows.toArray(Component[]::new);
    }

    @Override
    public void saveValues() {
        applySettling();
        applyCohesive();
        applyFallVelocity();
        applyNonCohesive();
    }


    /////////////// Testing If Components Have Changes /////////////

    @Override
    public boolean hasChanges() {
        // All four checks run before the result is combined, so each section is queried even when
        // an earlier one already reports a change.
        boolean transportModified = cohesivePanel.hasChanges();
        boolean methodModified = nonCohesivePanel.hasChanges();
        boolean settlingModified = fallVelocityInput.isModified();
        boolean fallVelocityModified = settlingPanel.hasChanges();
        return transportModified || methodModified || settlingModified || fallVelocityModified;
    }


    /////////////// Other Methods /////////////////////////////////
    @Override
    public void dispose() {
        super.dispose();
        // The listener is detached after the superclass has disposed its own parts.
        if (listener != null) {
            listener.detach();
        }
    }

    @Override
    TypeDefinition createTypeDefinition() {
        // Each call returns a new BasinController that is bound to this panel and its properties.
        return this.createController();
    }

    @Override
    BasinContext createBasinSediment() {
        // The reach's own SedimentProperties object serves as the basin context, without a copy.
        return basinModel;
    }

}
