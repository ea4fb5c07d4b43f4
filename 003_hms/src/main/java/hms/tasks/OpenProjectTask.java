/*
 * Opens a project on a worker thread through the ProjectManager from Hms.hmsEngine(). When a
 * Project comes back it is registered and the manager's values are saved. The method returns 0 on
 * success and -1 on a null project or any throwable.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class OpenProjectTask implements Callable {

	private String projectName;
	private String directory;
	private String description;
	private File file = null;
	private HashMap<String, String> options;

	public OpenProjectTask(File file, HashMap<String, String> options) {
		this.file = file;
		this.options = options;
	}

	public Integer openProject() throws Exception {
		try {
			Project obj = null;
			ProjectManager projectManager = Hms.hmsEngine();
			if (file != null) {
				// A non-null file selects the file-based openProject, which is passed the options
				// map.
				obj = projectManager.openProject(file, this.options);
			} else {
				obj = projectManager.openProject(projectName, directory, description, options);
			}

			if (obj != null) {

				// These run only after a project object came back. A null result returns -1 and
				// skips both.
				projectManager.addProject();
				projectManager.saveValues();

				return 0;
			} else {
				return -1;
			}
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return openProject();
	}
}
