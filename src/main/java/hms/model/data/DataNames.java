package hms.model.data;

/**
 * The parameter (C) parts under which a reservoir's sediment results are stored, as its sediment
 * method reads them back (SedimentMethod.readRecord).
 */
public final class DataNames {
	private DataNames() {
	}

	public static String bottomSediment() {
		return "SEDIMENT BOTTOM";
	}

	public static String suspendedSediment() {
		return "SEDIMENT SUSPENDED";
	}

	public static String auxiliarySediment() {
		return "SEDIMENT AUXILIARY";
	}

	public static String bottomElevation() {
		return "ELEVATION BOTTOM";
	}
}
