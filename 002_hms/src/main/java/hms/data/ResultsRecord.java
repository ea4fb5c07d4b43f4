/*
 * Result entry with a label, units, count and maximum value, whose index getter and setter go
 * through the inherited position.
 */
package hms.data;

public class ResultsRecord
        extends ResultEntry {

    private String label;
    private String units;
    private int count;
    private int index;
    private double maxValue;
    
    ResultsRecord() {
        label = "";
        units = "";
        count = 0;
        index = 0;
        // maxValue keeps this fixed negative starting value until setMaxValue is called.
        maxValue = -3.4028234663852886E38;
    }

    public double getMaxValue() {
        return maxValue;
    }

    void setMaxValue(double d) {
        maxValue = d;
    }

    public int getCount() {
        return count;
    }

    void setCount(int i) {
        count = i;
    }

    /**
     * Reads the inherited position, not the index field that setIndexValue writes.
     */
    public int getIndex() {
        return getPosition();
    }

    void setIndex(int i) {
        setPosition(i);
    }

    void setIndexValue(int i) {
        index = i;
    }

    public String getLabel() {
        return label;
    }

    void setLabel(String s) {
        label = s;
    }

    void setUnits(String s) {
        units = s;
    }
    
    @Override
    public String getDescription() {
        // Not supported for this record type; it always throws.
        throw new UnsupportedOperationException();
    }
}
