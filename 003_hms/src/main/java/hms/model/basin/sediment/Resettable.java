/*
 * Declares a single reset method for returning an object to its reset state.
 */
package hms.model.basin.sediment;

public interface Resettable
  { public void reset(); }
