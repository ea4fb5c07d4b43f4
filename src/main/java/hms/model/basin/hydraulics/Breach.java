package hms.model.basin.hydraulics;

import hms.model.basin.BasinElement2;

/**
 * A dam breach of a reservoir (an overtop or a piping breach), as the reservoir's listeners are
 * told of one (handleBreach).
 */
public abstract class Breach extends HydraulicStructure {

    protected Breach(StructureType type, BasinElement2 element) {
        super(type, element);
    }
}
