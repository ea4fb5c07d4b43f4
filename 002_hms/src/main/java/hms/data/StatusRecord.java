/*
 * Named record within a group whose status starts as NOT_AVAILABLE and can be changed only by
 * subclasses or classes in this package.
 */
package hms.data;

public class StatusRecord {

    private String name;
    private String group;
    private DataStatus status;

    protected StatusRecord(String name, String group) {
        this.name = name;
        this.group = group;
        status = DataStatus.NOT_AVAILABLE;
    }

    public DataStatus getStatus() {
        return status;
    }

    protected void setStatus(DataStatus s) {
        status = s;
    }
}
