/*
 * Loads a triangular distribution into an UncertaintyPanel when run: fills the two common fields,
 * selects and applies the triangular combo entry, then fills the three triangular fields.
 */
package hms.gui.editor;

import hms.Messages;

class SetTriangularParams implements Runnable
  {
    final String firstParam;
    final String secondParam;
    final String thirdParam;
    final String fourthParam;
    final String fifthParam;
    final UncertaintyPanel owner;

    /**
     * Parameters map by position: first and second go to the common fields, third to fifth to the
     * three triangular fields in order.
     */
    SetTriangularParams(UncertaintyPanel owner, String firstParam, String secondParam, String thirdParam, String fourthParam, String fifthParam)
    {
      this.owner = owner;
      this.firstParam = firstParam;
      this.secondParam = secondParam;
      this.thirdParam = thirdParam;
      this.fourthParam = fourthParam;
      this.fifthParam = fifthParam;
    }

    @Override
    public void run()
    {
      this.owner.firstCommonField.setValue(this.firstParam);
      this.owner.secondCommonField.setValue(this.secondParam);

      this.owner.distributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Simple_Triangular"));

      // The entry is matched by its localized label from Messages; the triangular fields are
      // written only after applySelection returns.
      this.owner.distributionCombo.applySelection(Messages.getString("UncertaintyParm_Simple_Triangular"));

      this.owner.triangularFirstField.setValue(this.thirdParam);
      this.owner.triangularSecondField.setValue(this.fourthParam);
      this.owner.triangularThirdField.setValue(this.fifthParam);
    }
  }
