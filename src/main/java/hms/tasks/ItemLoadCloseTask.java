package hms.tasks;

import hms.model.element.ComponentType;

/**
 * Computes one forecast alternative of a batch (DeleteItemsTask) after its compute window opened;
 * a negative result makes the batch close that window.
 */
public class ItemLoadCloseTask extends ProjectTaskAction {

    public ItemLoadCloseTask(String name) {
        super(ComponentType.FORECAST.name(), name, name, false);
    }
}
