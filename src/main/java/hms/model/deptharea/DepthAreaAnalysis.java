package hms.model.deptharea;

/**
 * One depth-area analysis of the project: its name, the id the manager gave it, the path of its
 * file, whether it is active, and its settings record (PatternRecord).
 */
public class DepthAreaAnalysis {

    private String name;
    private final int id;
    private String path = "";
    private boolean active;
    private final PatternRecord record = new PatternRecord();

    DepthAreaAnalysis(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public boolean isActive() {
        return active;
    }

    /** Makes the analysis active or not; 0, the change always applies. */
    public int setActive(boolean active) {
        this.active = active;
        return 0;
    }

    /** The analysis's settings record. */
    public PatternRecord getRecord() {
        return record;
    }
}
