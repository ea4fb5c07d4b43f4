/*
 * Holds one element's monthly values as editable strings, a rate and a coefficient for each of the
 * twelve months, copied from a MonthlyValues source at construction. Setters fire property-change
 * events to listeners added through addPropertyChangeListener, such as a table model. The
 * MetRecordBinding created in the constructor calls those setters again whenever the source
 * reports new rates, coefficients or a name. Edits stay local until commit writes all twelve rates
 * and then all twelve coefficients back to the source. Each isXModified check compares a field's
 * text with the source's current text.
 */
package hms.gui.met.table;

import hms.gui.diameter.DiscretizationItem;
import hms.model.met.evap.MonthlyValues;
import hms.model.met.evap.MonthlyValuesListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Implementation of {@link DiscretizationItem} and adapter to {@link MonthlyValuesListener}
 * and {@link MonthlyValues}. This contains fields corresponding to columns
 * for {@link MetTableModel}.
 */
public class MetRecord implements DiscretizationItem {

    private static final Logger LOGGER = Logger.getLogger(MetRecord.class.getName());

    /**
     * Data source that shares the same data with this instance. This is linked
     * internally by {@link #binding}.
     */
    private final MonthlyValues source;

    /**
     * Names this record as the event source; PropertyChangeSupport drops an event whose old and
     * new values are equal and non-null, so setting a field to its current text notifies nobody.
     */
    private final PropertyChangeSupport changes;

    /**
     * Element name.
     */
    private String name;
    /**
     * Rate for January
     */
    private String janRate;
    /**
     * Coefficient for January
     */
    private String janCoefficient;
    /**
     * Rate for February
     */
    private String febRate;
    /**
     * Coefficient for February
     */
    private String febCoefficient;
    /**
     * Rate for March
     */
    private String marRate;
    /**
     * Coefficient for March
     */
    private String marCoefficient;
    /**
     * Rate for April
     */
    private String aprRate;
    /**
     * Coefficient for April
     */
    private String aprCoefficient;
    /**
     * Rate for May
     */
    private String mayRate;
    /**
     * Coefficient for May
     */
    private String mayCoefficient;
    /**
     * Rate for June
     */
    private String junRate;
    /**
     * Coefficient for June
     */
    private String junCoefficient;
    /**
     * Rate for July
     */
    private String julRate;
    /**
     * Coefficient for July
     */
    private String julCoefficient;
    /**
     * Rate for August
     */
    private String augRate;
    /**
     * Coefficient for August
     */
    private String augCoefficient;
    /**
     * Rate for September
     */
    private String sepRate;
    /**
     * Coefficient for September
     */
    private String sepCoefficient;
    /**
     * Rate for October
     */
    private String octRate;
    /**
     * Coefficient for October
     */
    private String octCoefficient;
    /**
     * Rate for November
     */
    private String novRate;
    /**
     * Coefficient for November
     */
    private String novCoefficient;
    /**
     * Rate for December
     */
    private String decRate;
    /**
     * Coefficient for December
     */
    private String decCoefficient;

    /**
     * Assigned once in the constructor, and holding it here keeps the MetRecordBinding reachable
     * for as long as this record is.
     */
    private final MonthlyValuesListener binding;

    /**
     * Default constructor. Copies the values of the source and creates a
     * listener that keeps this instance updated when the source changes.
     *
     * @param source the source of data.
     */
    public MetRecord(MonthlyValues source) {
        // Kept for the isXModified checks and commit, which read from and write to this same
        // object.
        this.source = source;
        // Created before the binding at the end of the constructor, since every setter the binding
        // calls fires its events through this support.
        this.changes = new PropertyChangeSupport(this);
        this.name = source.getName();
        // The source numbers months 1 to 12, so getRate(1) is January; toString gives the text the
        // record holds, and a null value from the source throws NullPointerException here.
        this.janRate = source.getRate(1).toString();
        this.janCoefficient = source.getCoefficient(1).toString();
        this.febRate = source.getRate(2).toString();
        this.febCoefficient = source.getCoefficient(2).toString();
        this.marRate = source.getRate(3).toString();
        this.marCoefficient = source.getCoefficient(3).toString();
        this.aprRate = source.getRate(4).toString();
        this.aprCoefficient = source.getCoefficient(4).toString();
        this.mayRate = source.getRate(5).toString();
        this.mayCoefficient = source.getCoefficient(5).toString();
        this.junRate = source.getRate(6).toString();
        this.junCoefficient = source.getCoefficient(6).toString();
        this.julRate = source.getRate(7).toString();
        this.julCoefficient = source.getCoefficient(7).toString();
        this.augRate = source.getRate(8).toString();
        this.augCoefficient = source.getCoefficient(8).toString();
        this.sepRate = source.getRate(9).toString();
        this.sepCoefficient = source.getCoefficient(9).toString();
        this.octRate = source.getRate(10).toString();
        this.octCoefficient = source.getCoefficient(10).toString();
        this.novRate = source.getRate(11).toString();
        this.novCoefficient = source.getCoefficient(11).toString();
        this.decRate = source.getRate(12).toString();
        this.decCoefficient = source.getCoefficient(12).toString();

        // Keep this object updated when the source changes.
        this.binding = new MetRecordBinding(this, source, source);
    }

    @Override
    public String getName() {
        // The filters and MetUpdater match rows to elements by this value alone.
        return name;
    }

    /**
     * Reached from the binding when the source is renamed; commit writes only the monthly values,
     * so a name set here is never sent to the source.
     */
    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;

        // Each setter fires under its field's name, such as name or janRate, and listeners that
        // dispatch on that name depend on the spelling.
        changes.firePropertyChange("name", oldValue, name);
    }

    public String getJanRate() {
        return janRate;
    }

    /**
     * Changes only the local text, and the source keeps its old rate until commit runs.
     */
    public void setJanRate(String janRate) {
        String oldValue = this.janRate;
        this.janRate = janRate;

        changes.firePropertyChange("janRate", oldValue, janRate);
    }

    /**
     * Compares text, not numbers: if the source rate prints as 2.5 and the field holds 2.50, this
     * returns true although the values are equal.
     */
    public boolean isJanRateModified() {
        return !janRate.equals(source.getRate(1).toString());
    }

    public String getFebRate() {
        return febRate;
    }

    /**
     * Also called by the binding's onRatesChanged, which replaces an unsaved edit here with the
     * source's text.
     */
    public void setFebRate(String febRate) {
        String oldValue = this.febRate;
        this.febRate = febRate;

        changes.firePropertyChange("febRate", oldValue, febRate);
    }

    /**
     * Asks the source on every call instead of keeping a saved copy of the original text.
     */
    public boolean isFebRateModified() {
        return !febRate.equals(source.getRate(2).toString());
    }

    public String getMarRate() {
        return marRate;
    }

    public void setMarRate(String marRate) {
        String oldValue = this.marRate;
        this.marRate = marRate;

        changes.firePropertyChange("marRate", oldValue, marRate);
    }

    /**
     * Month 3 is March here, and commit puts the same field at temp_new[2], one lower because the
     * array starts at 0.
     */
    public boolean isMarRateModified() {
        return !marRate.equals(source.getRate(3).toString());
    }

    public String getAprRate() {
        return aprRate;
    }

    public void setAprRate(String aprRate) {
        String oldValue = this.aprRate;
        this.aprRate = aprRate;

        changes.firePropertyChange("aprRate", oldValue, aprRate);
    }

    /**
     * A null aprRate, which only setAprRate(null) can produce, throws NullPointerException in this
     * call.
     */
    public boolean isAprRateModified() {
        return !aprRate.equals(source.getRate(4).toString());
    }

    public String getMayRate() {
        return mayRate;
    }

    public void setMayRate(String mayRate) {
        String oldValue = this.mayRate;
        this.mayRate = mayRate;

        changes.firePropertyChange("mayRate", oldValue, mayRate);
    }

    /**
     * Whitespace counts, so a field holding " 3" differs from a source that prints 3.
     */
    public boolean isMayRateModified() {
        return !mayRate.equals(source.getRate(5).toString());
    }

    public String getJunRate() {
        return junRate;
    }

    public void setJunRate(String junRate) {
        String oldValue = this.junRate;
        this.junRate = junRate;

        changes.firePropertyChange("junRate", oldValue, junRate);
    }

    /**
     * Index 6 is June, and its slot in the array that commit sends is temp_new[5].
     */
    public boolean isJunRateModified() {
        return !junRate.equals(source.getRate(6).toString());
    }

    public String getJulRate() {
        return julRate;
    }

    public void setJulRate(String julRate) {
        String oldValue = this.julRate;
        this.julRate = julRate;

        changes.firePropertyChange("julRate", oldValue, julRate);
    }

    /**
     * Checking all 24 flags for one row makes 24 source lookups, each followed by a toString.
     */
    public boolean isJulRateModified() {
        return !julRate.equals(source.getRate(7).toString());
    }

    public String getAugRate() {
        return augRate;
    }

    public void setAugRate(String augRate) {
        String oldValue = this.augRate;
        this.augRate = augRate;

        changes.firePropertyChange("augRate", oldValue, augRate);
    }

    /**
     * Index 8 is August, and commit writes this field to temp_new[7].
     */
    public boolean isAugRateModified() {
        return !augRate.equals(source.getRate(8).toString());
    }

    public String getSepRate() {
        return sepRate;
    }

    public void setSepRate(String sepRate) {
        String oldValue = this.sepRate;
        this.sepRate = sepRate;

        changes.firePropertyChange("sepRate", oldValue, sepRate);
    }

    /**
     * September is index 9 in the source and slot 8 in commit's rate array.
     */
    public boolean isSepRateModified() {
        return !sepRate.equals(source.getRate(9).toString());
    }

    public String getOctRate() {
        return octRate;
    }

    public void setOctRate(String octRate) {
        String oldValue = this.octRate;
        this.octRate = octRate;

        changes.firePropertyChange("octRate", oldValue, octRate);
    }

    /**
     * October is index 10 here and temp_new[9] in commit.
     */
    public boolean isOctRateModified() {
        return !octRate.equals(source.getRate(10).toString());
    }

    public String getNovRate() {
        return novRate;
    }

    public void setNovRate(String novRate) {
        String oldValue = this.novRate;
        this.novRate = novRate;

        changes.firePropertyChange("novRate", oldValue, novRate);
    }

    /**
     * November uses index 11, which matches temp_new[10] in commit.
     */
    public boolean isNovRateModified() {
        return !novRate.equals(source.getRate(11).toString());
    }

    public String getDecRate() {
        return decRate;
    }

    public void setDecRate(String decRate) {
        String oldValue = this.decRate;
        this.decRate = decRate;

        changes.firePropertyChange("decRate", oldValue, decRate);
    }

    /**
     * December is index 12, the last month the source is asked for, and commit stores it in
     * temp_new[11].
     */
    public boolean isDecRateModified() {
        return !decRate.equals(source.getRate(12).toString());
    }

    public String getJanCoefficient() {
        return janCoefficient;
    }

    /**
     * Called from the table or from the binding's onCoefficientsChanged, and in either case the
     * source is untouched until commit.
     */
    public void setJanCoefficient(String janCoefficient) {
        String oldValue = this.janCoefficient;
        this.janCoefficient = janCoefficient;

        changes.firePropertyChange("janCoefficient", oldValue, janCoefficient);
    }

    /**
     * Coefficients follow the same 1-to-12 month numbering as rates, so index 1 is January.
     */
    public boolean isJanCoefficientModified() {
        return !janCoefficient.equals(source.getCoefficient(1).toString());
    }

    public String getFebCoefficient() {
        return febCoefficient;
    }

    public void setFebCoefficient(String febCoefficient) {
        String oldValue = this.febCoefficient;
        this.febCoefficient = febCoefficient;

        changes.firePropertyChange("febCoefficient", oldValue, febCoefficient);
    }

    /**
     * Compares against the source's current coefficient text, so a coefficient changed in the
     * source and already copied in by the binding reads as unmodified.
     */
    public boolean isFebCoefficientModified() {
        return !febCoefficient.equals(source.getCoefficient(2).toString());
    }

    public String getMarCoefficient() {
        return marCoefficient;
    }

    public void setMarCoefficient(String marCoefficient) {
        String oldValue = this.marCoefficient;
        this.marCoefficient = marCoefficient;

        changes.firePropertyChange("marCoefficient", oldValue, marCoefficient);
    }

    /**
     * The March coefficient is index 3 here and tseries_new[2] in commit.
     */
    public boolean isMarCoefficientModified() {
        return !marCoefficient.equals(source.getCoefficient(3).toString());
    }

    public String getAprCoefficient() {
        return aprCoefficient;
    }

    public void setAprCoefficient(String aprCoefficient) {
        String oldValue = this.aprCoefficient;
        this.aprCoefficient = aprCoefficient;

        changes.firePropertyChange("aprCoefficient", oldValue, aprCoefficient);
    }

    /**
     * Returns true for text that only formats the same number differently, such as 1 and 1.0.
     */
    public boolean isAprCoefficientModified() {
        return !aprCoefficient.equals(source.getCoefficient(4).toString());
    }

    public String getMayCoefficient() {
        return mayCoefficient;
    }

    public void setMayCoefficient(String mayCoefficient) {
        String oldValue = this.mayCoefficient;
        this.mayCoefficient = mayCoefficient;

        changes.firePropertyChange("mayCoefficient", oldValue, mayCoefficient);
    }

    /**
     * A null mayCoefficient, set through setMayCoefficient(null), throws NullPointerException
     * here.
     */
    public boolean isMayCoefficientModified() {
        return !mayCoefficient.equals(source.getCoefficient(5).toString());
    }

    public String getJunCoefficient() {
        return junCoefficient;
    }

    public void setJunCoefficient(String junCoefficient) {
        String oldValue = this.junCoefficient;
        this.junCoefficient = junCoefficient;

        changes.firePropertyChange("junCoefficient", oldValue, junCoefficient);
    }

    /**
     * Index 6 maps to tseries_new[5] in commit.
     */
    public boolean isJunCoefficientModified() {
        return !junCoefficient.equals(source.getCoefficient(6).toString());
    }

    public String getJulCoefficient() {
        return julCoefficient;
    }

    public void setJulCoefficient(String julCoefficient) {
        String oldValue = this.julCoefficient;
        this.julCoefficient = julCoefficient;

        changes.firePropertyChange("julCoefficient", oldValue, julCoefficient);
    }

    /**
     * The July coefficient is index 7 here and tseries_new[6] in commit.
     */
    public boolean isJulCoefficientModified() {
        return !julCoefficient.equals(source.getCoefficient(7).toString());
    }

    public String getAugCoefficient() {
        return augCoefficient;
    }

    public void setAugCoefficient(String augCoefficient) {
        String oldValue = this.augCoefficient;
        this.augCoefficient = augCoefficient;

        changes.firePropertyChange("augCoefficient", oldValue, augCoefficient);
    }

    /**
     * The August coefficient is index 8 here and tseries_new[7] in commit.
     */
    public boolean isAugCoefficientModified() {
        return !augCoefficient.equals(source.getCoefficient(8).toString());
    }

    public String getSepCoefficient() {
        return sepCoefficient;
    }

    public void setSepCoefficient(String sepCoefficient) {
        String oldValue = this.sepCoefficient;
        this.sepCoefficient = sepCoefficient;

        changes.firePropertyChange("sepCoefficient", oldValue, sepCoefficient);
    }

    /**
     * The September coefficient is index 9 here and tseries_new[8] in commit.
     */
    public boolean isSepCoefficientModified() {
        return !sepCoefficient.equals(source.getCoefficient(9).toString());
    }

    public String getOctCoefficient() {
        return octCoefficient;
    }

    public void setOctCoefficient(String octCoefficient) {
        String oldValue = this.octCoefficient;
        this.octCoefficient = octCoefficient;

        changes.firePropertyChange("octCoefficient", oldValue, octCoefficient);
    }

    /**
     * The October coefficient is index 10 here and tseries_new[9] in commit.
     */
    public boolean isOctCoefficientModified() {
        return !octCoefficient.equals(source.getCoefficient(10).toString());
    }

    public String getNovCoefficient() {
        return novCoefficient;
    }

    public void setNovCoefficient(String novCoefficient) {
        String oldValue = this.novCoefficient;
        this.novCoefficient = novCoefficient;

        changes.firePropertyChange("novCoefficient", oldValue, novCoefficient);
    }

    /**
     * The November coefficient is index 11 here and tseries_new[10] in commit.
     */
    public boolean isNovCoefficientModified() {
        return !novCoefficient.equals(source.getCoefficient(11).toString());
    }

    public String getDecCoefficient() {
        return decCoefficient;
    }

    public void setDecCoefficient(String decCoefficient) {
        String oldValue = this.decCoefficient;
        this.decCoefficient = decCoefficient;

        changes.firePropertyChange("decCoefficient", oldValue, decCoefficient);
    }

    /**
     * The December coefficient is index 12 here and tseries_new[11] in commit.
     */
    public boolean isDecCoefficientModified() {
        return !decCoefficient.equals(source.getCoefficient(12).toString());
    }

    /**
     * MetTableModel adds itself here for each row it builds, and removes itself in detach or when
     * MetUpdater replaces the row.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    /**
     * Sends the text fields as typed, with no parsing in this class, and writes all 24 values
     * whether or not any isXModified check would report a change.
     */
    @Override
    public void commit() {
        // Slots run in month order, 0 for January through 11 for December, one below the month
        // numbers that getRate uses.
        String[] temp_new = new String[12];
        temp_new[0] = janRate;
        temp_new[1] = febRate;
        temp_new[2] = marRate;
        temp_new[3] = aprRate;
        temp_new[4] = mayRate;
        temp_new[5] = junRate;
        temp_new[6] = julRate;
        temp_new[7] = augRate;
        temp_new[8] = sepRate;
        temp_new[9] = octRate;
        temp_new[10] = novRate;
        temp_new[11] = decRate;
        // Should the source report this update through the binding, onRatesChanged reloads only
        // the rate fields, so the coefficient fields gathered below still hold their edits.
        this.source.setRates(temp_new, 12);

        String[] tseries_new = new String[12];
        tseries_new[0] = janCoefficient;
        tseries_new[1] = febCoefficient;
        tseries_new[2] = marCoefficient;
        tseries_new[3] = aprCoefficient;
        tseries_new[4] = mayCoefficient;
        tseries_new[5] = junCoefficient;
        tseries_new[6] = julCoefficient;
        tseries_new[7] = augCoefficient;
        tseries_new[8] = sepCoefficient;
        tseries_new[9] = octCoefficient;
        tseries_new[10] = novCoefficient;
        tseries_new[11] = decCoefficient;
        // Coefficients are sent last, with the same count of 12 as the rates.
        this.source.setCoefficients(tseries_new, 12);
    }

}
