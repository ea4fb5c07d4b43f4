package hms.model.met.frequency;

import hms.model.met.MetComponent;

/**
 * Base of the components attached to a depth-area reduction; the reduction tells its attached
 * TableNameListeners when its table name changes.
 */
public class ReductionChild extends MetComponent {

    public ReductionChild(Object reduction) {
        super(reduction);
    }
}
