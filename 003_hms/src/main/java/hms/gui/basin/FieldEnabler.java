/*
 * Runnable that enables or disables the collector panel's eight editable controls together on the
 * event thread, as the deferred branch of setFieldsEnabled. Its flag is fixed at construction, so
 * it carries the save permission read when setFieldsEnabled was called, not the permission at the
 * moment run executes.
 */
package hms.gui.basin;

class FieldEnabler implements Runnable {

    final boolean enabled;
    final BasinCollectPanel owner;

    FieldEnabler (BasinCollectPanel owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public void run () {
        if (this.enabled) {
            owner.lengthField.setEnabled(true);
            owner.slopeField.setEnabled(true);
            owner.areaField.setEnabled(true);
            owner.reachesSpinner.setEnabled(true);
            owner.manningField.setEnabled(true);
            owner.shapeCombo.setEnabled(true);
            owner.dimensionField1.setEnabled(true);
            owner.dimensionField2.setEnabled(true);
        } else {
            owner.lengthField.setEnabled(false);
            owner.slopeField.setEnabled(false);
            owner.areaField.setEnabled(false);
            owner.reachesSpinner.setEnabled(false);
            owner.manningField.setEnabled(false);
            owner.shapeCombo.setEnabled(false);
            owner.dimensionField1.setEnabled(false);
            owner.dimensionField2.setEnabled(false);
        }
    }

}
