package hms.model.met.evap;

import hec.heclib.util.HecDouble;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The monthly evaporation data of one subbasin: twelve rates and twelve pan coefficients,
 * January to December (month 1 to 12). Listeners hear of a new name, new rates and new
 * coefficients.
 */
public class MonthlyValues {
    private String name;
    private final HecDouble[] rates = new HecDouble[12];
    private final HecDouble[] coefficients = new HecDouble[12];
    private final List<MonthlyValuesListener> listeners = new CopyOnWriteArrayList<>();

    public MonthlyValues(String name) {
        this.name = name;
        for (int i = 0; i < 12; i++) {
            rates[i] = new HecDouble();
            coefficients[i] = new HecDouble();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        if (newName != null && !newName.equals(name)) {
            name = newName;
            for (MonthlyValuesListener l : listeners) {
                l.onNameChanged(newName);
            }
        }
    }

    /** The rate of a month, 1 (January) to 12 (December); undefined while not set. */
    public HecDouble getRate(int month) {
        return rates[month - 1];
    }

    /** The pan coefficient of a month, 1 (January) to 12 (December); undefined while not set. */
    public HecDouble getCoefficient(int month) {
        return coefficients[month - 1];
    }

    /**
     * Reads the first count texts as the rates of January onwards (blank text unsets a month,
     * text that is no number leaves it) and tells the listeners when any month changed.
     */
    public void setRates(String[] values, int count) {
        if (read(values, count, rates)) {
            for (MonthlyValuesListener l : listeners) {
                l.onRatesChanged();
            }
        }
    }

    /** As setRates, for the pan coefficients. */
    public void setCoefficients(String[] values, int count) {
        if (read(values, count, coefficients)) {
            for (MonthlyValuesListener l : listeners) {
                l.onCoefficientsChanged();
            }
        }
    }

    private static boolean read(String[] values, int count, HecDouble[] target) {
        boolean changed = false;
        for (int i = 0; i < Math.min(count, 12); i++) {
            HecDouble v = new HecDouble(target[i]);
            if (v.set(values[i]) == 0 && !sameAs(v, target[i])) {
                target[i] = v;
                changed = true;
            }
        }
        return changed;
    }

    private static boolean sameAs(HecDouble a, HecDouble b) {
        if (a.isDefined() != b.isDefined()) {
            return false;
        }
        return !a.isDefined() || (a.value() == b.value() && a.precision() == b.precision());
    }

    void addListener(MonthlyValuesListener listener) {
        listeners.add(listener);
    }

    void removeListener(MonthlyValuesListener listener) {
        listeners.remove(listener);
    }
}
