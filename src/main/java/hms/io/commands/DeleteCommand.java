package hms.io.commands;

import hms.copy.BasinElementRemoveTask;

/**
 * Edit > Delete (and the delete half of Cut): the elements added by name are removed from the
 * current basin model in one run, as BasinElementRemoveTask does, under the name the main window
 * runs it by.
 */
public class DeleteCommand extends BasinElementRemoveTask {

	public DeleteCommand() {
		super();
	}

	public void addElement(String name) {
		addName(name);
	}
}
