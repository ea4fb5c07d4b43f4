/*
 * Listener for one project that adds empty hooks on top of those of ModelListener. The hooks cover
 * data, data item, met source, basin, series, time zone, value, string and string-pair events.
 * Every default does nothing, so a notification a subclass does not override is simply ignored.
 * Subclasses override only the callbacks they need.
 */
package hms.model;

import hms.model.basin.BasinModel;
import hms.model.ModelComponent;
import hms.model.data.DataSourceItem;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;
import hms.model.project.ProjectSettings;

import java.util.TimeZone;

public class ProjectAdapter extends ModelListener
{
    public ProjectAdapter(ModelComponent project)
    {
        // Hands the project to ModelListener and keeps nothing itself, so this class has no state
        // of its own.
        super(project);
    }

    @Override
    public void detach()
    {
        // Adds nothing to the inherited detach; a subclass that extends it still reaches the
        // parent through super.
        super.detach();
    }

    public void onStringPairUpdated(String name, String value) {}

    public void onDataChanged(ModelComponent comp, boolean isMajorChange) {}

    public void onDataItemChanged(DataSourceItem item, boolean isMajorChange) {}

    public void onMetSourceChanged(MetProxy proxy) {}

    public void onBasinChanged(BasinModel basin) {}

    public void onSeriesUpdated(ProjectSettings set) {}

    public void onSeriesRemoved(ProjectSettings set) {}

    public void onSeriesAdded(ProjectSettings set) {}

    public void onSeriesSelected(ProjectSettings set) {}

    public void onTimeZoneChanged(TimeZone timeZone) {}

    public void onValueChanged(double num, int channel) {}

    public void onStringUpdated(String label) {}

    public void onStringSelected(String label) {}
    
    public void onPairChanged(String label, String pair) {}
    
	public void onStringCleared(String key)	{}

    public void onStringAdded(String key) {}

    public void onStringDeleted(String key) {}

    public void onStringChanged(String key) {}

	public void onStringPairSet(String key, String value) {}

    public void onStringPairRemoved(String key, String value) {}

	public void onStringPairAdded(String key, String value) {}

    public void basinOpened(BasinModel basin) {}
    public void basinRenamed(String oldName, String newName) {}
    public void basinClosed(String basinName) {}
    public void metOpened(MetProxy met) {}
    public void metRenamed(String oldName, String newName) {}
    public void metClosed(String metName) {}
    public void controlOpened(ControlHandle control) {}
    public void controlRenamed(String oldName, String newName) {}
    public void controlClosed(ControlHandle control) {}
    public void controlRemoved(String controlName) {}
}
