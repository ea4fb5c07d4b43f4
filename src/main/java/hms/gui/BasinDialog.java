package hms.gui;

import hms.model.element.ComponentType;

import java.awt.Frame;
import java.awt.Point;

/**
 * The compute window of one compute of a given kind (003's ProgressBatchTask opens one per compute
 * of a batch of mixed kinds, LocationDialogTask one for the current compute): a {@link DataDialog}
 * that belongs to its compute, so the dialog manager closes it with the project.
 */
public class BasinDialog extends DataDialog implements ProjectDialog {

    private final ComponentType type;

    public BasinDialog(Frame owner, ComponentType type, String name, Point location) {
        super(owner, name, null, location);
        this.type = type;
    }

    @Override
    public String getProjectName() {
        return getTitle();
    }

    @Override
    public ComponentType getProjectType() {
        return type;
    }

    @Override
    public void close() {
        closeDialog();
    }
}
