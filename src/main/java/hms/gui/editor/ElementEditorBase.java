package hms.gui.editor;

import hms.ModelEvent;
import hms.ObjectType;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin2;

import hms.gui.editors.BasinPanelBase;

import javax.swing.JLabel;

/**
 * The base of the element editor tabs of the diversion and 2D compute settings editors. It holds
 * the element and its basin; 001's BasinPanelBase builds the header row (basin name caption, basin
 * name, and an invisible button that keeps the third column) that a tab adds first to its layout
 * and keeps the basin name current. It carries the {@code disposed} flag that the tab's queued
 * updates check.
 * <p>
 * The tabs name their steps differently: the change check hasChanges or handleModelEvent
 * (CHECK_MODIFIED), the write save or applyChanges, the rename notice applyName or elementRenamed,
 * the building of the view buildUi or setupView. Each name passes to the other, so either
 * reaches the tab's own.
 */
@SuppressWarnings("serial")
public abstract class ElementEditorBase extends BasinPanelBase {

    /** The element the tab edits. */
    protected final BasinElement2 basinElement;

    /** The element, when it is a subbasin (null otherwise). */
    protected final Subbasin2 element;

    /** The same basin, as the compute settings tab names it. */
    protected final Basin environment;

    /** Set by the tab's dispose; updates queued before it do nothing once it is set. */
    public boolean disposed;

    protected JLabel headerCaption;
    protected JLabel headerValue;

    protected ElementEditorBase(BasinElement2 element, Basin basin) {
        super(element, basin);
        this.basinElement = element;
        this.element = element instanceof Subbasin2 subbasin ? subbasin : null;
        this.environment = basin;
    }

    /** Builds the header row: the basin name caption and the basin name, in bold. */
    @Override
    public void buildUi() {
        super.buildUi();
        headerCaption = captionLabel;
        headerValue = valueLabel;
    }

    public void setupView() {
        buildUi();
    }

    /** True when the tab's fields for the object type differ from the model. */
    public boolean hasChanges(ObjectType type) {
        return false;
    }

    /** Answers CHECK_MODIFIED with whether the basin fields changed; other events are not handled. */
    public boolean handleModelEvent(ModelEvent event) {
        return event == ModelEvent.CHECK_MODIFIED && hasChanges(ObjectType.BASIN);
    }

    /** Writes the fields to the model; true when done. */
    public boolean applyChanges() {
        return save();
    }

    /** The last of the write names; a tab with no fields writes nothing. */
    public boolean save() {
        return true;
    }

    /** The element was renamed; the tab shows the new name. */
    public void elementRenamed(String name) {
        applyName(name);
    }

    @Override
    public void applyName(String name) {
    }

    /** Loads the fields again from the model. */
    public void refresh() {
    }
}
