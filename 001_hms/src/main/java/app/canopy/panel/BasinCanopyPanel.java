/*
 * Hosts one canopy editor inside a basin panel. It takes the first or second canopy of the linked
 * element and builds the matching CanopyPanelBase. It relays that panel's "Refresh" events to
 * refreshComponents, so the rows are rebuilt whenever a combo changes. commit pushes edits into
 * the model; cleanup disposes the child panel and unregisters the model.
 */
package app.canopy.panel;

import hms.gui.component.editor.PanelBase;
import hms.model.basin.Basin;
import hms.model.basin.BasinLink;
import hms.model.basin.BasinListener;
import hms.model.basin.CanopyModel;
import hms.model.basin.canopy.MethodParameters;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import static java.util.Optional.ofNullable;

public class BasinCanopyPanel extends PanelBase {

    private final CanopyModel canopyModel;
    private final PropertyChangeListener refreshListener;
    private CanopyPanelBase canopyPanel;

    public BasinCanopyPanel(BasinLink basinContext, Basin modelBasin, int canopy) {
        super(basinContext, modelBasin);

        // This listener must exist before initCanopy registers it. clearCanopy later removes the
        // same instance, which only works because it is kept in a field.
        refreshListener = evt -> refreshComponents();
        // The base panel is set up first. The canopy panel and model are created next, and
        // refreshComponents runs last because it reads canopyPanel.
        super.initPanel();
        initCanopy(canopy);
        canopyModel = createModel();
        refreshComponents();
    }

    private void initCanopy(int canopy) {
        clearCanopy();
        MethodParameters canopyModelBasin = selectCanopyBasin(canopy);
        canopyPanel = CanopyPanelBase.create(canopyModelBasin);
        ofNullable(canopyPanel).ifPresent(cp -> cp.addPropertyChangeListener(refreshListener));
    }

    @Override
    public void refreshComponents() {
        // When no supported canopy was found, an empty component array is shown instead of rows.
        setEditorComponents(ofNullable(canopyPanel).map(CanopyPanelBase::getEditorComponents).orElse(new Component[0]));
    }

    @Override
    public boolean commit() {
        // This writes every field of the child panel into its model; commit always reports
        // success, even when there is no panel.
        ofNullable(canopyPanel).ifPresent(CanopyPanelBase::apply);
        return true;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        clearCanopy();
        ofNullable(canopyModel).ifPresent(BasinListener::unregister);
    }

    /**
     * The child panel is disposed and detached, but the field keeps its reference until initCanopy
     * replaces it.
     */
    private void clearCanopy() {
        ofNullable(canopyPanel).ifPresent(CanopyPanelBase::dispose);
        ofNullable(canopyPanel).ifPresent(cp -> cp.removePropertyChangeListener(refreshListener));
    }

    // index 1 selects the first canopy of the element, any other index the second
    private MethodParameters selectCanopyBasin(int canopy) {
        BasinLink basinContext = getBasinLink();

        // A null basin link gives null for either index, which CanopyPanelBase.create turns into
        // no panel.
        return canopy == 1 ?
                ofNullable(basinContext).map(BasinLink::getFirstCanopy).orElse(null) :
                ofNullable(basinContext).map(BasinLink::getSecondCanopy).orElse(null);
    }

    private CanopyModel createModel() {
        return new CanopyModelImpl(this, getBasinLink());
    }
}
