/*
 * Detach removes the element from its parent, if set, then clears its group.
 */
package hms.model.basin;

public class ChildElement {
    ChildContainer parent;
    Basin group;

    public void detach() {
        try {
            this.parent.removeChild(this);
            this.parent = null;
        } catch (NullPointerException ex) {}
        this.group = null;
    }
}
