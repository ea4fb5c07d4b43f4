package hms.gui;

import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.ProjectManager;

class ProjectWatcher extends ProjectObserver
{
    public ProjectWatcher(Host controllerHost, ProjectManager pm) {
	super(pm);
	controller = controllerHost;
    }
    
    @Override
    public void clearController() {
	super.clearController();
	controller = null;
    }
    
    @Override
    public void onProjectChanged( Project project ) {
	// Once clearController has nulled the controller, later change events fall through to the
	// catch and are ignored.
	try {
	    controller.refresh();
	} catch ( NullPointerException e ) {
	    // controller has already been cleared
	}
    }
    
    private Host controller;
}
