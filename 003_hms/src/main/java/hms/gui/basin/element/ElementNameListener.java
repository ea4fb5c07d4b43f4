/*
 * Mirrors name changes reported by the Basin into the panel's basin name field, so the displayed
 * basin name follows the model.
 */
package hms.gui.basin.element;

import hms.model.basin.Basin;
import hms.model.basin.ListenerBase;

class ElementNameListener extends ListenerBase {

	final BasinElementPanel panel;
	
	ElementNameListener(BasinElementPanel panel, Basin component) {
		super(component);
		this.panel = panel;
	}
	
	/** {@inheritDoc} */
	@Override
	public void onNameChanged(final String name) {
		panel.basinNameField.setValue(name);
	}

}
