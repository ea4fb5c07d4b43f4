/*
 * Keeps a list of child elements, guarded by locking on the list itself, and releases them by
 * detaching each one.
 */
package hms.model.basin;

import hms.model.element.ModelContainer;

import java.util.ArrayList;
import java.util.List;

public class ChildContainer {
    private List children;
    private ModelContainer model;

    protected void removeChild(ChildElement obj) {
        synchronized (this.children) {
            this.children.remove(obj);
        }
    }

    public void release() {
        this.model = null;
        if (this.children != null) {
            // Iterates a copy because each detach calls removeChild, which would otherwise change
            // the list mid-loop.
            for (ChildElement child : (List<ChildElement>) this.copyChildren())
                child.detach();
            this.children.clear();
        }
    }

    private List copyChildren() {
        synchronized (this.children) {
            return new ArrayList(this.children);
        }
    }
}
