package hms.model.element;

/**
 * One entry of the recently opened projects (File menu): the project's name and the path of its
 * project file.
 */
public class RecentProject {
    private final String name;
    private final String path;

    public RecentProject(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
