package hms.gui.actions2;

import hms.model.ModelCategory;

/**
 * A Parameters menu item of one method (a loss, transform, routing ... method): it opens the
 * editor of the current basin's or met model's parameters of that method. The main window builds
 * its method items under this name; the work is EditElementAction's.
 */
class SetMethodAction extends EditElementAction {

	SetMethodAction(String name, ModelCategory method) {
		super(name, method);
	}
}
