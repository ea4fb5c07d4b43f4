/*
 * A TimeObserver attached to a DataSourceSubject whose observed object is a paired data item;
 * detach defers to the superclass.
 */
package hms.model.data;

public class PairedDataNode extends TimeObserver {
    public PairedDataNode(DataSourceSubject subject) {
        super(subject);
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Casts whatever the observer holds, so this throws ClassCastException if the observed object
     * is not PairedData.
     */
    public PairedData getPairedData() {
        return (PairedData)getSubject();
    }

    public void release() { detach(); }

    public PairedData getData() { return getPairedData(); }

    public void setPath(String path) {
    }

    public void setUnits(String units) {

    }

    public void clearValues() {

    }

    public void setName(String name) {

    }

    public void setDescription(String description) {

    }

    public void setNameAndUnits(String name, String units) {

    }

    public void setVisible(boolean isVisible) {

    }

    public void setPrecision(int precision) {

    }
}
