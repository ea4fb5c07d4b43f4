package hms;

import javax.swing.JLabel;

import hms.model.project.NamedItem;

/**
 * The user object of a project explorer node: the item the node stands for, what kind of node it
 * is, the label it shows and whether it is selected (checked). The kind is given as an
 * {@link ObjectType}, a {@link Category} or a {@link NodeEvent}, whichever the explorer uses; a
 * category is also known from an object type of the same name.
 */
public class TreeNodeData {

    /**
     * A kind of node that getEvent() hands out: the component tree's NodeEvent or the compute
     * tree's ModelEvent.
     */
    public interface Kind {
        /** Whether this is the given kind. */
        boolean includes(Kind other);
    }

    private final Object kind;
    private final NamedItem item;
    private final JLabel label;
    private boolean selected;

    /** The node data of an item of the given kind. */
    public TreeNodeData(Object kind, NamedItem item) {
        this.kind = kind;
        this.item = item;
        this.label = new JLabel(item == null ? "" : item.getName());
    }

    /** A copy, standing for the same item. */
    public TreeNodeData(TreeNodeData other) {
        this.kind = other.kind;
        this.item = other.item;
        this.label = new JLabel(other.label.getText(), other.label.getIcon(), other.label.getHorizontalAlignment());
        this.selected = other.selected;
    }

    public NamedItem getItem() {
        return item;
    }

    /** The kind of object, when given as one. */
    public ObjectType getType() {
        return kind instanceof ObjectType t ? t : null;
    }

    /** The explorer category: as given, or the one named as the object type; else null. */
    public Category getCategory() {
        if (kind instanceof Category c) {
            return c;
        }
        if (kind instanceof Enum<?> e) {
            // the compute kinds whose ModelEvent is named otherwise than their category
            String name = switch (kind instanceof ModelEvent m ? m : ModelEvent.CHANGED) {
                case TRIAL -> Category.OPTIMIZATION_TRIAL.name();
                case DEPTH_AREA -> Category.DEPTH_AREA_ANALYSIS.name();
                case FORECAST -> Category.FORECAST_ALTERNATIVE.name();
                case MET_MODEL -> Category.MET.name();
                default -> e.name();
            };
            for (Category c : Category.values()) {
                if (c.name().equals(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * The kind of node when given as an event: a NodeEvent (nodes of the component tree) or a
     * ModelEvent (computes); null for a kind given otherwise. The caller names which one it reads.
     */
    @SuppressWarnings("unchecked")
    public <E extends Enum<E> & Kind> E getEvent() {
        return kind instanceof Kind ? (E) kind : null;
    }

    /** The label the node shows. */
    public JLabel getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return item == null ? label.getText() : item.getName();
    }
}
