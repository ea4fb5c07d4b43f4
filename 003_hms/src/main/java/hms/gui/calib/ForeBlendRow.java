/*
 * Mutable state for one blend target's table row. The target name is fixed; the method label, the
 * two value strings and the enabled flag are edited in place and later read by
 * ForeBlendPanel.applyChanges.
 */
package hms.gui.calib;

import hms.Messages;
import hms.model.basin.blend.BlendType;

/**
 * Row data for the ForeBlend table
 *
 **/
public class ForeBlendRow {

  private final String targetName;
  private String blendMethod;
  private String firstValue;
  private String secondValue;
  private boolean enabled;

  /**
   * Creates an instance using the specified builder
   *
   * @param builder used to create the instance
   */
  ForeBlendRow(ForeBlendRowBuilder builder) {
    this.targetName = builder.targetName;
    this.blendMethod = builder.blendMethod;
    this.firstValue = builder.firstValue;
    this.secondValue = builder.secondValue;
    this.enabled = builder.enabled;
  }

  String getTargetName() {
    return this.targetName;
  }

  String getBlendMethod() {
    return blendMethod;
  }

  void setBlendMethod(String method) {
    this.blendMethod = method;
  }

  /**
   * Maps the displayed method label back to a BlendType by comparing it with the same localized
   * strings the table's combo box offers. A label that matches neither taper nor step, including
   * the none label, yields NO_BLEND.
   */
  BlendType getBlendType() {
    if (blendMethod.equals(Messages.getString("ForeBlendEditor_BlendMethod_Taper"))) {
      return BlendType.LINEAR_TAPER_BLEND;
    } else if (blendMethod.equals(Messages.getString("ForeBlendEditor_BlendMethod_Step"))) {
      return BlendType.STEP_BLEND;
    }

    return BlendType.NO_BLEND;
  }

  String getFirstValue() {
    return firstValue;
  }

  void setFirstValue(String value) {
    this.firstValue = value;
  }

  String getSecondValue() {
    return secondValue;
  }

  void setSecondValue(String value) {
    this.secondValue = value;
  }

  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  boolean isEnabled() {
    return enabled;
  }
}
