package hms.gui.met.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;

/**
 * Keeps the paired data references of a subbasin row (ATI melt rate and
 * cold rate tables, annual patterns) in step when paired data is removed
 * or renamed.
 */
class SubbasinDataListener extends PairedDataEditor {

    /**
     * Row whose table and pattern names this listener rewrites when paired data goes away or is
     * renamed.
     */
    final SubbasinRow owner;

    /**
     * Creates a new listener on the given paired data manager.
     *
     * @param owner   the row whose references are kept up to date
     * @param manager the paired data manager to listen to
     */
    public SubbasinDataListener(final SubbasinRow owner, final PairedDataManager manager) {
        super(manager);
        this.owner = owner;
    }

    /**
     * Called when the named data is removed.
     *
     * @param data the data being removed
     */
    @Override
    public void clearOnRemove(final PairedData data) {
        String name;

        // An empty string is written as the "no data selected" value. Only names of the removed
        // item's own data type are compared, so a melt rate table and a pattern with the same name
        // never clear each other.
        switch (data.getDataType()) {
            case ATI_MELTRATE:
                name = data.getName();
                if (owner.getMeltRateTable().equals(name)) {
                    owner.setMeltRateTable("");
                }
                break;
            case PARAMETER_VALUE_PATTERN:
                name = data.getName();
                // Ground, wet and dry rate patterns share the PARAMETER_VALUE_PATTERN type and may
                // name the same pattern, so each is checked instead of using else-if.
                if (owner.getGroundPattern().equals(name)) {
                    owner.setGroundPattern("");
                }

                if (owner.getWetRatePattern().equals(name)) {
                    owner.setWetRatePattern("");
                }

                if (owner.getDryRatePattern().equals(name)) {
                    owner.setDryRatePattern("");
                }
                break;
            case ATI_COLDRATE:
                name = data.getName();
                if (owner.getColdRateTable().equals(name)) {
                    owner.setColdRateTable("");
                }
                break;
            default:
                /* do nothing */
                break;
        }
    }

    /**
     * Called when the named data is modified.
     *
     * @param oldName the old paired data name
     * @param pdata   the renamed data
     */
    @Override
    public void updateOnChange(final String oldName, final PairedData pdata) {
        String newName;

        // A reference is rewritten only when it still equals oldName; a row pointing at another
        // item of the same type is left as is.
        switch (pdata.getDataType()) {
            case ATI_MELTRATE:
                newName = pdata.getName();
                if (owner.getMeltRateTable().equals(oldName)) {
                    owner.setMeltRateTable(newName);
                }
                break;

            case PARAMETER_VALUE_PATTERN:
                newName = pdata.getName();
                // The pattern references are tested independently, so one rename can update the
                // ground, wet and dry rate patterns together.
                if (owner.getGroundPattern().equals(oldName)) {
                    owner.setGroundPattern(newName);
                }

                if (owner.getWetRatePattern().equals(oldName)) {
                    owner.setWetRatePattern(newName);
                }

                if (owner.getDryRatePattern().equals(oldName)) {
                    owner.setDryRatePattern(newName);
                }
                break;
            case ATI_COLDRATE:
                newName = pdata.getName();
                if (owner.getColdRateTable().equals(oldName)) {
                    owner.setColdRateTable(newName);
                }
                break;
            default:
                /* do nothing */
                break;
        }
    }
}
