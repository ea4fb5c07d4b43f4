/*
 * Loads a normal distribution into an UncertaintyPanel when run: fills the two common fields,
 * selects and applies the normal combo entry, then fills the two normal fields.
 */
package hms.gui.editor;

import hms.Messages;

class SetNormalParams implements Runnable
  {
    final String firstParam;
    final String secondParam;
    final String thirdParam;
    final String fourthParam;
    final UncertaintyPanel owner;

    /**
     * First and second parameters go to the common fields, third and fourth to the two normal
     * fields.
     */
    SetNormalParams(UncertaintyPanel owner, String firstParam, String secondParam, String thirdParam, String fourthParam)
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

      this.owner.distributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Simple_Normal"));

      // Selection uses the localized label from Messages; the normal fields are written after
      // applySelection returns.
      this.owner.distributionCombo.applySelection(Messages.getString("UncertaintyParm_Simple_Normal"));

      this.owner.normalFirstField.setValue(this.thirdParam);
      this.owner.normalSecondField.setValue(this.fourthParam);
    }
  }
