/*
 * Holds one labelled group of eleven HecDouble values plus an int index, with no logic beyond
 * getting and setting. The constructor fills every slot, so a new set never hands back null unless
 * a caller stores null. Each setter keeps the reference it is given, and each getter returns that
 * same object, so two places holding one HecDouble share every change made to it. GeometryModel
 * keeps these sets in a map keyed by parameter group name.
 */
package hms.geometry;

import hec.heclib.util.HecDouble;

public class ParameterSet {

    private String _label;
    private HecDouble _firstValue;
    private HecDouble _secondValue;
    private HecDouble _thirdValue;
    private HecDouble _fourthValue;
    private HecDouble _fifthValue;
    private HecDouble _sixthValue;
    private HecDouble _seventhValue;
    private HecDouble _eighthValue;
    private HecDouble _ninthValue;
    private HecDouble _tenthValue;
    private HecDouble _eleventhValue;
    private int _index;

    /**
     * Each value slot gets its own new HecDouble, so setting one value in place never changes
     * another. The label starts as "" and the index as 0.
     */
    public ParameterSet() {
        setLabel("");
        setFirstValue(new HecDouble());
        setSecondValue(new HecDouble());
        setThirdValue(new HecDouble());
        setFourthValue(new HecDouble());
        setFifthValue(new HecDouble());
        setSixthValue(new HecDouble());
        setSeventhValue(new HecDouble());
        setEighthValue(new HecDouble());
        setNinthValue(new HecDouble());
        setTenthValue(new HecDouble());
        setEleventhValue(new HecDouble());
        setIndex(0);
    }

    public String getLabel() {
        return this._label;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    /**
     * Returns the stored object itself, so a caller that calls set on it changes this set's first
     * value. The other ten value getters work the same way.
     */
    public HecDouble getFirstValue() {
        return this._firstValue;
    }

    public void setFirstValue(HecDouble firstValue) {
        this._firstValue = firstValue;
    }

    public HecDouble getSecondValue() {
        return this._secondValue;
    }

    public void setSecondValue(HecDouble secondValue) {
        this._secondValue = secondValue;
    }

    public HecDouble getThirdValue() {
        return this._thirdValue;
    }

    public void setThirdValue(HecDouble thirdValue) {
        this._thirdValue = thirdValue;
    }

    public HecDouble getFourthValue() {
        return this._fourthValue;
    }

    public void setFourthValue(HecDouble fourthValue) {
        this._fourthValue = fourthValue;
    }

    public HecDouble getFifthValue() {
        return this._fifthValue;
    }

    public void setFifthValue(HecDouble fifthValue) {
        this._fifthValue = fifthValue;
    }

    public HecDouble getSixthValue() {
        return this._sixthValue;
    }

    public void setSixthValue(HecDouble sixthValue) {
        this._sixthValue = sixthValue;
    }

    public HecDouble getSeventhValue() {
        return this._seventhValue;
    }

    public void setSeventhValue(HecDouble seventhValue) {
        this._seventhValue = seventhValue;
    }

    public HecDouble getEighthValue() {
        return this._eighthValue;
    }

    public void setEighthValue(HecDouble eighthValue) {
        this._eighthValue = eighthValue;
    }

    public HecDouble getNinthValue() {
        return this._ninthValue;
    }

    public void setNinthValue(HecDouble ninthValue) {
        this._ninthValue = ninthValue;
    }

    public HecDouble getTenthValue() {
        return this._tenthValue;
    }

    public void setTenthValue(HecDouble tenthValue) {
        this._tenthValue = tenthValue;
    }

    public HecDouble getEleventhValue() {
        return this._eleventhValue;
    }

    public void setEleventhValue(HecDouble eleventhValue) {
        this._eleventhValue = eleventhValue;
    }

    /**
     * Holds 0 until setIndex is called; no range is checked.
     */
    public int getIndex() {
        return this._index;
    }

    public void setIndex(int index) {
        this._index = index;
    }

    /** The area's name (label) and cell count (index), as read from a flow area attributes row. */
    public String getName() { return getLabel(); }
    /**
     * Reads the same field as getIndex, so both names always give the same number.
     */
    public int getCellCount() { return getIndex(); }
}
