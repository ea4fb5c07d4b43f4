/*
 * Record of a name and element type with a status that starts as NOT_AVAILABLE; only subclasses
 * and classes in this package can change the status through setStatus.
 */
package hms.data;

public class TypedRecord {

    private String name;
    private hms.model.element.ElementType kind;
    private DataStatus status;

    protected TypedRecord(String name, hms.model.element.ElementType kind) {
        this.name = name;
        this.kind = kind;
        status = DataStatus.NOT_AVAILABLE;
    }

    public String getName() {
        return name;
    }

    public hms.model.element.ElementType getKind() {
        return kind;
    }

    public DataStatus getStatus() {
        return status;
    }

    protected void setStatus(DataStatus s) {
        status = s;
    }
}
