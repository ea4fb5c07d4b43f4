package hms.io.commands;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

/**
 * Edit > Paste of the basin elements on the project's element clipboard (put there by
 * CopyCommand) into the basin, at the given point. The project can be given with setProject;
 * otherwise the current one is taken from ModelRegistry on execute.
 */
public class PasteCommand implements Callable {

	private final Basin basin;
	private final double x;
	private final double y;
	private Project project;

	public PasteCommand(Basin basin, double x, double y) {
		this.basin = basin;
		this.x = x;
		this.y = y;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	/** @return How many elements were pasted, or -1 if an error occurred. */
	public Integer execute() throws Exception {
		try {
			if (project == null) {
				project = ModelRegistry.getProject();
			}
			return project.pasteElementClipboard(basin, x, y);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
		}
		return -1;
	}

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
