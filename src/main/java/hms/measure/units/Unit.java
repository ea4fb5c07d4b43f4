package hms.measure.units;

/**
 * The unit a series' values are shown in (003's sediment output series give it to their store
 * series): the symbol of the unit of quantity Q.
 */
public class Unit<Q> {
	private final String symbol;

	public Unit(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	@Override
	public String toString() {
		return symbol;
	}
}
