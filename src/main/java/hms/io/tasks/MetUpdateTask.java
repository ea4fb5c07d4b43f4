package hms.io.tasks;

import java.util.Map;

import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.met.MetProxy;

/**
 * Tells the views of the named met models of the open project that the models changed (after the
 * auto-forecast import rebuilt them), so open editors and the explorer show them again. The map is
 * keyed by met model name; a name the project does not have is skipped.
 */
public class MetUpdateTask implements Runnable
{
    private final Map<String, String> metNames;

    public MetUpdateTask( Map<String, String> metNames )
    {
	this.metNames = metNames;
    }

    @Override
    public void run()
    {
	Project project = ModelRegistry.getProject();
	if ( project == null )
	    return;
	for ( String name : metNames.keySet() )
	{
	    MetProxy proxy = project.getMetProxy( name );
	    if ( proxy != null )
		proxy.update();
	}
    }
}
