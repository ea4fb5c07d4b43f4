/*
 * Base for interception methods, holding the cell element and discretization that subclasses
 * share; getType reports the discretization's gridding mode, or UNSPECIFIED when none is set.
 */
package hms.model.basin.interception;

import hms.model.basin.CellElement;

public abstract class InterceptionMethod {

		protected CellElement basin;
		protected InterceptionDiscretization discretization;
		
		protected InterceptionMethod(CellElement cellEl) {basin = cellEl;}

		/**
		 * Model clearing routine.
		 */
		
		public void clear() {
			basin = null;
			if (discretization != null) {
				discretization.clear();
			}
			discretization = null;
		}
		
		public GriddingMode getType() {
			if (discretization != null)
				return discretization.getGriddingMode();
			else
				return GriddingMode.UNSPECIFIED;
		}

		public abstract int applyDiscretization(InterceptionDiscretization discretization);

		public InterceptionDiscretization getDiscretization() {
			return discretization;
		}

		/**
		 * Delegates without a null check, so a discretization must be set first; after clear it is
		 * null.
		 */
		public double getStart(){
			return discretization.getStart();
		}
		
		public double getEnd(){
			return discretization.getEnd();
		}
}
