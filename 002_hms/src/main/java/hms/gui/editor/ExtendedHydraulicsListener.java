package hms.gui.editor;

import hec.heclib.util.HecTime;
import hms.ParamRange;
import hms.model.basin.hydraulics.ExtendedHydraulicsElement;
import hms.model.basin.hydraulics.ExtendedHydraulicsListenerBase;
import hms.model.basin.hydraulics.HydraulicsParameterEvent;
import hms.model.basin.hydraulics.HydraulicsStructureEvent;

/**
 * Counterpart of HydraulicsListener for ExtendedHydraulicsElement controls. Most events go to the
 * editor's Extended-prefixed callbacks. Name, parameter and structure changes share the same
 * refresh methods as HydraulicsListener. This listener also handles activation and deactivation.
 */
class ExtendedHydraulicsListener extends ExtendedHydraulicsListenerBase {

    /**
     * The owning editor
     */
    final ProgressionCurveEditor owner;
    /**
     * Reference to the GUI component
     */
    private ProgressionCurveEditor editor;

    /**
     * Creates an instance of ExtendedHydraulicsListener
     *
     * @param editor The editor for this listener to interact with
     */
    public ExtendedHydraulicsListener(final ProgressionCurveEditor _owner, final ProgressionCurveEditor editor, final ExtendedHydraulicsElement control) {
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
        // Catches the NullPointerException from a disposed listener and any thrown inside the
        // editor call. The event is then dropped without a refresh.
        try {
            editor.refreshExtendedHydraulicsState();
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
            editor.onExtendedElementAdded();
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
            editor.onExtendedElementRemoved();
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
            editor.onExtendedElementUpdated();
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
            // refreshName, refreshParameters and refreshStructure are the same editor methods
            // HydraulicsListener calls. Both kinds of control therefore trigger the same refresh,
            // always with false.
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

    @Override
    public void onElementMoved(ParamRange e) {
        try {
            editor.onExtendedElementMoved();
        } catch (NullPointerException npe) {
            return;
        }
    }

    @Override
    public void onElementEnabled(ParamRange e) {
        try {
            editor.onExtendedElementEnabled();
        } catch (NullPointerException npe) {
            return;
        }
    }

    @Override
    public void onElementDisabled(ParamRange e) {
        try {
            editor.onExtendedElementDisabled();
        } catch (NullPointerException npe) {
            return;
        }
    }

    @Override
    public void onElementLocked(ParamRange e) {
        try {
            editor.onExtendedElementLocked();
        } catch (NullPointerException npe) {
            return;
        }
    }

    /**
     * Only this listener handles activation and deactivation; HydraulicsListener has no such
     * callbacks.
     */
    @Override
    public void onElementActivated(ParamRange e) {
        try {
            editor.onExtendedElementActivated();
        } catch (NullPointerException npe) {
            return;
        }

    }

    @Override
    public void onElementDeactivated(ParamRange e) {
        try {
            editor.onExtendedElementDeactivated();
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
            editor.onExtendedTimeChanged();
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
            editor.onExtendedElementReset();
        } catch (NullPointerException npe) {
            return;
        }
    }
}
