package hms.model.met;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A component attached to a met method (a grid wind controller, a grid temperature or dew point
 * method, a hypothetical storm ...). Making one attaches it to its method and release detaches
 * it; a method lists its attached components through componentsOf and tells those of the
 * matching subclass about grid name, disaggregation or storm changes.
 */
public class MetComponent {
    private static final Map<Object, List<MetComponent>> ATTACHED = new WeakHashMap<>();

    private WeakReference<Object> method;

    public MetComponent(Object method) {
        this.method = method == null ? null : new WeakReference<>(method);
        if (method != null) {
            synchronized (ATTACHED) {
                ATTACHED.computeIfAbsent(method, m -> new ArrayList<>()).add(this);
            }
        }
    }

    /** The met method this component belongs to, or null once released. */
    public Object getMethod() {
        return method == null ? null : method.get();
    }

    /** Detaches this component from its method; later calls do nothing. */
    public void release() {
        Object m = method == null ? null : method.get();
        if (m != null) {
            synchronized (ATTACHED) {
                List<MetComponent> list = ATTACHED.get(m);
                if (list != null) {
                    list.remove(this);
                    if (list.isEmpty()) {
                        ATTACHED.remove(m);
                    }
                }
            }
        }
        method = null;
    }

    /** The components attached to a method, in the order they were made (a copy). */
    public static List<MetComponent> componentsOf(Object method) {
        synchronized (ATTACHED) {
            List<MetComponent> list = ATTACHED.get(method);
            return list == null ? Collections.emptyList() : new ArrayList<>(list);
        }
    }
}
