package hms.service;

import hms.model.Project;

/**
 * The service that imports outside files into the open project. ModelRegistry builds it on first request with the project registered
 * at that moment and closes it (releaseProjectServices) when the project goes; a closed service
 * no longer holds its project.
 */
public class ImportService {
	private Project project;

	public ImportService(Project project) {
		this.project = project;
	}

	public void close() {
		project = null;
	}
}
