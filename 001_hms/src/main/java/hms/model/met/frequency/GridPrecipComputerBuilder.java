/*
 * Gathers the basin id, computation point name, grid and flag for a GridPrecipComputer through
 * chained setters. build() rejects a missing basin, point or grid with IllegalArgumentException
 * before it constructs anything.
 */
package hms.model.met.frequency;

import hms.model.data.grid.GridData2;

public class GridPrecipComputerBuilder {

	/**
	 * These fields are package-private so the GridPrecipComputer constructor can read them
	 * directly; the flag stays false unless withFlag is called.
	 */
	String basinId;
	String	pointId;
	GridData2	grid;
	boolean flag;

	public GridPrecipComputerBuilder() {
	}

	public GridPrecipComputerBuilder	withBasin(String basinId) {
		this.basinId = basinId;
		return this;
	}

	public GridPrecipComputerBuilder	withPoint(String name) {
		this.pointId = name;
		return this;
	}

	public GridPrecipComputerBuilder	withGrid(GridData2 grid) {
		this.grid = grid;
		return this;
	}

	public GridPrecipComputerBuilder	withFlag(boolean flag) {
		this.flag = flag;
		return this;
	}

	public GridPrecipComputer	build() {
		if (basinId == null) {
			throw new IllegalArgumentException("Basin must be provided."); //$NON-NLS-1$
		}
		if (pointId == null) {
			throw new IllegalArgumentException("Computation point must be provided."); //$NON-NLS-1$
		}
		if (grid == null) {
			throw new IllegalArgumentException("Grid must be provided"); //$NON-NLS-1$
		}
		return new GridPrecipComputer(this);
	}
}
