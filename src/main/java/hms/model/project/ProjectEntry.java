package hms.model.project;

/**
 * One component listed in the project file (a basin model, a met model or a control
 * specification): its name, description, the file it is kept in and the last-modified date and
 * time the project file gives for it.
 */
public class ProjectEntry {

    private String name = "";

    private String description = "";

    private String fileName = "";

    private String lastModifiedDate = "";

    private String lastModifiedTime = "";

    public ProjectEntry() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String date) {
        this.lastModifiedDate = date;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String time) {
        this.lastModifiedTime = time;
    }
}
