package hms.model.basin.subbasin;

import hms.model.basin.BasinElement2;

/**
 * A subbasin as the listeners on its runoff methods see it: the element (whose basin it belongs
 * to) and its id, the element's current name.
 */
public class RoutingComponent {

    private final BasinElement2 element;

    public RoutingComponent(BasinElement2 element) {
        this.element = element;
    }

    public BasinElement2 getElement() {
        return element;
    }

    public String getElementId() {
        return element.getName();
    }
}
