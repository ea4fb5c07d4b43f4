/*
 * Relays a ProjectManager's change notices to a Host, whose refresh runs on each project change;
 * clearController runs the superclass's version and then drops the host reference.
 */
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
	// Once clearController has nulled the controller, later change events are ignored.
	Host host = controller;
	if ( host != null ) {
	    host.refresh();
	}
    }
    
    private Host controller;
}
