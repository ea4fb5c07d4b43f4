package hms.gui.editor;

import hec.heclib.util.HecTime;
import hms.ParamRange;
import hms.model.basin.hydraulics.HydraulicsElement;
import hms.model.basin.hydraulics.HydraulicsListenerBase;
import hms.model.basin.hydraulics.HydraulicsParameterEvent;
import hms.model.basin.hydraulics.HydraulicsStructureEvent;

/**
 * Special listener for the Progression Curve Editor
 *
 */
class HydraulicsListener extends HydraulicsListenerBase {

    /**
     * The owning editor
     */
    final ProgressionCurveEditor owner;
    /**
     * Reference to the GUI component
     */
    private ProgressionCurveEditor editor;

    /**
     * Creates an instance of HydraulicsListener
     *
     * @param editor The editor for this listener to interact with
     */
    public HydraulicsListener(final ProgressionCurveEditor _owner, final ProgressionCurveEditor editor, final HydraulicsElement control) {
        super(control);
        owner = _owner;
        this.editor = editor;
    }

    /**
     * Releases resources
     */
    @Override
    public void dispose() {
        super.dispose();
        // Once editor is null, every later callback throws a NullPointerException. Each handler
        // catches it, so events that arrive after dispose are ignored.
        editor = null;
    }

    /**
     * When state changes, the editor is told to update itself.
     */
    @Override
    public void onStateChanged(boolean newState) {
        // The catch covers a disposed listener (editor is null). It also covers any
        // NullPointerException thrown inside the editor method. In both cases the event is dropped
        // without a refresh.
        try {
            editor.refreshHydraulicsState();
        } catch (NullPointerException e) {
            return;
        }
    }

    /**
     * This is notified when its parent (a Hydraulics Element) has a new element
     * added
     */
    @Override
    public void onElementAdded(ParamRange e) {
        try {
            editor.onHydraulicsElementAdded();
        } catch (NullPointerException npe) {
            return;
        }
    }

    /**
     * This is notified when its parent (a Hydraulics Element) has element
     * deleted
     */
    @Override
    public void onElementRemoved(ParamRange e) {
        try {
            editor.onHydraulicsElementRemoved();
        } catch (NullPointerException npe) {
            return;
        }
    }

    /**
     * This is notified when its parent (a Hydraulics Element) has one of its
     * elements updated
     */
    @Override
    public void onElementUpdated(ParamRange e) {

        try {
            editor.onHydraulicsElementUpdated();
        } catch (NullPointerException npe) {
            return;
        }

    }

    /**
     * This is notified when its parent (a Hydraulics Element) has its name
     * changed
     */
    @Override
    public void onNameChanged(String newName) {

        try {
            // Name, parameter and structure changes call the editor's refresh methods with false.
            // The event arguments are never forwarded to the editor.
            editor.refreshName(false);
        } catch (NullPointerException npe) {
            return;
        }

    }

    /**
     * This is notified when its parent (a Hydraulics Element) has parameters
     * changed
     */
    @Override
    public void onParameterChanged(HydraulicsParameterEvent hparameterEvent) {

        try {
            editor.refreshParameters(false);
        } catch (NullPointerException npe) {
            return;
        }

    }

    /**
     * The remaining events each map to one editor callback and use the same null guard. The
     * ModelChangeEvent argument is not used.
     */
    @Override
    public void onElementMoved(ParamRange e) {
        try {
            editor.onHydraulicsElementMoved();
        } catch (NullPointerException npe) {
            return;
        }
    }

    @Override
    public void onElementEnabled(ParamRange e) {
        try {
            editor.onHydraulicsElementEnabled();
        } catch (NullPointerException npe) {
            return;
        }

    }

    @Override
    public void onElementDisabled(ParamRange e) {
        try {
            editor.onHydraulicsElementDisabled();
        } catch (NullPointerException npe) {
            return;
        }
    }

    @Override
    public void onElementLocked(ParamRange e) {
        try {
            editor.onHydraulicsElementLocked();
        } catch (NullPointerException npe) {
            return;
        }
    }

    /**
     * The HecTime argument is discarded; only the fact of a time change reaches the editor.
     */
    @Override
    public void onTimeChanged(HecTime e) {

        try {
            editor.onHydraulicsTimeChanged();
        } catch (NullPointerException npe) {
            return;
        }

    }

    @Override
    public void onStructureChanged(HydraulicsStructureEvent hsEvent) {

        try {
            editor.refreshStructure(false);
        } catch (NullPointerException npe) {
            return;
        }

    }

    @Override
    public void onElementReset(ParamRange e) {

        try {
            editor.onHydraulicsElementReset();
        } catch (NullPointerException npe) {
            return;
        }

    }

}
