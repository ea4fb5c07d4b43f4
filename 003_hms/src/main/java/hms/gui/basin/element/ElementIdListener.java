/*
 * Keeps a BasinElementPanel's element name field in step with the model: when the Subbasin2
 * reports an id change, the new id is shown.
 */
package hms.gui.basin.element;

import hms.model.basin.Subbasin2;
import hms.model.basin.IdChangeListener;

class ElementIdListener extends IdChangeListener {

	final BasinElementPanel panel;
	
	ElementIdListener(BasinElementPanel panel, Subbasin2 basin) {
		super(basin);
		this.panel = panel;
	}

	/** {@inheritDoc} */
	@Override
	public void onIdChanged(final String oId, final String nId) {
		panel.elementNameField.setValue(nId);
	}

}
