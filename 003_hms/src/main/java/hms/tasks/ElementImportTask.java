/*
 * Imports one basin, meteorologic or control file into a project under a given name, choosing the
 * project import method by the integer kind. Returns 0 when the import yields a handle. Returns -1
 * when it yields null or when any throwable is caught, which goes to the error processor rather
 * than to the caller.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.util.concurrent.Callable;

/**
 * A task to import an HMS project basin, met, or control element file in the
 * background.
 */

public class ElementImportTask implements Callable
{

    /**
     * Left null unless setProject is called; importElement then takes the registry's current
     * project and keeps it for later calls.
     */
    private Project project;

    /** 0 for basin, 1 for meteorologic model, 2 for control */
    private int kind;

    private String path;

    private String name;

    private String description;

    public ElementImportTask( int kind, String path, String name )
    {
        this.project = null;
        this.kind = kind;
        this.path = path;
        this.name = name;
        this.description = "";
    }

    public void setProject(Project project)
    {
        this.project = project;
    }

    public Integer importElement()
        throws Exception
    {
        try {
            if (project == null) {
                project = ModelRegistry.getProject();
            }

            // A kind other than 0, 1 or 2 matches no branch, so nothing is imported and 0 is
            // returned.
            int result = 0;

            if (kind == 0) {
                BasinModel bp = project.importBasin(path, name);
                if (bp != null) {
                    result = 0;
                    // A description is written only when non-null and non-empty; the basin handle
                    // is acquired for that write and released after it.
                    if ((description != null) &&
                        (description.length() > 0)) {
                        bp.acquire().setDescription(description);
                        bp.release();
                    }
                } else {
                    result = -1;
                }
            } else if (kind == 1) {
                MetProxy mh = project.importMet(path, name);
                if (mh != null) {
                    result = 0;
                    if ((description != null) &&
                        (description.length() > 0)) {
                        mh.acquire().setDescription(description);
                        mh.release();
                    }
                } else {
                    result = -1;
                }
            } else if (kind == 2) {
                ControlHandle ch = project.importControl(path, name);
                if (ch != null) {
                    result = 0;
                    if ((description != null) &&
                        (description.length() > 0)) {
                        // The control handle takes the description directly, with no acquire and
                        // release step.
                        ch.setDescription(description);
                    }
                } else {
                    result = -1;
                }
            }

            return result;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }

        return -1;
    }

	@Override
	public Object call() throws Exception
	{
		return importElement();
	}
}

// end of file
