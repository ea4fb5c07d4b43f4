/*
 * Empty callbacks for gage addition, gage removal and subbasin name change; subclasses override
 * the ones they need.
 */
package hms.model.basin;

import hms.model.BasinChangeListener;
import hms.model.data.GageRecord;

public class LandSurfacePointListener extends BasinChangeListener {

    public void onGageAdded(GageRecord gr) { }
    public void onGageRemoved(GageRecord gr) { }
    public void onNameChanged(String oldName) {}
}
