/*
 * Switches every input control of an UncertaintyPanel on or off in one pass, reading and writing
 * the panel's package-visible fields directly. The on/off flag is fixed at construction and
 * applied only when run. Nothing happens if the panel is flagged disposed by then. Enabling turns
 * on the header, distribution, per-distribution parameter, extra and detail controls
 * unconditionally. The two lists and their companion controls are enabled only when their models
 * hold enough entries, while disabling turns everything off, lists included.
 */
package hms.gui.editor;

/**
 * A Runnable, so the toggle can be built now and executed later; the panel's state, including its
 * list sizes, is read at run time rather than at construction.
 */
class EnableControlsTask implements Runnable {
    /**
     * Direction of the toggle: true enables, false disables; final, so one instance always applies
     * the same direction.
     */
    final boolean enabled;
    /**
     * Panel whose controls are switched; its fields are dereferenced on every run, so it must be
     * non-null.
     */
    final UncertaintyPanel owner;

    /**
     * Only stores the arguments; no control is touched until run is called.
     */
    EnableControlsTask(UncertaintyPanel owner, boolean enabled) {
      this.owner = owner;
      this.enabled = enabled;
    }

    @Override
    public void run() {
    	// Checked before any control is touched, so a run created before the panel was disposed
    	// and executed after it leaves the controls as they are.
    	if (this.owner.disposed)
    		return;
      // Both branches visit the same controls, so a control added to the panel must be added to
      // each branch or the two states drift apart.
      if (this.enabled)
      {
        this.owner.headerFirstControl.setEnabled(true);

        this.owner.headerSecondControl.setEnabled(true);

        this.owner.headerThirdControl.setEnabled(true);

        // The distribution selector and the two common fields are enabled together with the header
        // controls.
        this.owner.distributionCombo.setEnabled(true);
        this.owner.firstCommonField.setEnabled(true);
        this.owner.secondCommonField.setEnabled(true);
        this.owner.optionFirstControl.setEnabled(true);

        this.owner.optionSecondControl.setEnabled(true);

        this.owner.optionThirdControl.setEnabled(true);

        this.owner.optionFourthControl.setEnabled(true);

        this.owner.optionFifthControl.setEnabled(true);

        this.owner.optionSixthControl.setEnabled(true);

        // Parameter fields for every distribution type are enabled here, not only those of the
        // distribution currently selected.
        this.owner.gammaFirstField.setEnabled(true);

        this.owner.gammaSecondField.setEnabled(true);

        this.owner.gammaThirdField.setEnabled(true);

        this.owner.gumbelFirstField.setEnabled(true);
        this.owner.gumbelSecondField.setEnabled(true);

        this.owner.logNormalFirstField.setEnabled(true);
        this.owner.logNormalSecondField.setEnabled(true);
        this.owner.logNormalThirdField.setEnabled(true);

        this.owner.normalFirstField.setEnabled(true);
        this.owner.normalSecondField.setEnabled(true);

        this.owner.triangularFirstField.setEnabled(true);
        this.owner.triangularSecondField.setEnabled(true);
        this.owner.triangularThirdField.setEnabled(true);

        this.owner.uniformFirstField.setEnabled(true);
        this.owner.uniformSecondField.setEnabled(true);

        this.owner.extraFirstControl.setEnabled(true);
        this.owner.extraSecondControl.setEnabled(true);

        this.owner.extraThirdControl.setEnabled(true);
        // Upper list needs at least one entry: a model of size 0 keeps the list and its control
        // disabled, size 1 or more enables both.
        if (this.owner.upperList.getModel().getSize() > 0)
        {
          this.owner.upperList.setEnabled(true);
          this.owner.upperListControl.setEnabled(true);
        }
        else {
          this.owner.upperList.setEnabled(false);
          this.owner.upperListControl.setEnabled(false);
        }
        // Detail controls are enabled unconditionally, whatever the list contents.
        this.owner.detailFirstControl.setEnabled(true);

        this.owner.detailSecondControl.setEnabled(true);

        this.owner.detailThirdControl.setEnabled(true);

        this.owner.detailFourthControl.setEnabled(true);

        this.owner.detailFifthControl.setEnabled(true);

        this.owner.detailSixthControl.setEnabled(true);

        this.owner.detailSixthControl.setEnabled(true);

        this.owner.detailSeventhControl.setEnabled(true);

        this.owner.detailEighthControl.setEnabled(true);

        this.owner.detailNinthControl.setEnabled(true);

        this.owner.detailTenthControl.setEnabled(true);

        this.owner.detailEleventhControl.setEnabled(true);

        this.owner.detailTwelfthControl.setEnabled(true);

        this.owner.detailThirteenthControl.setEnabled(true);

        this.owner.detailFourteenthControl.setEnabled(true);
        this.owner.detailFifteenthControl.setEnabled(true);

        this.owner.detailSixteenthControl.setEnabled(true);

        this.owner.detailSeventeenthControl.setEnabled(true);

        this.owner.detailEighteenthControl.setEnabled(true);

        this.owner.detailNineteenthControl.setEnabled(true);

        this.owner.detailTwentiethControl.setEnabled(true);

        this.owner.detailTwentyFirstControl.setEnabled(true);

        this.owner.detailTwentySecondControl.setEnabled(true);

        this.owner.detailTwentyThirdControl.setEnabled(true);

        this.owner.detailTwentyFourthControl.setEnabled(true);

        this.owner.detailTwentyFifthControl.setEnabled(true);

        this.owner.detailTwentySixthControl.setEnabled(true);

        this.owner.detailTwentySeventhControl.setEnabled(true);

        this.owner.detailTwentyEighthControl.setEnabled(true);

        this.owner.detailTwentyNinthControl.setEnabled(true);

        this.owner.detailThirtiethControl.setEnabled(true);

        this.owner.detailThirtyFirstControl.setEnabled(true);

        this.owner.detailThirtySecondControl.setEnabled(true);
        // Lower list uses a stricter threshold than the upper list: it needs at least two entries,
        // so a model of size 1 leaves the list and its control disabled even when enabling.
        if (this.owner.lowerList.getModel().getSize() > 1)
        {
          this.owner.lowerList.setEnabled(true);
          this.owner.lowerListControl.setEnabled(true);
        } else {
          this.owner.lowerList.setEnabled(false);
          this.owner.lowerListControl.setEnabled(false);
        }
      }
      else {
        // Disabling has no conditions: every control the enabling branch touches is turned off.
        this.owner.headerFirstControl.setEnabled(false);

        this.owner.headerSecondControl.setEnabled(false);

        this.owner.headerThirdControl.setEnabled(false);

        this.owner.distributionCombo.setEnabled(false);
        this.owner.firstCommonField.setEnabled(false);
        this.owner.secondCommonField.setEnabled(false);
        this.owner.optionFirstControl.setEnabled(false);

        this.owner.optionSecondControl.setEnabled(false);

        this.owner.optionThirdControl.setEnabled(false);

        this.owner.optionFourthControl.setEnabled(false);

        this.owner.optionFifthControl.setEnabled(false);

        this.owner.optionSixthControl.setEnabled(false);

        this.owner.gammaFirstField.setEnabled(false);

        this.owner.gammaSecondField.setEnabled(false);

        this.owner.gammaThirdField.setEnabled(false);

        this.owner.gumbelFirstField.setEnabled(false);
        this.owner.gumbelSecondField.setEnabled(false);

        this.owner.logNormalFirstField.setEnabled(false);
        this.owner.logNormalSecondField.setEnabled(false);
        this.owner.logNormalThirdField.setEnabled(false);

        this.owner.normalFirstField.setEnabled(false);
        this.owner.normalSecondField.setEnabled(false);

        this.owner.triangularFirstField.setEnabled(false);
        this.owner.triangularSecondField.setEnabled(false);
        this.owner.triangularThirdField.setEnabled(false);

        this.owner.uniformFirstField.setEnabled(false);
        this.owner.uniformSecondField.setEnabled(false);

        this.owner.extraFirstControl.setEnabled(false);
        this.owner.extraSecondControl.setEnabled(false);

        this.owner.extraThirdControl.setEnabled(false);

        // Lists are disabled without looking at their model sizes, unlike in the enabling branch.
        this.owner.upperList.setEnabled(false);
        this.owner.upperListControl.setEnabled(false);

        this.owner.detailFirstControl.setEnabled(false);

        this.owner.detailSecondControl.setEnabled(false);

        this.owner.detailThirdControl.setEnabled(false);

        this.owner.detailFourthControl.setEnabled(false);

        this.owner.detailFifthControl.setEnabled(false);

        this.owner.detailSixthControl.setEnabled(false);

        this.owner.detailSeventhControl.setEnabled(false);

        this.owner.detailEighthControl.setEnabled(false);

        this.owner.detailNinthControl.setEnabled(false);

        this.owner.detailTenthControl.setEnabled(false);

        this.owner.detailEleventhControl.setEnabled(false);

        this.owner.detailTwelfthControl.setEnabled(false);

        this.owner.detailThirteenthControl.setEnabled(false);

        this.owner.detailFourteenthControl.setEnabled(false);
        this.owner.detailFifteenthControl.setEnabled(false);

        this.owner.detailSixteenthControl.setEnabled(false);

        this.owner.detailSeventeenthControl.setEnabled(false);

        this.owner.detailEighteenthControl.setEnabled(false);

        this.owner.detailNineteenthControl.setEnabled(false);

        this.owner.detailTwentiethControl.setEnabled(false);

        this.owner.detailTwentyFirstControl.setEnabled(false);

        this.owner.detailTwentySecondControl.setEnabled(false);

        this.owner.detailTwentyThirdControl.setEnabled(false);

        this.owner.detailTwentyFourthControl.setEnabled(false);

        this.owner.detailTwentyFifthControl.setEnabled(false);

        this.owner.detailTwentySixthControl.setEnabled(false);

        this.owner.detailTwentySeventhControl.setEnabled(false);

        this.owner.detailTwentyEighthControl.setEnabled(false);

        this.owner.detailTwentyNinthControl.setEnabled(false);

        this.owner.detailThirtiethControl.setEnabled(false);

        this.owner.detailThirtyFirstControl.setEnabled(false);

        this.owner.detailThirtySecondControl.setEnabled(false);

        this.owner.lowerList.setEnabled(false);
        this.owner.lowerListControl.setEnabled(false);
      }
    }
  }
