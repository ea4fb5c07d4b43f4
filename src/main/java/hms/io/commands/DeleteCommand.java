package hms.io.commands;

import hms.copy.BasinElementRemoveTask;
import hms.model.basin.BasinElement;
import hms.model.data.ModelRegistry;
import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit > Delete (and the delete half of Cut): the elements added by name are removed from the
 * current basin model in one run, as BasinElementRemoveTask does, under the name the main window
 * runs it by.
 */
public class DeleteCommand extends BasinElementRemoveTask {

	public DeleteCommand() {
		super();
	}

	private final List<String> removed = new ArrayList<>();

	public void addElement(String name) {
		addName(name);
		removed.add(name);
	}

	/** The removed elements leave the selection (Edit > Paste after a Cut pastes only with none selected). */
	@Override
	public Integer execute() throws Exception {
		Integer result = super.execute();
		List<BasinElement> kept = new ArrayList<>();
		for (BasinElement element : ModelRegistry.getSelectedElements()) {
			if (!removed.contains(element.getName())) {
				kept.add(element);
			}
		}
		SwingUtilities.invokeLater(() -> ModelRegistry.setSelection(kept, DeleteCommand.class));
		return result;
	}
}
