package hms.service;

import hms.model.Project;

/**
 * The service that serves the open project's gage (time-series) data. ModelRegistry builds it on first request with the project registered
 * at that moment and closes it (releaseProjectServices) when the project goes; a closed service
 * no longer holds its project.
 */
public class GageService {
	private Project project;

	public GageService(Project project) {
		this.project = project;
	}

	public void close() {
		project = null;
	}
}
