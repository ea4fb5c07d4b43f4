package hms.model.project;

import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A simulation run as the project's run file lists it: a "Run:" block of the run's name and its
 * properties. The block written is the one of the project's run of that name as it is now (its
 * components, files and output selection).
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

    /** Writes the block of the project's run of this name; nothing when the project has no such run (deleted or renamed). */
    public void write(PrintWriter writer) {
        Project project = ModelRegistry.getCurrentProject();
        Run run = project == null ? null : project.getRunManager().getRun(name);
        if (run != null) {
            run.writeRun(writer);
        }
    }
}
