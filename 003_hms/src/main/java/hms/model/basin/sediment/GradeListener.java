/*
 * Default listener for grade additions; its callback does nothing, so only an overriding subclass
 * has any effect.
 */
package hms.model.basin.sediment;

public class GradeListener
  { public void onGradeAdded(ChildElement grade)
      { /* no-op */ }
  }
