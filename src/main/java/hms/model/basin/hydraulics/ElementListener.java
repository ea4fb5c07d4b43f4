package hms.model.basin.hydraulics;

/**
 * Watches a general outlet (StructureElement): the choice of its minimum or maximum discharge
 * table changed. Subclasses override the callbacks they need.
 */
public abstract class ElementListener extends HydraulicsListener {

    protected ElementListener(StructureElement element) {
        super(element);
    }

    public void updateMinTable() {
    }

    public void updateMaxTable() {
    }
}
