package hms.gui.combo;

/**
 * The wet melt rate pattern combo under the name the temperature index snow parameter table uses.
 */
@SuppressWarnings("serial")
public class WetRatePatternCombo extends WetMeltPatternCombo {
}
