/*
 * Relays basin name changes to InitialConditionsModel.setName, so the editor's name, and the
 * identifier from getModel, follow a rename.
 */
package hms.gui.basin;

import hms.model.AbortFlag;
import hms.model.AbstractParameterListener;

// Keeps the editor's name in step with the basin name.
class NameSyncModel extends AbstractParameterListener {
	final InitialConditionsModel owner;

	NameSyncModel(InitialConditionsModel cModel, AbortFlag a) {
		super(a);
		this.owner = cModel;
	}

	@Override
	public void onNameChanged(String oldName, String newName) {
		owner.setName(newName);
	}

} // end
