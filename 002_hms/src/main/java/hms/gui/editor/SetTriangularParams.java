package hms.gui.editor;

import hms.Messages;

/**
 * Loads a triangular distribution: the first two values go to the common fields, the last three to
 * the triangular fields in order.
 */
class SetTriangularParams implements Runnable
  {
    final String firstParam;
    final String secondParam;
    final String thirdParam;
    final String fourthParam;
    final String fifthParam;
    final UncertaintyPanel owner;

    SetTriangularParams(UncertaintyPanel paramUncertaintyPanel, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
    {
      this.owner = paramUncertaintyPanel;
      this.firstParam = paramString1;
      this.secondParam = paramString2;
      this.thirdParam = paramString3;
      this.fourthParam = paramString4;
      this.fifthParam = paramString5;
    }

    @Override
    public void run()
    {
      this.owner.firstCommonField.setValue(this.firstParam);
      this.owner.secondCommonField.setValue(this.secondParam);

      // The item is matched by its localized label, so this key must give the string the combo
      // holds.
      this.owner.distributionCombo.setSelectedItem(Messages.getString("UncertaintyParm_Simple_Triangular"));

      this.owner.distributionCombo.applySelection(Messages.getString("UncertaintyParm_Simple_Triangular"));

      // These are written after the selection is applied, so they land after whatever
      // applySelection changes.
      this.owner.triangularFirstField.setValue(this.thirdParam);
      this.owner.triangularSecondField.setValue(this.fourthParam);
      this.owner.triangularThirdField.setValue(this.fifthParam);
    }
  }
