package hms.model.project;

import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A simulation run as the project's run file holds it: a "Run:" block of the run's name and its
 * properties (the components it joins, its files, whether it is the primary run), kept in the
 * order read and written back the same way.
 */
public class RunEntry {

    private static final String PRIMARY = "Primary";

    private final String name;

    private final Map<String, String> properties = new LinkedHashMap<>();

    public RunEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether the run is the primary run ("Primary: Yes"). */
    public boolean isPrimary() {
        return "Yes".equalsIgnoreCase(properties.get(PRIMARY));
    }

    /**
     * Takes the properties of the run's block that no reader has taken, as written (the caller
     * gives the file separator of the running system the block is read on).
     */
    public void read(List<PropertyEntry> block, String fileSeparator) {
        for (PropertyEntry entry : block) {
            if (entry.processed || entry.key.equalsIgnoreCase("End")) {
                continue;
            }
            properties.put(entry.key, entry.value);
            entry.processed = true;
        }
    }

    public void write(PrintWriter writer) {
        writer.println("Run: " + name);
        for (Map.Entry<String, String> property : properties.entrySet()) {
            writer.println("     " + property.getKey() + ": " + property.getValue());
        }
        writer.println("End:");
        writer.println();
    }
}
