/*
 * Forwards change notifications from a MonthlyValues object into a MetRecord by calling the
 * record's setters with freshly read values. Each callback re-reads every month of the affected
 * kind, from index 1 to 12. One notification can therefore make the record fire up to twelve
 * property-change events, one for each month whose text actually changed.
 */
package hms.gui.met.table;

import hms.model.met.evap.MonthlyValues;
import hms.model.met.evap.MonthlyValuesListener;

/**
 * Updates a {@link MetRecord} whenever its {@link MonthlyValues} source changes.
 */
class MetRecordBinding extends MonthlyValuesListener {

    final MonthlyValues source;
    final MetRecord target;

    /**
     * changeListener goes to the superclass and source is the object read in the callbacks;
     * MetRecord passes the same MonthlyValues for both.
     */
    MetRecordBinding(MetRecord target, MonthlyValues changeListener,
                        MonthlyValues source) {
        super(changeListener);
        this.target = target;
        this.source = source;
    }

    @Override
    public void onNameChanged(String newName) {
        target.setName(newName);
    }

    @Override
    public void onCoefficientsChanged() {
        // All twelve setters run even if only one month changed; unchanged months fire nothing,
        // but any unsaved coefficient edits in the record are replaced by the source's text.
        target.setJanCoefficient(source.getCoefficient(1).toString());
        target.setFebCoefficient(source.getCoefficient(2).toString());
        target.setMarCoefficient(source.getCoefficient(3).toString());
        target.setAprCoefficient(source.getCoefficient(4).toString());
        target.setMayCoefficient(source.getCoefficient(5).toString());
        target.setJunCoefficient(source.getCoefficient(6).toString());
        target.setJulCoefficient(source.getCoefficient(7).toString());
        target.setAugCoefficient(source.getCoefficient(8).toString());
        target.setSepCoefficient(source.getCoefficient(9).toString());
        target.setOctCoefficient(source.getCoefficient(10).toString());
        target.setNovCoefficient(source.getCoefficient(11).toString());
        target.setDecCoefficient(source.getCoefficient(12).toString());
    }

    @Override
    public void onRatesChanged() {
        // Rates are handled apart from coefficients, so a rate notification leaves pending
        // coefficient edits in the record intact.
        target.setJanRate(source.getRate(1).toString());
        target.setFebRate(source.getRate(2).toString());
        target.setMarRate(source.getRate(3).toString());
        target.setAprRate(source.getRate(4).toString());
        target.setMayRate(source.getRate(5).toString());
        target.setJunRate(source.getRate(6).toString());
        target.setJulRate(source.getRate(7).toString());
        target.setAugRate(source.getRate(8).toString());
        target.setSepRate(source.getRate(9).toString());
        target.setOctRate(source.getRate(10).toString());
        target.setNovRate(source.getRate(11).toString());
        target.setDecRate(source.getRate(12).toString());
    }
}
