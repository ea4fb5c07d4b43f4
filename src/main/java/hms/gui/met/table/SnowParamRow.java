/*
 * Extends SubbasinRow with the fields of the gridded snow parameter table. It adds an
 * initialization choice and five initial-state values stored under their own keys. Its ATI-named
 * accessors read and write the parent's melt and cold content keys, so both names edit one stored
 * value. Each field has an isXEditable check. The five initial-state values are editable only
 * while the initialization is not the defaults label. Melt rate, pattern and table fields are
 * editable only under the matching wet, dry or ground melt method, and the remaining checks return
 * true.
 */
package hms.gui.met.table;

import hms.Messages;
import hms.model.met.snow.DryMeltRateMethod;
import hms.model.met.snow.GroundMeltMethod;
import hms.model.met.snow.WetMeltRateMethod;

/**
 * The gridded temperature index snow parameters of one subbasin of a met model, as the snow
 * parameter table of the gridded method shows them: the temperature index parameters (under the
 * ATI names that table uses) and how the initial snow state is set (defaults or grids named for
 * snow water equivalent, cold content, liquid water, cold content ATI and melt ATI).
 */
public class SnowParamRow extends SubbasinRow {

    /** The snow data of the named subbasin, all values empty. */
    public SnowParamRow(String subbasinName) {
        super(subbasinName);
    }

    /**
     * The parent copies every value and keeps this source, so commit writes the copy's values back
     * to it.
     */
    protected SnowParamRow(SnowParamRow source) {
        super(source);
    }

    @Override
    public SnowParamRow copy() {
        // Overrides copy so the row the table edits is still a SnowParamRow with these editable
        // checks.
        return new SnowParamRow(this);
    }

    private boolean isDefaultInitialization() {
        // Compares the stored text with the localized defaults label, so any other stored text
        // counts as not defaults.
        return getInitialization().equals(Messages.getString("Global_GriddedTI_InitialValues_Defaults"));
    }

    public String getSubbasin() {
        // An alias of getSubbasinName; both read the subbasinName key.
        return getSubbasinName();
    }

    public String getInitialization() {
        // Stored under its own key. The parent has no accessor or validity check for it.
        return get("initialization");
    }

    public void setInitialization(String value) {
        set("initialization", value);
    }

    public boolean isInitializationEditable() {
        return true;
    }

    public String getInitSwe() {
        return get("initSwe");
    }

    public void setInitSwe(String value) {
        set("initSwe", value);
    }

    public boolean isInitSweEditable() {
        // Each initial-state field turns read-only once the defaults initialization is chosen. Its
        // stored value stays and is still written back by commit.
        return !isDefaultInitialization();
    }

    public String getInitCc() {
        return get("initCc");
    }

    public void setInitCc(String value) {
        set("initCc", value);
    }

    public boolean isInitCcEditable() {
        return !isDefaultInitialization();
    }

    public String getInitLw() {
        return get("initLw");
    }

    public void setInitLw(String value) {
        set("initLw", value);
    }

    public boolean isInitLwEditable() {
        return !isDefaultInitialization();
    }

    public String getInitCcAti() {
        return get("initCcAti");
    }

    public void setInitCcAti(String value) {
        set("initCcAti", value);
    }

    public boolean isInitCcAtiEditable() {
        return !isDefaultInitialization();
    }

    public String getInitMelt() {
        return get("initMelt");
    }

    public void setInitMelt(String value) {
        set("initMelt", value);
    }

    public boolean isInitMeltEditable() {
        return !isDefaultInitialization();
    }

    public boolean isPxTemperatureEditable() {
        return true;
    }

    public boolean isBaseTemperatureEditable() {
        return true;
    }

    public String getMrAtiDecayFactor() {
        // Reads and writes meltDecayFactor, so the parent's isMeltDecayFactorValid applies to this
        // column too.
        return getMeltDecayFactor();
    }

    public void setMrAtiDecayFactor(String value) {
        setMeltDecayFactor(value);
    }

    public boolean isMrAtiDecayFactorEditable() {
        return true;
    }

    public boolean isWetMeltMethodEditable() {
        return true;
    }

    public boolean isRainMeltRateEditable() {
        // fromDisplayString maps the stored display text back to the method. The rate is editable
        // only for a fixed value, the one case where isRainMeltRateValid demands a number.
        return WetMeltRateMethod.fromDisplayString(getWetMeltMethod()) == WetMeltRateMethod.FIXED_VALUE;
    }

    public boolean isWetRatePatternEditable() {
        // Editable only for an annual pattern, the one case where isWetRatePatternValid requires a
        // name.
        return WetMeltRateMethod.fromDisplayString(getWetMeltMethod()) == WetMeltRateMethod.ANNUAL_PATTERN;
    }

    public boolean isDryMeltPrecipLimitEditable() {
        return true;
    }

    public boolean isDryMeltMethodEditable() {
        return true;
    }

    public String getMrAtiMeltRateTable() {
        return getMeltRateTable();
    }

    public void setMrAtiMeltRateTable(String value) {
        setMeltRateTable(value);
    }

    public boolean isMrAtiMeltRateTableEditable() {
        // Reads and writes meltRateTable. It is editable only for the ATI function method, when
        // isMeltRateTableValid requires it to be non-empty.
        return DryMeltRateMethod.fromDisplayString(getDryMeltMethod()) == DryMeltRateMethod.ATI_FUNCTION;
    }

    public boolean isDryRatePatternEditable() {
        return DryMeltRateMethod.fromDisplayString(getDryMeltMethod()) == DryMeltRateMethod.ANNUAL_PATTERN;
    }

    public boolean isDryRateEditable() {
        // The three dry-method checks each compare with a different constant, so at most one of
        // table, pattern and rate is editable at a time.
        return DryMeltRateMethod.fromDisplayString(getDryMeltMethod()) == DryMeltRateMethod.FIXED_VALUE;
    }

    public String getCcAtiSnowLimit() {
        // Reads and writes the parent's snowLimit key.
        return getSnowLimit();
    }

    public void setCcAtiSnowLimit(String value) {
        setSnowLimit(value);
    }

    public boolean isCcAtiSnowLimitEditable() {
        return true;
    }

    public String getMrAtiColdRateTable() {
        // Reads and writes coldRateTable. Unlike the melt rate table it is always editable, and
        // isColdRateTableValid always requires it to be non-empty.
        return getColdRateTable();
    }

    public void setMrAtiColdRateTable(String value) {
        setColdRateTable(value);
    }

    public boolean isMrAtiColdRateTableEditable() {
        return true;
    }

    public String getCcAtiDecayFactor() {
        // Reads and writes the parent's coldDecayFactor key.
        return getColdDecayFactor();
    }

    public void setCcAtiDecayFactor(String value) {
        setColdDecayFactor(value);
    }

    public boolean isCcAtiDecayFactorEditable() {
        return true;
    }

    public boolean isLiquidWaterCapacityEditable() {
        return true;
    }

    public boolean isGroundMeltMethodEditable() {
        return true;
    }

    public boolean isGroundMeltRateEditable() {
        // Editable only for a fixed ground melt value, the case where isGroundMeltRateValid needs
        // a number.
        return GroundMeltMethod.fromDisplayString(getGroundMeltMethod()) == GroundMeltMethod.FIXED_VALUE;
    }

    public boolean isGroundPatternEditable() {
        // Editable only for an annual pattern, the case where isGroundPatternValid needs a name.
        return GroundMeltMethod.fromDisplayString(getGroundMeltMethod()) == GroundMeltMethod.ANNUAL_PATTERN;
    }
}
