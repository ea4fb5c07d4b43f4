package hms.gui.basin;

import java.util.logging.Level;
import java.util.logging.Logger;
import hms.ParamRange;

/**
 * Listens to components of the basin file and updates the
 * basin editor.
 */
class BasinEditorListener extends hms.model.basin.core.BasinListener {
	/** The basin editor we're going to update. */
	private BasinEditor editor;
    final BasinEditor owner;

	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param j the editor
	 * @param b the editor to update
	 * @param basin1 the basin
	 */
	public BasinEditorListener(BasinEditor j, BasinEditor b, hms.model.basin.core.BasinModel basin1) {
        owner = j;
		super(basin1);
		editor = b;
	}

	/**
	 * Clears this listener.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Once this is null, every callback below throws a NullPointerException that is caught and
		// logged as a warning.
		editor = null;
	}
	/**
	 * Notifies the editor to update the geometry.
	 * 
	 * @param wantsGeometry parameter added but not used
	 */
	@Override
	public void geometryRequiredChanged(boolean wantsGeometry) {
		try {
			// The flag is ignored, and the editor takes its state from the model itself.
			editor.updateGeometry(false);
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}


	/**
	 * Refreshes the editor when the simulation methods change.
	 * 
	 * @param wantL parameter added but not used
	 */
	@Override
	public void simulationMethodChanged(boolean wantL) {
		try {
			editor.updateSimulationMethods(false);
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Refreshes the editor upon name change.
	 * 
	 * @param text parameter added but not used
	 */
	@Override
	public void nameChanged(String text) {
		try {
			editor.updateComponents(false);
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Notifies the editor to update the discretization.
	 * 
	 * @param quantity parameter added but not used
	 */
	@Override
	public void quantityAdded(ParamRange quantity) {
		try {
			// Adding, removing and changing a quantity all run the same discretization refresh.
			editor.updateDiscretization(false);
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Notifies the editor to update the discretization.
	 * 
	 * @param quantity parameter added but not used
	 */
	@Override
	public void quantityRemoved(ParamRange quantity) {
		try {
			editor.updateDiscretization(false);
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Notifies the editor to update the discretization.
	 * 
	 * @param quantity parameter added but not used
	 */
	@Override
	public void quantityChanged(ParamRange quantity) {
		try {
			editor.updateDiscretization(false);
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}

	/**
	 * Notifies the editor to change the selected view.
	 * 
	 * @param i the viewID to change to
	 */
	@Override
	public void viewChanged(int i) {
		try {
			// Only changes to the view that owner shows are applied. Events for other view ids are
			// ignored.
			if (i == owner.viewId) {
				// reset layout
				editor.clearLayout();
				// The layout is cleared and then reset before anything is filled in. The ET method
				// is updated before its parameters and editor.
				editor.resetLayout();
				
				// set ET method
				editor.updateEtMethod(false);
				editor.updateEtParameters(false);
				editor.updateEtEditor(false);
				
				// model components
				editor.updateComponents(false);
				
				// All of these steps share one catch, so a NullPointerException in any of them
				// skips every step after it.
				editor.updateGeometryType(false);
				
				editor.updateDiscretization(false);
				
				// update the control specifications
				editor.updateControlSpecifications(false);
				
				// update the time series
				editor.updateTimeSeries(false);
			}
		} catch (NullPointerException e) {
			Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
		}
	}
}
