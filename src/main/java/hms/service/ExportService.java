package hms.service;

import hms.model.Project;

/**
 * The service that exports the open project's data to outside files. ModelRegistry builds it on first request with the project registered
 * at that moment and closes it (releaseProjectServices) when the project goes; a closed service
 * no longer holds its project.
 */
public class ExportService {
	private Project project;

	public ExportService(Project project) {
		this.project = project;
	}

	public void close() {
		project = null;
	}
}
