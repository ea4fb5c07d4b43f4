package hms.gui.calib;

/**
 * Fields left unset stay null, or false for enabled. blendMethod must be set before the row's
 * getBlendType is used.
 */
public class ForeBlendRowBuilder {

  String targetName;
  String blendMethod;
  String firstValue;
  String secondValue;
  boolean enabled;

  /**
   * @param targetName the name of the blend target
   * @return this builder
   */
  public ForeBlendRowBuilder withTargetName(String targetName) {
    this.targetName = targetName;
    return this;
  }

  /**
   * @param method blend method used
   * @return this builder
   */
  public ForeBlendRowBuilder withBlendMethod(String method) {
    this.blendMethod = method;
    return this;
  }

  /**
   * @param value first field value
   * @return this builder
   */
  public ForeBlendRowBuilder withFirstValue(String value) {
    this.firstValue = value;
    return this;
  }

  /**
   * @param value second field value
   * @return this builder
   */
  public ForeBlendRowBuilder withSecondValue(String value) {
    this.secondValue = value;
    return this;
  }

  /**
   * @param selected to enable use
   * @return this builder
   */
  public ForeBlendRowBuilder withEnabled(boolean selected) {
    this.enabled = selected;
    return this;
  }

  /**
   * Creates a new instance.
   *
   * @return fully configured row
   */
  public ForeBlendRow build() {
    // The row copies the fields now, so later changes to this builder do not affect rows already
    // built.
    return new ForeBlendRow(this);
  }
}
