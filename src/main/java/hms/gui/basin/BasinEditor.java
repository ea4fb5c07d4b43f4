package hms.gui.basin;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.elements.ElementList;

/**
 * An editor of one view of a subbasin's kinematic wave transform (viewId numbers the channels as
 * the tabs do: 1 the subcollector, 2 the collector, 3 the main channel), as its listeners
 * (BasinEditorListener on the basin, DataTableListener on the cross-section tables) and its
 * CrossSectionUpdater refresh it. A concrete editor fills in the refreshes; no editor of the
 * program is one yet.
 */
abstract class BasinEditor {
    /** The view (channel) this editor shows. */
    int viewId;
    /** Set once the editor is closed; queued updaters then do nothing. */
    boolean disposed;
    /** The channels of the transform edited. */
    ElementList reach;
    /** The distance-elevation table an eight-point channel takes, or None. */
    SearchableComboBox<String> crossSectionBox;

    abstract void clearLayout();

    abstract void resetLayout();

    abstract void updateComponents(boolean modified);

    abstract void updateGeometry(boolean modified);

    abstract void updateGeometryType(boolean modified);

    abstract void updateSimulationMethods(boolean modified);

    abstract void updateDiscretization(boolean modified);

    abstract void updateEtMethod(boolean modified);

    abstract void updateEtParameters(boolean modified);

    abstract void updateEtEditor(boolean modified);

    abstract void updateControlSpecifications(boolean modified);

    abstract void updateTimeSeries(boolean modified);

    /** Refreshes the list of distance-elevation tables of the cross-section box. */
    abstract void updateTables(boolean modified);
}
