/*
 * Loads a uniform distribution into an UncertaintyPanel when run: fills the two common fields,
 * selects and applies the uniform combo entry, then fills the two uniform fields.
 */
package hms.gui.editor;

import hms.Messages;

class SetUniformParams implements Runnable
  {
    final String firstParam;
    final String secondParam;
    final String thirdParam;
    final String fourthParam;
    final UncertaintyPanel owner;

    /**
     * First and second parameters go to the common fields, third and fourth to the two uniform
     * fields.
     */
    SetUniformParams(UncertaintyPanel owner, String firstParam, String secondParam, String thirdParam, String fourthParam)
    {
      this.owner = owner;
      this.firstParam = firstParam;
      this.secondParam = secondParam;
      this.thirdParam = thirdParam;
      this.fourthParam = fourthParam;
    }

    @Override
    public void run()
    {
      this.owner.firstCommonField.setValue(this.firstParam);
      this.owner.secondCommonField.setValue(this.secondParam);

      this.owner.distributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Simple_Uniform"));

      // Selection uses the localized label from Messages; the uniform fields are written after
      // applySelection returns.
      this.owner.distributionCombo.applySelection(Messages.getString("UncertaintyParm_Simple_Uniform"));

      this.owner.uniformFirstField.setValue(this.thirdParam);
      this.owner.uniformSecondField.setValue(this.fourthParam);
    }
  }
