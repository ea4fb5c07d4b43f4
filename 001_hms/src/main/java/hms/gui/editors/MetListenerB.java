/*
 * Refreshes the area, precipitation-depth and area-dependent labels of a HypotheticalStormPanel
 * whenever the met model reports an index change. The index value itself is ignored, and release
 * detaches the listener and clears the panel.
 */
package hms.gui.editors;

import hms.model.met.MetListener;
import hms.model.met.MetModel;

/**
 * A class to implement watching for index changes in the met model
 */
class MetListenerB extends MetListener
{
	private HypotheticalStormPanel target;
	
	public MetListenerB( HypotheticalStormPanel parent, MetModel instance )
	{
		super(instance);
		target=parent;
	}
	
	@Override
	public void release()
	{
		super.release();
		target=null;
	}

	@Override
	public void onIndexChanged(int index) {
		try {
			target.updateAreaLabel();
			target.updatePrecipDepthLabel();
			target.refreshAreaDependentLabels();
		} catch (NullPointerException ex) { /* component disposed */ }
	}
}
