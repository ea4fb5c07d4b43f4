package hms.service;

import hms.model.Project;

/**
 * The service that serves the open project's basin maps. ModelRegistry builds it on first request with the project registered
 * at that moment and closes it (releaseProjectServices) when the project goes; a closed service
 * no longer holds its project.
 */
public class MapService {
	private Project project;

	public MapService(Project project) {
		this.project = project;
	}

	public void close() {
		project = null;
	}
}
