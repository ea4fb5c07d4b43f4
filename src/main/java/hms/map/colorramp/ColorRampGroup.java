package hms.map.colorramp;

import java.util.ArrayList;
import java.util.List;

/** The ramp files chosen in the color ramp dialog during the session, most recent last. */
public class ColorRampGroup {

    private static final ColorRampGroup INSTANCE = new ColorRampGroup();

    private final List<String> paths = new ArrayList<>();

    public static ColorRampGroup getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String path) {
        paths.remove(path);
        paths.add(path);
    }

    public synchronized List<String> getPaths() {
        return new ArrayList<>(paths);
    }
}
