package hms.model.basin.diverter;

import hms.model.data.TableData;

/** Gives a diversion test's inflow-diversion diverter its table without a project to look it up in. */
public final class DiversionTables {
	private DiversionTables() {
	}

	public static void link(InflowDiversion diverter, TableData table) {
		diverter.tableLink = new RatingTableHandle(diverter, table);
	}
}
