/*
 * Attaches to the given model settings through the superclass constructor and holds a panel
 * reference; detach runs the superclass detach and then clears that reference.
 */
package hms.gui.editor;

import hms.model.basin.mesh.MeshElement;
import hms.model.basin.mesh.TwoDModel;

class ComputeSettingsListener extends MeshElement {

	private ComputeSettingsPanel panel;

    public ComputeSettingsListener(ComputeSettingsPanel panel, ComputeSettingsPanel model, TwoDModel settings) {
    	
    	super(settings);    	
    	this.panel = model;
    }

	@Override
	public void detach(){
        super.detach();
        panel = null;
    }

}
