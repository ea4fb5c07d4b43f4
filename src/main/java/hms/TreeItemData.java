package hms;

import hms.model.project.NamedItem;

/**
 * The user object of a node of the compute tree: the kind of compute (RUN, TRIAL, FORECAST,
 * DEPTH_AREA ...) as a ModelEvent, read through getEvent(), and its name, read through getItem().
 */
public class TreeItemData extends TreeNodeData {

    public TreeItemData(ModelEvent event, String name) {
        super(event, item(name));
    }

    private static NamedItem item(String name) {
        NamedItem item = new NamedItem();
        item.setName(name);
        return item;
    }
}
