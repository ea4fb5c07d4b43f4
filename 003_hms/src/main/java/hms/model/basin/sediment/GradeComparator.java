package hms.model.basin.sediment;

import java.util.Comparator;

// Class 'GradeComparator' provides a means for sorting grades in ascending diameter order.
class GradeComparator implements Comparator
  { final SedimentGradeScale scale;
    GradeComparator(SedimentGradeScale scale)
      { this.scale = scale; }
    /**
     * Uses the sign of the difference, so diameters closer than 1 apart still order correctly.
     * Equal diameters compare as 0.
     */
    public int compareGrades(ChildElement grade1, ChildElement grade2)
      { return (int) Math.signum(grade1.getElement().getDiameter() - grade2.getElement().getDiameter()); }
    @Override
    public int compare(Object obj1, Object obj2)
      { return this.compareGrades((ChildElement) obj1, (ChildElement) obj2); }
  }
