/*
 * Renames a project on a worker thread and returns the state reported by
 * ProjectManager.renameProject. Any throwable is passed to ErrorProcessor and turned into -1.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.ProjectManager;

import java.util.concurrent.Callable;

public class RenameProjectTask implements Callable {

	private String projectName;
	private String newName;
	private String location;

	public RenameProjectTask(String projectName, String newName, String location) {
		this.projectName = projectName;
		this.newName = newName;
		this.location = location;
	}

	public Integer renameProject2() throws Exception {

		try {
			Integer state;
			ProjectManager projectManager = Hms.hmsEngine();
			state = projectManager.renameProject(projectName, newName, location);
			// This state is passed through unchanged, so its meaning is defined by renameProject.
			return state;
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return renameProject2();
	}
}
