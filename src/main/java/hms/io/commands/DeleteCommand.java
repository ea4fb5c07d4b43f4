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

	private final java.util.List<String> removed = new java.util.ArrayList<>();

	public void addElement(String name) {
		addName(name);
		removed.add(name);
	}

	/** The removed elements leave the selection (Edit > Paste after a Cut pastes only with none selected). */
	@Override
	public Integer execute() throws Exception {
		Integer result = super.execute();
		java.util.List<hms.model.basin.BasinElement> kept = new java.util.ArrayList<>();
		for (hms.model.basin.BasinElement element : hms.model.data.ModelRegistry.getSelectedElements()) {
			if (!removed.contains(element.getName())) {
				kept.add(element);
			}
		}
		javax.swing.SwingUtilities.invokeLater(() -> hms.model.data.ModelRegistry.setSelection(kept, DeleteCommand.class));
		return result;
	}
}
