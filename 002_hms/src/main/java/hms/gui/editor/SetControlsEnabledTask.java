/*
 * Enables or disables the four combo-and-button pairs and the four other controls of a
 * GridChoicesPanel. When enabling, a pair is switched on only if its combo's model holds more than
 * one entry, and the four other controls are switched on with no check. When disabling, every
 * control is switched off. Each step has its own try block, so a null component skips only that
 * step.
 */
package hms.gui.editor;

/**
 * Sets the enabled state of the panel's controls. */
class SetControlsEnabledTask
  implements Runnable {

  /** State to which the controls are set. */
  final boolean enabled;

  /** Owner of this helper. */
  final GridChoicesPanel owner;

  /**
   * Construct with series of objects needed to gain
   * access to data and controls */
  SetControlsEnabledTask(
    GridChoicesPanel owner,
    boolean enabled) {
    this.owner = owner;
    this.enabled = enabled;
  }

  @Override
  public void run() {
    // A combo and its button always get the same state here, so the button cannot open a choice
    // the combo cannot offer.
    if (this.enabled) {
      try {
        // A model size of 3 enables both the combo and the button; a size of 1 or 0 disables both.
        if (this.owner.firstCombo.getModel().getSize() > 1) {
          this.owner.firstCombo.setEnabled(true);
          this.owner.firstButton.setEnabled(true);
        } else {
          this.owner.firstCombo.setEnabled(false);
          this.owner.firstButton.setEnabled(false);
        }
      } catch (NullPointerException e) {
        // done
      }
      // Each pair is checked on its own, so a NullPointerException from an earlier pair does not
      // stop the later pairs from being updated.
      try {
        if (this.owner.secondCombo.getModel().getSize() > 1) {
          this.owner.secondCombo.setEnabled(true);
          this.owner.secondButton.setEnabled(true);
        } else {
          this.owner.secondCombo.setEnabled(false);
          this.owner.secondButton.setEnabled(false);
        }
      } catch (NullPointerException e) {
        // done
      }
      try {
        if (this.owner.thirdCombo.getModel().getSize() > 1) {
          this.owner.thirdCombo.setEnabled(true);
          this.owner.thirdButton.setEnabled(true);
        } else {
          this.owner.thirdCombo.setEnabled(false);
          this.owner.thirdButton.setEnabled(false);
        }
      } catch (NullPointerException e) {
        // done
      }
      try {
        if (this.owner.fourthCombo.getModel().getSize() > 1) {
          this.owner.fourthCombo.setEnabled(true);
          this.owner.fourthButton.setEnabled(true);
        } else {
          this.owner.fourthCombo.setEnabled(false);
          this.owner.fourthButton.setEnabled(false);
        }
      } catch (NullPointerException e) {
        // done
      }
      // Unlike the combo pairs, these controls do not depend on any model size and are enabled
      // whenever enabling is requested.
      try {
        this.owner.firstControl.setEnabled(true);
      } catch (NullPointerException e) {
        // done
      }
      try {
        this.owner.secondControl.setEnabled(true);
      } catch (NullPointerException e) {
        // done
      }
      try {
        this.owner.thirdControl.setEnabled(true);
      } catch (NullPointerException e) {
        // done
      }
      try {
        this.owner.fourthControl.setEnabled(true);
      } catch (NullPointerException e) {
        // done
      }
    } else {
      // No size check is needed when disabling. Combo and button share one try block, so a null
      // combo leaves its button's state unchanged.
      try {
        this.owner.firstCombo.setEnabled(false);
        this.owner.firstButton.setEnabled(false);
      } catch (NullPointerException e) {
        // done
      }
      try {
        this.owner.secondCombo.setEnabled(false);
        this.owner.secondButton.setEnabled(false);
      } catch (NullPointerException e) {
        // done
      }
      try {
        this.owner.thirdCombo.setEnabled(false);
        this.owner.thirdButton.setEnabled(false);
      } catch (NullPointerException e) {
        // done
      }
      try {
        this.owner.fourthCombo.setEnabled(false);
        this.owner.fourthButton.setEnabled(false);
      } catch (NullPointerException e) {
        // done
      }
      // The four other controls are disabled one at a time, each in its own try block.
      try {
        this.owner.firstControl.setEnabled(false);
      } catch (NullPointerException e) {
        // done
      }
      try {
        this.owner.secondControl.setEnabled(false);
      } catch (NullPointerException e) {
        // done
      }
      try {
        this.owner.thirdControl.setEnabled(false);
      } catch (NullPointerException e) {
        // done
      }
      try {
        this.owner.fourthControl.setEnabled(false);
      } catch (NullPointerException e) {
        // done
      }
    }
  }

}
