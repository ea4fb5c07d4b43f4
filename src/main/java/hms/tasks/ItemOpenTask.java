package hms.tasks;

import hms.model.element.ComponentType;

/**
 * Readies one forecast alternative of a batch (DeleteItemsTask) before its compute window opens:
 * 0 when the project holds it, -1 otherwise.
 */
public class ItemOpenTask extends BasinTaskAction {

    public ItemOpenTask(String name) {
        super(ComponentType.FORECAST.name(), name);
    }
}
