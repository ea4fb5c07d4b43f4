package hms.gui.editor;

import hms.Messages;

/**
 * Task for setting the selected grade-curve in the 
 * event thread. */
class SelectGradeCurveTask
  implements Runnable {

  /** Name of grade curve. */
  final String curveName;

  /** Retained for synch control. */
  final GradeCurvePanel owner;

  /** Construct with given curve name. */
  SelectGradeCurveTask(GradeCurvePanel owner, String curveName) {
    this.owner = owner;
    this.curveName = curveName;
  }

  @Override
  public void run() {
    // The task may run after the panel has closed.
    if (this.owner.closed) {
      return;
    }
    // A null or empty name selects the "none" curve.
    if (
        (this.curveName != null) &&
        (this.curveName.length() > 0)
    ) {
      this.owner.curveCombo.setSelectedItem(this.curveName);
      this.owner.curveCombo.setUntranslatedName(this.curveName);
      // A name not found in the curve list falls back to "none".
      if (this.owner.curveCombo.getSelectedItem() == null) {
        this.owner.curveCombo.setSelectedItem(Messages.getString("SSA_GradeCurve_None"));
        this.owner.curveCombo.setUntranslatedName(Messages.getString("SSA_GradeCurve_None"));
      }
    } else {
      this.owner.curveCombo.setSelectedItem(Messages.getString("SSA_GradeCurve_None"));
      this.owner.curveCombo.setUntranslatedName(Messages.getString("SSA_GradeCurve_None"));
    }
  }

}
